package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.Price;

import java.util.List;

/** Answer of the price calls: the rows, the time of their last update, today's date and the market state. */
public class CallbackPrice {
    public String status;
    public List<Price> result;
    public String update;
    public String today;
    public String market;
}
