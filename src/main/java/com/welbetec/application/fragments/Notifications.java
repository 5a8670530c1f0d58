/*
 * A fragment that lists notifications in pages, using the fragment_news layout and the same flow
 * as the news screen but requesting getNotifications and rendering with AdapterNotificationsList.
 * onCreateView resets the list and page, setView wires views, refresh and scroll listeners, then
 * the first fetch runs. Each fetch starts a thread that enqueues a Retrofit call for the current
 * page; successful non-empty results are appended through G.HANDLER and advance page. The loading
 * flag allows one scroll-triggered request at a time, and the shared newsList is changed in place
 * so the adapter always sees it.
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
import com.welbetec.application.adapters.AdapterNotificationsList;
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

public class Notifications extends Fragment {

    public TextView date_persian;
    public TextView date_latin;
    public TextView date_clock;
    public TextView name_title;

    private LinearLayout linHomeBack;
    private View layout;
    private SwipeRefreshLayout pullToRefresh;

    private AdapterNotificationsList newsAdapter;
    private RecyclerView rec;
    /**
     * Backing list shared with the adapter; it must be mutated with clear and addAll rather than
     * replaced.
     */
    private List<NewsItem> newsList = new ArrayList<>();
    /**
     * Next page to ask for; it goes back to 1 on a new view or refresh and rises only when a page
     * returns items.
     */
    private int page = 1;

    public int trys = 0;
    public int visibleItemCount = 0;
    public int totalItemCount = 0;
    public int pastVisibleItems = 0;

    /**
     * Gate for scroll-triggered loads, cleared when one starts and set again by either callback.
     */
    public boolean loading = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_news, container, false);
        // Clearing and resetting page here keeps a recreated view from appending its first page to
        // items kept from the previous view.
        if (newsList != null)
            newsList.clear();
        page = 1;
        setView();
        // Shown up front for the initial load; onResponse or onFailure hides it.
        pullToRefresh.setRefreshing(true);
        reciveData();
        return layout;
    }

    private TextViewIranSansPersian txtTimeUpdate;

    private SingleLineTextView txtTimeSys;

    private void setView() {
        date_persian = layout.findViewById(R.id.date_persian);
        date_latin = layout.findViewById(R.id.date_latin);
        date_clock = layout.findViewById(R.id.date_clock);
        name_title = layout.findViewById(R.id.name_title);

        linHomeBack = layout.findViewById(R.id.linHomeBack);
        // The background bitmap is repeated in both directions so it tiles across the layout.
        Bitmap tileBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_icon);
        BitmapDrawable mDrawable = new BitmapDrawable(getResources(), tileBmp);
        mDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        linHomeBack.setBackground(mDrawable);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        txtTimeUpdate = layout.findViewById(R.id.txtTimeUpdate);
        txtTimeSys = layout.findViewById(R.id.txtTimeSys);
        txtTimeSys.setText(G.getDatePersian());
        rec = layout.findViewById(R.id.rec);

        newsAdapter = new AdapterNotificationsList(newsList, G.thisActivity);
        // One span gives a single-column list whose child count and first visible position feed
        // the end-of-list check.
        GridLayoutManager myLayoutManagerNew = new GridLayoutManager(G.thisActivity, 1);
        rec.setLayoutManager(myLayoutManagerNew);
        rec.setAdapter(newsAdapter);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is notified even when nothing was cleared, then page 1 is fetched
                // again without checking loading.
                if (newsList != null)
                    newsList.clear();
                newsAdapter.notifyDataSetChanged();
                page = 1;
                reciveData();
            }
        });

        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger loading more.
                if (dy > 0) //check for scroll down
                {
                    trys = 0;
                    visibleItemCount = myLayoutManagerNew.getChildCount();
                    totalItemCount = myLayoutManagerNew.getItemCount();
                    pastVisibleItems = myLayoutManagerNew.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 6 visible children from position 14 with 20 items gives 6 + 14
                        // = 20 >= 20, so another page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Set false first so scroll events arriving while the request runs do
                            // not start another.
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
            // Starting the thread only queues the asynchronous call; an exception while starting
            // it is caught and dropped.
            new Thread(GetNews()).start();
        } catch (Exception e) {
        }
    }

    private void requestGetNews() {
        // The page value is read here, so the reset done by refresh or onCreateView applies to
        // this request.
        RestAdapter.createAPI().getNotifications(G.getToken(), G.getSerial(), page).enqueue(new Callback<CallbackNews>() {
            @Override
            public void onResponse(Call<CallbackNews> call, final Response<CallbackNews> response) {
                final CallbackNews resp = response.body();
                // Both the spinner and the loading flag are reset before the body is checked,
                // whatever the outcome.
                pullToRefresh.setRefreshing(false);
                loading = true;
                // A null body, from an unsuccessful response, skips to the else branch, which then
                // shows nothing.
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(() -> {
                        // With no items, page stays the same and the next load retries that page.
                        if (resp.result != null && resp.result.size() > 0) {
                            page++;
                            txtTimeUpdate.setText(resp.update);
                            txtTimeSys.setText(resp.today);
                            newsList.addAll(resp.result);
                            newsAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (resp != null && resp.message != null && resp.message.length() > 0) {
                        // An alert appears only for the first page; failures while paging further
                        // are not shown.
                        if (page <= 1)
                            onFailRequest(resp.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackNews> call, Throwable t) {
                // A failed call shows no alert; resetting loading lets the next scroll try again.
                pullToRefresh.setRefreshing(false);
                loading = true;
            }
        });
    }

    private void onFailRequest(String error) {
        alerts.showAlert(error, false, getContext());
    }

    /**
     * Adapts requestGetNews to a Runnable for the thread started in reciveData.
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
     * Lifecycle logging only, with the same tags as the news fragment.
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
