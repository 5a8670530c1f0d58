/*
 * Exercises the splash screen's launch paths on the AppRunner test runner, using a Screens helper
 * to start activities, read on-screen texts and wait on conditions. Without a token, the app ends
 * on login. With a stored token, it fetches the status and ends on home. When offline, a dialog
 * offers retry or close. An unknown token brings the server's expiry message and a logout. A newer
 * server version brings an update dialog whose download button fires a view intent. The tests
 * share static fields in G and AppRunner.backend, so a test that changes the backend puts it back
 * in a finally block.
 */
package com.welbetec.application.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbetec.application.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class SplashActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own Screens.
     */
    private final Screens screens = new Screens();

    @Test
    public void withoutTokenGoesToLogin() throws Exception {
        screens.launch();
        assertTrue(screens.current() instanceof SplashActivity);
        // The splash must hand over to login within the limit given to runUntil, or the assertion
        // fails.
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof LoginActivity));
        assertTrue(screens.screenTexts().contains("دریافت کد"));
    }

    @Test
    public void storedTokenChecksStatusThenHome() throws Exception {
        screens.login("09120001011");
        // Blanking the name first makes the check below prove that this launch's status call set
        // it, not the earlier login.
        G.SHOP_NAME = "";
        screens.launch();
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof HomeActivity));
        assertEquals("گالری طلا و ارز نمونه", G.SHOP_NAME);
        assertTrue(G.isLogin());
    }

    @Test
    public void offlineShowsRetryDialogThatRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored before the retry button is clicked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Swaps the active network for a disconnected Wi-Fi one, so the launch sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        screens.launch();
        List<String> texts = screens.screenTexts();
        assertTrue(texts.toString(), texts.contains("اتصال به اینترنت برقرار نیست لطفا اتصال را بررسی نمایید"));
        // While offline, the splash must stay put instead of moving on to login within this
        // window.
        assertFalse(screens.runUntil(3000, () -> screens.current() instanceof LoginActivity));
        // Restored before the click, so the retry finds a connection and can go on to login.
        shadowOf(cm).setActiveNetworkInfo(online);
        screens.click("بررسی مجدد");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof LoginActivity));
    }

    @Test
    public void offlineDialogsCloseButtonClosesTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        screens.launch();
        screens.click("بستن برنامه");
        // A finishing current activity is what closing the app means here.
        assertTrue(screens.current().isFinishing());
    }

    @Test
    public void unknownTokenLogsOutWithServerMessage() throws Exception {
        // A token the backend does not know, so the status check rejects it.
        G.setLogin("09120001012", "bogus-token-not-known", "", "");
        screens.launch();
        String expired = "نشست شما منقضی شده است، لطفا دوباره وارد شوید";
        // Screens.dialog() is null until a dialog shows, so it is tested before its window is
        // read.
        assertTrue(screens.runUntil(15000, () -> Screens.dialog() != null
                && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(expired)));
        assertFalse(G.isLogin());
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof LoginActivity));
        // After the logout, the app must not go on to home as well.
        assertFalse(screens.runUntil(2000, () -> screens.current() instanceof HomeActivity));
    }

    @Test
    public void downloadLinkShowsUpdateDialog() throws Exception {
        screens.login("09120001013");
        // A version above the app's makes the splash offer the update; the finally block puts
        // "1.8.9" back for later tests that share the backend.
        AppRunner.backend.setVersion("9.9.9");
        try {
            screens.launch();
            String text = "نسخه جدید برنامه منتشر شده است، برای دریافت آن دکمه دانلود را بزنید";
            assertTrue(screens.runUntil(15000, () -> screens.screenTexts().contains(text)));
            assertTrue(screens.screenTexts().contains("بی خیال"));
            screens.click("دانلود نسخه جدید");
            Application app = RuntimeEnvironment.getApplication();
            Intent next, last = null;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) last = next;
            assertEquals(Intent.ACTION_VIEW, last.getAction());
            assertEquals("https://app-server.example/download/app.apk", last.getDataString());
            assertTrue(screens.current().isFinishing());
        } finally {
            AppRunner.backend.setVersion("1.8.9");
        }
    }
}
