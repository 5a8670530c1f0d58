/*
 * Passes the text of an SMS that the SMS Retriever has matched to the listener that was set, and
 * drops every other broadcast and every failed retrieval.
 */
package com.welbetec.application.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever's SMS_RETRIEVED broadcast and hands a successfully retrieved message
 * to its listener.
 */
public class AppSMSBroadcastReceiver extends BroadcastReceiver {

    private OnSmsReceiveListener onSmsReceiveListener;

    /**
     * Must be called before a broadcast arrives, because onReceive calls the listener without
     * checking it.
     */
    public void setOnSmsReceiveListener(OnSmsReceiveListener onSmsReceiveListener) {
        this.onSmsReceiveListener = onSmsReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions return here, before the extras are read.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A missing status, or one that is not a success such as a timeout, sends nothing to the
        // listener.
        if (status != null && status.isSuccess()) {
            onSmsReceiveListener.onReceive(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        }
    }

    public interface OnSmsReceiveListener {
        void onReceive(String message);
    }
}
