/*
 * JSON answer of both slide calls: a status and the slides.
 */
package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.Slide;

import java.util.List;

public class CallbackSlide {
    public String status;
    public List<Slide> result;
}
