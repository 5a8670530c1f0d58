/*
 * Shows a two-column grid of prices, first filled by a REST request and then kept current by
 * socket.io "c_price" pushes. onCreateView binds the views, registers a random id for this
 * instance under "coin" in G.cureentFragmentId, starts the slide and price requests and opens the
 * socket. The REST callback and the socket listener both replace the contents of priceList, the
 * list the adapter was built over, and refresh the adapter on G.HANDLER. onResume starts a
 * one-second clock ticker and, after five seconds, a two-second watchdog that reconnects the
 * socket to a fresh domain when it looks stale. onStop and onDestroy close the socket and remove
 * those handler callbacks.
 */
package com.welbetec.application.fragments;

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

public class Coin extends Fragment implements OnPreparedListener, OnCompletionListener {

    private RecyclerView rec;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned; each change is followed by notifyDataSetChanged so the grid matches it.
     */
    private List<Price> priceList = new ArrayList<>();
    private AdapterPriceList priceAdapter;
    private View layout;
    private SwipeRefreshLayout pullToRefresh;
    private TextViewIranSansPersian txtTimeUpdate;
    private SingleLineTextView txtTimeSys;
    private Timer t;
    private SliderView imageSlider;
    private SliderAdapterExample adapter;
    private RelativeLayout relSlide;
    private VideoView video_view;
    /**
     * Keys are read as play positions 0, 1, 2 and so on, so playVideos expects them to run without
     * gaps from 0 to size-1.
     */
    private Map<Integer, String> videoList = new HashMap<>();
    /**
     * Key of the next video to play; it only grows, so once it passes the last key the video view
     * stays hidden.
     */
    private int lastPlay = 0;
    private LinearLayout linHomeBack;
    public TextView date_persian, date_latin, name_title, date_clock, updateTime;
    private boolean startConnect = true;
    /**
     * Compared with the "coin" entry in G.cureentFragmentId by the watchdog, so only the most
     * recently created Coin instance keeps rescheduling it.
     */
    int fragmentId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_news, container, false);

        // The list object is kept across view re-creation, so rows from an earlier view are
        // dropped before the new adapter is built over it.
        if (priceList != null)
            priceList.clear();

        setView();
        // A random value between 1 and 6487878 overwrites any id an older instance registered, and
        // that older instance's watchdog stops at its next tick.
        fragmentId = G.randomInt(1, 6487878);
        G.cureentFragmentId.put("coin", fragmentId);
        // The spinner shows until requestGetPrice gets a response or fails.
        pullToRefresh.setRefreshing(true);
        // First load fetches both slides and prices; later reloads ask for prices only.
        reloadedData(true, true);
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

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_icon);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        // Repeat tiling on both axes fills the background with copies of the bitmap at its own
        // size rather than stretching one copy.
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(bitmapDrawable);

        pullToRefresh=layout.findViewById(R.id.pullToRefresh);
        txtTimeUpdate = layout.findViewById(R.id.txtTimeUpdate);
        txtTimeSys = layout.findViewById(R.id.txtTimeSys);
        txtTimeSys.setText(G.getDatePersian());

        rec = layout.findViewById(R.id.rec);
        priceAdapter = new AdapterPriceList(priceList, G.thisActivity);
        // Two columns, so the rows fill the grid left to right, two per line.
        GridLayoutManager MyLayoutManager = new GridLayoutManager(G.thisActivity, 2);
        rec.setLayoutManager(MyLayoutManager);
        rec.setAdapter(priceAdapter);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid is emptied at once so stale prices are not shown while the new request
                // runs.
                if (priceList != null)
                    priceList.clear();
                priceAdapter.notifyDataSetChanged();
                // Only prices are fetched again; the slides are not reloaded by a pull.
                reloadedData(true, false);
            }
        });

        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        updateDateLogo();
    }

    private void updateDateLogo() {
        date_persian.setText(G.PERSIAN_DATE);
        date_latin.setText(G.LATIN_DATE);
        name_title.setText(G.SHOP_NAME);
        // The stored clock value shows until the one-second ticker from runClock overwrites it.
        date_clock.setText("ساعت: " + G.CURRENT_CLOCK);
    }

    private void createUpdatePrice() {

        Log.i(G.LOG_TAG, "createUpdatePrice");

        t = new Timer();

        // The task runs on the Timer's own thread, not the main thread, so it only starts the
        // request threads. The first run waits G.PRICE_START_DELAY and later runs come every
        // G.PRICE_DELAY.
        t.scheduleAtFixedRate(
                new TimerTask() {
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
            // cancel stops future runs, and purge then drops the cancelled task from the timer's
            // queue.
            t.cancel();
            t.purge();
        }
    }

    /**
     * Each flag starts one thread that only enqueues a Retrofit call. The work itself runs
     * asynchronously, so this returns at once, and any exception from starting a thread is
     * swallowed.
     */
    private void reloadedData(Boolean price, Boolean slide) {

        if (slide)
            try {
                new Thread(GetSlide()).start();
            } catch (Exception ignore) {
            }

        if (price)
            try {
                new Thread(GetPrice()).start();
            } catch (Exception ignore) {
            }
    }

    private void removeAllSlide() {

        if (adapter.getCount() - 1 >= 0) {
            for (int e = 0; e < adapter.getCount(); e++) {
                adapter.deleteItem(e);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title becomes the slide's description, and the adapter is notified after every single
     * add.
     */
    private void addNewItem(String image, String title, String link) {
        SliderItem sliderItem = new SliderItem();

        sliderItem.setDescription(title);
        sliderItem.setLinkUrl(link);

        sliderItem.setImageUrl(image);

        adapter.addItem(sliderItem);
        adapter.notifyDataSetChanged();
    }

    private void requestGetSlide() {

        Log.i(G.LOG_TAG, "start_log");

        // The request carries the stored token and serial; a failed request is ignored.
        Call<CallbackSlide> callbackCall = RestAdapter.createAPI().getSlideDollar(G.getToken(), G.getSerial());
        callbackCall.enqueue(new Callback<CallbackSlide>() {
            @Override
            public void onResponse(Call<CallbackSlide> call, Response<CallbackSlide> response) {

                CallbackSlide resp = response.body();
                // A null body, as Retrofit gives for a non-success HTTP code, or any status other
                // than "1" leaves the slider unchanged.
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            if (resp.result != null) {
                                int sizeItem = 0;
                                sizeItem = resp.result.size();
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

        Call<CallbackPrice> callbackCall = RestAdapter.createAPI().getPriceCoin(G.getToken(), G.getSerial());
        callbackCall.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {

                // A null body or a status other than "1" leaves the current rows in place, but the
                // spinner is still stopped below.
                CallbackPrice resp = response.body();
                if (resp != null && resp.status.equals("1")) {

                    // The list is emptied before the refill is posted. If the result is empty, for
                    // example a status "1" with zero rows, the grid stays empty and both time
                    // labels keep their old text.
                    if (priceList != null) priceList.clear();
                    priceAdapter.notifyDataSetChanged();

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            if (resp.result != null && resp.result.size() > 0) {
                                // Both time labels take the server's strings as sent, with no
                                // local formatting.
                                txtTimeUpdate.setText(resp.update);
                                txtTimeSys.setText(resp.today);

                                priceList.addAll(resp.result);
                                priceAdapter.notifyDataSetChanged();
                            }

                        }
                    });

                }

                // Reached for every response, success or not, so a pull-to-refresh never leaves
                // the spinner running.
                pullToRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
                pullToRefresh.setRefreshing(false);
            }
        });

    }

    private void onFailRequest(String text) {
        // Shows the text in a red custom toast through this fragment's context.
        G.ToastCustomRed(getContext(), text);
    }

    /**
     * Wraps the request so reloadedData can start it on its own thread; GetPrice below does the
     * same for prices.
     */
    private Runnable GetSlide() {
        return new Runnable() {
            public void run() {
                requestGetSlide();
            }
        };
    }

    private Runnable GetPrice() {
        return new Runnable() {
            public void run() {
                requestGetPrice();
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.i("coin_socket", "ondestroys socket");
            if (mSocket != null) {
                // disconnect ends the session and close releases the socket, so no listener of
                // this fragment runs after the view is stopped.
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception ex) {
        }

        try {
            // Removing both callbacks ends the watchdog loop and the one-second clock; onResume
            // starts them again through runClock.
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception ignore) {
        }
        try {
            G.HANDLER.removeCallbacks(timeDeley);
        } catch (Exception ignore) {
        }
        try {
            // The ticker is created anew by the next runClock.
            timeDeley = null;
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception ex) {
        }

        try {
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception ignore) {
        }
    }


    /**
     * Holds the current one-second clock ticker so runClock can remove the old one before posting
     * a new one.
     */
    Runnable timeDeley;

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        // Formats the device time as 24-hour hours, minutes and seconds in the default locale,
        // e.g. 14:05:09.
        String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
        date_clock.setText("ساعت:  " + currentTime);
    }

    @Override
    public void onResume() {
        super.onResume();

        runClock();
    }

    /**
     * Plays the video at key lastPlay and then advances it. With two videos, key 0 plays and
     * lastPlay becomes 1; its completion plays key 1 and lastPlay becomes 2; the next completion
     * finds 2 past the last key 1 and hides the view.
     */
    private void playVideos() {

        if (videoList == null || videoList.size() <= 0) {
            // Logo View
            video_view.setVisibility(View.GONE);
        } else {
            // Video View
            if (lastPlay <= videoList.size() - 1) {
                video_view.setVisibility(View.VISIBLE);
                video_view.setVideoURI(Uri.parse(videoList.get(lastPlay)));
                video_view.setScaleType(ScaleType.FIT_XY);

                lastPlay = lastPlay + 1;
            } else {
                // Logo View
                video_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPrepared() {
        // Playback starts only after the player reports the source is prepared.
        video_view.start();
    }

    @Override
    public void onCompletion() {
        // Each finished video chains to the next one through playVideos.
        playVideos();
    }

    public Socket mSocket;

    private void socketSetting() {
        if (mSocket != null) {
            try {
                Log.i("new_socket_isnull", G.GetSecondeTime() + " :: " + mSocket.id());
            } catch (Exception ignore) {
            }
            // The socket being replaced is closed, so its connection, reconnects and listeners stop.
            mSocket.close();
        }

        IO.Options opts = new IO.Options();
        // forceNew gives this socket its own connection manager instead of sharing one with other
        // sockets for the same address.
        opts.forceNew = true;
        opts.reconnection = true;
        // Connection timeout in milliseconds, i.e. ten seconds.
        opts.timeout = (10000);
        try {
            // Every '=' in the token becomes '*', so the only '=' left in the query are the
            // key/value separators. If building the query throws, the socket is created without
            // one.
            opts.query = "serial=" + G.getSerial() + "&token=" + G.getToken().replaceAll("=", "*") + "&version=" + G.getVersion();
        } catch (Exception ignore) {
        }
        try {
            // On a malformed domain the exception is swallowed and mSocket keeps its previous
            // value.
            mSocket = IO.socket(G.getLastDomain(), opts);
        } catch (URISyntaxException ignore) {
        }
    }

    private void connectSocket() {
        G.lastSocketCheck = G.GetSecondeTime();

        socketSetting();

        startConnect = true;
        // Listeners are attached before connect so that events arriving right after the handshake
        // are not missed.
        mSocket.on("c_price", onNewMessage);
        mSocket.on("check_status", onNewStatus);
        mSocket.on("disconnected", onDiscannected);
        mSocket.connect();
        // The status message is sent 1.5 seconds after connect starts, which leaves time for the
        // handshake.
        G.HANDLER.postDelayed(this::newCheckStatus, 1500);

    }

    private void newCheckStatus() {

        // On a JSONException the partly filled object is still emitted.
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("token", G.getToken());
            statusJson.put("ftoken", G.getFToken());
            statusJson.put("serial", G.getSerial());
            statusJson.put("version", G.getVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("checkStatus", statusJson);
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            G.HANDLER.post(() -> {
            });

            try {

                // The first event argument must be a JSON object carrying a "prices" array. An
                // empty or missing array changes neither the rows nor the device status fields.
                JSONObject json = new JSONObject(args[0].toString());

                if (json.has("prices")) {

                    JSONArray prices = json.getJSONArray("prices");
                    if (prices.length() > 0) {

                        // Receiving a non-empty push marks the device active and stamps the time
                        // that checkSocket uses to judge whether the feed is stale.
                        G.deviceStatus = true;
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();
                        G.lastSocketRecivePrice = G.GetSecondeTime();

                        if (json.has("date")) {
                            json.getString("date");
                            G.HANDLER.post(() -> {
                            });
                        }

                        // The rows are read on the thread that calls this listener. The list is
                        // cleared and refilled on HANDLER, with the adapter notification.
                        List<Price> pushed = new ArrayList<>();

                        for (int i = 0; i < prices.length(); i++) {
                            // Example: {"prices":[{"t":"A","p":"10"}]} replaces all rows with one
                            // Price whose t is "A" and whose p is "10".
                            JSONObject obj = new JSONObject(prices.get(i).toString());

                            Price price = new Price();
                            // Every entry needs both "t" and "p". A missing key throws into the
                            // catch below, and the list keeps what it showed.
                            price.t = obj.getString("t");
                            price.p = obj.getString("p");

                            pushed.add(price);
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
    private Emitter.Listener onNewStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // The whole message is parsed on G.HANDLER, and a parse error is only printed.
            G.HANDLER.post(new Runnable() {
                public void run() {

                    try {

                        JSONObject messageJson = new JSONObject(args[0].toString());

                        G.HANDLER.post(new Runnable() {
                            public void run() {
                            }
                        });

                        // Any parsable status message refreshes this timestamp, whether or not it
                        // has an "expire" key.
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();

                        if (messageJson.has("expire")) {

                            // "expire" true sets deviceStatus to false and false sets it to true;
                            // without the key, deviceStatus keeps its value.
                            if (messageJson.getBoolean("expire")) {
                                G.deviceStatus = false;

                                G.HANDLER.post(new Runnable() {
                                    public void run() {
                                    }
                                });
                            } else {
                                G.deviceStatus = true;

                                G.HANDLER.post(new Runnable() {
                                    public void run() {
                                    }
                                });
                            }
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };

    private Emitter.Listener onDiscannected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                public void run() {
                }
            });
        }
    };


    /**
     * Chooses a reconnect from the time gaps given by G.GetSecondeTime. With no socket, it
     * reconnects after a gap over 10 since the last check. When connected, it reconnects after a
     * gap over 60 since the last price push. When disconnected, it waits for a gap over 15 since
     * the last check. Each reconnect first asks G for a new domain.
     */
    private void checkSocket() {

        if (mSocket == null) {
            if (G.GetSecondeTime() - G.lastSocketCheck > 10) {
                G.lastSocketCheck = G.GetSecondeTime();
                G.getNewDomain();
                connectSocket();
            }
        } else {

            if (mSocket.connected()) {

                if (G.GetSecondeTime() - G.lastSocketRecivePrice > 60) {
                    // Both stamps are reset before reconnecting, so the next ticks measure from
                    // now. Example: a last push 70 ago triggers a reconnect, while one 30 ago only
                    // refreshes the check stamp.
                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();
                } else
                    G.lastSocketCheck = G.GetSecondeTime();

            } else {
                if (G.GetSecondeTime() - G.lastSocketCheck > 15) {
                    // The price stamp is reset as well, so a fresh connection gets the full 60 to
                    // deliver its first push.
                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();
                }
            }

        }
    }


    private void runClock() {
        // The watchdog starts five seconds after resume, which gives the socket opened in
        // onCreateView time to connect.
        G.HANDLER.postDelayed(this::startcClock, 5000);

        // Removing the old ticker first keeps repeated resumes from leaving two clocks running.
        G.HANDLER.removeCallbacks(timeDeley);
        timeDeley = new Runnable() {
            @Override
            public void run() {
                updateTime();
                // The ticker posts itself again each second until onStop removes it.
                G.HANDLER.postDelayed(this, 1000);
            }
        };

        G.HANDLER.post(timeDeley);
    }


    // Watchdog: checks the socket and reschedules itself while this fragment instance is the visible "coin" page
    private Runnable runnableClock = () -> {

        // Both early returns skip the reschedule below, so the watchdog loop ends here until
        // runClock starts it again.
        if (!HomeActivity.isAppInForeground(G.context))
            return;

        if (!HomeActivity.currentFragmentName.equals("coin"))
            return;

        checkSocket();

        try {
            if (G.cureentFragmentId.containsKey("coin"))
                if (Objects.equals(G.cureentFragmentId.get("coin"), fragmentId)) {
                    startcClock();
                }
        } catch (Exception ignore) {
        }
    };


    public void startcClock() {

        // Removing before posting keeps at most one watchdog tick pending, however often this is
        // called.
        G.HANDLER.removeCallbacks(runnableClock);
        G.HANDLER.postDelayed(runnableClock, 2000);
    }
}
