package com.welbetec.application.webService.callbacks;

/** Answer of sendLogin: status "1" once the code has been sent. */
public class CallbackLogin {
    public String status;
    public String message;
}
