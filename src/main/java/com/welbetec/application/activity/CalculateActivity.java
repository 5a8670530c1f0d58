/*
 * Runs a gold-price calculator screen: it combines a per-gram price, a weight and three optional
 * numbers from the form into one total, and shows the total formatted as toman. Each time the
 * screen resumes, it fetches prices over Retrofit and keeps two of them, chosen by whether an
 * entry's t contains "shiraz" or "iran". setPrices writes those two prices into the tags and
 * labels of the radio buttons, and changeRadio copies a tapped button's tag into the per-gram
 * price field. The screen also loads a WebView page with the token appended. A dialog offers to
 * retry or to leave.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.model.Price;
import com.welbetec.application.utils.FormatHelper;
import com.welbetec.application.utils.TextViewIcon;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackPrice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalculateActivity extends AppCompatActivity {

    public LinearLayout toolbar;
    public EditText edtGram, edtPriceGram, edtOjrat, edtSood, edtMaliyat;
    public TextViewIranSansPersian txtTitle, txtResult;
    public WebView webView;
    public RadioGroup radio_group;
    public RadioButton radio1, radio2;

    /**
     * These start empty, so setPrices run before any matching entry arrives leaves both tags at
     * length 0, which changeRadio ignores.
     */
    public String shirazPrice = "";
    public String iranPrice = "";
    public static String goldPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculate);

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));
        // Forces right-to-left layout only when the decor view currently reports left-to-right.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        G.thisActivity = this;

        setView();
    }

    /**
     * The tag acts as the selected price; a tag of two or fewer characters, such as the "1"
     * placeholder or an empty price, leaves the field untouched.
     */
    public void changeRadio(View v) {

        String val = v.getTag().toString();

        if (val.length() > 2) {
            edtPriceGram.setText(val);
        }

    }

    public void setView() {

        webView = findViewById(R.id.webView);
        // The token goes into the query parameter t of the page URL.
        String url = "https://gold-calc.example/m/calc/?t=" + G.getToken();
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        txtResult = findViewById(R.id.txtResult);
        radio_group = findViewById(R.id.radio_group);
        toolbar = findViewById(R.id.toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        edtGram = findViewById(R.id.edtGram);
        edtSood = findViewById(R.id.edtSood);
        edtMaliyat = findViewById(R.id.edtMaliyat);
        edtPriceGram = findViewById(R.id.edtPriceGram);
        edtOjrat = findViewById(R.id.edtOjrat);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);

        // Both tags get a placeholder before any price is known, so getTag() in changeRadio is
        // non-null from the start and the placeholder is too short to be copied.
        radio1.setTag("1");
        radio2.setTag("1");

        edtGram.setTypeface(G.fontList.get("sans"));
        edtSood.setTypeface(G.fontList.get("sans"));
        edtMaliyat.setTypeface(G.fontList.get("sans"));
        edtPriceGram.setTypeface(G.fontList.get("sans"));
        edtOjrat.setTypeface(G.fontList.get("sans"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, not only on creation, so prices are fetched again each
        // time the user returns to the screen.
        requestGetPrice();
    }

    public void calculate(View v) {

        String edt_price_gram = edtPriceGram.getText().toString();
        String edt_gram = edtGram.getText().toString();
        String edt_ojrat = edtOjrat.getText().toString();
        String edt_sood = edtSood.getText().toString();
        String edt_maliyat = edtMaliyat.getText().toString();

        // The fields are checked after commas are stripped, so a field holding only commas counts
        // as empty.
        edt_price_gram = removeNumberFormat(edt_price_gram);
        edt_gram = removeNumberFormat(edt_gram);
        edt_ojrat = removeNumberFormat(edt_ojrat);
        edt_sood = removeNumberFormat(edt_sood);
        edt_maliyat = removeNumberFormat(edt_maliyat);

        if (edt_price_gram.length() < 1) {
            G.ToastCustomRed(this, "مبلغ هرگرم وارد نشده است");
        } else if (edt_gram.length() < 1) {
            G.ToastCustomRed(this, "وزن وارد نشده است");
        } else {

            txtResult.setVisibility(View.VISIBLE);
            // For example, "1,250,000" arrives here as "1250000" and parses to 1250000; the weight
            // is parsed as a double so it may be a part of a gram.
            long _price_gram = Long.parseLong(edt_price_gram);
            double _edt_gram = Double.parseDouble(edt_gram);
            // An empty wage, profit or tax counts as none.
            long _edt_ojrat = edt_ojrat.isEmpty() ? 0 : Long.parseLong(edt_ojrat);
            long _edt_sood = edt_sood.isEmpty() ? 0 : Long.parseLong(edt_sood);
            long _edt_maliyat = edt_maliyat.isEmpty() ? 0 : Long.parseLong(edt_maliyat);


            // The wage is added per gram before multiplying by weight, so it scales with the
            // weight, which may be a part of a gram.
            long jame_asli = (long) ((_price_gram + _edt_ojrat) * _edt_gram);
            // Long division truncates. With 3000 and edtSood 7 this adds 21000 / 100 = 210, giving
            // 3210.
            long jameh_va_sood = jame_asli + ((jame_asli * _edt_sood) / 100);
            // The percentage applies to the total that already includes the previous step, so the
            // two compound. With 3210 and edtMaliyat 9 this adds 28890 / 100 = 288, the .9 being
            // dropped, giving 3498.
            long jameh_va_maliyat = jameh_va_sood + ((jameh_va_sood * _edt_maliyat) / 100);

            // The long is turned into a string before formatting, because numberFormatter is
            // called with a String.
            txtResult.setText(String.format("جمع مبلغ کل: %s تومان", FormatHelper.numberFormatter("" + jameh_va_maliyat)));

        }


    }

    /**
     * For example, "12,500" becomes "12500".
     */
    private String removeNumberFormat(String numString) {
        // Only commas are removed. Any other non-digit character reaches the parsing unchanged.
        return numString.replaceAll(",", "");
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

    // webService

    private void requestPage() {

        Call<CallbackPrice> call = RestAdapter.createAPI().getPrice(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {
                CallbackPrice resp = response.body();
                // Retrofit's body() is null when the response is not successful, so only a parsed
                // body whose status is "1" goes further.
                if (resp != null && resp.status.equals("1")) {

                    CalculateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
            }

        });
    }

    public void onFailRequest(String msg) {
        showAlertInternet(msg, CalculateActivity.this);
    }

    /**
     * Returns true only when there is an active network and it reports being connected; a missing
     * active network gives false without calling isConnected().
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public void showAlertInternet(String txtExp, Activity activity) {

        // The dialog cannot be dismissed by a touch outside it, so the user leaves it only through
        // one of its two buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything else the window had, and changes
        // only the size and gravity: full width, height fitted to the content, centred.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtExplanation = dialog.findViewById(R.id.txtContent);
        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        TextViewIranSansPersian txtCancel = dialog.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtSeccess = dialog.findViewById(R.id.txtBtnSuccess);

        txtExplanation.setText(txtExp);

        txtIcon.setText("\uea07");

        txtCancel.setText("بازگشت");
        txtSeccess.setText("بررسی مجدد");

        // Going back closes both the dialog and the whole activity.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CalculateActivity.this.finish();

            }
        });

        // Retrying dismisses the dialog before calling requestPage, so a second failure can show a
        // fresh dialog.
        txtSeccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CalculateActivity.this.requestPage();

            }
        });

        dialog.show();
    }

    private void requestGetPrice() {

        Log.i(G.LOG_TAG, "start_log");

        Call<CallbackPrice> call = RestAdapter.createAPI().getPriceCalc(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {
                CallbackPrice resp = response.body();
                // Only a non-null body whose status is "1" updates the prices; any other response
                // leaves the stored prices and the radio buttons as they were.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            if (resp.result != null && resp.result.size() > 0) {

                                // Later matching entries overwrite earlier ones, so the last
                                // "shiraz" and the last "iran" entry win. An entry whose t
                                // contains both words counts only as shiraz, since that check
                                // comes first.
                                for (int i = 0; i < resp.result.size(); i++) {

                                    Price price = resp.result.get(i);
                                    if (price.t.contains("shiraz")) {
                                        shirazPrice = price.p;
                                    } else if (price.t.contains("iran")) {
                                        iranPrice = price.p;
                                    }


                                }

                            }
                            // This runs even when the result list is null or empty, and then it
                            // writes the previously stored prices, which are initially empty, back
                            // into the tags.
                            setPrices();

                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
            }

        });

    }

    /**
     * Tags are always replaced, but a label changes only when its price has more than two
     * characters. A short or empty price therefore keeps the button's existing label, while
     * changeRadio ignores the short tag.
     */
    public void setPrices() {

        radio1.setTag(shirazPrice);
        radio2.setTag(iranPrice);

        if (shirazPrice.length() > 2) {
            radio1.setText("نرخ در بازار شیراز " + shirazPrice);
        }

        if (iranPrice.length() > 2) {
            radio2.setText("نرخ در بازار تهران " + iranPrice);
        }
    }

}
