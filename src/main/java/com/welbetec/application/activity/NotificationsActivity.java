package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.text.LineBreaker;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.model.NewsItem;
import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackNewsInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends AppCompatActivity {
    /**
     * View fields bound in setView. They stay null if onCreate finishes early, and this screen has
     * no WebView, so the content appears only in txtContentNew.
     */
    public LinearLayout toolbar;
    public RoundImageView imgNewsFull;
    public TextView txtTitle;
    public TextViewIcon txtShare;
    public TextViewIranSansPersian txtDate, txtContent;
    public TextView txtContentNew;
    public SwipeRefreshLayout refreshing;
    /**
     * Static, so every instance shares it and shows whatever item was set last. setMovieData must
     * run before start, because requestPage reads newsItem.id; without it the screen closes.
     */
    public static NewsItem newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));

        setContentView(R.layout.activity_notifications);
        // Force right-to-left layout for the Persian content
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Without its item, as after the process was killed, the screen has nothing to show.
        if (newsItem == null) {
            finish();
            return;
        }
        G.thisActivity = this;
        // Runs before any view is written and before requestPage, which needs the refresh layout
        // bound here.
        setView();
        // A null or empty URL hides the image. Otherwise Picasso shows R.mipmap.icon as
        // placeholder and keeps it when loading fails.
        if (newsItem.image != null && newsItem.image.length() > 0) {
            Picasso.with(G.context).load(newsItem.image).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(imgNewsFull);
            imgNewsFull.setVisibility(View.VISIBLE);
        } else {
            imgNewsFull.setVisibility(View.GONE);
        }
        txtTitle.setText(newsItem.title);
        // Two spaces separate the fields, so fulldate "A" and category "B" become "A  B".
        txtDate.setText(String.format("%s  %s", newsItem.fulldate, newsItem.category));
        requestPage();
    }


    public void sharenews(View v) {
        if (newsItem != null) {
            String msg = newsItem.title + "." + "\n" + "\uD83D\uDCF0 " + newsItem.url + "\n" + newsItem.copyright;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "اشتراک گذاری با");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با"));
        }
    }

    /**
     * Binds the view fields and hooks pull-to-refresh to requestPage.
     */
    public void setView() {
        refreshing = findViewById(R.id.refreshing);
        toolbar = findViewById(R.id.toolbar);
        imgNewsFull = findViewById(R.id.imgNewsFull);
        txtTitle = findViewById(R.id.txtTitle);
        txtDate = findViewById(R.id.txtDate);
        txtContent = findViewById(R.id.txtContent);
        txtShare = findViewById(R.id.txtShare);
        txtContentNew = findViewById(R.id.txtContentNew);
        // Inter-word justification is only available from API 26, and older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtContentNew.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }

        refreshing.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage();
            }
        });
    }

    public static void setMovieData(NewsItem news) {
        newsItem = news;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG, "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(G.LOG_TAG, "onRestart");
    }

    public void closeNews(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the spinner, then either enqueues the news-info call for newsItem.id, or with no
     * active connection shows the alert at once without a request.
     */
    private void requestPage() {
        refreshing.setRefreshing(true);
        if (isNetworkConnected()) {
            Call<CallbackNewsInfo> call = RestAdapter.createAPI().getNewsInfo(G.getToken(), G.getSerial(), newsItem.id);
            call.enqueue(new Callback<CallbackNewsInfo>() {
                @Override
                public void onResponse(Call<CallbackNewsInfo> call, Response<CallbackNewsInfo> response) {
                    Log.i("qa_test", "onresponded");
                    // body() is null for a non-2xx response, which falls through to the fixed
                    // fallback message.
                    final CallbackNewsInfo resp = response.body();
                    // The spinner is cleared before the status is checked, so it stops for every
                    // response.
                    G.HANDLER.post(() -> refreshing.setRefreshing(false));
                    Log.i("qa_test", "onrespondedfalse");
                    // Success requires status "1". Any other reply shows the server's own message
                    // if it is non-empty.
                    if (resp != null && resp.status.equals("1")) {
                        G.HANDLER.post(() -> {
                            newsItem.content = "";
                            newsItem.url = resp.result.url;
                            newsItem.copyright = "";
                            txtContentNew.setText(resp.result.content);
                        });
                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }

                @Override
                public void onFailure(Call<CallbackNewsInfo> call, Throwable t) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshing.setRefreshing(false);
                        }
                    });
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }
            });
        } else {
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", NotificationsActivity.this);
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshing.setRefreshing(false);
                }
            });
        }
    }

    public void onFailRequest(String msg) {
        // A screen that the user has left shows no alert.
        if (!isFinishing())
            showAlertInternet(msg, NotificationsActivity.this);
    }

    /**
     * Gives false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows a centred, untitled dialog with the message that a touch outside will not close. The
     * cancel button dismisses it and finishes the screen, and the success button dismisses it and
     * calls requestPage again.
     */
    public void showAlertInternet(String message, final Activity activity) {
        refreshing.setRefreshing(false);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes preserves its other settings while width
        // becomes full-screen and height wraps the content.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(message);
        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");
        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");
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
                requestPage();
            }
        });
        dialog.show();
    }
}
