/*
 * Shows a two-column grid of prices, each with a title and a price colored by its change value,
 * plus an update text, all from a remote price endpoint. loadPrices builds an OkHttp request
 * carrying the app token and enqueues it; the response reaches an ApiClient.JsonCallback through
 * BitcoinRequestCallback. Parsing fills a fresh local list, and only a Runnable posted to
 * App.handler swaps it into items and notifies BitcoinAdapter, which shares that list. While the
 * activity is in the foreground, a Timer runs BitcoinRefreshTask first after 10 s and then every
 * 60 s. onResume replaces the timer, and onStop and onDestroy cancel it.
 */
package com.welbetec.application;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewShabnamPersian;

import d.b.c.h_2;

import common.app.helpers.ApiClient;
import common.app.helpers.BitcoinRefreshTask;
import common.app.helpers.BitcoinRequestCallback;
import common.app.helpers.models.PriceItem;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

public class BitcoinActivity extends h_2 {
    public ImageView backButton;
    public RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public BitcoinAdapter adapter;
    /**
     * Shared by reference with BitcoinAdapter. It is cleared by pull-to-refresh and refilled only
     * inside the Runnable posted from loadPrices.
     */
    public List<PriceItem> items = new ArrayList<PriceItem>();
    public SwipeRefreshLayout swipeRefresh;
    /**
     * A new Timer is made on each onResume because a cancelled Timer cannot schedule tasks again.
     */
    public Timer timer;
    public TextViewShabnamPersian updateView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitcoin);
        backButton = (ImageView) findViewById(R.id.img_back);
        progressLayout = (LinearLayout) findViewById(R.id.linProgress);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        updateView = (TextViewShabnamPersian) findViewById(R.id.txtUpdate);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        App.currentActivity = this;

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setOrientation(1);
        adapter = new BitcoinAdapter(items, getApplicationContext());
        // Two spans make a two-column grid; this GridLayoutManager, not the linear one above, is
        // the manager the list uses.
        recyclerView.setLayoutManager(new GridLayoutManager(BitcoinActivity.this, 2));
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        progressLayout.setVisibility(View.VISIBLE);
        loadPrices();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After this clear, a failed load leaves the grid empty, because the posted block
                // refills items only when a list was parsed.
                if (items != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                loadPrices();
                // The indicator is hidden right after the request is queued, not when the response
                // arrives.
                swipeRefresh.setRefreshing(false);


            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so BitcoinRefreshTask stops running once the activity is gone.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first means a repeated onResume does not leave an older timer running next to
        // the new one.
        stopTimer();
        timer = new Timer();
        // Delays are in milliseconds: the first BitcoinRefreshTask run comes after 10000 ms (10
        // s), then one every 60000 ms (one minute). At a fixed rate, runs that fall behind are
        // made up in quick succession.
        timer.scheduleAtFixedRate(new BitcoinRefreshTask(BitcoinActivity.this), 10000, 60000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // No refresh runs while the activity is hidden; onResume starts a new timer when it
        // returns.
        stopTimer();
    }

    public void loadPrices(){
        ApiClient apiClient = HomeActivity.apiClient;
        ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                if(json!=null) {
                    Log.i("i_bitcoin_list", "start");
                    // Stays null unless status is 1 and "result" is an object; null tells the
                    // posted block to keep the current items.
                    List<PriceItem> loaded = null;
                    try {
                        final int status = json.getInt("status");
                        Log.i("i_bitcoin_list", "status: " + status);

                        if (status == 1) {
                            // The "update" field is optional; its text is posted to the handler on
                            // its own, ahead of the list change.
                            if (json.has("update")) {
                                final String update = json.getString("update");
                                App.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateView.setText(update);
                                    }
                                });
                            }
                            // A missing or non-object "result" throws before loaded is created, so
                            // items stay unchanged.
                            JSONObject priceObject = json.getJSONObject("result");

                            loaded = new ArrayList<PriceItem>();
                            // One item is made per key of the result object, in the order keys()
                            // yields them; the keys themselves are not kept.
                            Iterator<String> iterator = priceObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject temp = new JSONObject(priceObject.get(key).toString());
                                PriceItem newsTemp = new PriceItem();
                                // The short fields map to the item: t becomes the title, p the
                                // price, and dt the change text used for coloring.
                                newsTemp.title = temp.getString("t");
                                newsTemp.price = temp.getString("p");
                                newsTemp.change = temp.getString("dt");
                                loaded.add(newsTemp);
                            }
                            Log.i("i_bitcoin_list","" + loaded.size());
                            Log.i("i_bitcoin_list","" + adapter.getItemCount());
                        }
                    } catch (Exception e) {
                    }

                    // An exception partway through the loop leaves loaded non-null but partly
                    // filled, so the partial list still replaces items, e.g. 3 of 8 entries.
                    final List<PriceItem> loadedItems = loaded;
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Swapping contents here keeps each change to the shared list inside
                            // the handler's Runnable, next to the notification.
                            if (loadedItems != null) {
                                items.clear();
                                items.addAll(loadedItems);
                            }
                            Log.i("i_bitcoin_list", "adpter:change " + adapter.getItemCount());
                            adapter.notifyDataSetChanged();
                            progressLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        };
        Request.Builder builder = new Request.Builder();
        // Asks caches between the app and the server not to answer with a stored response.
        builder.addHeader("Cache-Control", "no-cache");
        // The r value is the text of a new Random object (its class name and identity hash), not a
        // drawn number; the token comes from App.getToken().
        builder.url("https://pricefeed.example/api/bitcoin.php?r=" + new Random() + "&token=" + App.getToken());
        Request request = builder.build();
        Call call = apiClient.client.newCall(request);
        // enqueue runs the call asynchronously; its outcome reaches callback through
        // BitcoinRequestCallback, which also receives apiClient.
        call.enqueue(new BitcoinRequestCallback(apiClient, callback));
    }

    /**
     * Does nothing while timer is null. cancel stops future runs and purge drops cancelled tasks
     * from the queue; the field keeps the dead Timer, which is why onResume creates a new one.
     */
    public final void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    /* RecyclerView */
    public class BitcoinAdapter extends RecyclerView.Adapter {
        public List<PriceItem> items;
        /**
         * The list is kept by reference; the context argument is not stored.
         */
        public BitcoinAdapter(List<PriceItem> items, Context context) {
            this.items = items;

        }

        @Override
        public BitcoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.price_mini_item_ltr, parent, false);

            return new BitcoinViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
            BitcoinViewHolder holder = (BitcoinViewHolder) holders;
            final PriceItem item = items.get(position);
            // A null title leaves a recycled holder with its previous price, title and color.
            if (item.title != null) {
                holder.priceView.setText(item.price);
                holder.titleView.setText(item.title);
                // "-1" must be tested before "1" because any text containing "-1" also contains
                // "1". For example, "-1" takes the first color, "1" the second, and "0" the
                // fallback.
                if(item.change.contains("-1")){
                    holder.priceView.setTextColor(Color.parseColor("#e40000"));
                } else if(item.change.contains("1")){
                    holder.priceView.setTextColor(Color.parseColor("#14a500"));
                } else {
                    holder.priceView.setTextColor(Color.parseColor("#916903"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BitcoinViewHolder extends RecyclerView.ViewHolder {

            /**
             * Both price and title are SingleLineTextView here, so the ids in price_mini_item_ltr
             * must hold that type.
             */
            public SingleLineTextView priceView, titleView;

            public BitcoinViewHolder(View itemView) {
                super(itemView);
                // The bordered layout is looked up but not kept in a field.
                LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.linBordered);
                priceView = (SingleLineTextView) itemView.findViewById(R.id.txtPrice);
                titleView = (SingleLineTextView) itemView.findViewById(R.id.txtPriceTitle);
            }


        }
    }
}
