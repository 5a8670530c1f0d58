/*
 * Shows the device code, a balance message and a vertical list of packages fetched from the
 * server. onCreate binds the views, hands the shared packages list to BalanceAdapter and starts
 * loadBalance; onResume and pull-to-refresh call it again. loadBalance asks HomeActivity.apiClient
 * for the balance, fills the header views and refills packages from the response. It then posts
 * the adapter notification and the hiding of the progress layout to App.handler. The adapter reads
 * the same list object, so rows change only after that notification.
 */
package com.welbetec.application;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.utils.TextViewShabnamPersian;

import d.b.c.h_2;

import common.app.helpers.ApiClient;
import common.app.helpers.PackageClickListener;
import common.app.helpers.models.PackageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceActivity extends h_2 {
    public ImageView backButton;
    public RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public BalanceAdapter adapter;
    /**
     * The adapter keeps this same list, not a copy, so clear and add here change what the
     * RecyclerView shows once it is notified.
     */
    public List<PackageItem> packages = new ArrayList<PackageItem>();
    public SwipeRefreshLayout swipeRefresh;
    public TextViewShabnamPersian userCodeView,balanceView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        backButton = (ImageView) findViewById(R.id.img_back);
        progressLayout = (LinearLayout) findViewById(R.id.linProgress);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        userCodeView = (TextViewShabnamPersian) findViewById(R.id.txtUserCode);
        balanceView = (TextViewShabnamPersian) findViewById(R.id.txtBalance);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        App.currentActivity = this;

        LinearLayoutManager layoutManager;
        // The value 1 is LinearLayoutManager.VERTICAL, so rows stack top to bottom; setOrientation
        // repeats the same choice.
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setOrientation(1);
        adapter = new BalanceAdapter(packages, getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // The progress layout stays up until the block posted by loadBalance hides it; a null json
        // never reaches that block, so it would stay visible.
        progressLayout.setVisibility(View.VISIBLE);
        // A fresh start goes through onCreate and then onResume, so this call and the one in
        // onResume each send a request.
        loadBalance();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing first empties the list while the new request runs; the refresh
                // indicator is switched off right after the request starts, not when data arrives.
                if (packages != null) {
                    packages.clear();
                    adapter.notifyDataSetChanged();
                }
                loadBalance();
                swipeRefresh.setRefreshing(false);


            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the activity comes back to the foreground, for example after returning
        // from a screen opened by a package click.
        loadBalance();
    }

    public void loadBalance(){
        HomeActivity.apiClient.requestBalance(new ApiClient.JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                // A null json skips everything below, including hiding the progress layout and
                // stopping the refresh indicator.
                if(json!=null) {
                    Log.i("i_news_list", "start");
                    try {
                        final int status = json.getInt("status");
                        // Any status other than 1 leaves the header text and the list as they
                        // were, but the posted block below still runs and hides the progress.
                        if (status == 1) {
                            Log.i("i_news_list", "status: " + status);

                            // The device code from the response is shown after a fixed Persian
                            // label.
                            userCodeView.setText("کد دستگاه شما: "+json.getString("code"));
                            balanceView.setText(json.getString("message"));
                            // The array key is spelled "pakages" and must match the response
                            // exactly.
                            JSONArray pakageList = json.getJSONArray("pakages");


                            // Clearing before the loop replaces the old packages instead of
                            // appending. If an entry lacks "title" or "key", the exception ends
                            // the loop and keeps only earlier entries, e.g. 2 of 5 when the third
                            // is bad.
                            if (packages != null) {
                                packages.clear();
                            }
                            for (int i = 0; i < pakageList.length(); i++) {
                                // Each element is turned back into text and parsed again into its
                                // own JSONObject.
                                JSONObject temp = new JSONObject(pakageList.get(i).toString());
                                Log.i("i_news_list", "" + pakageList.get(i).toString());
                                PackageItem newsTemp = new PackageItem();
                                newsTemp.title = temp.getString("title");
                                newsTemp.key = temp.getString("key");
                                packages.add(newsTemp);
                            }
                            Log.i("i_news_list","" + packages.size());
                            Log.i("i_news_list","" + adapter.getItemCount());
                        }
                    } catch (Exception e) {
                    }

                    // The adapter learns of the new contents only here, after parsing has finished
                    // or stopped on an exception.
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("i_news_list", "adpter:change " + adapter.getItemCount());

                            adapter.notifyDataSetChanged();

                            progressLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /* RecyclerView */
    public class BalanceAdapter extends RecyclerView.Adapter {
        public List<PackageItem> items;
        /**
         * The context argument is not stored; inflation uses the parent's context instead.
         */
        public BalanceAdapter(List<PackageItem> items, Context context) {
            this.items = items;
        }

        @Override
        public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.pakage_item, parent, false);

            return new BalanceViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
            BalanceViewHolder holder = (BalanceViewHolder) holders;
            final PackageItem item = items.get(position);
            // A null title leaves the recycled holder showing its previous text, and no new click
            // listener is set.
            if (item.title != null) {
                holder.titleView.setText(item.title);
                // Taps anywhere on the row go to PackageClickListener, built with this adapter and
                // the bound item.
                holder.layout.setOnClickListener(new PackageClickListener(this,item));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BalanceViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout layout;
            public TextViewShabnamPersian titleView;
            public BalanceViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout)itemView.findViewById(R.id.linPakage);
                titleView = (TextViewShabnamPersian) itemView.findViewById(R.id.txtPakageTitle);
            }


        }
    }
}
