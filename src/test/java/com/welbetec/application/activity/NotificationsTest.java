/*
 * Opens a notification from the home screen's notifications tab. Its HTML body must reach the
 * WebView through loadDataWithBaseURL, its title must show, and the share button must send the
 * title and the link. NewsTest's failed refresh also runs on this tab.
 */
package com.welbetec.application.activity;

import android.webkit.WebView;

import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NotificationsTest {

    final Screens screens = new Screens();

    @Test
    public void notificationsTabOpensOneInTheWebViewAndShares() throws Exception {
        screens.login("09120008109");
        screens.click("اعلان ها");
        String title = "امکان جدید: بایگانی نرخ ها";
        assertTrue(screens.runUntil(15000, () -> screens.screenTexts().contains(title)));
        screens.click(title);
        String content = "<p>از بخش بایگانی می توانید نرخ هر آیتم را در روز دلخواه ببینید.</p>";
        // The item's data loads after the screen opens, so wait until the WebView has been given
        // any.
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof NotificationActivity
                && shadowOf((WebView) screens.current().findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null));
        // The loaded data is the notification's HTML exactly as sent.
        assertEquals(content, shadowOf((WebView) screens.current().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertTrue(screens.screenTexts().contains(title));

        screens.current().findViewById(R.id.txtShare).performClick();
        NewsTest.assertShared(title, "https://shop.example/notice/102");
    }

    /** A pull to refresh that fails: the old rows go at once, and the spinner stops. */
    @Test
    public void aFailedRefreshEmptiesTheListAndStopsTheSpinner() throws Exception {
        NewsTest.failedRefresh(screens, "09120008209", "اعلان ها", "امکان جدید: بایگانی نرخ ها");
    }
}
