/*
 * Shows one server-provided page (title, time, HTML body and an image slideshow) chosen by the
 * static pageName and pageTitle, which setData fills before the activity starts. onCreate forces
 * right-to-left layout, binds views, empties the slider, shows the title and calls requestPage,
 * which pull-to-refresh and the dialog's retry button also call. A successful response refills the
 * text views and rebuilds the slider through removeAllSlide and addNewItem. A failed request or a
 * missing network opens a dialog whose buttons either close the activity or retry, and every path
 * turns the refresh spinner off.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.adapters.SliderAdapterExample;
import com.welbetec.application.model.Slide;
import com.welbetec.application.model.SliderItem;
import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackPage;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagesActivity extends AppCompatActivity {

    public TextViewIranSansPersian txtDate;
    public LinearLayout linImage;
    public RoundImageView imgPageFull;
    public SliderView imageSlider;
    public LinearLayout toolbar;
    /**
     * Created in setView with G.thisActivity as its context; it holds the slides that
     * removeAllSlide and addNewItem change.
     */
    private SliderAdapterExample adapter;
    public JustifiedTextView txtContentNew;
    public TextViewIranSansPersian txtTitle;
    public TextView toolbarTitle;
    public SwipeRefreshLayout refreshing;
    /**
     * Static, so every instance shares these values until setData replaces them; both start empty,
     * and an instance started without setData reuses whatever was set last.
     */
    public static String pageTitle="";
    public static String pageName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(this.getResources().getColor(R.color.top_status));

        setContentView(R.layout.activity_pages);
        // Only a left-to-right decor view is switched, so the page always lays out right-to-left.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // setView passes G.thisActivity to the slider adapter, so this assignment must come before
        // setView.
        G.thisActivity = this;
        setView();

        // The adapter was just created, so at this point this call only clears whatever the
        // adapter starts with.
        removeAllSlide();

        toolbarTitle.setText(pageTitle);
        // Runs after setView, because requestPage uses refreshing and fills the views bound there.
        requestPage();
    }

    public void setView() {

        imageSlider = findViewById(R.id.imageSlider);
        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        linImage = findViewById(R.id.linImage);
        imgPageFull = findViewById(R.id.imgPageFull);
        txtContentNew = findViewById(R.id.txtContentNew);
        txtDate = findViewById(R.id.txtDate);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        refreshing = findViewById(R.id.refreshing);

        // Pull-to-refresh reloads the same pageName; requestPage shows the spinner again itself.
        refreshing.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage();
            }
        });

        adapter = new SliderAdapterExample(G.thisActivity);

        imageSlider.setSliderAdapter(adapter);
        imageSlider.startAutoCycle();
        imageSlider.setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION);
    }


    public void addSlide(Slide s) {
      }


    /**
     * Deletes from the last index down to 0, so each deleteItem index is still valid after the
     * earlier deletions; with 3 items it deletes 2, then 1, then 0. getCount() - 1 >= 0 means at
     * least one item, so an empty adapter gets no change notice.
     */
    private void removeAllSlide() {
        if (adapter != null) {
            if ((adapter.getCount() - 1) >= 0) {
                for (int i = adapter.getCount() - 1; i >= 0; i--) {
                    adapter.deleteItem(i);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Notifies the adapter once per added item, so a page with n images sends n notices.
     */
    private void addNewItem(String imageUrl, String description, String linkUrl) {

        SliderItem sliderItem = new SliderItem();
        sliderItem.setDescription(description);
        sliderItem.setLinkUrl(linkUrl);
        sliderItem.setImageUrl(imageUrl);
        adapter.addItem(sliderItem);
        adapter.notifyDataSetChanged();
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
     * Must be called before the activity is started, because onCreate reads pageName and pageTitle
     * right away.
     */
    public static void setData(String page, String title){
        pageName=page;
        pageTitle=title;
    }


    /**
     * Shows the spinner, then either sends an asynchronous page request with the page name,
     * G.getToken() and G.getSerial(), or shows the no-network dialog.
     */
    private void requestPage() {
        refreshing.setRefreshing(true);


        if (isNetworkConnected()) {

            RestAdapter.createAPI().getPage(pageName, G.getToken()
                    , G.getSerial()).enqueue(new Callback<CallbackPage>() {
                @Override
                public void onResponse(Call<CallbackPage> call, Response<CallbackPage> response) {

                    CallbackPage resp = response.body();

                    // The spinner is stopped before the status check, so success and server-error
                    // paths both end it.
                    refreshing.setRefreshing(false);

                    // Status "1" means success; a null body or any other status goes to the error
                    // branch.
                    if (resp != null && resp.status.equals("1")) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Clears the old slides first, so a refresh does not add the new
                                // images after the previous ones.
                                removeAllSlide();

                                txtTitle.setText(resp.result.title);

                                txtDate.setText(resp.result.time);

                                // The HTML body is converted to styled text and then to a plain
                                // String by concatenation, so the view gets only its text.
                                txtContentNew.setText("" + Html.fromHtml(resp.result.content));

                                // One slide is added per image entry, in server order; with no
                                // images the image block is hidden.
                                if (resp.result.images.size() > 0) {
                                    linImage.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < resp.result.images.size(); i++) {
                                        Slide s = resp.result.images.get(i);
                                        addNewItem(s.image, s.desc, s.url);
                                    }
                                } else {
                                    linImage.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        // A non-empty server message is shown as is; otherwise a fixed error
                        // message is used.
                        if (resp != null && resp.message != null && resp.message.length() > 0)
                            onFailRequest(resp.message);
                        else
                            onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }

                @Override
                public void onFailure(Call<CallbackPage> call, Throwable t) {
                    // A cancelled call and a transport failure show different fixed messages.
                    if (!call.isCanceled())
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    else
                        onFailRequest("ارتباط با سرور برقرار نشد");
                }
            });

        } else {
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", this);
            // The request is never sent here, so the spinner started above has to be stopped by
            // hand.
            refreshing.setRefreshing(false);
        }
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
     * Stops the spinner, then shows a dialog with no title that cannot be closed by touching
     * outside, set to full width and centered. The cancel button closes the activity; the retry
     * button calls requestPage again.
     */
    public void showAlertInternet(String message, Activity context) {
        refreshing.setRefreshing(false);

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog window's current attributes, so only width, height and gravity change.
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
