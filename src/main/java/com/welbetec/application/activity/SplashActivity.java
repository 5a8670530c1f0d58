/*
 * Plays an intro video from the app's assets on a SurfaceView while deciding, after a 2-second
 * delay, where the user goes next. If G.getToken() is longer than 5 characters, requestStatus asks
 * the server for status; otherwise LoginActivity opens directly. A successful status response
 * updates shared values in G, may log the user out, and then shows an update dialog or opens
 * LoginActivity. A missing network or a failed request shows a dialog whose retry button runs
 * reloadActivity again. The media player's lifetime follows the surface callbacks registered in
 * onCreate.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackStatus;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements SurfaceHolder.Callback {



    public ProgressBar progressBar;
    private SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.black));
        window.setNavigationBarColor(this.getResources().getColor(R.color.black));

        setContentView(R.layout.activity_splash);

        // Only a right-to-left decor view is switched, so the splash always lays out
        // left-to-right, unlike PagesActivity.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        progressBar = findViewById(R.id.progressBar);
        surfaceView = findViewById(R.id.surfaceView);

        // Registers this activity for surface events, so playback starts in surfaceCreated once
        // the surface exists and not in onCreate.
        surfaceView.getHolder().addCallback(this);

        G.thisActivity = this;

        reloadActivity();

    }

    public void setViwe(){
    }

    /**
     * Created in surfaceCreated and released and set to null in surfaceDestroyed; null while no
     * surface exists.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mediaPlayer = new MediaPlayer();
        // An IOException from opening or preparing the asset is only printed, so the splash flow
        // goes on without the video.
        try {
            // The video is read from the app's assets through a file descriptor, using the asset's
            // start offset and length inside the package file.
            AssetFileDescriptor afd = getAssets().openFd("intro2.mp4");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setDisplay(surfaceHolder);
            afd.close();
            // prepare() runs synchronously on the UI thread.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The null check and reset mean a second destroy, or a destroy after a failed setup, does
        // not release twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows the progress bar and needs a connection before anything else. A token longer than 5
     * characters counts as a saved session; a 5-character or empty token goes to login. Both paths
     * wait 2000 ms on G.HANDLER, and each call schedules one more delayed task.
     */
    public void reloadActivity() {
        progressBar.setVisibility(View.VISIBLE);

        if (isNetworkConnected()) {
            if (G.getToken().length() > 5)
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStatus();
                    }
                }, 2000);
            else {
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }

        } else {
            // Without a network nothing is scheduled; the dialog's retry button calls this method
            // again.
            showAlertInternet("اتصال به اینترنت برقرار نیست لطفا اتصال را بررسی نمایید", this);
        }
    }


    private void requestStatus() {
        // Sends the token, serial, G.getFToken() and a fixed label followed by the Android SDK
        // level; with SDK 30 the last value is "1.8.9 :: 30".
        RestAdapter.createAPI().getStatus(G.getToken(), G.getSerial(), G.getFToken(), "1.8.9 :: " + Build.VERSION.SDK_INT).enqueue(new Callback<CallbackStatus>() {
            @Override
            public void onResponse(Call<CallbackStatus> call, Response<CallbackStatus> response) {

                CallbackStatus resp = response.body();

                if (resp != null && resp.status.equals("1")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A positive loop value replaces G.PRICE_DELAY; zero or negative keeps
                            // the old value.
                            if (resp.loop > 0) {
                                G.PRICE_DELAY = resp.loop;
                            }

                            // A server user value of 0 while a token is stored logs the user out.
                            // The optional message dialog is shown first, and the code below still
                            // runs.
                            if (resp.user == 0 && G.getToken().length() > 0) {
                                if (resp.message != null && resp.message.length() > 0)
                                    onFailRequest(resp.message);
                                G.setLogout();
                            }

                            G.CURRENT_CLOCK = resp.current_clock;
                            G.SHOP_NAME = resp.shop_name;
                            G.SHOP_LOGO = resp.shop_logo;
                            G.PERSIAN_DATE = resp.persian_date;
                            G.SEC_BALANCE = resp.secbalance;
                            G.LATIN_DATE = resp.latin_date;
                            // Only a positive count is copied, so a count of 0 keeps the old
                            // G.COUNT_NOTI.
                            if (resp.count_not> 0)
                            G.COUNT_NOTI = resp.count_not;

                            // A link longer than 2 characters shows the update dialog; an empty or
                            // very short link, such as "-", goes straight to LoginActivity.
                            if (resp.download_link.length() > 2)
                                showUpdate(resp.download_text, resp.download_link, G.thisActivity);
                            else {

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

                } else {
                    // A non-empty server message is shown as is; otherwise a fixed error message
                    // is used.
                    if (resp != null && resp.message != null && resp.message.length() > 0)
                        onFailRequest(resp.message);
                    else
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                }
            }

            @Override
            public void onFailure(Call<CallbackStatus> call, Throwable t) {

                // Each failed call flips G.TRY_URL, so repeated failures alternate its value.
                if (G.TRY_URL) {
                    G.TRY_URL = false;
                } else {
                    G.TRY_URL = true;
                }

                // A cancelled call and a transport failure show different fixed messages.
                if (!call.isCanceled())
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                else
                    onFailRequest("ارتباط با سرور برقرار نشد");
            }
        });
    }

    public void onFailRequest(String message) {
        showAlertInternet(message, this);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as disconnected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Hides the progress bar and shows a dialog with no title that cannot be closed by touching
     * outside, set to full width and centered. The cancel button closes the splash; the retry
     * button restarts the whole check through reloadActivity, which shows the progress bar again.
     */
    public void showAlertInternet(String message, Activity context) {
        progressBar.setVisibility(View.INVISIBLE);

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(message);

        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");

        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);

        txtBtnCancel.setText("بستن برنامه");


        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");




        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });


        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                reloadActivity();
            }
        });

        dialog.show();
    }

    /**
     * Uses the same dialog layout as the error dialog, with the server's download text and a
     * different icon. Cancel skips the update and continues to LoginActivity; the other button
     * opens downloadLink with an ACTION_VIEW intent and closes the splash without opening login.
     */
    public void showUpdate(String downloadText, String downloadLink, Activity context) {

        progressBar.setVisibility(View.INVISIBLE);

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(downloadText);

        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uf17b");


        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بی خیال");

        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("دانلود نسخه جدید");



        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // downloadLink is parsed as a URI, and any app that handles ACTION_VIEW for it can
                // open it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                startActivity(browserIntent);
                finish();
            }
        });

        dialog.show();
    }


}
