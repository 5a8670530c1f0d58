/*
 * Shows a two-column grid of prices that a REST request fills first and rows pushed over a
 * Socket.IO connection then replace, along with a date header and a clock that ticks every second.
 * onCreateView binds the views, registers a random instance id under "dollar" in
 * G.cureentFragmentId, starts the price and slide requests and opens the socket. onResume starts
 * the clock ticker and, about seven seconds later (5000 ms then 2000 ms), a watchdog that runs
 * checkSocket every two seconds and reconnects through a new domain when the socket is down or
 * silent. priceList is the grid adapter's data and is changed on the main thread, with socket
 * pushes posted there through G.HANDLER, while timestamps kept in G link the socket listeners to
 * the watchdog. onStop and onDestroy close the socket and remove the posted callbacks.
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

/**
 * As the video listener, onPrepared starts a prepared clip and onCompletion calls playVideos,
 * which moves on to the next entry of videoList.
 */
public class Dollar extends Fragment implements OnPreparedListener, OnCompletionListener {
    public TextView date_persian;
    public TextView date_latin;
    public TextView date_clock;
    public TextView name_title;
    public TextView updateTime;
    private SliderView imageSlider;
    private TextViewIranSansPersian txtTimeUpdate;
    private SingleLineTextView txtTimeSys;
    private SwipeRefreshLayout pullToRefresh;
    private RelativeLayout relSlide;
    private SliderAdapterExample adapter;
    private View layout;
    private RecyclerView rec;
    private LinearLayout linHomeBack;
    private Timer t;
    /**
     * Cleared and refilled in place rather than reassigned, and each change is followed by
     * notifyDataSetChanged on priceAdapter, which was built with this list.
     */
    private List<Price> priceList = new ArrayList<>();
    private AdapterPriceList priceAdapter;
    private VideoView video_view;
    /**
     * Keys are play positions that must run 0 to size-1, because playVideos looks entries up by
     * the counter lastPlay.
     */
    private Map<Integer, String> videoList = new HashMap<>();
    private int lastPlay = 0;
    private boolean startConnect = true;
    public Socket mSocket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // priceList is a field that outlives the view, so a recreated view starts from an empty
        // list instead of rows from the previous one.
        layout = inflater.inflate(R.layout.fragment_news, container, false);
        if (priceList != null)
            priceList.clear();
        setView();
        // Each new instance overwrites the "dollar" entry, so a watchdog loop left by an older
        // instance sees a different id and stops rescheduling.
        fragmentId = G.randomInt(1, 6487878);
        G.cureentFragmentId.put("dollar", fragmentId);
        // The spinner is turned off only by requestGetPrice's response or failure callback.
        pullToRefresh.setRefreshing(true);
        reloadedData(true, true);

        // Rows from the "d_price" event later replace the ones that the REST request loads.
        connectSocket();

        return layout;
    }

    /**
     * Must run before any request or listener fires, because their callbacks write to
     * priceAdapter, pullToRefresh, txtTimeUpdate and txtTimeSys.
     */
    private void setView() {
        updateTime = layout.findViewById(R.id.updateTime);
        date_persian = layout.findViewById(R.id.date_persian);
        date_latin = layout.findViewById(R.id.date_latin);
        date_clock = layout.findViewById(R.id.date_clock);
        name_title = layout.findViewById(R.id.name_title);
        linHomeBack = layout.findViewById(R.id.linHomeBack);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_icon);

        //create a bitmap drawable
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        // tile the background image across the layout
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(bitmapDrawable);
        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        txtTimeUpdate = layout.findViewById(R.id.txtTimeUpdate);
        txtTimeSys = layout.findViewById(R.id.txtTimeSys);

        // This is only a first value; a successful price response overwrites it with the server's
        // "today" field.
        txtTimeSys.setText(G.getDatePersian());
        rec = layout.findViewById(R.id.rec);

        priceAdapter = new AdapterPriceList(priceList, G.thisActivity);
        GridLayoutManager lLayout = new GridLayoutManager(G.thisActivity, 2);
        rec.setLayoutManager(lLayout);
        rec.setAdapter(priceAdapter);

        // A pull empties the grid at once and then refetches prices only; the slider is not
        // reloaded here.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (priceList != null)
                    priceList.clear();
                priceAdapter.notifyDataSetChanged();
                reloadedData(true, false);
            }
        });

        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // The clock text set here is overwritten every second by updateTime once runClock starts.
        updateDateLogo();

    }

    private void updateDateLogo() {
        {
            date_persian.setText(G.PERSIAN_DATE);
            date_latin.setText(G.LATIN_DATE);
            name_title.setText(G.SHOP_NAME);
            date_clock.setText("ساعت: " + G.CURRENT_CLOCK);

        }
    }

    /**
     * The tasks run on the Timer's own thread and only start request threads; the delays are in
     * milliseconds, first G.PRICE_START_DELAY and then every G.PRICE_DELAY. t holds only the
     * latest Timer, so stopUpdatePrice can cancel only that one.
     */
    private void createUpdatePrice() {
        Log.i(G.LOG_TAG, "createUpdatePrice");
        t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                reloadedData(true, false);
                Log.i(G.LOG_TAG, "repating");
            }
        }, G.PRICE_START_DELAY, G.PRICE_DELAY);
    }

    /**
     * cancel stops future ticks and purge drops the cancelled tasks from the queue; t is not
     * cleared, and calling cancel again on a cancelled Timer has no effect.
     */
    private void stopUpdatePrice() {
        if (t != null) {
            t.cancel();
            t.purge();
        }
    }

    /**
     * Each flag starts a short thread that only enqueues its Retrofit call, which then completes
     * asynchronously. The flags are unboxed Booleans, so a null argument throws
     * NullPointerException outside the try blocks.
     */
    private void reloadedData(Boolean loadPrice, Boolean loadSlide) {
        if (loadSlide) {
            try {
                Thread thr = new Thread(GetSlide());
                thr.start();
            } catch (Exception ex) {
            }
        }
        if (loadPrice) {
            try {
                Thread thr = new Thread(GetPrice());
                thr.start();
            } catch (Exception ex) {
            }
        }
    }

    private void removeAllSlide() {
        if (adapter.getCount() - 1 >= 0) {
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.deleteItem(i);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one slide and refreshes the slider after every single addition.
     */
    private void addNewItem(String url, String Description, String linkUrl) {
        SliderItem sliderItem = new SliderItem();
        sliderItem.setDescription(Description);
        sliderItem.setLinkUrl(linkUrl);
        sliderItem.setImageUrl(url);
        adapter.addItem(sliderItem);
        adapter.notifyDataSetChanged();
    }


    /**
     * A reply counts as success only when the body is present and its status equals "1"; the
     * result check is posted to the main thread through G.HANDLER, and a failed call has no
     * handler.
     */
    private void requestGetSlide() {
        Log.i(G.LOG_TAG, "start_log");
        Call<CallbackSlide> call = RestAdapter.createAPI().getSlideDollar(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackSlide>() {
            @Override
            public void onResponse(Call<CallbackSlide> call, Response<CallbackSlide> response) {
                final CallbackSlide resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.result != null && resp.result.size() > 0) {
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
     * For status "1" the old rows are removed at once and the new rows, with the update and today
     * texts, are added in a task posted to G.HANDLER. An empty result therefore leaves the grid
     * empty while both texts keep their old values.
     */
    private void requestGetPrice() {
        Log.i(G.LOG_TAG, "start_log");
        Call<CallbackPrice> call = RestAdapter.createAPI().getPriceDollar(G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackPrice>() {
            @Override
            public void onResponse(Call<CallbackPrice> call, Response<CallbackPrice> response) {
                final CallbackPrice resp = response.body();
                // Retrofit returns a null body for non-2xx replies, so an HTTP 500, for example,
                // leaves the current rows untouched.
                if (resp != null && resp.status.equals("1")) {
                    if (priceList != null)
                        priceList.clear();
                    priceAdapter.notifyDataSetChanged();
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.result != null && resp.result.size() > 0) {
                                txtTimeUpdate.setText(resp.update);
                                txtTimeSys.setText(resp.today);
                                priceList.addAll(resp.result);
                                priceAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                }

                // Runs for every response, successful or not, so the pull-to-refresh spinner
                // always stops once a reply arrives.
                pullToRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CallbackPrice> call, Throwable t) {
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Shows msg as G's red toast in this fragment's context.
     */
    private void onFailRequest(String msg) {
        G.ToastCustomRed(getContext(), msg);
    }


    /**
     * Wraps the slide request so reloadedData can run it on its own thread.
     */
    private Runnable GetSlide() {
        return new Runnable() {
            @Override
            public void run() {
                requestGetSlide();
            }
        };
    }

    /**
     * Same wrapper for the price request.
     */
    private Runnable GetPrice() {
        return new Runnable() {
            @Override
            public void run() {
                requestGetPrice();
            }
        };
    }

    /**
     * Handles "d_price" pushes on the socket's thread. args[0] must be JSON text with a non-empty
     * "prices" array; otherwise nothing changes.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            try {
                // An empty args array or text that is not JSON throws here and ends up in the
                // catch below.
                JSONObject data = new JSONObject(args[0].toString());
                if (data.has("prices")) {
                    JSONArray prices = data.getJSONArray("prices");
                    if (prices.length() > 0) {
                        // Marks the device as live and stamps the times that checkSocket compares
                        // against its 60-unit silence limit.
                        G.deviceStatus = true;
                        G.deviceSDeviceLastStatus = G.GetSecondeTime();

                        G.lastSocketRecivePrice = G.GetSecondeTime();
                        if (data.has("date")) {
                            data.getString("date");
                            G.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                        data.has("time");
                        // The rows are read here, on the socket's thread. The list that the grid
                        // reads is replaced on the main thread.
                        final List<Price> pushed = new ArrayList<>();
                        // Each row needs string keys "t" and "p"; a missing key throws
                        // JSONException before anything is posted, so one bad row drops the whole
                        // push and the grid keeps its old rows.
                        for (int i = 0; i < prices.length(); i++) {
                            JSONObject p = new JSONObject(prices.get(i).toString());
                            Price pr = new Price();
                            pr.t = p.getString("t");
                            pr.p = p.getString("p");
                            pushed.add(pr);
                        }

                        // Clearing and refilling inside one main-thread task means the grid never
                        // draws the list half-filled between the two steps.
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
                e.printStackTrace();
            }
        }
    };

    Long lastSlideRecive = 0L;


    /**
     * Handles "check_status" events by posting the whole parse to the main thread. Any valid JSON
     * updates G.deviceSDeviceLastStatus; only when "expire" is present is G.deviceStatus set to
     * its opposite, so {"expire":true} sets it to false and a reply without the key leaves it
     * unchanged.
     */
    private Emitter.Listener onNewStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        final JSONObject messageJson = new JSONObject(args[0].toString());

                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                messageJson.has("name");
                                messageJson.has("expire_date");
                            }
                        });

                        G.deviceSDeviceLastStatus = G.GetSecondeTime();

                        if (messageJson.has("expire")) {
                            // org.json's getBoolean also accepts the strings "true" and "false";
                            // any other value throws and is caught below.
                            boolean expire = messageJson.getBoolean("expire");
                            if (expire) {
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
     * Closes the socket and stops both the watchdog and the one-second clock ticker. Each step has
     * its own try, so a failure in one does not skip the rest.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.i("devuser_socket", "ondestroys socket");
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception e) {
        }
        try {
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception e) {
        }

        try {
            G.HANDLER.removeCallbacks(timeDeley);
        } catch (Exception e) {
        }
        try {
            // Cleared so that the next runClock builds a fresh ticker.
            timeDeley = null;
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the socket close and watchdog removal from onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.close();
            }
        } catch (Exception e) {
        }
        try {
            G.HANDLER.removeCallbacks(runnableClock);
        } catch (Exception e) {
        }
    }

    /**
     * Uses 24-hour time in the default locale, so 2:05:09 PM is shown as 14:05:09 after the fixed
     * prefix.
     */
    private void updateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c.getTime());
        date_clock.setText("ساعت:  " + formattedDate);
    }


    /**
     * The socket closed in onStop is not reopened here; the watchdog started by runClock finds it
     * disconnected and reconnects once more than 15 units have passed since G.lastSocketCheck.
     */
    @Override
    public void onResume() {
        super.onResume();
        runClock();
    }

    /**
     * Plays the entry at lastPlay and advances the counter, without wrapping around. With two
     * entries, calls play key 0, then key 1, and a third call hides the view.
     */
    private void playVideos() {
        if (videoList != null && videoList.size() > 0) {
            if (lastPlay <= videoList.size()-1) {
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

    /**
     * Playback starts only after the player reports the source as prepared.
     */
    @Override
    public void onPrepared() {
        video_view.start();
    }

    /**
     * Each finished clip starts the next one, so the list plays through once.
     */
    @Override
    public void onCompletion() {
        playVideos();
    }

    /**
     * Closes any previous socket, then builds a new one for G.getLastDomain(). forceNew gives it a
     * separate manager instead of a shared one, reconnection is enabled and the connect timeout is
     * 10000 ms.
     */
    private void socketSetting() {

        if (mSocket != null) {
            try {
                Log.i("new_socket_isnull", G.GetSecondeTime() + " :: " + mSocket.id());
            } catch (Exception ex) {
            }
            // The socket being replaced is closed, so its connection, reconnects and listeners stop.
            mSocket.close();
        }

        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = true;
        opts.timeout = 10000;

        try {
            // Every "=" in the token becomes "*", so "abc==" is sent as "abc**". If building the
            // query throws, the socket is created without one.
            opts.query = "serial=" + G.getSerial() + "&token=" + G.getToken().replaceAll("=", "*") + "&version=" + G.getVersion();
        } catch (Exception ex) {

        }

        try {
            mSocket = IO.socket(G.getLastDomain(), opts);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * The listeners are registered before connect so that the first events are not missed. The
     * status request is emitted 1500 ms later on the main thread.
     */
    private void connectSocket() {
        G.lastSocketCheck = G.GetSecondeTime();
        socketSetting();
        startConnect = true;
        mSocket.on("d_price", onNewMessage);
        mSocket.on("check_status", onNewStatus);
        mSocket.on("disconnected", onDiscannected);
        mSocket.connect();
        G.HANDLER.postDelayed(this::newCheckStatus, 1500);
    }

    /**
     * If a put throws, the error is printed and the object is still sent with the keys added
     * before it; mSocket is read when this runs, not when it was scheduled.
     */
    private void newCheckStatus() {
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("token", G.getToken());
            messageJson.put("ftoken", G.getFToken());
            messageJson.put("serial", G.getSerial());
            messageJson.put("version", G.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("checkStatus", messageJson);
    }


    /**
     * Reconnects to a new domain in three cases: connected but no price push for more than 60
     * units, disconnected for more than 15 units since the last check, or no socket for more than
     * 10. Example: last price at 100 and now 170 gives 70 > 60, so it reconnects. Both timestamps
     * are reset first so the next attempt waits a full window.
     */
    private void checkSocket() {
        if (mSocket != null) {
            if (mSocket.connected()) {
                if (G.GetSecondeTime() - G.lastSocketRecivePrice > 60) {
                    //socket not updated

                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();

                } else {
                    //socket connected
                    G.lastSocketCheck = G.GetSecondeTime();
                }
            } else {
                if (G.GetSecondeTime() - G.lastSocketCheck > 15) {
                    //socket not connected
                    G.lastSocketRecivePrice = G.GetSecondeTime();
                    G.lastSocketCheck = G.GetSecondeTime();
                    G.getNewDomain();
                    connectSocket();
                }
            }
        } else {
            if (G.GetSecondeTime() - G.lastSocketCheck > 10) {
                //socket null
                G.lastSocketCheck = G.GetSecondeTime();
                G.getNewDomain();
                connectSocket();
            }
        }
    }


    /**
     * Compared with the "dollar" entry in G.cureentFragmentId to decide whether this instance's
     * watchdog keeps running.
     */
    int fragmentId = 0;

    /**
     * Removing the old ticker before creating a new one keeps repeated onResume calls from
     * stacking tickers. The new ticker updates the clock now and again every 1000 ms.
     */
    private void runClock() {
        G.HANDLER.postDelayed(this::startcClock, 5000);
        G.HANDLER.removeCallbacks(timeDeley);
        timeDeley = new Runnable() {
            public void run() {
                updateTime();
                G.HANDLER.postDelayed(this, 1000);
            }
        };
        G.HANDLER.post(timeDeley);
    }

    /**
     * Removing before posting leaves at most one pending watchdog tick, which fires after 2000 ms.
     */
    public void startcClock() {
        G.HANDLER.removeCallbacks(runnableClock);
        G.HANDLER.postDelayed(runnableClock, 2000);
    }

    // keeps rescheduling itself only while this fragment instance is the current "dollar" fragment
    private Runnable runnableClock = () -> {
        // checkSocket runs before the id test, so an instance that has been replaced still
        // performs one last check before it stops rescheduling.
        if (HomeActivity.isAppInForeground(G.context)) {
            if (HomeActivity.currentFragmentName.equals("dollar")) {
                checkSocket();
                try {
                    if (G.cureentFragmentId.containsKey("dollar")) {
                        if (Objects.equals(G.cureentFragmentId.get("dollar"), fragmentId)) {
                            startcClock();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Keeps the current ticker so it can be removed; onStop sets it to null.
     */
    Runnable timeDeley;

}
