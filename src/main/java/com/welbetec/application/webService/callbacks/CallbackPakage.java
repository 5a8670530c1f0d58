package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.Pakage;

import java.util.List;

/** Answer of getBalance: the subscription message, the user's code and the packages on sale. */
public class CallbackPakage {
    public String status;
    public String message;
    public String usercode;
    public List<Pakage> result;
}
