/*
 * Runs the phone-number sign-in screen. On launch it either checks an existing token with the
 * server or lets the user type a phone number. The submit button drives a two-step flow, and the
 * visibility of codeInput marks the step. While the field is hidden, a valid number is sent for
 * verification, and a status of 1 reveals the code field. Once it is visible, the entered code and
 * number are sent for checking. checkAccountStatus fires a status request and an
 * update-notification request together, then either hands off to the home flow or resets the
 * screen to the phone step.
 */
package com.welbetec.application;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.najva.sdk.NajvaClient;
import com.najva.sdk.NajvaConfiguration;

import d.b.c.h_2;

import app.client.core.ApiClient;
import app.client.core.CheckCodeCallback;
import app.client.core.CodeVerifyHandler;
import app.client.core.HomeRedirectHandler;
import app.client.core.StatusCallback;
import app.client.core.UpdateNotiCallback;
import app.client.core.UpdateNotiHandler;
import app.client.core.VerifyNumberCallback;
import app.util.dialog.DialogUtils;

import i.d_2;
import i.q;
import i.w;
import i.x;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends h_2 {

    /**
     * Hidden (GONE) on the phone step and VISIBLE once verification was accepted. The submit
     * listener branches on this visibility, so it must only change together with phoneInput's
     * enabled state.
     */
    public AppCompatEditText codeInput;
    public AppCompatEditText phoneInput;
    public Button submitButton;
    public ImageView logoImage;
    public ApiClient apiClient;
    public TextView contactText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerActivityLifecycleCallbacks(NajvaClient.getInstance(this, new NajvaConfiguration()));
        codeInput = findViewById(R.id.et_code);
        phoneInput = findViewById(R.id.et_phone);
        logoImage = findViewById(R.id.img_logo);
        submitButton = findViewById(R.id.btn_submit);
        contactText = findViewById(R.id.tv_contact);

        // Submit starts disabled so nothing can be sent before the token check below decides the
        // screen's state. It is re-enabled either directly when no token exists or by the status
        // callback.
        submitButton.setEnabled(false);
        codeInput.setVisibility(View.GONE);
        phoneInput.setEnabled(true);


        // Must be created before checkAccountStatus runs, since that method and the submit handler
        // both send through its httpClient.
        apiClient = new ApiClient(this);

        contactText.setOnClickListener(v -> {
            DialogUtils.showContact(MainActivity.this);
        });

        //do animation in oncreate;
        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce);
        logoImage.startAnimation(animation);


        // A non-empty stored token means a previous sign-in, so the server is asked whether the
        // account is still valid. An empty token goes straight to the phone step.
        if (!App.getToken().equals(""))
            checkAccountStatus();
        else {
            submitButton.setEnabled(true);
            codeInput.setVisibility(View.GONE);
            phoneInput.setEnabled(true);
        }

        submitButton.setOnClickListener(v -> {

            if (codeInput.getVisibility() == View.GONE) { // still not submit code
                // matches requires the whole string to fit: 09, one digit and eight more digits,
                // eleven digits in all. So 09123456789 passes, while 0912345678 (ten digits) or a
                // number containing spaces fails.
                if (phoneInput.getText().toString().matches("09([0123456789])\\d{8}")) {
                    // Disabling submit while the request is in flight stops duplicate verification
                    // requests; both branches of the response handler re-enable it.
                    submitButton.setEnabled(false);
                    String phone = phoneInput.getText().toString();
                    ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // These defaults apply when parsing fails. If the reply holds status 1
                            // but no error key, getInt succeeds and getString then throws, so
                            // status stays 1 and the success path still runs.
                            int status = 0;
                            String error = "اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمایید";
                            try {
                                status = response.getInt("status");
                                error = response.getString("error");
                            } catch (Exception e) {

                            }
                            // Copied into effectively final locals because the Runnable below
                            // captures them.
                            int finalStatus = status;
                            String finalError = error;
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Status 1 moves to the code step by locking the number and
                                    // showing codeInput. Any other status keeps the phone step and
                                    // shows the server's error text, or the default text if no
                                    // error key could be read.
                                    if (finalStatus == 1) {
                                        submitButton.setEnabled(true);
                                        phoneInput.setEnabled(false);
                                        codeInput.setVisibility(View.VISIBLE);
                                        Toast.makeText(MainActivity.this, "پیامک تایید برای شما ارسال شد", Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitButton.setEnabled(true);
                                        Toast.makeText(MainActivity.this, finalError, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    };
                    // The typed number travels as a query parameter on a request sent through the
                    // shared httpClient; VerifyNumberCallback relays the reply to the JsonCallback
                    // above.
                    x.a requestBuilder = new x.a();
                    q.a headers = requestBuilder.c;
                    headers.b("Cache-Control", "no-cache");
                    headers.a_4.add("Cache-Control");
                    headers.a_4.add("no-cache");
                    requestBuilder.d("https://app.backend-host.example/api/verfiyNumber.php?r=" + new Random() + "&number=" + phone);
                    x request = requestBuilder.a();
                    d_2 call = apiClient.httpClient.a(request);
                    ((w) call).a(new VerifyNumberCallback(apiClient, callback));
                } else {
                    Toast.makeText(MainActivity.this, "شماره موبایل نادرست است", Toast.LENGTH_SHORT).show();
                }
            } else { // submit code

                // A code counts as entered once it has more than three characters: 1234 is sent,
                // while 123 shows the error toast.
                if (codeInput.getText().toString().length() > 3) {
                    submitButton.setEnabled(false);
                    String code = codeInput.getText().toString();
                    String phone = phoneInput.getText().toString();
                    // Nothing in this class re-enables submit after a code check; the result goes
                    // only to CodeVerifyHandler through CheckCodeCallback.
                    CodeVerifyHandler handler = new CodeVerifyHandler(this);
                    new Random();
                    x.a requestBuilder = new x.a();
                    q.a headers = requestBuilder.c;
                    headers.b("Cache-Control", "no-cache");
                    headers.a_4.add("Cache-Control");
                    headers.a_4.add("no-cache");
                    // The code is URI-encoded before being appended. The number is the one
                    // accepted on the phone step, since phoneInput is disabled whenever codeInput
                    // is visible.
                    requestBuilder.d("https://app.backend-host.example/api/checkCode.php?r=" + new Random() + "&code=" + Uri.encode(code)
                            + "&number=" + phone);
                    x request = requestBuilder.a();
                    d_2 call = apiClient.httpClient.a(request);
                    ((w) call).a(new CheckCodeCallback(apiClient, handler));
                } else {
                    Toast.makeText(MainActivity.this, "کد تایید نادرست است", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Shows a wait toast, then fires two independent requests on the same client: the account
     * status check, and the update notification carrying the token and a fixed version string.
     * Their replies are not ordered, so the update reply may arrive before or after the screen
     * state is decided.
     */
    public final void checkAccountStatus() {
        Toast.makeText(MainActivity.this, "لطفا کمی صبر کنید ...", Toast.LENGTH_SHORT).show();
        ApiClient.JsonCallback statusCallback = new ApiClient.JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A positive status means the stored token is still accepted, so control
                    // passes to the home flow. This call is made straight from the callback, not
                    // through runOnUiThread.
                    if (response.getInt("status") > 0) {
                        apiClient.startHomeFlow(new HomeRedirectHandler(MainActivity.this));
                    } else {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Status -7 with a msg field shows that message in a dialog.
                                    // For zero or any negative status, the screen then returns to
                                    // the phone step.
                                    if (response.getInt("status") == -7 && response.has("msg")) {
                                        DialogUtils.showMessage(MainActivity.this, response.getString("msg"));
                                    }

                                    submitButton.setEnabled(true);
                                    codeInput.setVisibility(View.GONE);
                                    phoneInput.setEnabled(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // If status cannot be read, only submit is re-enabled, so the user can retry
                    // from the phone step set up in onCreate.
                    e.printStackTrace();
                    MainActivity.this.runOnUiThread(() -> submitButton.setEnabled(true));
                }
            }
        };
        x.a statusRequestBuilder = new x.a();
        q.a statusHeaders = statusRequestBuilder.c;
        statusHeaders.b("Cache-Control", "no-cache");
        statusHeaders.a_4.add("Cache-Control");
        statusHeaders.a_4.add("no-cache");
        // The user is identified by the stored token and by the phone saved in preferences, which
        // is an empty string if none was stored.
        statusRequestBuilder.d("https://app.backend-host.example/api/status.php?r=" + new Random() + "&token=" + App.getToken() + "&number="
                + App.preferences.getString("phone", ""));
        x statusRequest = statusRequestBuilder.a();
        d_2 statusCall = apiClient.httpClient.a(statusRequest);
        ((w) statusCall).a(new StatusCallback(apiClient, statusCallback));
        //send update
        UpdateNotiHandler updateHandler = new UpdateNotiHandler(this);
        x.a updateRequestBuilder = new x.a();
        q.a updateHeaders = updateRequestBuilder.c;
        updateHeaders.b("Cache-Control", "no-cache");
        updateHeaders.a_4.add("Cache-Control");
        updateHeaders.a_4.add("no-cache");
        updateRequestBuilder.d("https://app.backend-host.example/api/updateNoti.php?r=" + new Random() + "&token=" + App.getToken() + "&ver=1.4");
        x updateRequest = updateRequestBuilder.a();
        d_2 updateCall = apiClient.httpClient.a(updateRequest);
        ((w) updateCall).a(new UpdateNotiCallback(apiClient, updateHandler));
    }
}
