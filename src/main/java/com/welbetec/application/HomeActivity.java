package com.welbetec.application;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.utils.SingleLineTextView;
import com.yy.mobile.rollingtextview.RollingTextView;

import d.b.c.h_2;

import app.home.support.AboutItemClickListener;
import app.home.support.AlertsDatabaseHelper;
import app.home.support.ApiClient;
import app.home.support.BadgeView;
import app.home.support.BitcoinItemClickListener;
import app.home.support.BlinkAnimationListener;
import app.home.support.ContactItemClickListener;
import app.home.support.DateResponseHandler;
import app.home.support.DollarItemClickListener;
import app.home.support.ExitItemClickListener;
import app.home.support.GoldItemClickListener;
import app.home.support.MenuStateListener;
import app.home.support.NewsItemClickListener;
import app.home.support.NotificationsListener;
import app.home.support.NotificationsResponseHandler;
import app.home.support.NotifyItemClickListener;
import app.home.support.RatesListener;
import app.home.support.RulesItemClickListener;
import app.home.support.SliderResponseHandler;
import app.home.support.SliderRunnable;
import app.home.support.SliderTouchListener;
import app.home.support.StatusItemClickListener;
import app.home.support.UpdatesListener;

import okhttp3.Call;
import okhttp3.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends h_2 {
    public float lastTouchX;
    public float lastTouchY;
    public float lastTouchZ;
    public ArrayList<NotificationsActivity.NotificationItem> notifications;
    public static ApiClient apiClient;
    public RollingTextView clockText;
    public SingleLineTextView shopNameText;
    public TextView dateEnText;
    public TextView dateText;
    public TextView updateText;
    public RecyclerView ratesRecycler;
    public Timer refreshTimer;
    public ArrayList<Rate> rates;
    public RatesAdapter ratesAdapter;
    public int defaultLimit = 100;
    public RelativeLayout toolbarLayout;
    public String persianDate = "";
    public String miladiDateText = "";
    public String lastAlertedRate = "";
    public f.j.a.a.g_2 sideMenu;
    public boolean menuOpen = false;

    public BadgeView notifyBadge;
    public ImageView notifyIcon;
    public Handler clockHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set here and again in onResume so it points at this screen whenever it returns to the
        // front.
        App.currentActivity = this;
        getApplicationContext();
        updateText = (TextView) findViewById(R.id.stv_update);
        clockText = (RollingTextView) findViewById(R.id.tv_time);
        ratesRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        sliderImage = (ImageView) findViewById(R.id.slider);
        notifyIcon = (ImageView) findViewById(R.id.img_notify);
        toolbarLayout = (RelativeLayout) findViewById(R.id.lay_toolbar);
        dateEnText = (TextView) findViewById(R.id.tv_date_en);
        dateText = (TextView) findViewById(R.id.tv_date);
        shopNameText = (SingleLineTextView) findViewById(R.id.txtShopName);

        notifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, NotificationsActivity.class);
                // This overload stores the list as Serializable, so the items must be
                // Serializable.
                intent.putExtra("notifies", notifications);
                startActivity(intent);
            }
        });
        setupMenu(toolbarLayout);


        Bundle extra = getIntent().getExtras();

        // The update label shows the time of the first rate only.
        if ((ArrayList<Rate>) extra.getParcelableArrayList("rates") != null) {
            rates = extra.getParcelableArrayList("rates");
            updateText.setText("بروزرسانی : " + rates.get(0).updatedAt);
        }
        ratesAdapter = new RatesAdapter(rates, this);
        ratesRecycler.setLayoutManager(new GridLayoutManager(HomeActivity.this,2));
        ratesRecycler.setHasFixedSize(true);
        ratesRecycler.setAdapter(ratesAdapter);
        // Lets an enclosing scrolling parent do the scrolling instead of the grid.
        ratesRecycler.setNestedScrollingEnabled(false);

        // The static client is replaced on every onCreate; onResume relies on it being set here.
        apiClient = new ApiClient(HomeActivity.this);
        String shopTitle = App.shopTitle;
        /**
         * notifications
         */
        NotificationsListener notificationsListener = new NotificationsListener(this);
        Request notificationsRequest = new Request.Builder()
                .addHeader("Cache-Control", "no-cache")
                .url("https://app.goldrates.example/api/notifications.php?r=" + new Random() + "&token=" + App.getToken())
                .build();
        Call notificationsCall = apiClient.client.newCall(notificationsRequest);
        notificationsCall.enqueue(new NotificationsResponseHandler(apiClient, notificationsListener));

        ApiClient.JsonObjectListener dateListener = new ApiClient.JsonObjectListener() {
            @Override
            public void onJsonObject(JSONObject json) {
                try {

                    String day = json.getString("day");
                    String shamsiYear = json.getString("shamsi_year");
                    String shamsiMonth = json.getString("shamsi_month");
                    String shamsiDay = json.getString("shamsi_day");
                    String miladi = json.getString("miladi");
                    String dayMiladi = json.getString("day_miladi");

                    // Order is weekday, day, month, year: day "D", shamsi_day "d", shamsi_month
                    // "M" and shamsi_year "Y" give "D d M Y".
                    persianDate = day+ " " +shamsiDay+ " " +shamsiMonth+ " "+shamsiYear;
                    miladiDateText = miladi +" "+ dayMiladi;

                    // Views are touched only inside runOnUiThread, since this listener is called
                    // from the response handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateText.setText(persianDate);
                            dateEnText.setText(miladiDateText);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Request dateRequest = new Request.Builder()
                .addHeader("Cache-Control", "no-cache")
                .url("https://app.goldrates.example/api/date.php?r=" + new Random())
                .build();
        Call dateCall = apiClient.client.newCall(dateRequest);
        dateCall.enqueue(new DateResponseHandler(apiClient, dateListener));


        /***** Sliderer *****/
        ApiClient.JsonArrayListener sliderListener = new ApiClient.JsonArrayListener() {
            public void onJsonArray(JSONArray sliders) {
                if (sliders != null) {

                    // The array matches the JSON length; an entry that fails to parse stays null.
                    sliderUrls = new String[sliders.length()];
                    for (int i = 0; i < sliders.length(); i++) {
                        try {
                            JSONObject slider = sliders.getJSONObject(i);
                            sliderUrls[i] = slider.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The slider starts, and takes touch input, only after URLs have arrived.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sliderHandler.post(new SliderRunnable(HomeActivity.this));
                            sliderImage.setOnTouchListener(new SliderTouchListener(HomeActivity.this));
                        }
                    });
                }
            }
        };
        Request sliderRequest = new Request.Builder()
                .addHeader("Cache-Control", "no-cache")
                .url("https://app.goldrates.example/api/slider.php?r=" + new Random() + "&token=" + App.getToken())
                .build();
        Call sliderCall = apiClient.client.newCall(sliderRequest);
        sliderCall.enqueue(new SliderResponseHandler(apiClient, sliderListener));

        // HH gives a 24-hour clock.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // A 300 ms roll finishes well within the one-second tick, so digits settle before the next
        // change.
        clockText.setAnimationDuration(300);

        // The runnable re-posts itself every 1000 ms, so the clock keeps ticking while the handler
        // runs.
        clockHandler.post(new Runnable() {
            @Override
            public void run() {
                clockText.setText(timeFormat.format(new Date()));
                clockHandler.postDelayed(this,1000);
            }
        });

        // Together with the next line this keeps the grid from taking the first focus.
        ratesRecycler.setFocusable(false);
        sliderImage.requestFocus();

        d.h.b.f_2.H0(dateText, 14, 19, 1, 2);
        d.h.b.f_2.H0(dateEnText, 14,18, 1, 2);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the side menu if it is open and consumes the key. Otherwise the task is sent
        // to the background, and the key is then passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuOpen) {
                sideMenu.a();
                return true;
            }else{
                moveTaskToBack(true);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.currentActivity = this;
        updateNotifyBadge();
        apiClient.fetchUpdates(new UpdatesListener(this));
        if(refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        apiClient.refreshRates(new RatesListener(HomeActivity.this));
                    }
                },
                0,
                50000
        );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        clockHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer stays null until the first onResume.
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    public final void setupMenu(View toolbar){
        ImageView menuButton = (ImageView) findViewById(R.id.img_menu);
        FrameLayout rootLayout = (FrameLayout)findViewById(R.id.root);
        // The menu is inflated without a parent, then added to the root FrameLayout so it is drawn
        // over the content.
        View menu = LayoutInflater.from(this).inflate(R.layout.lay_menu, null);
        rootLayout.addView(menu);
        View overlay = menu.findViewById(R.id.lay_close);
        f.j.a.a.g_2.a builder = new f.j.a.a.g_2.a(menu, overlay, menuButton);
        builder.f = 250;
        builder.d  = toolbar;
        builder.g = true;
        builder.e = new MenuStateListener(this);
        sideMenu = new f.j.a.a.g_2(builder, null);

        menu.findViewById(R.id.contact_item).setOnClickListener(new ContactItemClickListener(this));
        menu.findViewById(R.id.news_item).setOnClickListener(new NewsItemClickListener(this));
        menu.findViewById(R.id.bitcoin_item).setOnClickListener(new BitcoinItemClickListener(this));
        menu.findViewById(R.id.dollar_item).setOnClickListener(new DollarItemClickListener(this));
        menu.findViewById(R.id.gold_item).setOnClickListener(new GoldItemClickListener(this));
        menu.findViewById(R.id.status_item).setOnClickListener(new StatusItemClickListener(this));
        menu.findViewById(R.id.notify_item).setOnClickListener(new NotifyItemClickListener(this));
        menu.findViewById(R.id.about_item).setOnClickListener(new AboutItemClickListener(this));
        menu.findViewById(R.id.rul_item).setOnClickListener(new RulesItemClickListener(this));
        menu.findViewById(R.id.exit_item).setOnClickListener(new ExitItemClickListener(this));

        String shopTitle = App.shopTitle;
    }

    /**
     * Counts alerts with visit = 0 for the badge; the total count is only logged.
     */
    public void updateNotifyBadge() {
        AlertsDatabaseHelper db = new AlertsDatabaseHelper(HomeActivity.this);


        String alertSelectQuery = "SELECT  * FROM alerts where visit = 0";
        Log.i("iselect", alertSelectQuery);

        SQLiteDatabase alertDb = db.getReadableDatabase();
        Cursor cursor = alertDb.rawQuery(alertSelectQuery, null);
        int cnt_noread = cursor.getCount();
        cursor.close();
        Log.i("count_noread",""+cnt_noread);

        String countQuery = "SELECT  * FROM alerts";
        SQLiteDatabase alertDb2 = db.getReadableDatabase();
        Cursor cursor2 = alertDb2.rawQuery(countQuery, null);
        int cnt_total = cursor2.getCount();
        cursor2.close();
        db.close();
        Log.i("count_",""+cnt_total);

        // Any earlier badge is removed first, so repeated calls from onResume do not stack badges;
        // with no unread alerts none is added back.
        if(notifyBadge != null
                && notifyBadge.getParent() != null){
            ViewGroup parent = (ViewGroup) notifyBadge.getParent();
            parent.removeView(notifyBadge);
        }
        if(cnt_noread > 0){
            BadgeView badge = notifyBadge != null ? notifyBadge : new BadgeView(HomeActivity.this);
            badge.textColor = Color.WHITE;
            badge.textPaint.setColor(Color.WHITE);
            badge.invalidate();

            // The cast requires the badge to carry FrameLayout.LayoutParams before it is attached
            // anywhere.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badge.getLayoutParams();
            params.width = badge.dpToPx(20);
            params.height = badge.dpToPx(20);
            badge.setLayoutParams(params);

            badge.backgroundColor = Color.RED;
            badge.backgroundPaint.setColor(Color.RED);
            badge.invalidate();

            // 12sp converted to pixels
            int textSizePx = (int) (badge.getContext().getResources().getDisplayMetrics().scaledDensity * 12 + 0.5F);
            badge.textSize = textSizePx;
            badge.textPaint.setTextSize(textSizePx);
            badge.invalidate();

            badge.badgeGravity = Gravity.TOP | Gravity.RIGHT;
            FrameLayout.LayoutParams params_pos = (FrameLayout.LayoutParams) badge.getLayoutParams();
            params_pos.gravity = Gravity.TOP | Gravity.RIGHT;
            badge.setLayoutParams(params_pos);

            badge.text = String.valueOf(cnt_noread);
            badge.invalidate();
            badge.shape = 1;
            badge.invalidate();
            badge.spaceX = badge.dpToPx(2);
            badge.spaceY = badge.dpToPx(2);
            badge.invalidate();

            View target = notifyIcon;
            if (badge.getParent() != null) {
                ((ViewGroup) badge.getParent()).removeView(badge);
            }
            if (target != null) {
                // Adding the badge straight into the parent needs both a FrameLayout parent and a
                // badge already marked bound; otherwise the icon is wrapped in a new FrameLayout.
                if (target.getParent() instanceof FrameLayout && badge.bound) {
                    ((FrameLayout) target.getParent()).addView(badge);
                } else if (target.getParent() instanceof ViewGroup) {
                    // wrap the target in a FrameLayout so the badge can be drawn on top of it
                    ViewGroup targetParent = (ViewGroup) target.getParent();
                    // The index is kept so the wrapping container takes the icon's exact position
                    // in its parent.
                    int indexOfChild = ((ViewGroup) target.getParent()).indexOfChild(target);
                    ((ViewGroup) target.getParent()).removeView(target);
                    FrameLayout container = new FrameLayout(badge.getContext());
                    ViewGroup.LayoutParams targetParams = target.getLayoutParams();
                    int height = targetParams.height;
                    int width = targetParams.width;
                    FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(width, height);
                    // WRAP_CONTENT sizes stay as they are. A fixed size grows by the badge
                    // spacing, e.g. a 48px width plus spaceX of 4px (2dp at density 2) gives 52px.
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        targetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        innerParams.topMargin = 0;
                        innerParams.bottomMargin = 0;
                    } else {
                        targetParams.height = height + badge.spaceY;
                    }
                    if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        targetParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        innerParams.leftMargin = 0;
                        innerParams.rightMargin = 0;
                    } else {
                        targetParams.width = width + badge.spaceX;
                    }
                    // The container reuses the icon's own params object, already grown above, so
                    // it fills the icon's old slot; the icon itself gets innerParams with its
                    // original size.
                    container.setLayoutParams(targetParams);
                    int gravity = ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity;
                    // The icon is padded and pinned to the corner opposite the badge, so the badge
                    // sits in the freed corner. For the TOP|RIGHT set above, the icon goes
                    // bottom-left with top and right padding.
                    if (gravity != (Gravity.TOP | Gravity.RIGHT) && gravity != Gravity.RIGHT && gravity != Gravity.TOP) {
                        if (gravity != (Gravity.TOP | Gravity.LEFT) && gravity != Gravity.LEFT && gravity != Gravity.TOP) {
                            if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                                target.setPadding(badge.spaceX, 0, 0, badge.spaceY);
                                innerParams.gravity = Gravity.TOP | Gravity.RIGHT;
                            } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                                target.setPadding(0, 0, badge.spaceX, badge.spaceY);
                                innerParams.gravity = Gravity.TOP | Gravity.LEFT;
                            } else {
                                target.setPadding(0, badge.spaceY, badge.spaceX, 0);
                                innerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            }
                        } else {
                            target.setPadding(badge.spaceX, badge.spaceY, 0, 0);
                            innerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        }
                    } else {
                        target.setPadding(0, badge.spaceY, badge.spaceX, 0);
                        innerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    }
                    target.setLayoutParams(innerParams);
                    // The container takes the icon's id, and a view checks its own id before its
                    // children, so later lookups by that id find the container.
                    container.setId(target.getId());
                    container.addView(target);
                    container.addView(badge);
                    targetParent.addView(container, indexOfChild);
                    badge.bound = true;
                } else if (target.getParent() == null) {
                    // With no parent the badge is only logged and never shown.
                    Log.e("badgeview", "View must have a parent");
                }
            }
            notifyBadge = badge;
        }

    }


    public class RatesAdapter extends RecyclerView.Adapter{
        public ArrayList<Rate> rates;

        public RatesAdapter(ArrayList<Rate> _rates, Context context){
            rates = _rates;
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return rates == null ? 0 : rates.size();
        }
        @Override
        public int getItemViewType(int pos) {

                // Positions 0 and 1 use the gold layout and the rest the blue one; with two
                // columns the gold items fill the first row.
                if(pos > 1)
                    return 0;
                else
                    return 1;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 0)
                return new RateViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_blue, parent, false));
            else
                return new RateViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gold, parent, false));
        }

        public class RateViewHolder extends RecyclerView.ViewHolder{
            public TextView nameView;
            public TextView priceView;

            public RateViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                priceView = (TextView) itemView.findViewById(R.id.tv_price);
                LinearLayout itemLay = (LinearLayout) itemView.findViewById(R.id.lay_item);
                d.h.b.f_2.H0(nameView, 10, 19, 1, 2);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RateViewHolder holder_ = (RateViewHolder) holder;
            final Rate rate = rates.get(position);
            holder_.priceView.setText(rate.price);
            holder_.nameView.setText(rate.name);
            // trend and code must be non-null here, since equals is called on them.
            if(rate.trend.equals("low")){
                holder_.priceView.setTextColor(Color.parseColor("#e40000"));
            }else if(rate.trend.equals("high")){
                holder_.priceView.setTextColor(Color.parseColor("#14a500"));
            }else{
                // Neutral colours follow the same first-two-positions rule as the layout types.
                if(position < 2){
                    holder_.priceView.setTextColor(Color.parseColor("#ffbf2f"));
                }else{
                    holder_.priceView.setTextColor(Color.parseColor("#916903"));
                }

            }
            // Only this rate code triggers a sound. The first price seen is stored silently; a
            // sound plays only when a later bind shows a different price. The last price lives on
            // the activity, so it survives changes to the adapter's data.
            if(rate.code.equals("geram18_in_shiraz")){
                if(lastAlertedRate.equals("")){
                    lastAlertedRate = rate.price;
                }else if(!lastAlertedRate.equals(rate.price)){
                    // playing alert
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lastAlertedRate = rate.price;
                }
            }
        }

    }


    /**
     * writeToParcel and the Parcel constructor must keep the same field order, or values land in
     * the wrong fields.
     */
    public static class Rate implements Parcelable {
        public String code;
        public String price;
        public String name;
        public String updatedAt;
        public String trend;

        public Rate (){

        }
        public int describeContents() {
            return 0;
        }
        /**
         * Order here must match the reading order in Rate(Parcel).
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(price);
            dest.writeString(name);
            dest.writeString(updatedAt);
            dest.writeString(trend);
        }
        public static final Parcelable.Creator<Rate> CREATOR = new Parcelable.Creator<Rate>() {
            public Rate createFromParcel(Parcel in) {
                return new Rate(in);
            }
            public Rate[] newArray(int size) {
                return new Rate[size];
            }
        };
        /**
         * Order here must match writeToParcel.
         */
        private Rate(Parcel in) {
            code = in.readString();
            price = in.readString();
            name = in.readString();
            updatedAt = in.readString();
            trend = in.readString();
        }
    }



    /***** Sliderer *****/
    public ImageView sliderImage;
    public int lastRateIndex = -1;
    public String[] sliderUrls;
    public Handler sliderHandler = new Handler();
    public float downX;
    public float downY;
    public float downZ;

    /**
     * Fades the image out from 1 to 0.3 over 300 ms; the 1000 ms fade-in is handed to the
     * listener, not started here.
     */
    public static void blinkImage(final HomeActivity activity, final ImageView image, final String url) {
        Animation mAnimation = new AlphaAnimation(0.3f, 1);
        mAnimation.setInterpolator(new DecelerateInterpolator());
        mAnimation.setRepeatCount(0);
        mAnimation.setDuration(1000);

        Animation mAnimation2 = new AlphaAnimation(1, 0.3f);
        mAnimation2.setInterpolator(new AccelerateInterpolator());
        mAnimation2.setDuration(300);
        mAnimation2.setRepeatCount(0);

        mAnimation2.setAnimationListener(new BlinkAnimationListener(activity, url, image, mAnimation));
        image.startAnimation(mAnimation2);

    }

}
