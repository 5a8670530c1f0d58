package com.welbetec.application.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import start.AppRunner;
import start.Screens;

@RunWith(AppRunner.class)
public class HomeActivityTest {

    private final Screens screens = new Screens();

    /** Each screen button of the home screen opens its screen; about and rules open the pages screen on their own page. */
    @Test
    public void screenButtonsOpenTheirScreens() throws Exception {
        screens.login("09120007002");
        ActivityController<? extends Activity> home = screens.controller;
        open(home, "آرشیو", ArchiveActivity.class, null);
        open(home, "محاسبه", CalculateActivity.class, null);
        open(home, "اشتراک", BalanceActivity.class, null);
        open(home, "درباره ما", PagesActivity.class, "گالری نمونه سال هاست");
        open(home, "قوانین", PagesActivity.class, "نرخ های اعلام شده در برنامه");
    }

    /** Clicks the button, waits for the screen (and the text on it), then goes back to the home screen as the back key does. */
    private void open(ActivityController<? extends Activity> home, String button, Class<?> screen, String text) throws Exception {
        screens.click(button);
        assertTrue(button + " opens " + screen.getSimpleName(), screens.runUntil(15000, () -> screen.isInstance(screens.current())
                && (text == null || String.join("\n", screens.screenTexts()).contains(text))));
        screens.current().finish();
        screens.controller.pause().stop().destroy();
        home.restart().resume();
        screens.controller = home;
    }
}
