/*
 * Shows one news item handed in through the static setMovieData before the activity starts. The
 * image, title, and date with category come from that item, and the body text is then fetched by
 * requestPage. requestPage calls getNewsInfo with the stored token, device serial and item id, and
 * on status "1" writes the returned content and URL; swipe-to-refresh and the dialog's retry
 * button both call it again. Every failure path ends in the same dialog, whose back button closes
 * the screen, and the fetched URL is what sharenews later puts in the share text.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class NewsActivity extends AppCompatActivity {
    public SwipeRefreshLayout refreshing;
    public LinearLayout toolbar;
    public RoundImageView imgNewsFull;
    public TextView txtTitle;
    public TextViewIranSansPersian txtDate, txtContent;
    public TextViewIcon txtShare;
    public TextView txtContentNew;
    /**
     * Static, so it outlives this instance and is shared with whoever calls setMovieData; every
     * method below reads it rather than an intent extra.
     */
    public static NewsItem newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Status and navigation bar colours are set before the layout is inflated.
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));
        setContentView(R.layout.activity_news);
        // A left-to-right decor is forced to right-to-left so the layout mirrors for right-to-left
        // text.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            // Force RTL layout.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Without its item, as after the process was killed, the screen has nothing to show.
        if (newsItem == null) {
            finish();
            return;
        }

        G.thisActivity = this;
        setView();

        // A null or empty image URL hides the image view instead of showing the placeholder icon.
        if ((newsItem.image != null) && (newsItem.image.length() > 0)) {
            Picasso.with(G.context).load(newsItem.image).placeholder(R.mipmap.
                    icon).
                    error(R.mipmap.icon).into(imgNewsFull);
            imgNewsFull.setVisibility(View.VISIBLE);
        } else {
            imgNewsFull.setVisibility(View.GONE);
        }
        txtTitle.setText(newsItem.title);
        txtDate.setText(String.format("%s  %s", newsItem.fulldate, newsItem.category));
        requestPage();

    }

    public void sharenews(View v) {
        if (newsItem != null) {
            String shareBody = newsItem.title + ".\n\n📰 " + newsItem.url + "\n" + newsItem.copyright;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "اشتراک گذاری با");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با"));
        }
    }

    public void setView() {
        refreshing = findViewById(R.id.refreshing);

        toolbar = findViewById(R.id.toolbar);
        imgNewsFull = findViewById(R.id.imgNewsFull);
        txtTitle = findViewById(R.id.txtTitle);
        txtDate = findViewById(R.id.txtDate);
        txtContent = findViewById(R.id.txtContent);
        txtShare = findViewById(R.id.txtShare);
        txtContentNew = findViewById(R.id.txtContentNew);
        // Inter-word justification is only applied from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 26) {
            txtContentNew.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }


        refreshing.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage();
            }
        });
    }

    /**
     * Must be called before starting this activity; onCreate finishes at once if the item is still
     * null.
     */
    public static void setMovieData(NewsItem item) {
        newsItem = item;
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
     * Starts the refresh spinner, then either sends the request or, when no network is active,
     * shows the offline dialog. Each branch stops the spinner, and showAlertInternet stops it
     * again.
     */
    private void requestPage() {

        refreshing.setRefreshing(true);
        if (isNetworkConnected()) {

            RestAdapter.createAPI().getNewsInfo(G.getToken(), G.getSerial(), newsItem.id).enqueue(new Callback<CallbackNewsInfo>() {
                @Override
                public void onResponse(Call<CallbackNewsInfo> call, Response<CallbackNewsInfo> response) {
                    Log.i("dev_test", "onresponded");
                    CallbackNewsInfo res = response.body();
                    // View updates from the callback go through G.HANDLER, and the spinner is
                    // stopped before the result is checked, so it stops in every outcome.
                    G.HANDLER.post(() -> {
                        refreshing.setRefreshing(false);
                    });

                    Log.i("dev_test", "onrespondedfalse");
                    if (((res != null) && (res.status.equals("1")))) {

                        G.HANDLER.post(() -> {
                            newsItem.content = "";
                            newsItem.url = res.result.url;
                            newsItem.copyright = "";
                            txtContentNew.setText(res.result.content);
                        });
                    } else if ((res != null) && (res.message != null) && (res.message.length() > 0)) {
                        onFailRequest(res.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }

                @Override
                public void onFailure(Call<CallbackNewsInfo> call, Throwable t) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshing.setRefreshing(false);
                        }
                    });
                    // Cancelled calls and other failures get different messages, both routed
                    // through onFailRequest.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }
            });
        } else {
            // The offline branch calls showAlertInternet directly, so it skips the isFinishing
            // check in onFailRequest.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshing.setRefreshing(false);
                }
            });
        }

    }

    public void onFailRequest(String msg) {
        // A screen that the user has left shows no alert.
        if (!isFinishing())
            showAlertInternet(msg, this);
    }

    /**
     * Reports connected only when an active network exists and says it is connected; no network at
     * all counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Each call creates a new dialog that cannot be dismissed by touching outside. The user must
     * pick back, which closes the dialog and the activity, or retry, which closes it and calls
     * requestPage again.
     */
    public void showAlertInternet(String Message, final Activity activity) {
        refreshing.setRefreshing(false);
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);


        TextViewIranSansPersian txtTitle = dialog.findViewById(R.id.txtContent);
        txtTitle.setText(Message);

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
