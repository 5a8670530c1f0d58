/*
 * Lets the user pick a rate item from a spinner and a day from a Persian date picker, then fetches
 * archived entries for that pair from the web API and lists them in a single-column RecyclerView.
 * onCreate forces a right-to-left layout, clears the shared static archive list and wires the
 * views in setView. The request button runs reqArchive, which checks both choices before
 * requestGetArchive sends them. A progress layout is shown for the length of that call, and
 * results replace the contents of archiveItem before the adapter is told to redraw. Archive
 * failures appear as error toasts, while price-request failures open a retry dialog.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.adapters.AdapterArchiveList;
import com.welbetec.application.model.Archive;
import com.welbetec.application.model.StatusBean;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackArchive;
import com.welbetec.application.webService.callbacks.CallbackPrice;

import es.dmoral.toasty.Toasty;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveActivity extends AppCompatActivity {

    public static String goldPrice = "";
    static ArrayList<StatusBean> STATUS_LIST = new ArrayList<>();

    /**
     * Static, so it outlives any one activity instance. The adapter is built with this list, and
     * requestGetArchive refills it in place.
     */
    static ArrayList<Archive> archiveItem = new ArrayList<>();
    private AdapterArchiveList adapter;
    private RecyclerView rec;

    public LinearLayout linRec, toolbar, linProgress;
    public RadioGroup radio_group;
    public RadioButton radio1, radio2;
    public TextViewIranSansPersian txtResult, txtTitle;
    public Spinner btnSpiner;
    public EditText edtGram, edtOjrat, edtPriceGram, edtMaliyat, edtSood;
    public ProgressBar progressBar;
    public String shirazPrice = "";
    public String iranPrice = "";
    /**
     * Gregorian date of the chosen day in year-month-day form, set by the picker listener. It
     * stays empty until a date is picked, which reqArchive treats as missing.
     */
    public String selectedDate = "";
    /**
     * Text of the spinner entry last reported as selected; empty until the spinner reports a
     * selection.
     */
    public String itemSelected = "";
    public TextView btnDate;
    private TextView btnReqest;
    private PersianDatePickerDialog datePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));

        setContentView(R.layout.activity_archive);
        // force a right-to-left layout
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        G.thisActivity = this;

        // Clearing here matters because archiveItem is static: without it, entries from an earlier
        // visit would be listed before the first new request.
        if (archiveItem != null) {
            archiveItem.clear();
        }
        setView();


    }

    public void changeRadio(View view) {
        String type = view.getTag().toString();
    }

    public void setView() {
        linRec = findViewById(R.id.linRec);
        progressBar = findViewById(R.id.progressBar);
        linProgress = findViewById(R.id.linProgress);
        txtResult = findViewById(R.id.txtResult);
        btnSpiner = findViewById(R.id.btnSpiner);
        radio_group = findViewById(R.id.radio_group);
        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        btnDate = findViewById(R.id.btnDate);
        btnDate.setOnClickListener((v) -> {
            showDatePicker();

        });
        // reqArchive compares itemSelected against one fixed label, so changing the entries of the
        // names array can change which selections it rejects.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, getResources().getStringArray(R.array.names)) ;
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        btnSpiner.setAdapter(spinnerArrayAdapter);
        btnSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android reports the initial selection once the adapter is attached, so
                // itemSelected normally holds the first entry even if the user never touches the
                // spinner.
                itemSelected = String.valueOf(adapterView.getItemAtPosition(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnReqest = findViewById(R.id.btnReqest);
        adapter = new AdapterArchiveList(archiveItem, G.thisActivity);
        rec = findViewById(R.id.rec);

        // A grid with a span count of 1 lays the items out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(G.thisActivity, 1);
        rec.setLayoutManager(gridLayoutManager);
        rec.setAdapter(adapter);

        btnReqest.setOnClickListener((v) -> {
            reqArchive();
        });
    }

    /**
     * Builds a new picker on each tap. When a date is chosen, selectedDate gets the Gregorian
     * year, month and day joined by hyphens, with no padding added here; for example, year 2021,
     * month 3 and day 5 give "2021-3-5". The button meanwhile shows the Persian weekday, day,
     * month name and year.
     */
    private void showDatePicker() {
        // The picker opens on the first day of 1399, which is also its earliest allowed year.
        // Dismissing it without choosing changes nothing, since onDismissed is empty.
        datePicker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1399)
                .setMaxYear(-1)
                .setMaxMonth(12)
                .setMaxDay(-3)
                .setInitDate(1399, 1, 1)
                .setActionTextColor(Color.GRAY)
                .setTypeFace(G.fontList.get("shabnam_persian"))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        // Any exception while reading the picked date is swallowed, leaving
                        // selectedDate and the button text as they were.
                        try {
                            selectedDate = persianPickerDate.getGregorianYear() + "-" + persianPickerDate.getGregorianMonth() + "-" + persianPickerDate.getGregorianDay();
                            String fromToChange = persianPickerDate.getPersianDayOfWeekName() + " " + persianPickerDate.getPersianDay() + " " + persianPickerDate.getPersianMonthName() + " " + persianPickerDate.getPersianYear();
                            btnDate.setText(fromToChange);
                        } catch (Exception e) {
                        }
                    }


                    @Override
                    public void onDismissed() {

                    }

                });
        datePicker.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Because && binds tighter than ||, the first test reads as (itemSelected is non-null and
     * empty) or (itemSelected equals the placeholder label), and either case shows an error toast.
     * The date is checked only after an item passes, so at most one toast appears per tap. The
     * request is sent only when both values are set.
     */
    public void reqArchive() {
        if (itemSelected != null && itemSelected.length() < 1 || itemSelected.equals("انتخاب آیتم")) {
            Toasty.error(this, "آیتم نرخ انتخاب نشده است", Toast.LENGTH_SHORT, true).show();
        } else {
            if (selectedDate != null && selectedDate.length() < 1) {
                Toasty.error(this, "تاریخ انتخاب نشده است", Toast.LENGTH_SHORT, true).show();
            } else {
                requestGetArchive(itemSelected, selectedDate);

            }
        }
    }

    public void calculate(View view) {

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

    /**
     * Finishes the screen. The View parameter matches the signature of an android:onClick handler
     * declared in a layout.
     */
    public void closeNews(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Called only from the retry button in showAlertInternet. It sends the stored token and serial
     * to the price endpoint, and its failures loop back into that dialog through onFailRequest, so
     * the user can keep retrying until choosing to leave.
     */
    private void requestPage() {
        Call<CallbackPrice> call = RestAdapter.createAPI().getPrice(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {

                CallbackPrice resp = response.body();

                if (resp != null && resp.status.equals("1")) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                        }
                    });


                }
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {

                // call.isCanceled() separates a cancelled call from other failures, and each case
                // passes its own message to the dialog.
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");

                }
            }
        });


    }


    /**
     * Routes failure text into the retry dialog, with this activity as the dialog's owner.
     */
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
     * Shows a modal dialog built from the alert_dialog layout with the given text. Touches outside
     * do not close it, so the user must pick a button: cancel closes the dialog and finishes this
     * activity, and the other button closes it and calls requestPage again.
     */
    public void showAlertInternet(String ALERT_CONTENT, Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so that only width, height and gravity
        // are overridden and its other settings are kept.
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
                requestPage();
            }
        });


        dialog.show();

    }

    /**
     * Shows the progress layout, then sends the chosen kind and date together with the token and
     * serial. Both the response and the failure callback post a task that hides the progress
     * again, so the indicator does not outlast the call.
     */
    private void requestGetArchive(String kind, String date) {

        Log.i(G.LOG_TAG, "start_log");
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackArchive> call = RestAdapter.createAPI().getArchive(G.getToken(), G.getSerial(), kind, date);
        call.enqueue(new Callback<CallbackArchive>() {
            @Override
            public void onResponse(Call<CallbackArchive> call, Response<CallbackArchive> response) {

                final CallbackArchive resp = response.body();
                // Hiding is posted before the status check, so it happens whether or not the body
                // turns out to be usable.
                G.HANDLER.post(() -> {
                    linProgress.setVisibility(View.GONE);

                });

                // A null body, as Retrofit gives for an HTTP error status, or any status other
                // than "1" falls through to the generic error toast.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // A non-empty result replaces the list contents and makes the list
                            // visible. An empty result leaves the previous entries and the
                            // visibility untouched. A null result shows the server's message as a
                            // toast, if there is one.
                            if (resp.result != null) {
                                if (resp.result.size() > 0) {
                                    linRec.setVisibility(View.VISIBLE);
                                    if (archiveItem != null) {
                                        // Refilling in place keeps archiveItem the same object
                                        // that setView handed to the adapter, rather than a new
                                        // list the adapter was never given.
                                        archiveItem.clear();
                                    }
                                    archiveItem.addAll(resp.result);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (resp.message != null) {
                                    onFailRequestNew(resp.message);
                                }
                            }
                        }
                    });
                } else {
                    onFailRequestNew("خطایی در دریافت اطلاعات به وجود آمد لطفا مجددا سعی نمائید");

                }

            }

            @Override
            public void onFailure(Call<CallbackArchive> call, Throwable t) {
                G.HANDLER.post(() -> {
                    linProgress.setVisibility(View.GONE);

                });

                if (!call.isCanceled()) {
                    onFailRequestNew("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequestNew("ارتباط با سرور برقرار نشد");

                }
            }
        });
    }

    /**
     * Shows the message as a short error toast and, unlike onFailRequest, offers no retry.
     */
    private void onFailRequestNew(String s) {
        Toasty.error(this, s, Toast.LENGTH_SHORT, true).show();

    }
}
