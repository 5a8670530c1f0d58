/*
 * Holds the app-wide static state and helpers, and fills in the Android context, inflater and
 * preferences when the process starts. onCreate sets context and shPref first, because the login,
 * token and domain helpers all read shPref and setSerialNumber reads context. The socket address
 * is picked by an index into Constant.SOCKET_URL. getNewDomain moves that index forward and wraps
 * it, then saves the choice to preferences, and getSaveDomain restores it on the next start. It
 * also has helpers for screen metrics, dp/px conversion, styled toasts, Persian dates and random
 * numbers.
 */
package com.welbetec.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbetec.application.model.Price;
import com.welbetec.application.utils.AppSignatureHelper;
import com.welbetec.application.utils.Constant;
import com.welbetec.application.utils.PersianDate;
import com.welbetec.application.utils.PersianDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class G extends Application {

    /**
     * Stays null until onCreate runs; setSerialNumber and both toast helpers read it.
     */
    public static Context context;
    public static LayoutInflater inflater;
    /**
     * openActivity starts and finishes through this field, but nothing in this class assigns it.
     */
    public static Activity thisActivity;
    public final static String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * A no-argument Handler binds to the looper of the thread that first loads G.
     */
    public final static Handler HANDLER = new Handler();
    /**
     * Filled in onCreate from Settings.Secure.ANDROID_ID and returned by getSerial.
     */
    public static String SERIAL_NUMBER;
    public static String DATABASE_PATH;
    public static String rootData;
    public static Boolean network = false;
    public static String LOG_TAG = "opino_log";
    public static SQLiteDatabase database;
    public static List<Price> categoriesList = new ArrayList<>();
    public static Typeface persianFont;
    public static Map<String, Typeface> fontList = new HashMap<>();

    /**
     * MOBILE, TOKEN, NAME and FAMILY are preference key names, not the stored values.
     */
    public static String MOBILE = "mobile";
    public static String TOKEN = "token";
    public static String NAME = "name";
    public static String FAMILY = "family";
    /**
     * getToken overwrites this on every call with the stored token, or "" if there is none.
     */
    public static String TOKEN_VALUE = "";
    public static String USER_NOTI_KEY = "";
    public static Boolean USER_VIP = false;
    public static int SEC_BALANCE = 1;
    public static int PRICE_DELAY = 180000;
    public static int PRICE_START_DELAY = 10000;
    public static String SHOP_NAME = "";
    public static String SHOP_LOGO = "";
    public static String PERSIAN_DATE = "";
    public static String LATIN_DATE = "";
    public static String CURRENT_CLOCK = "";
    public static String SECURE_SMS = "";
    public static int COUNT_NOTI = 0;
    public static boolean TRY_URL = false;

    //Socket URL
    public static String domainListSelect = Constant.SOCKET_URL[0];
    /**
     * Index into Constant.SOCKET_URL; domainListSelect holds the entry at this index.
     */
    public static int domainListSelectId = 0;

    /**
     * Whole seconds since the epoch, taken when the class loads; getSaveDomain resets it to the
     * current time.
     */
    public static Long lastSocketRecivePrice = GetSecondeTime();
    public static Long lastSocketCheck = 0L;
    public static boolean deviceStatus = false;
    public static Long deviceSDeviceLastStatus = 0L;


    public static int newSocketDomainId = 0;
    public static String newSocketDomainAddress = "";
    public static Map<String, Price> PRICE_ARRANG = new HashMap<>();
    public static Map<String, String> PRICE_USER_ARRANG = new HashMap<>();

    public static Map<String, Integer> cureentFragmentId = new HashMap<>();
    public static SharedPreferences shPref;
    public static final String MyPref = "userData";

    /**
     * Returns a number in [min, max] with both ends included; for example min=3, max=5 gives
     * nextInt(3), so 0..2, then adds 3 to give 3..5. If max < min the bound is not positive and
     * nextInt throws IllegalArgumentException.
     */
    public static int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before setSerialNumber, which reads the static context.
        context = getApplicationContext();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come before getSaveDomain, which reads shPref.
        shPref = getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        getSaveDomain();

        //Create Font List
        fontList.put("shabnam_latin", null);
        // Each key is stored with a null Typeface, so fontList.get returns null until another
        // value is put in; the toasts pass that straight to setTypeface.
        fontList.put("shabnam_persian", null);
        fontList.put("sans", null);
        fontList.put("icon", null);
        G.SERIAL_NUMBER = setSerialNumber();

        // The loop keeps the last non-empty signature; if the list is empty or every entry is
        // empty, SECURE_SMS stays "".
        SECURE_SMS = "";
        AppSignatureHelper appSignature = new AppSignatureHelper(this);
        ArrayList<String> listSign = appSignature.getAppSignatures();
        for (String sign : listSign){
            Log.e("opino_studisss", "onCreate: "+sign);
            if(sign.length() > 0)
                SECURE_SMS = sign;
        }
    }

    /**
     * An instance method that still reads the static context, so it only works after onCreate has
     * set it.
     */
    public String setSerialNumber() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Divides the milliseconds by 1000 as a double and truncates toward zero; for example 12345 ms
     * gives 12 s.
     */
    public static Long getSecondeTime() {
        double date = Calendar.getInstance().getTimeInMillis();
        return (long) (date / 1000);
    }

    /**
     * Returns a map with screenWidth and screenHeight in pixels, while screenDensity stays 0. It
     * returns null only if getting the metrics throws.
     */
    public static Map<String, Integer> deriveMetrics(Activity activity) {
        DisplayMetrics metrics;
        Map<String, Integer> _screen = new HashMap<>();
        _screen.put("screenWidth", 0);
        _screen.put("screenHeight", 0);
        _screen.put("screenDensity", 0);

        try {
            metrics = new DisplayMetrics();

            // With a null activity the width and height come from a new, unfilled DisplayMetrics.
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            _screen.put("screenWidth", metrics.widthPixels);
            _screen.put("screenHeight", metrics.heightPixels);

            return _screen;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 0 if getting the metrics throws; a null activity leaves the density of a new
     * DisplayMetrics.
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics metrics;
        float density = 0;

        try {
            metrics = new DisplayMetrics();

            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            density = metrics.density;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return density;
    }

    /**
     * Looks up the platform dimen "status_bar_height" and returns 0 if the identifier is not
     * found; activity must not be null.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Scales by xdpi/160 rather than by the logical density, so with xdpi 320, 10 dp becomes
     * round(10 × 2) = 20 px.
     */
    public static int dpToPx(int dp, Activity activity) {
        Resources r = activity.getApplicationContext().getResources();
        return Math.round(dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The inverse of dpToPx with the same xdpi/160 factor; at xdpi 320, 20 px becomes 10 dp.
     */
    public static int pxToDp(int px, Activity activity) {
        Resources r = activity.getApplicationContext().getResources();
        return Math.round(px / (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The Intent is built from activity, but it is started on thisActivity, and thisActivity is
     * what gets finished. A null close throws on unboxing.
     */
    public static void openActivity(Activity activity, Class activityClass, Boolean close) {
        Intent nextActivity = new Intent(activity, activityClass);
        thisActivity.startActivity(nextActivity);
        if (close) {
            thisActivity.finish();
        }
    }

    /**
     * Builds the default toast, then restyles its view with the red drawable and centred white
     * 12-unit text in the shabnam_persian entry of fontList.
     */
    public static void ToastCustomRed(Context context, String message) {
        Toast toast = Toast.makeText(G.context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.custom_toast_red);
        TextView text = view.findViewById(android.R.id.message);
        text.setTypeface(G.fontList.get("shabnam_persian"));
        text.setTextColor(Color.parseColor("#ffffff"));
        text.setTextSize(12);
        text.setGravity(Gravity.CENTER);
        toast.show();
    }
    /**
     * The same as ToastCustomRed except for the custom_toast background.
     */
    public static void ToastCustomGreen(Context context, String message) {
        Toast toast = Toast.makeText(G.context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.custom_toast);
        TextView text = view.findViewById(android.R.id.message);
        text.setTypeface(G.fontList.get("shabnam_persian"));
        text.setTextColor(Color.parseColor("#ffffff"));
        text.setTextSize(12);
        text.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Returns null if called before onCreate has set SERIAL_NUMBER.
     */
    public static String getSerial() {
        return SERIAL_NUMBER;
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences update at once, so
     * the getters see the new values straight away.
     */
    public static void setLogin(String mobile, String token, String name, String family) {
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString(MOBILE, mobile);
        editor.putString(TOKEN, token);
        editor.putString(NAME, name);
        editor.putString(FAMILY, family);
        editor.apply();
    }

    /**
     * Stores empty strings instead of removing the keys, so contains() stays true and the getters
     * return "".
     */
    public static void setLogout() {
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString(MOBILE, "");
        editor.putString(TOKEN, "");
        editor.putString(NAME, "");
        editor.putString(FAMILY, "");
        editor.apply();
    }

    /**
     * Both the stored mobile and the stored token must be longer than 2 characters; after
     * setLogout both are "", so this returns false.
     */
    public static boolean isLogin() {
        if (getMobile().length() > 2 && getToken().length() > 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The contains check and the null fallback mean the result is never null, only "" when the key
     * is missing.
     */
    public static String getMobile() {
        String value = "";
        if (shPref.contains(MOBILE)) {
            value = shPref.getString(MOBILE, null);
        }
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * Also caches the result in TOKEN_VALUE as a side effect.
     */
    public static String getToken() {
        TOKEN_VALUE = "";
        if (shPref.contains(TOKEN)) {
            TOKEN_VALUE = shPref.getString(TOKEN, null);
        }
        if (TOKEN_VALUE == null) {
            TOKEN_VALUE = "";
        }
        return TOKEN_VALUE;
    }

    public static String getName() {
        String value = "";
        if (shPref.contains(NAME)) {
            value = shPref.getString(NAME, null);
        }
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    public static String getFamily() {
        String value = "";
        if (shPref.contains(FAMILY)) {
            value = shPref.getString(FAMILY, null);
        }
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * Formats the current PersianDate with the fixed pattern "Y/m/d"; the overload below takes any
     * pattern.
     */
    public static String getDatePersian() {
        PersianDate persianDate = new PersianDate();
        PersianDateFormat pdformater = new PersianDateFormat("Y/m/d");
        return pdformater.format(persianDate);
    }


    public static String getDatePersian(String format) {
        PersianDate persianDate = new PersianDate();
        PersianDateFormat pdformater = new PersianDateFormat(format);
        return pdformater.format(persianDate);
    }

    public static void setFToken(String value) {
        shPref.edit().putString("ftoken", value).apply();
    }

    /**
     * Returns "" when the "ftoken" key has never been set.
     */
    public static String getFToken() {
        return shPref.getString("ftoken", "");
    }

    /**
     * Resets a negative index to 0 before reading Constant.SOCKET_URL, and stores the address it
     * reads in domainListSelect.
     */
    public static String getLastDomain() {
        if (domainListSelectId < 0) {
            domainListSelectId = 0;
        }

        domainListSelect = Constant.SOCKET_URL[domainListSelectId];
        return domainListSelect;
    }


    //newSocket Domain URL
    public static void getNewDomain() {

        // Moves to the next address and wraps around; for example with 3 entries, index 2 becomes
        // 3, which is not less than the length, so it becomes 0.
        domainListSelectId = domainListSelectId + 1;
        if (Constant.SOCKET_URL.length <= domainListSelectId) {
            domainListSelectId = 0;
        }

        domainListSelect = Constant.SOCKET_URL[domainListSelectId];
        // Saved so that getSaveDomain can restore this choice after a restart.
        saveNewDomain(domainListSelect, String.valueOf(domainListSelectId));
    }

    /**
     * Both values are stored as strings; getSaveDomain reads URL_ID back with Integer.parseInt.
     */
    public static void saveNewDomain(String address, String ID) {
        saveToPref(address, "URL_ADDRESS");
        saveToPref(ID, "URL_ID");
    }

    /**
     * Restores the saved address only if it is longer than 2 characters and its saved id is 0 or
     * more, and then resets both socket timestamps to now.
     */
    public void getSaveDomain() {
        String address = shPref.getString("URL_ADDRESS", "");
        if (address.length() > 2) {
            int id = Integer.parseInt(shPref.getString("URL_ID", "-1"));
            if (id > -1) {
                domainListSelect = address;
                domainListSelectId = id;
                lastSocketRecivePrice = GetSecondeTime();
                lastSocketCheck = GetSecondeTime();
            }
        }
    }

    /**
     * Note the argument order: the value comes first and the key second.
     */
    public static void saveToPref(String value, String key) {
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Computes the same whole seconds as getSecondeTime, and the lastSocketRecivePrice initializer
     * calls it.
     */
    public static Long GetSecondeTime() {
        double date = Calendar.getInstance().getTimeInMillis();
        return (long) (date / (double) 1000);
    }

    /**
     * Uses the same inclusive [min, max] logic as getRandomNumber.
     */
    public static int randomInt(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    public static String newDomainUrl(int newSocketDomainId) {
        return "";
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
