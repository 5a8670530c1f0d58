/*
 * Shows a two-column grid of prices fetched as JSON and keeps it fresh by timer and by
 * pull-to-refresh. loadPrices sends an asynchronous request; its callback parses the reply and
 * posts the UI work to App.handler. That runnable refills priceItems, the same list the adapter
 * reads, and then notifies the adapter. A Timer running PriceRefreshTask is started in onResume
 * and cancelled in onStop and onDestroy.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewShabnamPersian;

import app.common.data.ApiClient;
import app.common.data.JsonResponseCallback;
import app.common.data.PriceRefreshTask;
import app.common.data.model.PriceItem;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

public class DollarActivity extends AppCompatActivity {

    public ImageView backButton;
    public LinearLayout progressLayout;
    public RecyclerView recyclerView;
    public DollarAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public TextViewShabnamPersian updateText;
    public Timer timer ;
    /**
     * Shared by reference with the adapter, so it is only cleared or refilled in place, and each
     * change is followed by notifyDataSetChanged.
     */
    public List<PriceItem> priceItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dollar);
        backButton = (ImageView) findViewById(R.id.img_back);
        progressLayout = (LinearLayout) findViewById(R.id.linProgress);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        updateText = (TextViewShabnamPersian) findViewById(R.id.txtUpdate);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        App.activity = this;
      LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setOrientation(1);
        adapter = new DollarAdapter(priceItems,getApplicationContext());
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Stays visible until a parsed reply's posted runnable hides it; a null response never
        // hides it.
        progressLayout.setVisibility(View.VISIBLE);
        loadPrices();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list first blanks the grid while the new request is pending.
                if (priceItems != null) {
                    priceItems.clear();
                    adapter.notifyDataSetChanged();
                }
                loadPrices();
                // The spinner is stopped at once, before any reply; the posted runnable stops it
                // again when data lands.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first keeps repeated resumes from stacking several timers.
        cancelTimer();
        this.timer = new Timer();
        // The first refresh runs 10000 ms after resume, then every 60000 ms.
        this.timer.scheduleAtFixedRate(new PriceRefreshTask(this), 10000, 60000);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    /**
     * The field is never set to null, so later calls cancel the same Timer again, which
     * java.util.Timer accepts without effect.
     */
    public final void cancelTimer() {
        if (timer != null) {
            this.timer.cancel();
            timer.purge();
        }
    }

    public class  DollarAdapter extends RecyclerView.Adapter {
        /**
         * The same list object as the activity's priceItems.
         */
        public List<PriceItem> items;

        public DollarAdapter(List<PriceItem> priceItems, Context ctx) {
            items = priceItems;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PriceViewHolder viewHolder = (PriceViewHolder) holder;
            PriceItem item = items.get(position);
            // A row whose title is null is left as it was, so a recycled view keeps the text and
            // color it last showed.
            if (item.title != null) {
                viewHolder.priceText.setText(item.price);
                viewHolder.titleText.setText(item.title);

                // "-1" must be tested before "1", because any text containing "-1" also contains
                // "1": "-1" gives red, "1" gives green, "0" gives the third color.
                if (item.date.contains("-1"))
                    viewHolder.priceText.setTextColor(Color.parseColor("#e40000"));
                else if (item.date.contains("1")) {
                    viewHolder.priceText.setTextColor(Color.parseColor("#14a500"));
                } else {
                    viewHolder.priceText.setTextColor(Color.parseColor("#916903"));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Passing false leaves attaching the row to RecyclerView.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_mini_item_ltr, parent, false);
            return new PriceViewHolder(v);
        }

        public class PriceViewHolder extends RecyclerView.ViewHolder {
            public SingleLineTextView priceText, titleText;

            public PriceViewHolder(View itemView) {
                super(itemView);
                LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.linBordered);
                priceText = (SingleLineTextView) itemView.findViewById(R.id.txtPrice);
                titleText = (SingleLineTextView) itemView.findViewById(R.id.txtPriceTitle);
            }
        }
    }

    public void loadPrices() {
        // HomeActivity.apiClient must already be set, since its client field is read when the call
        // is built.
        ApiClient apiClient = HomeActivity.apiClient;
        ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response posts nothing, leaving the list and the progress view as they
                // were.
                if (response != null) {
                    Log.i("i_bitcoin_list", "start");
                    List<PriceItem> loaded = null;
                    try {
                        int status = response.getInt("status");
                        Log.i("i_bitcoin_list", "status: " + status);
                        // Any other status leaves loaded null, so the runnable below keeps the old
                        // items but still hides the progress view.
                        if (status == 1) {
                            if (response.has("update")) {
                                final String update = response.getString("update");
                                // Views are changed only inside runnables posted to App.handler,
                                // never directly from this callback.
                                App.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateText.setText(update);
                                    }
                                });

                            }
                            JSONObject result = response.getJSONObject("result");
                            loaded = new ArrayList<>();

                            // Each key of result becomes one item; the key itself is dropped.
                            Iterator<String> keys = result.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                Object o = result.get(k);
                                // Each value is re-parsed from its string form and must hold
                                // string fields "t", "p" and "dt". If one is missing, getString
                                // throws, the loop stops, and the items parsed so far still
                                // replace the list, because loaded was already assigned.
                                JSONObject object = new JSONObject(o.toString());
                                PriceItem priceItem = new PriceItem();
                                priceItem.title = object.getString("t");
                                priceItem.price = object.getString("p");
                                priceItem.date = object.getString("dt");
                                loaded.add(priceItem);
                            }
                            Log.i("i_bitcoin_list", "" + loaded.size());
                            Log.i("i_bitcoin_list", "" + adapter.getItemCount());

                        }
                    } catch (Exception e) {
                    }
                    // A final copy so the posted runnable can capture it.
                    final List<PriceItem> loadedItems = loaded;
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadedItems != null) {
                                // Refilled in place rather than replaced, because the adapter
                                // holds this exact list.
                                priceItems.clear();
                                priceItems.addAll(loadedItems);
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
        // Asks servers and caches along the way not to answer from a stored copy.
        builder.addHeader("Cache-Control", "no-cache");
        // The query carries the string form of a new Random object and the value of
        // App.getToken().
        builder.url("https://app.pricefeed.example/api/dollar.php?r=" + new Random() + "&token=" + App.getToken());
        Request request = builder.build();
        Call call = apiClient.client.newCall(request);
        // The request runs asynchronously, so loadPrices returns at once; the reply reaches
        // callback through JsonResponseCallback.
        call.enqueue(new JsonResponseCallback(apiClient, callback));
    }
}
