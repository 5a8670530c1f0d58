/*
 * Drives the home fragment on the AppRunner test runner. It covers REST prices and the status
 * title, socket pushes that change prices and the ticker, pull to refresh, row colours and header
 * rows, and a watchdog that rotates the socket domain and saves it to shared preferences. The
 * helpers support the tests: drag fakes a finger pull, settle calls the refresh listener by
 * reflection, idle advances the main looper's clock, prices snapshots the visible rows, and
 * assertSaved checks the domain id in G and in the preferences. Static fields in G and
 * AppRunner.backend are shared across tests, so backend changes are undone in finally blocks.
 */
package com.welbetec.application.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.activity.HomeActivity;
import com.welbetec.application.adapters.AdapterPriceList;
import com.welbetec.application.model.Price;
import com.welbetec.application.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import start.AppRunner;
import start.Screens;

@RunWith(AppRunner.class)
public class HomeTest {

    /**
     * The shop name the backend's status gives; it is compared with R.id.name_title.
     */
    private static final String SHOP = "گالری طلا و ارز نمونه";
    private final Screens screens = new Screens();

    /** After login: status, slides (images and the video), prices by REST, then a socket push that moves a price; the feed, by status and by socket; pull to refresh reloads. */
    @Test
    public void showsPricesThenPushesAndRefreshes() throws Exception {
        Activity home = screens.login("09120007001");
        RecyclerView rec = home.findViewById(R.id.rec);
        TextView name = home.findViewById(R.id.name_title);
        // Rows and the shop name are awaited together, since the test goes on only once both the
        // prices and the status have arrived.
        assertTrue(screens.runUntil(15000, () -> !prices(rec).isEmpty() && name.getText().toString().equals(SHOP)));
        List<String> texts = screens.screenTexts();
        assertTrue(texts.toString(), texts.contains("بازار باز است"));
        assertEquals("ثبات نسبی قیمت طلا در بازار امروز", ((TextView) home.findViewById(R.id.txtContactUs)).getText().toString());
        assertTrue(texts.toString(), texts.contains("خرید و فروش طلا و سکه با نرخ روز"));
        assertTrue(home.findViewById(R.id.video_view).isShown());
        // The home board serves 8 rows.
        assertEquals(8, rec.getAdapter().getItemCount());

        // A snapshot of the REST rows; any later difference can only come from a push.
        Map<String, String> rest = prices(rec);
        assertTrue("a pushed price shows", screens.runUntil(20000, () -> !prices(rec).equals(rest)));

        TextView ticker = home.findViewById(R.id.txtContactUs);
        // Emptying the ticker means a non-empty text later proves the socket feed wrote it again.
        ticker.setText("");
        assertTrue("the socket feed refills the ticker", screens.runUntil(15000, () -> ticker.getText().length() > 0));

        // Emptying the title means it shows SHOP again only if the refresh reloaded the status.
        name.setText("");
        SwipeRefreshLayout pull = home.findViewById(R.id.pullToRefresh);
        drag(pull);
        assertTrue("the pull starts a refresh", screens.runUntil(5000, pull::isRefreshing));
        // Without this call, the app's onRefresh would never run, and the refresh would never end.
        settle(pull);
        assertTrue("the refresh ends with the status reloaded",
                screens.runUntil(15000, () -> !pull.isRefreshing() && name.getText().toString().equals(SHOP)));
    }

    /** Rising ("1", "high") prices green, falling ("-1", "low") red, others black; titr 1 is a centred header with a black title and no price. */
    @Test
    public void priceRowColoursAndHeaderRows() {
        Activity home = screens.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView rec = home.findViewById(R.id.rec);
        // The codes pair with the colours on the next line by index. For example, "-1" at index 3
        // expects 0xffdc0000, and "x" at index 6 falls to black. Index 0 is the header, so its
        // colour 0 is never checked.
        String[] dts = {"1", "1", "high", "-1", "low", "0", "x"};
        int[] colours = {0, 0xff00b10c, 0xff00b10c, 0xffdc0000, 0xffdc0000, Color.BLACK, Color.BLACK};
        List<Price> rows = new ArrayList<>();
        for (int i = 0; i < dts.length; i++) {
            Price p = new Price();
            p.t = "row" + i;
            p.p = "1,000";
            p.dt = dts[i];
            // Only row 0 gets titr 1, making it the header.
            p.titr = i == 0 ? 1 : 0;
            rows.add(p);
        }
        AdapterPriceList adapter = (AdapterPriceList) rec.getAdapter();
        adapter.insertData(rows);
        // insertData alone does not redraw the list; notify makes the RecyclerView bind the new
        // rows.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < rows.size(); i++) {
            rec.scrollToPosition(i);
            // After the scroll, idling lets the layout run; findViewHolderForAdapterPosition gives
            // null for a row that has not been laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = rec.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.txtPriceTitle), price = row.findViewById(R.id.txtPrice);
            assertEquals("row" + i, title.getText().toString());
            if (i == 0) {
                assertEquals(View.GONE, price.getVisibility());
                assertEquals(Color.BLACK, title.getCurrentTextColor());
                assertEquals(Gravity.CENTER, title.getGravity());
                assertEquals(G.dpToPx(45, home), row.findViewById(R.id.linBordered).getLayoutParams().height);
            } else {
                assertEquals("1,000", price.getText().toString());
                // The dt goes into the failure message, so a wrong colour names the code that
                // caused it.
                assertEquals("dt " + dts[i], colours[i], price.getCurrentTextColor());
            }
        }
    }

    /**
     * The watchdog: fresh pushes keep the domain; no push for over 60 s on a connected socket, or a
     * socket left closed over 15 s (the app back from the background), moves to the next domain and
     * saves it; the app's start adopts the saved domain.
     */
    @Test
    public void watchdogRotatesDomainAndStartRestoresIt() throws Exception {
        AppCompatActivity home = (AppCompatActivity) screens.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Home tab = (Home) home.getSupportFragmentManager().findFragmentById(R.id.container);
        long start = G.GetSecondeTime();
        // The test waits for a push stamped at or after the start, so the watchdog sees a fresh
        // price.
        assertTrue("pushes arrive", screens.runUntil(15000, () -> tab.mSocket.connected() && G.lastSocketRecivePrice >= start));
        // n is the number of socket URLs, and rotation wraps modulo n: with id = n - 1, the next
        // domain is 0.
        int id = G.domainListSelectId, n = Constant.SOCKET_URL.length;
        // Ten seconds of fresh pushes must leave the domain alone.
        idle(10);
        assertEquals(id, G.domainListSelectId);

        for (int i = 0; i < 5 && G.domainListSelectId == id; i++) {
            // A push of a socket on another thread may land in between: then try again.
            G.lastSocketRecivePrice = G.GetSecondeTime() - 61;
            idle(2);
        }
        // One stale push moves the domain on by exactly one.
        assertSaved((id + 1) % n);

        // The socket closes on its own thread, so the loop polls up to 50 × 100 ms = 5 s for it to
        // drop.
        screens.controller.pause().stop();
        for (int i = 0; i < 50 && tab.mSocket.connected(); i++) Thread.sleep(100);
        assertFalse("onStop closes the socket", tab.mSocket.connected());
        // 16 seconds back is past the 15-second limit for a closed socket.
        G.lastSocketCheck = G.GetSecondeTime() - 16;
        // Resuming restarts the watchdog, and the 8-second idle that follows gives it time to run.
        screens.controller.restart().resume();
        idle(8);
        // The closed-socket case rotates once more, to id + 2.
        assertSaved((id + 2) % n);

        G.domainListSelectId = (id + 1) % n; // any but the saved one
        ((G) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals((id + 2) % n, G.domainListSelectId);
    }

    /** The watchdog's reconnect closes the socket that it replaces. */
    @Test
    public void watchdogClosesTheSocketItReplaces() throws Exception {
        AppCompatActivity home = (AppCompatActivity) screens.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Home tab = (Home) home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screens.runUntil(15000, () -> tab.mSocket.connected()));
        Socket old = tab.mSocket;
        // Kept on only inside the try; the finally block turns it off again for later tests.
        AppRunner.backend.setQuiet(true);
        try {
            G.lastSocketRecivePrice = G.GetSecondeTime() - 61;
            assertTrue("the watchdog reconnects", screens.runUntil(10000, () -> tab.mSocket != old));
            // The old Socket object must drop its connection once it has been replaced.
            assertTrue("the replaced socket is closed", screens.runUntil(3000, () -> !old.connected()));
        } finally {
            AppRunner.backend.setQuiet(false);
        }
    }

    /** A pull to refresh that brings no prices leaves the board empty, not showing the old rows. */
    @Test
    public void refreshWithNoPricesEmptiesTheBoard() throws Exception {
        Activity home = screens.login("09120007003");
        RecyclerView rec = home.findViewById(R.id.rec);
        assertTrue(screens.runUntil(15000, () -> rec.getChildCount() > 0));
        // setBoard returns the board's previous titles, which the finally block puts back.
        List<String> titles = AppRunner.backend.setBoard("home", new ArrayList<>());
        try {
            SwipeRefreshLayout pull = home.findViewById(R.id.pullToRefresh);
            drag(pull);
            settle(pull);
            // The refresh must end with no child rows, not with the old ones kept.
            assertTrue(screens.runUntil(5000, () -> !pull.isRefreshing() && rec.getChildCount() == 0));
        } finally {
            AppRunner.backend.setBoard("home", titles);
        }
    }

    private static void assertSaved(int id) {
        assertEquals(id, G.domainListSelectId);
        // The id is saved as a string under URL_ID, and the matching SOCKET_URL entry under
        // URL_ADDRESS.
        assertEquals(String.valueOf(id), G.shPref.getString("URL_ID", ""));
        assertEquals(Constant.SOCKET_URL[id], G.shPref.getString("URL_ADDRESS", ""));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The shown rows' titles and prices. */
    private static Map<String, String> prices(RecyclerView rec) {
        // A LinkedHashMap keeps the row order; two rows with the same title collapse into one
        // entry.
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < rec.getChildCount(); i++) {
            View row = rec.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.txtPriceTitle)).getText().toString(),
                    ((TextView) row.findViewById(R.id.txtPrice)).getText().toString());
        }
        return shown;
    }

    /** A finger pulling down over the list. */
    public static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        // Pulls from y = 10 to y = 610 in 50-pixel steps: 12 moves, 600 pixels in all, with event
        // times t + y.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The host draws no frames, so the spinner's animation never ends; at its end the widget calls the app's listener. */
    public static void settle(SwipeRefreshLayout pull) throws Exception {
        // Reads the private field mListener by reflection, so the test depends on that field name
        // in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }
}
