/*
 * A fragment that shows a paged list of news items from the web service, with pull-to-refresh and
 * loading more when the list is scrolled to its end. onCreateView inflates the layout, resets the
 * list and page to 1, wires the views in setView, shows the spinner and starts the first request.
 * reciveData starts a thread that runs requestGetNews, which enqueues a Retrofit call for the
 * current page; on success the results are appended through G.HANDLER and page advances. The
 * loading flag keeps scroll-triggered requests to one at a time: the scroll listener clears it and
 * both callbacks restore it.
 */
package com.welbetec.application.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.adapters.AdapterNewsList;
import com.welbetec.application.model.NewsItem;
import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewIranSansPersian;
import com.welbetec.application.utils.alerts;
import com.welbetec.application.webService.RestAdapter;
import com.welbetec.application.webService.callbacks.CallbackNews;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class News extends Fragment {

    public TextView date_persian;
    public TextView date_latin;
    public TextView date_clock;
    public TextView name_title;

    private LinearLayout linHomeBack;
    private View layout;
    private SwipeRefreshLayout pullToRefresh;

    private AdapterNewsList newsAdapter;
    private RecyclerView rec;
    /**
     * Same instance is handed to the adapter, so it is only ever changed in place with clear and
     * addAll; reassigning it would leave the adapter showing the old list.
     */
    private List<NewsItem> newsList = new ArrayList<>();
    /**
     * Number of the next page to request; starts at 1 and is only incremented after a response
     * that carried items.
     */
    private int page = 1;

    public int trys = 0;
    public int visibleItemCount = 0;
    public int totalItemCount = 0;
    /**
     * Scroll measurements refreshed on each downward scroll and compared to decide whether the
     * last item is on screen.
     */
    public int pastVisibleItems = 0;

    private TextViewIranSansPersian txtTimeUpdate;

    private SingleLineTextView txtTimeSys;

    /**
     * True while a scroll-triggered load may start; set false when one starts and true again in
     * onResponse and onFailure.
     */
    public boolean loading = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_news, container, false);
        // The fragment instance and its list can outlive a destroyed view, so clearing here and
        // resetting page stops the first response from appending to stale items or asking for a
        // later page.
        if (newsList != null)
            newsList.clear();
        page = 1;
        setView();
        // The spinner is shown before the first request so it covers the initial load; onResponse
        // or onFailure hides it.
        pullToRefresh.setRefreshing(true);
        reciveData();
        return layout;
    }

    private void setView() {
        date_persian = layout.findViewById(R.id.date_persian);
        date_latin = layout.findViewById(R.id.date_latin);
        date_clock = layout.findViewById(R.id.date_clock);
        name_title = layout.findViewById(R.id.name_title);

        linHomeBack = layout.findViewById(R.id.linHomeBack);
        // The bitmap is tiled with REPEAT on both axes to fill the background instead of being
        // stretched.
        Bitmap tileBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_icon);
        BitmapDrawable mDrawable = new BitmapDrawable(getResources(), tileBmp);
        mDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(mDrawable);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        txtTimeUpdate = layout.findViewById(R.id.txtTimeUpdate);
        txtTimeSys = layout.findViewById(R.id.txtTimeSys);
        txtTimeSys.setText(G.getDatePersian());
        rec = layout.findViewById(R.id.rec);

        newsAdapter = new AdapterNewsList(newsList, G.thisActivity);
        // A span count of 1 gives a single column; the scroll check below relies on this manager's
        // child count and first visible position.
        GridLayoutManager myLayoutManagerNew = new GridLayoutManager(G.thisActivity, 1);
        rec.setLayoutManager(myLayoutManagerNew);
        rec.setAdapter(newsAdapter);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Items are removed and the adapter notified before the new fetch, so the list is
                // empty until page 1 arrives; this path does not check loading.
                if (newsList != null) {
                    newsList.clear();
                    newsAdapter.notifyDataSetChanged();
                }
                page = 1;
                reciveData();
            }
        });

        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    trys = 0;
                    visibleItemCount = myLayoutManagerNew.getChildCount();
                    totalItemCount = myLayoutManagerNew.getItemCount();
                    pastVisibleItems = myLayoutManagerNew.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 5 children visible from position 15 in a list of 20 gives 5 +
                        // 15 = 20 >= 20, so the next page is fetched.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared before fetching so further scroll events during the request
                            // do not start more.
                            loading = false;
                            pullToRefresh.setRefreshing(true);
                            reciveData();
                        }
                    }
                }
            }
        });
        updateDateLogo();
    }

    private void updateDateLogo() {
        date_persian.setText(G.PERSIAN_DATE);
        date_latin.setText(G.LATIN_DATE);
        name_title.setText(G.SHOP_NAME);
        date_clock.setText("ساعت: " + G.CURRENT_CLOCK);
    }

    private void reciveData() {
        try {
            // The thread only enqueues the asynchronous call; any exception while starting it is
            // caught and ignored.
            new Thread(GetNews()).start();
        } catch (Exception e) {
        }
    }

    private void requestGetNews() {
        Log.i(G.LOG_TAG, "start_log");
        // Token, serial and the current page are read when the call is built, so a page reset just
        // before this takes effect.
        RestAdapter.createAPI().getNews(G.getToken(), G.getSerial(), page).enqueue(new Callback<CallbackNews>() {
            @Override
            public void onResponse(Call<CallbackNews> call, final Response<CallbackNews> response) {
                // The body is null when the response is not successful, which falls to the else
                // branch and shows nothing.
                final CallbackNews resp = response.body();
                // The spinner and loading flag are reset whatever the response says, so a failed
                // or empty page does not block later scrolls.
                pullToRefresh.setRefreshing(false);
                loading = true;
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result leaves page unchanged, so the next scroll to the end
                            // asks for the same page again.
                            if (resp.result != null && resp.result.size() > 0) {
                                page++;
                                txtTimeUpdate.setText(resp.update);
                                txtTimeSys.setText(resp.today);
                                newsList.addAll(resp.result);
                                newsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    if (resp != null && resp.message != null && resp.message.length() > 0) {
                        // The server message is shown only while page is still 1; errors while
                        // loading more pages are silent.
                        if (page <= 1)
                            onFailRequest(resp.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackNews> call, Throwable t) {
                // On a network failure no alert is shown; only the spinner and the loading flag
                // are reset.
                pullToRefresh.setRefreshing(false);
                loading = true;
            }
        });
    }

    private void onFailRequest(String error) {
        alerts.showAlert(error, false, getContext());
    }

    /**
     * Wraps requestGetNews in a Runnable so reciveData can run it on a new thread.
     */
    private Runnable GetNews() {
        return new Runnable() {
            @Override
            public void run() {
                requestGetNews();
            }
        };
    }

    /**
     * Only logs the lifecycle change; no request is cancelled here.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");
    }
}
