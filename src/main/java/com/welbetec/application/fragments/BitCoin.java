/*
 * A fragment that shows a two-column grid of prices, filled by a REST call and kept current by
 * pushes over a socket.io connection. onCreateView binds the views, shows the refresh spinner,
 * starts the first REST fetch and opens the socket. REST replies and "b_price" pushes both refill
 * the one shared priceList and notify its adapter, and socket listeners post their view work to
 * G.HANDLER. onResume starts a label clock that ticks each second and, 5000 ms later, a 2000 ms
 * watchdog loop that reopens the socket when it is gone, idle or silent. onStop and onDestroy
 * close the socket and remove the posted callbacks.
 */
package com.welbetec.application.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.smarteist.autoimageslider.SliderView;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.activity.HomeActivity;
import com.welbetec.application.adapters.AdapterPriceList;
import com.welbetec.application.adapters.SliderAdapterExample;
import com.welbetec.application.model.Price;
import com.welbetec.application.model.SliderItem;
import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackPrice;
import com.welbetec.application.webService.callbacks.CallbackSlide;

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
 * Implements the player listeners so that onPrepared starts playback once media is ready and
 * onCompletion moves on to the next entry of videoList.
 */
public class BitCoin extends Fragment implements OnPreparedListener, OnCompletionListener {


    private View layout;

    /**
     * The adapter is built on this exact list instance, so every refresh clears and refills it in
     * place instead of assigning a new list.
     */
    private List<Price> priceList = new ArrayList<>();


    private RecyclerView rec;
    private AdapterPriceList priceAdapter;

    private SwipeRefreshLayout pullToRefresh;
    private VideoView video_view;
    private RelativeLayout relSlide;

    /**
     * Looked up by play index, so the keys are expected to run 0 to size-1. lastPlay is the next
     * index to play and only grows.
     */
    private Map<Integer, String> videoList = new HashMap<>();
    private int lastPlay = 0;
    private SliderView imageSlider;
    private SliderAdapterExample adapter;
    private TextViewIranSansPersian txtTimeUpdate;

    private SingleLineTextView txtTimeSys;
    private Timer t;

    private LinearLayout linHomeBack;
    public TextView updateTime, date_persian, date_latin, date_clock, name_title;

    // SOCKET PART
    public Socket mSocket;
    private boolean startConnect = true;


    // FRAGMENT METHOD
    int fragmentId = 0;
    /**
     * The self-reposting clock tick is kept in a field so that runClock and onStop can remove it
     * by reference.
     */
    Runnable timeDeley;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_news, container, false);

        // The fragment's fields outlive its view, so a recreated view would otherwise show the old
        // rows until the first response came in.
        if (priceList != null)
            priceList.clear();

        // setView assigns pullToRefresh and the adapter, so it must run before the spinner and the
        // fetch below use them.
        setView();


        fragmentId = G.randomInt(1, 6487878);
        G.cureentFragmentId.put("bitcoin", fragmentId);

        // The spinner is cleared by requestGetPrice, both on any response and on failure.
        pullToRefresh.setRefreshing(true);
        reloadedData(true, true);

        // The socket is opened after the first fetch is queued. Its pushes then replace whatever
        // the REST call loaded.
        connectSocket();
        return layout;
    }


    private void setView() {
        updateTime = layout.findViewById(R.id.updateTime);
        date_persian = layout.findViewById(R.id.date_persian);
        date_latin = layout.findViewById(R.id.date_latin);
        date_clock = layout.findViewById(R.id.date_clock);
        name_title = layout.findViewById(R.id.name_title);

        linHomeBack = layout.findViewById(R.id.linHomeBack);
        // The bitmap is tiled with REPEAT on both axes, so it fills the background at any size
        // instead of stretching.
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.home_bg_icon);
        BitmapDrawable myDrawable = new BitmapDrawable(getResources(), myBitmap);
        myDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(myDrawable);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        txtTimeUpdate = layout.findViewById(R.id.txtTimeUpdate);
        txtTimeSys = layout.findViewById(R.id.txtTimeSys);
        txtTimeSys.setText(G.getDatePersian());
        rec = layout.findViewById(R.id.rec);

        // The adapter gets the same list reference that every refresh path later clears and
        // refills.
        priceAdapter = new AdapterPriceList(priceList, G.thisActivity);
        // A span count of 2 lays the prices out as a two-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(G.thisActivity, 2);
        rec.setLayoutManager(gridLayoutManager);
        rec.setAdapter(priceAdapter);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe empties the grid at once and refetches only the prices. The second flag
                // is false, so slides are not requested.
                if (priceList != null)
                    priceList.clear();
                priceAdapter.notifyDataSetChanged();
                reloadedData(true, false);
            }
        });

        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });

        updateDateLogo();


    }

    @SuppressLint("SetTextI18n")
    private void updateDateLogo() {
        // These values are copied from G once, when the view is built. The clock label is then
        // overwritten every second by updateTime.
        date_persian.setText(G.PERSIAN_DATE);
        date_latin.setText(G.LATIN_DATE);
        name_title.setText(G.SHOP_NAME);
        date_clock.setText("ساعت: " + G.CURRENT_CLOCK);
    }

    private void createUpdatePrice() {

        Log.i(G.LOG_TAG, "createUpdatePrice");
        t = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        reloadedData(true, false);
                        Log.i(G.LOG_TAG, "repating");
                    }
                },
                G.PRICE_START_DELAY,
                G.PRICE_DELAY
        );

    }

    private void stopUpdatePrice() {
        if (t != null) {
            t.cancel();
            t.purge();
        }

    }

    /**
     * Each true flag starts a short thread that only enqueues a Retrofit call. The thread ends as
     * soon as enqueue returns, and the reply comes back through the call's Callback.
     */
    private void reloadedData(Boolean price, Boolean slide) {
        if (slide)
            try {
                Thread threadProduct = new Thread(GetSlide());
                threadProduct.start();
            } catch (Exception ignored) {

            }

        if (price)
            try {
                Thread threadProduct = new Thread(GetPrice());
                threadProduct.start();

            } catch (Exception ignored) {

            }

    }


    private void removeAllSlide() {
        if (adapter.getCount() - 1 >= 0) {
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.deleteItem(i);
            adapter.notifyDataSetChanged();
        }

    }

    private void addNewItem(String imageUrl, String description, String linkUrl) {
        SliderItem item = new SliderItem();
        item.setDescription(description);
        item.setLinkUrl(linkUrl);
        item.setImageUrl(imageUrl);
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
    }

    private void requestGetSlide() {
        Log.i(G.LOG_TAG, "start_log");

        Call<CallbackSlide> callbackCall = RestAdapter.createAPI().getSlideDollar(G.getToken(), G.getSerial());
        callbackCall.enqueue(new Callback<CallbackSlide>() {
            @Override
            public void onResponse(Call<CallbackSlide> call, Response<CallbackSlide> response) {
                CallbackSlide resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.result != null) {
                                if (resp.result.size() > 0) {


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

    /**
     * Only a body whose status is "1" changes the grid. It clears the list and notifies at once,
     * then posts the refill. A null or empty result therefore leaves the grid empty.
     */
    private void requestGetPrice() {
        Log.i(G.LOG_TAG, "start_log");

        // The request carries the values of G.getToken() and G.getSerial().
        Call<CallbackPrice> callbackCall = RestAdapter.createAPI().getPriceBitCoin(G.getToken(), G.getSerial());
        callbackCall.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {
                CallbackPrice resp = response.body();
                if (resp != null && resp.status.equals("1")) {

                    if (priceList != null)
                        priceList.clear();
                    priceAdapter.notifyDataSetChanged();

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.result != null) {
                                if (resp.result.size() > 0) {
                                    // These labels take the response's update and today strings,
                                    // replacing the date text that setView put in txtTimeSys.
                                    txtTimeUpdate.setText(resp.update);
                                    txtTimeSys.setText(resp.today);
                                    priceList.addAll(resp.result);
                                    priceAdapter.notifyDataSetChanged();

                                }

                            }
                        }
                    });
                }
                // The spinner stops for every response, including a null body or a status other
                // than "1", so a failed refresh never leaves it spinning.
                pullToRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    private void onFailRequest(String s) {
        G.ToastCustomRed(getContext(), s);
    }

    /**
     * GetSlide and GetPrice wrap the two requests as Runnables for the threads that reloadedData
     * starts.
     */
    private Runnable GetSlide() {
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


    /**
     * Closes the socket and removes both this instance's watchdog and the clock tick. On the next
     * resume, runClock restarts them, and checkSocket reopens the closed socket once its 15-unit
     * gap has passed.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            Log.i("socket_debug", "ondestroys socket");

            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception ignored) {

        }

        try {
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception ignored) {
        }


        try {
            G.HANDLER.removeCallbacks(timeDeley);
        } catch (Exception ignored) {
        }

        try {
            // Clearing the field means only a Runnable created later by runClock can be reposted.
            timeDeley = null;
        } catch (Exception ignored) {
        }

    }


    /**
     * Repeats the socket close and the watchdog removal. The clock tick is removed only in onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception ignored) {

        }

        try {
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception ignored) {
        }


    }

    @SuppressLint("SetTextI18n")
    private void updateTime() {
        Calendar c = Calendar.getInstance();
        // Formats the device's current time as HH:mm:ss, for example 14:05:09, and puts it after
        // the fixed label prefix.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentDateandTime = df.format(c.getTime());
        date_clock.setText("ساعت:  " + currentDateandTime);
    }


    @Override
    public void onResume() {
        super.onResume();

        runClock();

    }


    /**
     * With two entries, the calls play index 0, then index 1, and on the third call lastPlay is 2,
     * which is above size-1, so the view is hidden. The looked-up key must exist, since its string
     * goes straight to Uri.parse.
     */
    private void playVideos() {


        if (videoList != null && videoList.size() > 0) {
            if (lastPlay <= videoList.size() - 1) {
                video_view.setVisibility(View.VISIBLE);
                video_view.setVideoURI(Uri.parse(videoList.get(lastPlay)));
                video_view.setScaleType(ScaleType.FIT_XY);

                lastPlay++;

            } else {
                video_view.setVisibility(View.GONE);
            }
        } else {
            video_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared() {
        // Playback starts only once the player reports that the media is prepared, not when the
        // URI is set.
        video_view.start();
    }

    @Override
    public void onCompletion() {
        // Each finished video starts the next one, so the list plays through once in order.
        playVideos();
    }


    // SOCKET OPTION
    Long lastSlideRecive = 0L;
    /**
     * Runs on the socket's thread. The list's refill and the adapter notification are posted to
     * G.HANDLER.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {

                }
            });


            try {
                // The first argument is parsed as a JSON object, and only its "prices" array is
                // used to change the list.
                JSONObject obj = new JSONObject(args[0].toString());
                if (obj.has("prices")) {
                    JSONArray arr = obj.getJSONArray("prices");
                    if (arr.length() > 0) {
                        // These stamps are set before any entry is parsed, so a push that fails
                        // later still counts as received. checkSocket reads lastSocketRecivePrice
                        // to decide whether the socket has gone silent.
                        G.deviceStatus = true;
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();
                        G.lastSocketRecivePrice = G.GetSecondeTime();
                        if (obj.has("date")) {
                            obj.getString("date");
                            G.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });


                        }
                        if (obj.has("time")) {


                        }

                        // Only a non-empty "prices" array replaces the list. Every entry needs
                        // string keys "t" and "p". A missing key throws and ends parsing, and
                        // the list keeps what it showed.
                        final List<Price> pushed = new ArrayList<>();

                        for (int i = 0; i < arr.length(); i++) {
                            // Each element is parsed again from its string form, so every element
                            // must itself be a JSON object.
                            JSONObject objData = new JSONObject(arr.get(i).toString());
                            Price myDat = new Price();
                            myDat.t = objData.getString("t");
                            myDat.p = objData.getString("p");
                            pushed.add(myDat);
                        }

                        // The new rows are collected off the handler and swapped in with one
                        // posted clear-and-add, so the adapter never sees a half-built list.
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (priceList != null)
                                    priceList.clear();
                                priceList.addAll(pushed);
                                priceAdapter.notifyDataSetChanged();

                            }
                        });

                    }
                }


            } catch (Exception e) {
                // A parse error, or a missing first argument, is only printed, and the grid keeps
                // its current rows.
                e.printStackTrace();
            }


        }
    };

    /**
     * Runs all of its parsing inside a runnable posted to G.HANDLER. Any payload that parses
     * refreshes deviceSDeviceLastStatus. When "expire" is present, deviceStatus is set to the
     * opposite of its boolean value, and org.json's getBoolean also accepts the strings "true" and
     * "false".
     */
    private Emitter.Listener onNewStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        final JSONObject obj = new JSONObject(args[0].toString());

                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                obj.has("name");

                                obj.has("expire_date");


                            }
                        });


                        G.deviceSDeviceLastStatus = G.GetSecondeTime();

                        if (obj.has("expire")) {
                            if (obj.getBoolean("expire"))

                            {

                                G.deviceStatus = false;
                                G.HANDLER.post(new Runnable() {
                                    @SuppressLint("RestrictedApi")
                                    @Override
                                    public void run() {


                                    }
                                });


                            } else {
                                G.deviceStatus = true;
                                G.HANDLER.post(new Runnable() {
                                    @SuppressLint("RestrictedApi")
                                    @Override
                                    public void run() {


                                    }
                                });


                            }
                        }

                    } catch (Exception e) {
                        // A payload that is not JSON, or an "expire" value that is not a boolean,
                        // ends the handler after printing, and deviceStatus is left unchanged.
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
     * Closes the previous socket and builds its replacement from G.getLastDomain(). forceNew gives
     * the replacement its own connection instead of a shared one, reconnection is on, and the
     * connect timeout is 10000 ms.
     */
    private void socketSetting() {

        if (mSocket != null) {
            try {
                Log.i("new_socket_isnull", G.GetSecondeTime() + " :: " + mSocket.id());
            } catch (Exception ignored) {

            }
            // The socket being replaced is closed, so its connection, reconnects and listeners stop.
            mSocket.close();

        }

        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = true;
        opts.timeout = 10000;
        try {
            // The query carries serial, token and version, and every '=' in the token is replaced
            // by '*', so a token of "abc==" is sent as "abc**".
            opts.query = "serial=" + G.getSerial() + "&token=" + G.getToken().replaceAll("=", "*") + "&version=" + G.getVersion();
        } catch (Exception ignored) {
        }
        try {
            // If the domain is not a valid URI, the exception is ignored and mSocket is not
            // reassigned.
            mSocket = IO.socket(G.getLastDomain(), opts);
        } catch (URISyntaxException ignored) {
        }

    }

    /**
     * Stamps lastSocketCheck, replaces the socket, and attaches the three listeners to the new
     * instance before connect. Listeners on the old socket go away with it.
     */
    private void connectSocket() {
        G.lastSocketCheck = G.GetSecondeTime();
        socketSetting();
        startConnect = true;

        mSocket.on("b_price", onNewMessage); // for change price
        mSocket.on("check_status", onNewStatus); // for check statys app
        mSocket.on("disconnected", onDiscannected);
        mSocket.connect();

        // The status request is sent 1500 ms after connect is called.
        G.HANDLER.postDelayed(this::newCheckStatus, 1500);
    }

    /**
     * Sends token, ftoken, serial and version as one JSON object under the "checkStatus" event.
     */
    private void newCheckStatus() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", G.getToken());
            object.put("ftoken", G.getFToken());
            object.put("serial", G.getSerial());
            object.put("version", G.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSocket.emit("checkStatus", object);
    }

    /**
     * The watchdog starts 5000 ms after each resume. The old tick is removed before a new one is
     * created, so repeated resumes never leave two ticks running.
     */
    private void runClock() {
        G.HANDLER.postDelayed(this::startcClock, 5000);
        G.HANDLER.removeCallbacks(timeDeley);
        timeDeley = new Runnable() {
            @Override
            public void run() {
                updateTime();
                // The tick reposts itself every 1000 ms until onStop removes it.
                G.HANDLER.postDelayed(this, 1000);
            }
        };
        G.HANDLER.post(timeDeley);
    }

    /**
     * Reconnects, after G.getNewDomain(), in three cases: the socket is connected but no price has
     * come in for more than 60, it is disconnected and more than 15 have passed since the last
     * check, or it is null and more than 10 have passed. For example, if the last price came at
     * 1000 and the time is now 1061, the gap of 61 exceeds 60 and the socket is replaced.
     */
    private void checkSocket() {
        if (mSocket != null) {

            if (mSocket.connected()) {

                if (G.GetSecondeTime() - G.lastSocketRecivePrice > 60) {
                    // Both stamps are reset to now, so the new socket gets a full window before it
                    // can be judged again.
                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();
                } else {
                    // While healthy, each pass moves lastSocketCheck forward, so the 15 gap after
                    // a drop is counted from the last good check.
                    G.lastSocketCheck = G.GetSecondeTime();
                }

            } else {
                if (G.GetSecondeTime() - G.lastSocketCheck > 15) {
                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();
                }
            }
        } else {
            if (G.GetSecondeTime() - G.lastSocketCheck > 10) {
                G.lastSocketCheck = G.GetSecondeTime();
                G.getNewDomain();
                connectSocket();
            }
        }
    }

    // Checks the socket and reschedules itself while this fragment instance is the shown one
    private Runnable runnableClock = () -> {
        // When the app is in the background or another screen is current, the loop stops
        // rescheduling. Only the postDelayed in runClock on a later resume starts it again.
        if (HomeActivity.isAppInForeground(G.context)) {
            if (HomeActivity.currentFragmentName.equals("bitcoin")) {

                checkSocket();

                try {
                    if (G.cureentFragmentId.containsKey("bitcoin")) {
                        // Objects.equals compares the stored Integer with this instance's id by
                        // value. After a newer instance's onCreateView overwrites the id, this
                        // instance stops rescheduling.
                        if (Objects.equals(G.cureentFragmentId.get("bitcoin"), fragmentId)) {
                            startcClock();
                        }
                    }
                } catch (Exception ignored) {
                }


            }
        }
    };

    /**
     * Removing this instance's pending watchdog before posting it again keeps at most one copy
     * queued, however many times startcClock is called.
     */
    public void startcClock() {
        G.HANDLER.removeCallbacks(runnableClock);
        G.HANDLER.postDelayed(runnableClock, 2000);
    }

}
