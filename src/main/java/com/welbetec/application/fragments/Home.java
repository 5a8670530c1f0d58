/*
 * Runs a price board screen inside a Fragment, fed both by Retrofit calls (status, slides, prices)
 * and by a socket.io connection that pushes prices, news and status events. onCreateView binds the
 * views, records a random fragmentId under "home" in G.cureentFragmentId, fires all three requests
 * and connects the socket. onResume then starts a one-second clock and, five seconds later, the
 * two-second runnableClock loop that checks socket health and asks for the news feed. priceList,
 * datascrool and videoList are shared in place with their adapters and with the ticker and video
 * queue, and nearly all view changes are posted to G.HANDLER. onStop and onDestroy close the
 * socket and remove the posted loops.
 */
package com.welbetec.application.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.activity.HomeActivity;
import com.welbetec.application.adapters.AdapterPriceList;
import com.welbetec.application.adapters.ScrollAdapter;
import com.welbetec.application.adapters.SliderAdapterExample;
import com.welbetec.application.model.NewsItem;
import com.welbetec.application.model.Price;
import com.welbetec.application.model.Slide;
import com.welbetec.application.model.SliderItem;
import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.utils.alerts;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackPrice;
import com.welbetec.application.webService.callbacks.CallbackSlide;
import com.welbetec.application.webService.callbacks.CallbackStatus;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the ExoMedia prepared and completion listeners so the VideoView can play the queued
 * slide videos one after another without extra wiring.
 */
public class Home extends Fragment implements OnPreparedListener, OnCompletionListener {
    private RecyclerView rec;
    private AdapterPriceList priceAdapter;
    public TextView marketState;
    public TextView updateTime;
    public TextView txtContactUs;
    private View layout;
    private SwipeRefreshLayout pullToRefresh;
    private SingleLineTextView txtTimeSys;
    private TextViewIranSansPersian txtTimeUpdate;
    /**
     * Timer created by createUpdatePrice and cancelled by stopUpdatePrice; it stays null until
     * createUpdatePrice runs.
     */
    private Timer t;
    /**
     * The same list instance is handed to AdapterPriceList in setView and is only cleared and
     * refilled, never reassigned, so the adapter always sees the current rows after
     * notifyDataSetChanged.
     */
    private List<Price> priceList = new ArrayList<>();
    /**
     * Keys are a 0-based play order counted over video slides only, and values are the video URLs
     * taken from slide.image; playVideos walks it by key.
     */
    private Map<Integer, String> videoList = new HashMap<>();
    /**
     * Key in videoList of the next video to play; reset to 0 whenever a new slide set arrives.
     */
    private int lastPlay = 0;
    /**
     * Shared with ScrollAdapter and read by the news ticker; refilled from the status response or
     * the "new_feed" socket event.
     */
    private List<NewsItem> datascrool = new ArrayList<>();
    /**
     * Index of the news item currently shown by the ticker; startAutoScroll advances the same
     * counter.
     */
    private int currentPosition = 0;
    /**
     * Maps a request key to the G.GetSecondeTime value of its last send; only "feed" is used, to
     * throttle reqestFeed.
     */
    Map<String, Long> requests = new HashMap<>();
    /**
     * Random id from onCreateView, compared with G.cureentFragmentId so only the newest Home
     * instance keeps runnableClock looping.
     */
    int fragmentId = 0;

    /**
     * Replaced by socketSetting on every reconnect, so listeners are registered again on each new
     * instance in connectSocket.
     */
    public Socket mSocket;
    public Map<String, Price> NAME_PRICES = new HashMap<>();
    public TextView name_title, date_clock, date_latin, date_persian;
    public ImageView imgLogo;
    private RecyclerView rcScroll;
    private LinearLayout linHomeBack;

    /**
     * Does nothing unless the app is in the foreground and "home" is the current fragment. It
     * checks the socket and asks for the feed, then re-arms itself only while G.cureentFragmentId
     * still maps "home" to this instance's fragmentId. So an older Home instance stops looping
     * once a newer one registers its own id.
     */
    private Runnable runnableClock = () -> {
        // Both checks are read on every tick, so the loop goes quiet while the app is in the
        // background or another fragment is shown, and it does not re-arm itself from those ticks.
        if(HomeActivity.isAppInForeground(G.context) && HomeActivity.currentFragmentName.equals("home")){
            checkSocket();
            reqestFeed();
            try{
                if (G.cureentFragmentId.containsKey("home")){
                    if(Objects.equals(G.cureentFragmentId.get("home") , fragmentId)) startcClock();
                }
            }catch (Exception e){

            }
        }
    };

    private RelativeLayout relSlide;
    /**
     * Removing before posting keeps at most one pending runnableClock, so repeated calls reset the
     * two-second delay instead of stacking parallel loops.
     */
    public void startcClock() {
        G.HANDLER.removeCallbacks(runnableClock);
        G.HANDLER.postDelayed(runnableClock, 2000);

    }
    private VideoView video_view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run first: it assigns imageSlider and every other view that the following lines and
        // the first responses use.
        setView();

        adapter = new SliderAdapterExample(G.thisActivity);
        imageSlider.setSliderAdapter(adapter);
        imageSlider.startAutoCycle();
        imageSlider.setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION);


        // The id is stored under "home" at once, so any older Home instance's runnableClock sees a
        // different value and stops re-posting itself.
        fragmentId = G.randomInt(1 , 6487878);
        G.cureentFragmentId.put("home" , fragmentId);
        // Both flags true: status, slides and prices are all requested, and each answers
        // asynchronously in any order.
        reloadedData(true, true);
        connectSocket();

        Log.i(G.LOG_TAG + "_ac", "oncreate_home");

        return layout;

    }


    private void setView() {
        imgLogo = layout.findViewById(R.id.imgLogo);
        marketState = layout.findViewById(R.id.marketState);
        updateTime = layout.findViewById(R.id.updateTime);
        txtContactUs = layout.findViewById(R.id.txtContactUs);
        date_persian = layout.findViewById(R.id.date_persian);
        date_latin = layout.findViewById(R.id.date_latin);
        date_clock = layout.findViewById(R.id.date_clock);
        name_title = layout.findViewById(R.id.name_title);
        rcScroll = layout.findViewById(R.id.rcScroll);
        linHomeBack = layout.findViewById(R.id.linHomeBack);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_icon); // this resource is used to fill with tiles
        BitmapDrawable bd = new BitmapDrawable(getResources(), b); // creating new BitmapDrawable with above resource
        // REPEAT on both axes tiles the small bitmap across the whole background instead of
        // stretching it.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(bd);

        relSlide = layout.findViewById(R.id.relSlide);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);

        imageSlider = layout.findViewById(R.id.imageSlider);
        rec = layout.findViewById(R.id.rec);

        // Two-column staggered grid scrolling vertically, with its adapter bound straight to
        // priceList.
        priceAdapter = new AdapterPriceList(priceList, G.thisActivity);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);

        rec.setLayoutManager(staggeredGridLayoutManager);
        rec.setAdapter(priceAdapter);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared only in requestGetPrice's callbacks, so it stops when the
                // price call returns or fails, whatever happens to the status and slide calls.
                reloadedData(true, true);
            }
        });

        video_view = layout.findViewById(R.id.video_view);
        lastPlay = 0;
        video_view.setOnPreparedListener(this);
        video_view.setOnCompletionListener(this);
        video_view.setRepeatMode(0);
        video_view.setMeasureBasedOnAspectRatioEnabled(false);
        // With aspect-ratio measuring off on the line above, FIT_XY stretches the video to fill
        // the view exactly.
        video_view.setScaleType(ScaleType.FIT_XY);
        // On a first creation videoList is empty, so this only hides the video view until a slide
        // response queues videos.
        playVideos();

        // ScrollAdapter receives datascrool itself, so later clear/addAll calls on that list feed
        // this horizontal row.
        ScrollAdapter scrollAdapter = new ScrollAdapter(G.thisActivity , datascrool);
        rcScroll.setAdapter(scrollAdapter);
        rcScroll.setLayoutManager(new LinearLayoutManager(G.thisActivity , LinearLayoutManager.HORIZONTAL , false));
        rcScroll.setHasFixedSize(true);
        // On a first creation datascrool is empty, so this just sets empty ticker text and starts
        // no animation until a feed arrives.
        startFeedAnimation();
        // Shows the dates and shop name cached in G by an earlier status response; updateText
        // refreshes them after the next one.
        updateDateLogo();

    }

    private void updateDateLogo() {
        date_persian.setText(G.PERSIAN_DATE);
        date_latin.setText(G.LATIN_DATE);
        name_title.setText(G.SHOP_NAME);

    }

    /**
     * Always restarts from the first news item, so every new feed begins at index 0 no matter
     * where the previous run stopped.
     */
    private void startFeedAnimation() {
        currentPosition = 0;
        String fContent = "";
        if (datascrool.size() > 0) fContent = datascrool.get(currentPosition).title;
        txtContactUs.setText(fContent);


        // Nothing is animated when the list is empty or the first title is empty; the plain text
        // set above is all that remains.
        if (fContent.length() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The title is set raw first and then read back and parsed as HTML, so tags in the
                // feed are rendered rather than shown.
                txtContactUs.setText(Html.fromHtml(txtContactUs.getText().toString(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtContactUs.setText(Html.fromHtml(txtContactUs.getText().toString()));
            }

            // Width is measured on the parsed text, tags already stripped; for a 300px title the
            // slide runs from 300px left of its place to 300px right of it.
            int widthOfTextView = Math.round(txtContactUs.getPaint().measureText(txtContactUs.getText().toString()));
            ViewGroup.LayoutParams params = txtContactUs.getLayoutParams();
            txtContactUs.setGravity(Gravity.CENTER);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            txtContactUs.setLayoutParams(params);


            // Horizontal move only, from minus to plus the measured text width, giving a
            // left-to-right crawl across the full-width centred view.
            Animation a = new TranslateAnimation(-widthOfTextView, widthOfTextView, 0, 0);
            a.setDuration(textSpeed(fContent));
            // No built-in repeat: onAnimationEnd chains the next item itself by restarting this
            // same Animation object.
            a.setRepeatCount(0);
            a.setRepeatMode(0);
            a.setInterpolator(new LinearInterpolator());
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("mohammadi_test_anim" , "start animation");
                }

                @Override
                public void onAnimationEnd(Animation animation) {



                    // Advances with wrap-around: with 3 items, 0 becomes 1, 1 becomes 2, and 2
                    // becomes 3, which the next check resets to 0; a position already past the
                    // end, after the list shrank, goes straight to 0.
                    if (currentPosition < datascrool.size()) {
                        currentPosition++;
                    } else {
                        currentPosition = 0;
                    }

                    if (currentPosition == datascrool.size()) {
                        currentPosition = 0;
                    }

                    // If datascrool was emptied meanwhile, get(0) throws; the exception is
                    // swallowed and the chain ends until startFeedAnimation is called again.
                    try {

                        String feedText = datascrool.get(currentPosition).title;
                        // The shared Animation gets a new duration for the next title, so longer
                        // titles crawl for longer.
                        a.setDuration(textSpeed(feedText));
                        // Restarting the animation and swapping the text are posted as one step to
                        // G.HANDLER rather than run inside the end callback.
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                txtContactUs.startAnimation(a);
                                txtContactUs.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(feedText, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(feedText));
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            txtContactUs.startAnimation(a);


        }

    }

    /**
     * Every 2000 ms from the first run, a timer-thread tick posts an advance of currentPosition to
     * G.HANDLER and smooth-scrolls rcScroll there; the counter is the one the ticker also uses.
     */
    private void startAutoScroll() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                G.HANDLER.post(() -> {
                    if (currentPosition < datascrool.size()) {
                        currentPosition++;
                    } else {
                        currentPosition = 0;
                    }
                    rcScroll.smoothScrollToPosition(currentPosition);
                });
            }
        }, 0, 2000);
    }

    /**
     * Duration is 200 ms per character with a 40-character floor: a 10-character title gets 8000
     * ms, a 100-character title 20000 ms.
     */
    private long textSpeed(String input) {
        int lengthOfString = input.length();
        if(lengthOfString < 40) lengthOfString = 40;
        return lengthOfString * 200L;
    }

    /**
     * The fixed-rate task runs on the Timer's thread and reloads slides and prices but not status;
     * the Retrofit calls are asynchronous, so the thread is not held.
     */
    private void createUpdatePrice() {
        Log.i(G.LOG_TAG, "createUpdatePrice");
        t = new Timer();
        // G.PRICE_START_DELAY and G.PRICE_DELAY are read once, when scheduled, so a later change
        // of G.PRICE_DELAY by a status response only affects a timer created afterwards.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                reloadedData(true, false);

                Log.i(G.LOG_TAG, "repating");

            }

        }, G.PRICE_START_DELAY, G.PRICE_DELAY);
    }

    private void stopUpdatePrice() {
        // The null check covers the case where createUpdatePrice never ran; cancel stops future
        // runs and purge drops the cancelled task from the queue.
        if (t != null) {
            t.cancel();
            t.purge();
        }

    }

    private void setMarketState() {

        G.HANDLER.post(() -> {
        });

    }

    /**
     * The Boolean parameters are auto-unboxed, so a null argument would throw; status goes out
     * first, but replies may come back in any order.
     */
    private void reloadedData(Boolean data, Boolean status) {
        if (status) requestGetStatus();
        if (data) requestGetSlide();
        if (data) requestGetPrice();


    }

    private SliderView imageSlider;
    private SliderAdapterExample adapter;

    public void removeLastItem(View view) {
        // Guards an empty adapter, where getCount() - 1 is -1 and there is nothing to delete.
        if (adapter.getCount() - 1 >= 0)
            adapter.deleteItem(adapter.getCount() - 1);
    }


    private void removeAllSlide() {
        if (adapter.getCount() - 1 >= 0) {
            // delete from the end so removals don't shift the remaining indices
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                adapter.deleteItem(i);
            }
            // Notified once after the whole loop rather than once per deletion.
            adapter.notifyDataSetChanged();
        }

    }

    private void addNewItem(String url, String title, String linkUrl) {
        SliderItem sliderItem = new SliderItem();
        sliderItem.setDescription(title);
        sliderItem.setLinkUrl(linkUrl);
        sliderItem.setImageUrl(url);
        adapter.addItem(sliderItem);
        // Each added slide notifies the adapter at once, so a response with many images triggers
        // one refresh per item.
        adapter.notifyDataSetChanged();
    }

    //region requests
    private void requestGetSlide() {
        Log.i(G.LOG_TAG, "start_log");
        Call<CallbackSlide> rp = RestAdapter.createAPI().getSlide(G.getToken(), G.getSerial(), Build.VERSION.SDK_INT + "");
        rp.enqueue(new Callback<CallbackSlide>() {
            @Override
            public void onResponse(Call<CallbackSlide> call, Response<CallbackSlide> response) {
                final CallbackSlide resp = response.body();
                // A null body, as Retrofit gives on a non-2xx reply, or any status other than "1"
                // leaves the slider as it was.
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result keeps the current slides and videos; they are
                            // replaced only when at least one slide arrives.
                            if (resp.result != null && resp.result.size() > 0) {
                                relSlide.setVisibility(View.VISIBLE);
                                removeAllSlide();
                                if (videoList != null) videoList.clear();
                                lastPlay = 0;
                                // index counts video slides only, so the keys stay contiguous:
                                // slides [image, video, image, video] give videoList {0: first
                                // video, 1: second video} plus two slider items.
                                int index = 0;
                                for (int i = 0; i < resp.result.size(); i++) {
                                    Slide slide = resp.result.get(i);
                                    if (slide.type.equals("video")) {
                                        if (videoList != null) {
                                            videoList.put(index, slide.image);
                                            index++;
                                        }
                                    } else {
                                        addNewItem(slide.image, slide.desc, slide.url);
                                    }

                                }
                                // lastPlay was reset to 0 above, so playback restarts from the
                                // first new video.
                                if (videoList != null && videoList.size() > 0) {
                                    playVideos();
                                }


                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<CallbackSlide> call, Throwable t) {

            }
        });
    }

    private void requestGetPrice() {
        Log.i(G.LOG_TAG, "start_log");

        Call<CallbackPrice> rp = RestAdapter.createAPI().getPrice(G.getToken(), G.getSerial());
        rp.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {
                final CallbackPrice resp = response.body();
                Log.i(G.LOG_TAG, "load_price");
                // Posted before the status check, so the refresh spinner stops on every response,
                // successful or not.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared on every successful status, and the adapter is
                            // notified at once, so an empty result leaves an empty board.
                            if (priceList != null) priceList.clear();
                            priceAdapter.notifyDataSetChanged();
                            if (resp.result != null && resp.result.size() > 0) {
                                // updateTime here is the TextView field, not the updateTime()
                                // clock method.
                                updateTime.setText(resp.update);


                                date_persian.setText(resp.today);
                                // The market text changes only when it has more than two
                                // characters, so an empty or very short value keeps the previous
                                // state shown.
                                if (resp.market != null && resp.market.length() > 2) {
                                    marketState.setText(resp.market);

                                }

                                // Rows are added to the same list the adapter holds and then
                                // announced with a second notify.
                                priceList.addAll(resp.result);
                                priceAdapter.notifyDataSetChanged();
                            }


                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
                Log.i(G.LOG_TAG, "load_error_price");
                Log.i(G.LOG_TAG, "erx:");
                Log.i(G.LOG_TAG, "erx:" + t.getMessage());

                // The spinner is also stopped on network failure so pull-to-refresh never stays
                // stuck spinning.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


            }
        });
    }

    private void requestGetStatus() {
        // The last argument joins a fixed version string with the device SDK level, e.g. "1.8.9 ::
        // 33" on SDK 33.
        Call<CallbackStatus> rp = RestAdapter.createAPI().getStatus(G.getToken(), G.getSerial(), G.getFToken(), "1.8.9 :: " + Build.VERSION.SDK_INT);
        rp.enqueue(new Callback<CallbackStatus>() {
            @Override
            public void onResponse(Call<CallbackStatus> call, Response<CallbackStatus> response) {
                final CallbackStatus resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a positive loop replaces G.PRICE_DELAY; zero or negative keeps
                            // the current interval.
                            if (resp.loop > 0) G.PRICE_DELAY = resp.loop;

                            // user 0 forces logout only when a token is present, showing the
                            // server message first if there is one; with an empty token nothing
                            // happens.
                            if (resp.user == 0) {
                                if (G.getToken().length() > 0) {
                                    if (resp.message != null && resp.message.length() > 0) {
                                        onFailRequest(resp.message);
                                    }
                                    G.setLogout();
                                }

                            }

                            // The values are cached in G so updateText and updateDateLogo can show
                            // them, including after the view is recreated.
                            G.CURRENT_CLOCK = resp.current_clock;
                            G.SHOP_NAME = resp.shop_name;
                            G.SHOP_LOGO = resp.shop_logo;
                            G.PERSIAN_DATE = resp.persian_date;
                            G.SEC_BALANCE = resp.secbalance;
                            G.LATIN_DATE = resp.latin_date;

                            updateText();
                            updateTime();
                            try{
                                // The feed is replaced only when non-empty, and the ticker
                                // restarts from its first item; any error here is swallowed so it
                                // cannot block the rest of the response.
                                if(resp.feed != null && resp.feed.size() > 0){
                                    if(datascrool != null) datascrool.clear();
                                    datascrool.addAll(resp.feed);
                                    startFeedAnimation();
                                }
                            }catch (Exception e){

                            }



                        }
                    });

                } else {
                    // A non-success reply is surfaced only when it carries a non-empty message;
                    // otherwise it is silent.
                    if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackStatus> call, Throwable t) {


                // Each network failure flips G.TRY_URL, so consecutive failures alternate it true,
                // false, true.
                if (G.TRY_URL) {
                    G.TRY_URL = false;
                } else {
                    G.TRY_URL = true;
                }


            }
        });
    }


    //endregion

    private void onFailRequest(String message) {
        // Shows the server's message through alerts.showAlert with this fragment's context.
        alerts.showAlert(message, false, getContext());
    }

    //region implemntations
    private Runnable GetSlide() {
        // The three factories below wrap the request methods as Runnables so they can be posted or
        // scheduled.
        return new Runnable() {
            @Override
            public void run() {
                requestGetSlide();
            }
        };
    }
    private Runnable GetPrice() {
        return new Runnable() {
            @Override
            public void run() {
                requestGetPrice();
            }
        };
    }
    private Runnable GetStatus() {
        return new Runnable() {
            @Override
            public void run() {
                requestGetStatus();
            }
        };
    }
    //endregion

    //region lifeCycle
    @Override
    public void onStop() {
        // Closes the socket first so no more events post view updates, then removes the status
        // loop and the one-second clock; each step has its own try so one failure does not skip
        // the rest.
        super.onStop();
        try{
            Log.i("mohammadi_socket" , "ondestroys socket");
            if(mSocket != null){
                mSocket.disconnect();
                mSocket.close();
            }
        }catch (Exception e){

        }
        try{
            G.HANDLER.removeCallbacks(runnableClock);
        }catch (Exception e){

        }
        try{
            G.HANDLER.removeCallbacks(timeDeley);
        }catch (Exception e){

        }
        try{
            // Nulling the reference means the next runClock starts from a fresh clock runnable.
            timeDeley = null;
        }catch (Exception e){

        }
        Log.i(G.LOG_TAG + "_ac", "stop_home");


    }

    Runnable timeDeley;

    private void runClock() {
        // The status loop starts 5000 ms after resume, while the visible clock starts ticking at
        // once.
        G.HANDLER.postDelayed(this::startcClock, 5000);
        // Removes any clock runnable still pending before the field is replaced, so two ticking
        // clocks do not run side by side.
        G.HANDLER.removeCallbacks(timeDeley);
        timeDeley = new Runnable() {
            @Override
            public void run() {
                updateTime();
                // Re-posts itself every 1000 ms until onStop removes it.
                G.HANDLER.postDelayed(this, 1000);
            }
        };
        G.HANDLER.post(timeDeley);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the clock and schedules the status loop, which onStop stopped.
        runClock();
        Log.i(G.LOG_TAG + "_ac", "resume_home");
    }
    //endregion

    //region videoLogic
    private void playVideos() {
        // Plays the entry at lastPlay, then advances it; with two videos the calls play key 0,
        // then key 1, and the third call finds lastPlay 2 past the end and hides the view, so the
        // queue plays once and does not loop.
        if (videoList != null && videoList.size() > 0) {
            if (lastPlay <= videoList.size() - 1) {
                video_view.setVisibility(View.VISIBLE);
                video_view.getVideoControlsCore();
                video_view.setVideoURI(Uri.parse(videoList.get(lastPlay)));
                video_view.setScaleType(ScaleType.FIT_XY);
                lastPlay++;
            }else{
                video_view.setVisibility(View.GONE);

            }
        }else{
            video_view.setVisibility(View.GONE);
        }


    }

    @Override
    public void onPrepared() {
        // Starts playback as soon as ExoMedia has prepared the URI set in playVideos.
        video_view.start();
    }

    @Override
    public void onCompletion() {
        // Each finished video moves the queue on by calling playVideos for the next key.
        playVideos();
    }
    //endregion

    //region socket
    private boolean startConnect = true;

    private void socketSetting() {

        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection instead of a shared one, with automatic
        // reconnection and a 20000 ms connect timeout.
        options.forceNew = true;
        options.reconnection = true;
        options.timeout = 20000L;

        try {
            // Sends serial, token and version as query parameters, with every "=" in the token
            // replaced by "*"; if any getter throws, the query is left unset.
            options.query = "serial=" + G.getSerial() + "&token=" + G.getToken().replaceAll("=", "*") + "&version=" + G.getVersion();
        } catch (Exception e) {

        }
        // The socket being replaced is closed, so its connection, reconnects and listeners stop.
        if (mSocket != null) mSocket.close();
        try {

            // On a malformed URI the exception is swallowed and mSocket keeps its previous value.
            mSocket = IO.socket(G.getLastDomain(), options);
        } catch (URISyntaxException e) {
        }

    }

    private void connectSocket() {
        // Stamps the attempt time that checkSocket uses to space out reconnects.
        G.lastSocketCheck = G.GetSecondeTime();
        socketSetting();
        startConnect = true;
        // Listeners are attached before connect() so no early event is missed.
        mSocket.on("h_price", onNewMessage);
        mSocket.on("new_slide", onNewSlide);
        mSocket.on("new_feed", onNewFeed);
        mSocket.on("check_status", onNewStatus);
        mSocket.on("disconnected", onDiscannected);
        mSocket.connect();
        // 1500 ms after connecting, a checkStatus message is sent on the new socket.
        G.HANDLER.postDelayed(this::newCheckStatus, 1500);

    }

    /**
     * Sends token, ftoken, serial and version as one JSON object; a JSONException is only logged
     * and the partly filled object is still sent.
     */
    private void newCheckStatus() {
        JSONObject data = new JSONObject();
        try {
            data.put("token", G.getToken());
            data.put("ftoken", G.getFToken());
            data.put("serial", G.getSerial());
            data.put("version", G.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("checkStatus", data);
    }

    /**
     * Called from each runnableClock tick; the three cases below reconnect on a fresh domain from
     * G.getNewDomain at different thresholds, all measured with G.GetSecondeTime.
     */
    private void checkSocket() {
        if (mSocket != null) {
            if (mSocket.connected()) {

                // Connected but silent: if no price rows arrived for more than 60, e.g. the last
                // at 100 and now 161, the socket is rebuilt.
                if (G.GetSecondeTime() - G.lastSocketRecivePrice > 60L) {

                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();

                    connectSocket();
                } else {
                    // A healthy connection refreshes lastSocketCheck, so the disconnected-case
                    // wait below counts from the last moment it was seen connected.
                    G.lastSocketCheck = G.GetSecondeTime();
                }


            } else {
                // Disconnected for more than 15 since the last check: rebuild. Resetting
                // lastSocketRecivePrice gives the new socket a full 60 before the silence rule
                // applies.
                if (G.GetSecondeTime() - G.lastSocketCheck > 15L) {

                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();

                    connectSocket();
                }
            }
        } else {
            // No socket at all: rebuild after more than 10 since the last attempt.
            if (G.GetSecondeTime() - G.lastSocketCheck > 10L) {

                G.lastSocketCheck = G.GetSecondeTime();
                G.getNewDomain();

                connectSocket();
            }
        }


    }

    @Override
    public void onDestroy() {
        // Repeats onStop's socket and status-loop teardown, each step in its own try.
        super.onDestroy();

        try{
            if(mSocket != null){
                mSocket.disconnect();
                mSocket.close();
            }

        }catch (Exception e){

        }

        try{
            G.HANDLER.removeCallbacks(runnableClock);
        }catch (Exception e){

        }
    }

    /**
     * Runs on the socket's thread. View changes, and the refill of priceList from the rows read
     * here, are posted to G.HANDLER. Expected payload: optional "market" string, optional "date",
     * and a "prices" array of objects with "t", "p" and "d".
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            try {
                // args[0] is turned to text and reparsed; any JSON error lands in the outer catch
                // and nothing is updated.
                JSONObject dataSocket = new JSONObject(args[0].toString());
                if (dataSocket.has("market")) {
                    // The local string shadows the field, so the posted code reaches the TextView
                    // through Home.this.
                    String marketState = "";
                    try {
                        marketState = dataSocket.getString("market");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String finalStateUp = marketState;
                    G.HANDLER.post(() -> {
                        Home.this.marketState.setText(finalStateUp);

                    });

                }
                if (dataSocket.has("prices")) {
                    JSONArray results = dataSocket.getJSONArray("prices");
                    // An empty "prices" array changes nothing; only a non-empty one marks the
                    // device active and refreshes the received-price time that checkSocket
                    // watches.
                    if (results.length() > 0) {
                        G.deviceStatus = true;
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();
                        G.lastSocketRecivePrice = G.GetSecondeTime();

                        if (dataSocket.has("date")) {
                            String today = dataSocket.getString("date");
                            G.HANDLER.post(() -> {
                                Home.this.updateTime.setText(today);
                            });
                        }
                        if (dataSocket.has("time")) {
                        }


                        // Rows are built off the handler into a new list; a row missing "t", "p"
                        // or "d" throws before the post, so a bad batch leaves priceList
                        // untouched.
                        List<Price> pushed = new ArrayList<>();

                        for (int i = 0; i < results.length(); i++) {

                            // Each element is reparsed from its string form before its three
                            // fields are read.
                            JSONObject obj = new JSONObject(results.get(i).toString());


                            Price prc = new Price();
                            prc.t = obj.getString("t");
                            prc.p = obj.getString("p");
                            prc.dt = obj.getString("d");




                            pushed.add(prc);

                        }

                        G.HANDLER.post(() -> {
                            if (priceList != null) priceList.clear();
                            priceList.addAll(pushed);
                            priceAdapter.notifyDataSetChanged();
                        });

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    Long lastSlideRecive = 0L;
    private Emitter.Listener onNewSlide = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try{
                        new JSONObject(args[0].toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }
    };


    private Emitter.Listener onNewFeed = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the price listener, the whole parse runs inside the posted task.
                        JSONObject dataSocket = new JSONObject(args[0].toString());
                        if (dataSocket.has("news")) {
                            // "news" is read with getString and parsed again, so it may arrive
                            // either as an array or as a string holding array text.
                            JSONArray results = new JSONArray(dataSocket.getString("news"));


                            if (results.length() > 0) {
                                // The list is cleared before rows are read; a row missing "url",
                                // "title" or "id" stops the loop, leaving only the rows read so
                                // far and no ticker restart.
                                if(datascrool != null) datascrool.clear();

                                for (int i = 0; i < results.length(); i++) {

                                    JSONObject obj = new JSONObject(results.get(i).toString());
                                    NewsItem ni = new NewsItem();
                                    ni.url = obj.getString("url");
                                    ni.title = obj.getString("title");
                                    ni.id = obj.getInt("id");

                                    datascrool.add(ni);
                                }


                                // Restarts the ticker from the first of the new items.
                                startFeedAnimation();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });




        }
    };



    private Emitter.Listener onNewStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject messageJson = new JSONObject(args[0].toString());
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                if (messageJson.has("name")) {
                                }

                                if (messageJson.has("expire_date")) {
                                }
                            }
                        });
                        // Any parsable status message refreshes the last-status time; when
                        // "expire" is present, G.deviceStatus is set to its opposite, and when
                        // absent it is left as it was.
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();
                        if (messageJson.has("expire")) {
                            if (messageJson.getBoolean("expire")) {
                                G.deviceStatus = false;

                                G.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            } else {
                                G.deviceStatus = true;
                                G.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            }
                        }


                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

        }
    };

    private Emitter.Listener onDiscannected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                }
            });


        }
    };

    /**
     * Formats the device's current time as 24-hour HH:mm:ss, e.g. 14:05:09, after a fixed label;
     * runClock calls it every second.
     */
    private void updateTime() {
        final Calendar c = Calendar.getInstance();

        //Seting the current time to the simple format..
        SimpleDateFormat filterDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String datetime = filterDate.format(c.getTime());

        date_clock.setText("ساعت:  " + datetime);

    }

    private void updateText() {
        date_latin.setText(G.LATIN_DATE);
        date_persian.setText(G.PERSIAN_DATE);
        name_title.setText(G.SHOP_NAME);

        // The logo loads only for a URL longer than five characters, so an empty value keeps the
        // current image.
        if(G.SHOP_LOGO.length() > 5)Picasso.with(G.context).load(G.SHOP_LOGO).into(imgLogo);


    }


    /**
     * Asks for the feed only while the ticker text is empty. The first request, with no stamp yet
     * or one of 1 or less, needs a connected socket; later ones go out once more than 20 has
     * passed, e.g. stamped at 100, sent again at 121.
     */
    private void reqestFeed() {


        if(txtContactUs.getText().toString().length() <= 0){
            if (requests.get("feed") == null || requests.get("feed") <= 1) {
                if (mSocket != null && mSocket.connected()) {
                    requests.put("feed", G.GetSecondeTime());
                    sendNewFeed();
                }
            } else {
                if (G.GetSecondeTime() - requests.get("feed") > 20) {
                    requests.put("feed", G.GetSecondeTime());
                    sendNewFeed();

                }
            }
        }


    }
    /**
     * Same payload as newCheckStatus, emitted on the current socket as "getFeed".
     */
    private void sendNewFeed() {
        JSONObject data = new JSONObject();
        try {
            data.put("token", G.getToken());
            data.put("ftoken", G.getFToken());
            data.put("serial", G.getSerial());
            data.put("version", G.getVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("getFeed", data);
    }
//endregion

}
