package com.welbetec.application.fragments;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.G;
import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import io.socket.client.Socket;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dollar, coin and bitcoin tabs and the free tab, each opened by its
 * button on the home screen. The buttons are clicked by id: their texts also show in the price rows.
 */
@RunWith(AppRunner.class)
public class TabsTest {

    private final Screens screens = new Screens();

    /** Each price tab: its button, and a row that only its board has. */
    private static final Object[][] PRICE_TABS = {
            {R.id.btnDollar, "درهم امارات"}, {R.id.btnCoin, "ربع سکه"}, {R.id.btnBitCoin, "اتریوم"}};

    private static List<String> rows(Activity home) {
        return Screens.texts(home.findViewById(R.id.rec));
    }

    /** Clicks the tab's button and waits until its REST prices show (only REST sets the update time). */
    private void open(Activity home, Object[] tab) throws InterruptedException {
        home.findViewById((int) tab[0]).performClick();
        assertTrue(tab[1] + " by REST: " + screens.screenTexts(), screens.runUntil(10000, () -> rows(home).contains(tab[1])
                && ((TextView) home.findViewById(R.id.txtTimeUpdate)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d")));
        List<String> rows = rows(home);
        assertTrue(rows.toString(), rows.get(rows.indexOf(tab[1]) + 1).matches("[0-9,]+"));
    }

    @Test
    public void priceTabsShowRestPricesThenSocketPushes() throws Exception {
        Activity home = screens.login("09120001405");
        for (Object[] tab : PRICE_TABS) {
            open(home, tab);
            List<String> rest = rows(home);
            // Nothing reloads by REST after the first load: a changed price came by the tab's push.
            assertTrue(tab[1] + " push: " + rest, screens.runUntil(20000, () -> {
                List<String> now = rows(home);
                return now.size() == rest.size() && now.contains(tab[1]) && !now.equals(rest);
            }));
        }
    }

    @Test
    public void socketWatchdogRunsOnlyWhileItsTabIsShown() throws Exception {
        Activity home = screens.login("09120001406");
        for (Object[] tab : PRICE_TABS) {
            open(home, tab);
            long mark = G.GetSecondeTime();
            G.lastSocketCheck = mark;
            // The watchdog's first check comes 7 s after the tab resumes; a connected socket stamps the time.
            assertTrue(tab[1] + " watchdog", screens.runUntil(5000, () -> G.lastSocketCheck > mark));
        }
        home.findViewById(R.id.btnFree).performClick();
        screens.runUntil(500, () -> false);
        // Old enough that any watchdog still running would stamp it, whatever its socket's state.
        long mark = G.GetSecondeTime() - 20;
        G.lastSocketCheck = mark;
        screens.runUntil(3000, () -> false);
        assertEquals("no watchdog runs on the free tab", mark, (long) G.lastSocketCheck);
    }

    /** The watchdog's reconnect, after no price for over 60 s, closes the socket that it replaces. */
    @Test
    public void watchdogClosesTheSocketItReplaces() throws Exception {
        AppCompatActivity home = (AppCompatActivity) screens.login("09120001407");
        for (Object[] tab : PRICE_TABS) {
            open(home, tab);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
            Socket old = socket(shown);
            AppRunner.backend.setQuiet(true);
            try {
                assertTrue(tab[1] + " connects", screens.runUntil(10000, old::connected));
                G.lastSocketRecivePrice = G.GetSecondeTime() - 61;
                assertTrue(tab[1] + " reconnects", screens.runUntil(10000, () -> socket(shown) != old));
                assertTrue(tab[1] + " closes the old socket", screens.runUntil(3000, () -> !old.connected()));
            } finally {
                AppRunner.backend.setQuiet(false);
            }
        }
    }

    private static Socket socket(Fragment tab) {
        return tab instanceof Dollar ? ((Dollar) tab).mSocket : tab instanceof Coin ? ((Coin) tab).mSocket : ((BitCoin) tab).mSocket;
    }

    /** A pull to refresh empties the board at once: no row is left for the emptied list. */
    @Test
    public void pullToRefreshEmptiesTheBoardAtOnce() throws Exception {
        Activity home = screens.login("09120001408");
        for (Object[] tab : PRICE_TABS) {
            open(home, tab);
            SwipeRefreshLayout pull = home.findViewById(R.id.pullToRefresh);
            HomeTest.drag(pull);
            HomeTest.settle(pull);
            assertNull(tab[1] + ": " + rows(home), ((RecyclerView) home.findViewById(R.id.rec)).findViewHolderForAdapterPosition(0));
        }
    }

    @Test
    public void freeTabShowsItsPage() throws Exception {
        Activity home = screens.login("09120001414");
        home.findViewById(R.id.btnFree).performClick();
        assertTrue(screens.runUntil(3000, () -> Screens.texts(home.findViewById(R.id.container)).contains("رایگان")));
        assertEquals(null, home.findViewById(R.id.rec));
    }
}
