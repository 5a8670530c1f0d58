/*
 * Runs phone-number sign-in in two steps. requestLogin checks the entered number and sends it with
 * the device serial, and a status of "1" swaps the login panel for the verification panel. The
 * code is then sent through requestVerifySend, either from the button or automatically when the
 * SMS Retriever broadcast delivers a message whose digits fill the code field. A successful verify
 * stores the session through G.setLogin and opens HomeActivity, which also happens at once
 * whenever G.isLogin() already reports a session. The SMS receiver is registered in onResume and
 * unregistered in onPause, so it only listens while the screen is in front.
 */
package com.welbetec.application.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.services.AppSMSBroadcastReceiver;
import com.welbetec.application.utils.Validations;
import com.welbetec.application.utils.alerts;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackLogin;
import com.welbetec.application.webService.callbacks.CallbackVerify;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    public LinearLayout linLogin, linVerify, linName, linProgress;
    public EditText edtMobile, edtVerifycode, edtName, edtFamily;
    /**
     * Static, so the last entered number is shared across instances and is overwritten by every
     * login or verify attempt.
     */
    public static String mobileNumber;

    /**
     * The filter and receiver are built once in initBroadCast and reused by each onResume/onPause
     * pair.
     */
    private IntentFilter intentFilter;
    private AppSMSBroadcastReceiver appSMSBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A right-to-left decor is switched to left-to-right, so the number and code fields lay
        // out LTR under an RTL locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            // Do LTR stuff.

            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Starts listening for the code SMS; the result arrives as the SMS_RETRIEVED broadcast
        // handled by the receiver built in initBroadCast.
        smsListener();
        initBroadCast();

        // Typefaces are loaded from assets on every onCreate and stored in the shared G.fontList
        // map under fixed keys.
        G.fontList.put("shabnam_latin", Typeface.createFromAsset(getAssets(), "font/shabnam.ttf"));
        G.fontList.put("shabnam_persian", Typeface.createFromAsset(getAssets(), "font/shabnam-fd.ttf"));
        G.fontList.put("sans", Typeface.createFromAsset(getAssets(), "font/sans.ttf"));
        G.fontList.put("icon", Typeface.createFromAsset(getAssets(), "font/icon.ttf"));


        // setView must run before anything touches linLogin, linVerify, linProgress or the edit
        // texts, since those fields are null until then.
        setView();
        linVerify.setVisibility(View.GONE);
        linLogin.setVisibility(View.VISIBLE);
        checkNoti();
        // A stored session skips the form; gotoPanel finishes this activity, though the lifecycle
        // up to onResume still runs.
        if (G.isLogin()) gotoPanel();
    }

    /**
     * On API 33 and above, asks for POST_NOTIFICATIONS when it is denied, using request code 1;
     * the result is not acted on here and any exception is swallowed.
     */
    private void checkNoti() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G.isLogin()) gotoPanel();
        // Registration is paired with unregisterReceiver in onPause; removing either side leaks
        // the receiver or unregisters one that was never registered, which throws.
        registerReceiver(appSMSBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(appSMSBroadcastReceiver);
    }

    /**
     * Starts HomeActivity and finishes this one, so Back does not return to the login form.
     */
    public void gotoPanel() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public void setView() {
        linProgress = findViewById(R.id.linProgress);

        linLogin = findViewById(R.id.linLogin);
        linVerify = findViewById(R.id.linVerify);
        linLogin.setVisibility(View.VISIBLE);
        linVerify.setVisibility(View.GONE);

        edtMobile = findViewById(R.id.edtMobile);
        edtVerifycode = findViewById(R.id.edtVerifycode);
    }


    /**
     * An entry of exactly 11 characters is accepted without further checks, and any other
     * non-empty length goes through Validations.isPhoneValid. For example, a 10-character entry is
     * sent only if isPhoneValid returns true, and only an empty entry gets the "not entered"
     * alert.
     */
    public void requestLogin(View v) {
        boolean isPhoneValid = true;
        mobileNumber = edtMobile.getText().toString();
        if (mobileNumber.length() > 0) {
            if (mobileNumber.length() == 11) {
                isPhoneValid = true;
            } else if (Validations.isPhoneValid(mobileNumber)) {
                isPhoneValid = true;
            } else {
                isPhoneValid = false;
            }
            if (isPhoneValid) {
                requestLoginSend(mobileNumber);
            } else {
                alerts.showAlert("شماره موبایل وارد شده معتبر نمی باشد", false, this);
            }
        } else {
            alerts.showAlert("شماره موبایل وارد نشده است", false, this);
        }

    }

    /**
     * Bound to the verify button; the mobile number is read again from the field rather than taken
     * from the earlier request, and an empty code is still sent.
     */
    public void verifyLogin(View v) {
        mobileNumber = edtMobile.getText().toString();
        String verificode = edtVerifycode.getText().toString();
        if (mobileNumber.length() > 0) {
            requestVerifySend(mobileNumber, verificode, "", "", "");
        } else {
            alerts.showAlert("اطلاعات به درستی وارد نشده است", false, this);
        }
    }

    /**
     * Same as the button variant, without a View parameter, so the SMS listener can call it after
     * filling the code field.
     */
    public void verifyLogin() {
        mobileNumber = edtMobile.getText().toString();
        String verificode = edtVerifycode.getText().toString();
        if (mobileNumber.length() > 0) {
            requestVerifySend(mobileNumber, verificode, "", "", "");
        } else {
            alerts.showAlert("اطلاعات به درستی وارد نشده است", false, this);
        }
    }


    /**
     * Shows the progress bar, then sends the number, device serial and G.SECURE_SMS. A non-null
     * body with status "1" switches to the verify panel; otherwise the server message is shown if
     * present, else a generic alert. Exceptions inside the response handler are only printed.
     */
    private void requestLoginSend(String mobileNumber) {
        linProgress.setVisibility(View.VISIBLE);
        RestAdapter.createAPI().sendLogin(mobileNumber, G.getSerial(), G.SECURE_SMS).enqueue(new Callback<CallbackLogin>() {
            @Override
            public void onResponse(Call<CallbackLogin> call, Response<CallbackLogin> response) {
                Log.i("dev_opino", "resppp");
                Log.i("dev_opino", String.valueOf(response.body()));

                try {
                    CallbackLogin res = response.body();
                    linProgress.setVisibility(View.GONE);
                    if ((res != null) && (res.status != null) && (res.status.equals("1"))) {

                        runOnUiThread(() -> {
                            linLogin.setVisibility(View.GONE);
                            linVerify.setVisibility(View.VISIBLE);
                        });

                    } else if ((res != null) && (res.message != null) && (res.message.length() > 0)) {
                        onFailRequest(res.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CallbackLogin> call, Throwable t) {
                linProgress.setVisibility(View.GONE);
                // A cancelled call and any other failure get different alerts; both hide the
                // progress bar first.
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * name, family and province are passed as given; both callers here pass empty strings, and the
     * name and family returned by the server are what get stored.
     */
    private void requestVerifySend(String mobileNumber, String verifycode, String name, String family, String province) {
        linProgress.setVisibility(View.VISIBLE);
        RestAdapter.createAPI().sendVerify(mobileNumber, verifycode, name, family, province, G.getSerial()).enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                CallbackVerify res = response.body();
                linProgress.setVisibility(View.GONE);
                if ((res != null) && (res.status != null) && (res.status.equals("1"))) {
                    String name = res.name;
                    String family = res.family;
                    String token = res.token;
                    // The session is saved before navigation, and G.isLogin() is checked again so
                    // navigation only happens once the stored state reports a login.
                    G.setLogin(mobileNumber, token, name, family);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (G.isLogin())
                                gotoPanel();
                            else
                                onFailRequest("آختلالی در ورود به اپلیکیشن به وجود آمد");
                        }
                    });


                } else if ((res != null) && (res.message != null) && (res.message.length() > 0)) {
                    onFailRequest(res.message);
                } else {
                    onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                linProgress.setVisibility(View.GONE);
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    private void onFailRequest(String msg) {
        alerts.showAlert(msg, false, this);
    }


    /**
     * Getting the SMS
     */

    private void smsListener() {

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        client.startSmsRetriever();
    }

    /**
     * The action string is the SMS Retriever broadcast action. The listener strips a fixed marker
     * text and pulls out the digits. It needs at least two digits before it fills the code and
     * verifies, posting to G.HANDLER so the view updates run there.
     */
    private void initBroadCast() {
        intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        appSMSBroadcastReceiver = new AppSMSBroadcastReceiver();

        appSMSBroadcastReceiver.setOnSmsReceiveListener(new AppSMSBroadcastReceiver.OnSmsReceiveListener() {
            @Override
            public void onReceive(String message) {

                String codeStr;
                codeStr = message.replace("لغو11", "").trim();
                codeStr = extractCodeFromMessage(codeStr);

                if (codeStr.length() > 1) {
                    String code = codeStr;
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // Fill in the code and verify it
                            edtVerifycode.setText(code);
                            verifyLogin();
                        }
                    });
                }
            }
        });
    }

    /**
     * Splits on LF or CRLF, keeps at most the first three lines, then removes every non-digit, so
     * the joining newlines vanish too. For example, "Code 12\n34 ok\n5\n678" gives the lines "Code
     * 12", "34 ok" and "5", and returns "12345". Null or empty input returns an empty string.
     */
    private String extractCodeFromMessage(String message) {

        if (message == null || message.isEmpty())
            return "";


        String[] lines = message.split("\\r?\\n");
        int linesToTake = Math.min(lines.length, 3);


        StringBuilder codeBuilder = new StringBuilder();

        for (int i = 0; i < linesToTake; i++) {
            codeBuilder.append(lines[i]);

            if (i < linesToTake - 1) {
                codeBuilder.append("\n");
            }
        }

        String code = codeBuilder.toString();

        code = code.replaceAll("[^0-9]", "");


        return code;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
