package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.Archive;

import java.util.List;

/** Answer of getArchive: the recorded prices, or a null result and a message. */
public class CallbackArchive {
    public String status;
    public String message;
    public List<Archive> result;
}
