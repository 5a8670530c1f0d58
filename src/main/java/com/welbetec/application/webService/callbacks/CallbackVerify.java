package com.welbetec.application.webService.callbacks;

/** Answer of sendVerify: the token and the user's name on success. */
public class CallbackVerify {
    public String status;
    public String message;
    public String token;
    public String name;
    public String family;
}
