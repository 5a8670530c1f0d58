/*
 * Shows the user's balance status, subscription code and a list of packages fetched from the web
 * API. Every onResume calls requestPakages, and a pull-to-refresh gesture calls it again. The
 * refresh spinner is switched on in setView and switched off when either a response or a failure
 * arrives. A response with status "1" writes the message and code to the header views and replaces
 * the contents of pakageList before the adapter is told to redraw. When G.SEC_BALANCE is 1, the
 * package list and purchase notice stay invisible, although the requests still run.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.adapters.AdapterPakageList;
import com.welbetec.application.model.Pakage;
import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackPakage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceActivity extends AppCompatActivity {

    private AdapterPakageList adapter;
    private RecyclerView rcPakages;
    private TextViewIranSansPersian txtStatus;
    public TextViewIranSansPersian txtTitle, txtTitr;
    public TextView txtAlertBuy;
    private SwipeRefreshLayout pullToRefresh;
    private RoundImageView imgHemayat;
    public List<Pakage> pakageList = new ArrayList<>();



    public LinearLayout toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balance);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));
        // force a right-to-left layout
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        G.thisActivity = this;
        setView();

    }

    public void setView() {

        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitr = findViewById(R.id.txtTitr);
        txtAlertBuy = findViewById(R.id.txtAlertBuy);
        rcPakages = findViewById(R.id.rcPakages);
        txtStatus = findViewById(R.id.txtStatus);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        imgHemayat = findViewById(R.id.imgHemayat);
        // The spinner is turned on before any request, so it covers the load that onResume starts
        // right after onCreate.
        pullToRefresh.setRefreshing(true);


        // The adapter is given pakageList, which requestPakages later clears and refills in place
        // rather than replacing.
        adapter = new AdapterPakageList(pakageList, G.thisActivity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(G.thisActivity, 1);
        rcPakages.setLayoutManager(gridLayoutManager);
        rcPakages.setAdapter(adapter);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPakages();

            }
        });
        // Only the value 1 hides the list and the purchase notice; any other value shows them.
        // This check runs only in setView, which only onCreate calls, so a later change has no
        // effect until the activity is created again.
        if (G.SEC_BALANCE == 1) {
            rcPakages.setVisibility(View.INVISIBLE);
            txtAlertBuy.setVisibility(View.INVISIBLE);
        } else {
            rcPakages.setVisibility(View.VISIBLE);
            txtAlertBuy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches each time the activity comes to the foreground, including the first start, so
        // the spinner set in setView is always followed by a request.
        requestPakages();

    }


    /**
     * Strips thousands separators and keeps every other character, e.g. "1,250,000" becomes
     * "1250000".
     */
    private String removeNumberFormat(String number) {
        return number.replaceAll(",", "");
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

    public void closeNews(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    /**
     * Sends the stored token and serial to the balance endpoint. Both callbacks stop the refresh
     * spinner on the UI thread. Failures and responses whose status is not "1" change nothing
     * else, so the previous list stays on screen.
     */
    private void requestPakages() {
        Call<CallbackPakage> call = RestAdapter.createAPI().getBalance(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackPakage>() {
            @Override
            public void onResponse(Call<CallbackPakage> call, Response<CallbackPakage> response) {

                final CallbackPakage resp = response.body();

                BalanceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);

                    }
                });

                // resp is checked for null first, so a missing body, as Retrofit gives for an HTTP
                // error status, skips the update instead of failing on status.
                if (resp != null && resp.status.equals("1")) {

                    BalanceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception while updating the views is swallowed, leaving
                            // whatever had already been applied before it.
                            try {
                                txtStatus.setText(resp.message);
                                // The subscription line is rewritten only when a code is present;
                                // otherwise its previous text stays.
                                if (resp.usercode != null) {
                                    txtTitr.setText("کد اشتراک: " + resp.usercode);
                                }
                                // The list is cleared even when the new result is null or empty,
                                // so such a response leaves the list empty after the redraw.
                                if (pakageList != null) {
                                    pakageList.clear();
                                }
                                if (resp.result != null && resp.result.size() > 0) {
                                    pakageList.addAll(resp.result);
                                }

                                adapter.notifyDataSetChanged();
                            } catch (Exception ignored) {

                            }
                        }
                    });


                }
            }

            @Override
            public void onFailure(Call<CallbackPakage> call, Throwable t) {
                BalanceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);

                    }
                });
            }
        });
    }


    public void onFailRequest(String content) {
        showAlertInternet(content, this);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds the same kind of modal dialog as the other screens: touches outside do not close it,
     * cancel finishes the activity, and the other button closes it and calls requestPakages again.
     */
    public void showAlertInternet(String ALERT_CONTENT, Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so that only width, height and gravity
        // are replaced and its other settings are kept.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");
        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");

        txtContent.setText(ALERT_CONTENT);
        txtIcon.setText("\uea07");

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
                requestPakages();
            }
        });

        dialog.show();

    }
}
