package com.welbetec.application.model;

/** One price row: title t, price p, direction dt ("1" up, "-1" down, "0" unchanged), titr 1 for a header row. */
public class Price {
    public String t;
    public String p;
    // The socket pushes of the dollar, coin and bitcoin tabs carry no direction, and the adapter
    // reads dt without a null check, so a row starts unchanged.
    public String dt = "0";
    public int titr;
}
