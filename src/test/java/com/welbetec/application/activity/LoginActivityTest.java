/*
 * Exercises login by mobile number. A valid number swaps the number panel for the code panel. The
 * code then reaches the app either typed by hand or through an SMS Retriever broadcast. Both ways
 * end on the home screen with G recording the login. An empty or short number gets an alert, and
 * the code panel stays hidden.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.welbetec.application.G;
import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class LoginActivityTest {

    private final Screens screens = new Screens();

    /** From the launcher to the login screen, the number typed, up to the code panel. */
    private void requestCode(String mobile) throws Exception {
        // Starts at the launcher activity, so the app's own routing must bring up the login
        // screen.
        screens.launch();
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof LoginActivity));
        screens.type(R.id.edtMobile, mobile);
        screens.click("دریافت کد");
        // Both panels are checked: the code panel is shown and the number panel is hidden.
        assertTrue(screens.runUntil(15000, () -> screens.current().findViewById(R.id.linVerify).isShown()));
        assertFalse(screens.current().findViewById(R.id.linLogin).isShown());
    }

    /**
     * Builds the success broadcast of Play services' SMS Retriever, with the message body in
     * EXTRA_SMS_MESSAGE, and sends it through the application so the screen's receiver gets it.
     */
    private void receiveSms(String text) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    @Test
    public void loginByNumberAndCode() throws Exception {
        requestCode("09120001021");
        // The code is the digits of the first line of the last SMS that the backend AppRunner runs
        // sent to this number.
        screens.type(R.id.edtVerifycode, AppRunner.backend.lastSms("09120001021").split("\n")[0].replaceAll("[^0-9]", ""));
        screens.click("ورود");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof HomeActivity));
        assertTrue(G.isLogin());
        assertEquals("09120001021", G.getMobile());
    }

    @Test
    public void loginBySmsRetrieverBroadcast() throws Exception {
        requestCode("09120001022");
        String sms = AppRunner.backend.lastSms("09120001022");
        // Kept so its code field can still be read after the app has moved on to the home screen.
        Activity login = screens.current();
        receiveSms(sms);
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof HomeActivity));
        // The broadcast must have filled the code field with exactly the digits of the SMS's first
        // line.
        assertEquals(sms.split("\n")[0].replaceAll("[^0-9]", ""),
                ((android.widget.TextView) login.findViewById(R.id.edtVerifycode)).getText().toString());
        assertTrue(G.isLogin());
    }

    @Test
    public void emptyAndInvalidNumberShowTheAlert() throws Exception {
        screens.launch();
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof LoginActivity));
        screens.click("دریافت کد");
        assertTrue(screens.screenTexts().contains("شماره موبایل وارد نشده است"));
        screens.click("باشه");
        // Seven digits, too short for a mobile number.
        screens.type(R.id.edtMobile, "0912123");
        screens.click("دریافت کد");
        assertTrue(screens.screenTexts().contains("شماره موبایل وارد شده معتبر نمی باشد"));
        screens.click("باشه");
        // Neither alert leads to a code request.
        assertFalse(screens.current().findViewById(R.id.linVerify).isShown());
    }

    @Test
    public void smsCodeIsReadFromTheFirstThreeLinesOnly() throws Exception {
        requestCode("09120001023");
        String code = AppRunner.backend.lastSms("09120001023").split("\n")[0].replaceAll("[^0-9]", "");
        // The code is on the second line and a fourth line holds digits too; the login still
        // succeeds, so the fourth line's digits never get into the code.
        receiveSms("کد ورود شما:\n" + code + "\nبا سپاس\nپشتیبانی 02188776655");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof HomeActivity));
    }
}
