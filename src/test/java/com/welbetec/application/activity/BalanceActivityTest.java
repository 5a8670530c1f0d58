/*
 * Checks the subscription screen after a login: the status line, a six-digit subscription code,
 * package rows with their prices, and a package click that opens its link in a viewer. Opened
 * again with G.SEC_BALANCE at 1, the screen shows the code but hides the package list.
 */
package com.welbetec.application.activity;

import android.content.Intent;
import android.net.Uri;

import com.welbetec.application.G;
import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class BalanceActivityTest {

    final Screens screens = new Screens();

    /**
     * The status message and subscription code, the packages that a package click opens by link
     * while the server's secbalance is 0 (the stand-in's), and none shown while it is 1.
     */
    @Test
    public void balanceShowsStatusCodeAndPackagesThatOpenTheirLinks() throws Exception {
        // Set to 1 first, so the wait below can pass only once the login has fetched the server's
        // value of 0.
        G.SEC_BALANCE = 1;
        screens.login("09120008111");
        assertTrue(screens.runUntil(15000, () -> G.SEC_BALANCE == 0));
        screens.click("اشتراک");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof BalanceActivity
                && screens.screenTexts().stream().anyMatch(t -> t.matches("کد اشتراک: \\d{6}"))
                && screens.screenTexts().contains("اشتراک سه ماهه")));
        List<String> texts = screens.screenTexts();
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("اشتراک شما تا ") && t.endsWith(" فعال است")));
        // A package's price is the next text after its title in screen order, so the three-month
        // row reads 400,000 toman.
        assertEquals("400,000 تومان", texts.get(texts.indexOf("اشتراک سه ماهه") + 1));
        screens.click("اشتراک یک ماهه");
        // The click's intent is the next one started; its link ends with the user's token and the
        // package key m1.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://app-server.example/pakages/" + G.getToken() + "/m1"), open.getData());

        // Back at 1, the screen is opened afresh; once the code has loaded, the package list must
        // still be hidden.
        G.SEC_BALANCE = 1;
        screens.start(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        assertTrue(screens.runUntil(15000, () -> screens.screenTexts().stream().anyMatch(t -> t.matches("کد اشتراک: \\d{6}"))));
        assertFalse(screens.current().findViewById(R.id.rcPakages).isShown());
    }
}
