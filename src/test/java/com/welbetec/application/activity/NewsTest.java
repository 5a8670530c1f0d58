/*
 * Tests the home screen's news list and the item screens against the backend AppRunner runs.
 * Covered are opening and sharing an item, paging on scroll, item screens that have no item or are
 * left while loading, row recycling in both list adapters, and a pull to refresh that fails.
 * Network failure comes from swapping the JVM's default ProxySelector, which finally always
 * restores. failedRefresh and assertShared are static so NotificationsTest reuses them.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.R;
import com.welbetec.application.adapters.AdapterNewsList;
import com.welbetec.application.adapters.AdapterNotificationsList;
import com.welbetec.application.fragments.HomeTest;
import com.welbetec.application.fragments.News;
import com.welbetec.application.model.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NewsTest {

    static final String MOBILE = "09120008108";
    final Screens screens = new Screens();

    @Test
    public void newsTabOpensAnItemThatShowsItsTextAndShares() throws Exception {
        screens.login(MOBILE);
        screens.click("اخبار");
        String title = "ثبات نسبی قیمت طلا در بازار امروز";
        // The list loads after the tab shows, so wait for the row before clicking it.
        assertTrue(screens.runUntil(15000, () -> screens.screenTexts().contains(title)));
        screens.click(title);
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof NewsActivity
                && screens.screenTexts().contains("قیمت طلا در معاملات امروز با نوسان اندکی همراه بود و خریداران منتظر نرخ های جدید ماندند.")));
        assertTrue(screens.screenTexts().contains(title));

        screens.current().findViewById(R.id.txtShare).performClick();
        assertShared(title, "https://news.example/1");
    }

    /** Scrolling to the end loads the next page; an empty page leaves the page number as it is. */
    @Test
    public void scrollingToTheEndLoadsTheNextNonEmptyPageOnly() throws Exception {
        screens.login(MOBILE);
        screens.click("اخبار");
        assertTrue(screens.runUntil(5000, () -> tab() instanceof News));
        News news = (News) tab();
        RecyclerView rec = news.getView().findViewById(R.id.rec);
        // The first load gives five rows, and page already reads 2, so the field holds the next
        // page to ask for.
        assertTrue(screens.runUntil(15000, () -> rec.getAdapter().getItemCount() == 5 && rec.getChildCount() > 0));
        assertEquals(2, page(news));

        // 100000 pixels is far more than the list's height, so the scroll reaches the end whatever
        // the row heights.
        rec.scrollBy(0, 100000);
        // The scroll call itself leaves loading false; the load shows only once the looper runs.
        assertFalse(news.loading);
        // The next page adds two rows, 5 + 2 = 7, and the counter moves on to 3.
        assertTrue(screens.runUntil(15000, () -> rec.getAdapter().getItemCount() == 7));
        assertEquals(3, page(news));

        // Half a second of looper time passes before the second scroll.
        screens.runUntil(500, () -> false);
        rec.scrollBy(0, 100000);
        assertFalse(news.loading);
        // The scroll does start a request this time, seen as loading turning true.
        assertTrue(screens.runUntil(15000, () -> news.loading));
        screens.runUntil(500, () -> false);
        // That page comes back empty, so the count stays 7 and page stays 3.
        assertEquals(7, rec.getAdapter().getItemCount());
        assertEquals(3, page(news));
        assertTrue(screens.screenTexts().contains("راهنمای خرید طلای آبشده"));
    }

    /** With no item, as after the process was killed, each item screen closes; once left, a screen shows no alert. */
    @Test
    public void itemScreensCloseWithoutTheirItemAndAlertNoMoreOnceLeft() throws Exception {
        Class<?>[] itemScreens = {NewsActivity.class, NotificationActivity.class, NotificationsActivity.class};
        // Each item screen takes its item from a static setter before it starts.
        NewsActivity.setMovieData(null);
        NotificationActivity.setMovieData(null);
        NotificationsActivity.setMovieData(null);
        for (Class<?> type : itemScreens)
            assertTrue(type.getSimpleName(), screens.start(new Intent(RuntimeEnvironment.getApplication(), type)).isFinishing());
        NewsItem gone = new NewsItem();
        gone.id = 999;
        // With an item set, each screen stays open and sends its request.
        NewsActivity.setMovieData(gone);
        NotificationActivity.setMovieData(gone);
        NotificationsActivity.setMovieData(gone);
        ProxySelector direct = ProxySelector.getDefault();
        for (Class<?> type : itemScreens) {
            // The request waits at a server that answers only once the user has left, and then drops it.
            try (ServerSocket server = new ServerSocket(0)) {
                ProxySelector.setDefault(through(server.getLocalPort()));
                screens.start(new Intent(RuntimeEnvironment.getApplication(), type)).onBackPressed();
            } finally {
                // Restored even if start throws, so later tests connect directly.
                ProxySelector.setDefault(direct);
            }
            // The request fails only after the screen is gone, and no dialog may appear within
            // three seconds.
            assertFalse(type.getSimpleName(), screens.runUntil(3000, () -> Screens.dialog() != null));
        }
    }

    /** A recycled row shows all of its new item: the placeholder for no picture, and nothing of the last row for no title. */
    @Test
    public void recycledRowsKeepNothingOfTheirLastItem() {
        List<NewsItem> items = new ArrayList<>();
        // Three items, all with an empty image; the last has a null title.
        for (String title : new String[]{"اول", "دوم", null}) {
            NewsItem item = new NewsItem();
            item.title = title;
            item.image = "";
            items.add(item);
        }
        Context context = RuntimeEnvironment.getApplication();
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new AdapterNewsList(items, context), new AdapterNotificationsList(items, context)}) {
            // createViewHolder needs a parent ViewGroup for the row's layout; the view type is 0.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
            ImageView image = row.itemView.findViewById(R.id.imgNews);
            adapter.bindViewHolder(row, 0);
            // A red drawable marks the image, so anything left from the previous bind would show
            // after rebinding.
            image.setImageDrawable(new ColorDrawable(Color.RED));
            adapter.bindViewHolder(row, 1);
            // Binding item 1, whose image is empty, must put the placeholder over the red
            // drawable.
            assertFalse(image.getDrawable() instanceof ColorDrawable);
            adapter.bindViewHolder(row, 2);
            // A null title must clear the text rather than keep the previous row's title.
            assertEquals("", ((TextView) row.itemView.findViewById(R.id.txtNewsTitle)).getText().toString());
            // The row with no title is also left without a click listener.
            assertFalse(row.itemView.findViewById(R.id.linNews).hasOnClickListeners());
        }
    }

    /** A pull to refresh that fails: the old rows go at once, and the spinner stops. */
    @Test
    public void aFailedRefreshEmptiesTheListAndStopsTheSpinner() throws Exception {
        failedRefresh(screens, MOBILE, "اخبار", "ثبات نسبی قیمت طلا در بازار امروز");
    }

    /** Opens the tab and, once the row shows, pulls the list to refresh with the server out of reach. */
    static void failedRefresh(Screens screens, String mobile, String tab, String row) throws Exception {
        // login returns the home activity; the list and the refresh layout are looked up on it.
        Activity home = screens.login(mobile);
        screens.click(tab);
        assertTrue(screens.runUntil(15000, () -> screens.screenTexts().contains(row)));
        RecyclerView rec = home.findViewById(R.id.rec);
        SwipeRefreshLayout pull = home.findViewById(R.id.pullToRefresh);
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection goes through a proxy on a closed port.
        ProxySelector.setDefault(through(1));
        try {
            HomeTest.drag(pull);
            // The spinner runs once the drag ends.
            assertTrue(pull.isRefreshing());
            HomeTest.settle(pull);
            // Right after the pull settles, before the request fails, no row is left at position
            // 0.
            assertNull("no row is left for the emptied list", rec.findViewHolderForAdapterPosition(0));
            // The failed request must turn the spinner off within five seconds.
            assertTrue("the spinner stops", screens.runUntil(5000, () -> !pull.isRefreshing()));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** Sends every connection through an HTTP proxy at the port on this machine. */
    static ProxySelector through(int port) {
        // Every URI gets the same HTTP proxy at localhost on the given port, so nothing connects
        // directly; with port 1 each connection is refused.
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    Object tab() {
        // The fragment now in the home screen's container is the open tab; it is null before any
        // tab is attached.
        return ((HomeActivity) screens.current()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static int page(Object fragment) throws ReflectiveOperationException {
        // getDeclaredField finds only a field declared on the fragment's own class, and throws
        // NoSuchFieldException for any other.
        java.lang.reflect.Field page = fragment.getClass().getDeclaredField("page");
        page.setAccessible(true);
        return page.getInt(fragment);
    }

    /** The chooser that the share button starts, around a plain-text ACTION_SEND with the title and link. */
    static void assertShared(String title, String url) {
        // getNextStartedActivity takes the next started intent off Robolectric's queue, so each
        // call sees each intent once.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must begin with the title and contain the link; on failure the message is
        // the text itself.
        assertTrue(text, text.startsWith(title) && text.contains(url));
    }
}
