/*
 * Shows a pull-to-refresh list of news items fetched from the server. onCreate wires the
 * RecyclerView to NewsAdapter, which holds the same newsItems list object as the activity, then
 * calls loadNews. loadNews sends a token-bearing request through the ApiClient stored on
 * HomeActivity. Its callback parses the result array and posts the list swap, adapter refresh and
 * hiding of the progress views to App.handler. NewsAdapter binds each row's title and image,
 * lazily creating a shared image loader the first time a row has an image.
 */
package com.welbetec.application;

import android.content.Context;
import android.net.Uri;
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

import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewShabnamPersian;

import d.b.c.h_2;

import f.f.a.a0;
import f.f.a.d0;
import f.f.a.f0;
import f.f.a.i_2;
import f.f.a.j_2;
import f.f.a.m;
import f.f.a.s;
import f.f.a.t;
import f.f.a.v;
import app.client.core.ApiClient;
import app.client.core.NewsCallback;
import app.client.core.NewsItemClickHandler;
import app.client.core.model.NewsItem;

import i.d_2;
import i.q;
import i.w;
import i.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends h_2 {


    public ImageView backButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public NewsAdapter newsAdapter;
    /**
     * Shared by reference with newsAdapter, so updates must mutate this list (clear, addAll)
     * rather than replace it, or the adapter keeps showing the old list.
     */
    public List<NewsItem> newsItems = new ArrayList<>();
    public LinearLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        backButton = findViewById(R.id.img_back);
        progressLayout = findViewById(R.id.linProgress);
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.pullToRefresh);

        backButton.setOnClickListener(v -> {
            finish();
        });

        App.currentActivity = this;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1, false);

        linearLayoutManager.C1(1);
        newsAdapter = new NewsAdapter(newsItems, getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(newsAdapter);
        newsAdapter.a_4.b();
        // The progress layout stays visible until a non-null response is handled; a null response
        // leaves it showing.
        progressLayout.setVisibility(View.VISIBLE);


        loadNews();

        // A pull clears the visible list at once, then reloads. setRefreshing(false) is called
        // right away here and again when the reply arrives, so the spinner does not wait for the
        // network.
        refreshLayout.setOnRefreshListener(() -> {
            if (newsItems != null) {
                newsItems.clear();
                newsAdapter.a_4.b();
            }
            loadNews();
            refreshLayout.setRefreshing(false);
        });
    }

    public void loadNews() {
        // Relies on HomeActivity.apiClient having been set beforehand; if it is null, the
        // httpClient access below throws.
        ApiClient apiClient = HomeActivity.apiClient;
        ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.i("i_news_list", "start");
                    List<NewsItem> loaded = null;
                    try {
                        int status = response.getInt("status");
                        Log.i("i_news_list", "status: " + status);
                        // Only status 1 builds a new list. For any other status, loaded stays null
                        // and the current items are kept.
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            // loaded exists before the loop starts. If, say, the third element
                            // lacks a title, image or url, getString throws after two items were
                            // added, and those two still replace the visible list.
                            loaded = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is re-parsed from its string form into its own
                                // JSONObject before its fields are read.
                                JSONObject newsItem = new JSONObject(jsonArray.get(i).toString());
                                NewsItem newItem = new NewsItem();
                                newItem.title = newsItem.getString("title").toString();
                                newItem.image = newsItem.getString("image");
                                newItem.url = newsItem.getString("url");

                                loaded.add(newItem);
                            }

                            Log.i("i_news_list", ""+loaded.size());
                            Log.i("i_news_list", ""+newsAdapter.a());
                        }
                    } catch (Exception e) {

                    }

                    // Copied into a final local for the posted Runnable.
                    final List<NewsItem> loadedItems = loaded;
                    // All list mutation and view changes happen inside this posted Runnable, so
                    // the shared list is only changed on App.handler's thread.
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadedItems != null) {
                                newsItems.clear();
                                newsItems.addAll(loadedItems);
                            }
                            Log.i("i_news_list", "adpter:change "+newsAdapter.a());
                            newsAdapter.a_4.b();
                            progressLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);

                        }
                    });
                }
            }
        };
        x.a requestBuilder = new x.a();
        q.a headers = requestBuilder.c;
        headers.b("Cache-Control", "no-cache");
        headers.a_4.add("Cache-Control");
        headers.a_4.add("no-cache");
        requestBuilder.d("https://app.backend-host.example/api/news.php?r=" + new Random() + "&token=" + App.getToken());
        x request = requestBuilder.a();
        d_2 call = apiClient.httpClient.a(request);
        ((w) call).a(new NewsCallback(apiClient, callback));
    }

    /**
     * Binds NewsItem rows: e inflates news_item into a NewsViewHolder, d fills it for a position,
     * and a reports the size of the shared list.
     */
    public class NewsAdapter extends RecyclerView.d_2 {

        public Context context;
        public List<NewsItem> items;

        public class NewsViewHolder extends RecyclerView.z {

            public RoundImageView newsImage;
            public LinearLayout newsLayout;
            public TextViewShabnamPersian titleText;
            public TextViewShabnamPersian dateText;
            public TextViewShabnamPersian categoryText;


            public NewsViewHolder(View itemView) {
                super(itemView);
                newsImage = itemView.findViewById(R.id.imgNews);
                newsLayout = itemView.findViewById(R.id.linNews);
                titleText = itemView.findViewById(R.id.txtNewsTitle);
                dateText = itemView.findViewById(R.id.txtDate);
                categoryText = itemView.findViewById(R.id.txtCategory);
            }
        }

        public NewsAdapter(List<NewsItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.z e(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
            return new NewsAdapter.NewsViewHolder(v);
        }

        @Override
        public void d(RecyclerView.z holder, int position) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            NewsItem newsItem = items.get(position);


            // Items with a null title are left unbound, including their click listener.
            if (newsItem.title != null) {

                newsHolder.titleText.setText(newsItem.title);

                // Date and category are always cleared, since NewsItem supplies neither.
                newsHolder.dateText.setText("");
                newsHolder.categoryText.setText("");
                // An image request is made only for a non-empty image string.
                if (newsItem.image.length() > 0) {
                    Context bindContext = context;
                    // create the shared image loader on first use
                    if (t.p_2 == null) {
                        synchronized (t.class) {
                            if (t.p_2 == null) {
                                if (bindContext == null) {
                                    throw new IllegalArgumentException("Context must not be null.");
                                }
                                Context applicationContext = bindContext.getApplicationContext();
                                StringBuilder sharedBuilder = f0.a;
                                j_2 downloader;
                                try {
                                    // Class.forName only probes whether that class is on the
                                    // classpath. If it is, s is built with a cache directory from
                                    // f0; otherwise d0 is used.
                                    Class.forName("com.squareup.okhttp.OkHttpClient");
                                    File cacheDir;
                                    downloader = new s(cacheDir = f0.d(applicationContext), f0.a(cacheDir));
                                } catch (ClassNotFoundException e) {
                                    downloader = new d0(applicationContext);
                                }
                                m memoryCache = new m(applicationContext);
                                v executor = new v();
                                t.f_2 transformer = t.f_2.a;
                                a0 stats = new a0(memoryCache);
                                i_2 dispatcher = new i_2(applicationContext, executor, t.o, downloader, memoryCache, stats);
                                t.p_2 = new t(applicationContext, dispatcher, memoryCache, null, transformer, null, stats, null, false, false);
                            }
                        }
                    }
                    t picasso = t.p_2;
                    String imagePath = newsItem.image;
                    f.f.a.x requestCreator;
                    if (imagePath == null) {
                        requestCreator = new f.f.a.x(picasso, null, 0);
                    } else {
                        // A whitespace-only path, such as three spaces, passes the length check
                        // above but trims to length 0 here and throws IllegalArgumentException out
                        // of the bind.
                        if (imagePath.trim().length() == 0) {
                            throw new IllegalArgumentException("Path must not be empty.");
                        }
                        Uri uri = Uri.parse(imagePath);
                        requestCreator = new f.f.a.x(picasso, uri, 0);
                    }
                    // Both fields get the logotalaclinic mipmap before the request targets
                    // newsImage.
                    requestCreator.c = R.mipmap.logotalaclinic;
                    requestCreator.d = R.mipmap.logotalaclinic;
                    requestCreator.b(newsHolder.newsImage, null);
                }


                // The listener receives the adapter and the item bound now, so a recycled row
                // opens the item it currently shows.
                newsHolder.newsLayout.setOnClickListener(new NewsItemClickHandler(this, newsItem));

            }


        }

        @Override
        public int a() {
            return items.size();
        }

    }
}
