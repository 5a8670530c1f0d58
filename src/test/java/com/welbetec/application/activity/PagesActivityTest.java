/*
 * Tests the pages screen that the home screen's about button opens. It shows the page's title,
 * text and slider images from the server, and a pull to refresh leaves two slides in the adapter.
 * Going back home must leave the app running once the slider's screen is destroyed.
 */
package com.welbetec.application.activity;

import android.app.Activity;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbetec.application.R;
import com.welbetec.application.adapters.SliderAdapterExample;
import com.welbetec.application.fragments.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class PagesActivityTest {

    final Screens screens = new Screens();

    /** The home screen's "about" button: the page's title, text and its images in the slider; a pull to refresh replaces them. */
    @Test
    public void aboutPageShowsItsTextAndImages() throws Exception {
        screens.login("09120008113");
        screens.click("درباره ما");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof PagesActivity && screens.screenTexts().stream()
                .anyMatch(t -> t.trim().equals("گالری نمونه سال هاست در زمینه خرید و فروش طلا، سکه و ارز فعالیت می کند."))));
        assertTrue(screens.screenTexts().contains("درباره ما"));
        assertTrue(screens.screenTexts().contains("فروشگاه ما"));
        // The slider's image view holds a drawable only once an image has loaded.
        ImageView image = screens.current().findViewById(R.id.iv_auto_image_slider);
        assertTrue(screens.runUntil(15000, () -> image.getDrawable() != null));

        SwipeRefreshLayout pull = screens.current().findViewById(R.id.refreshing);
        // The refresh goes through the same helper the home tests use; the wait below covers its
        // request.
        HomeTest.settle(pull);
        assertTrue(screens.runUntil(15000, () -> !pull.isRefreshing()));
        // The slider adapter is a private field, read by reflection; getDeclaredField throws if no
        // field of that name is declared.
        Field slides = PagesActivity.class.getDeclaredField("adapter");
        slides.setAccessible(true);
        assertEquals(2, ((SliderAdapterExample) slides.get(screens.current())).getCount());
    }

    /** Back from the about page to home: the slider of the left page stops cycling, so home runs on without a crash. */
    @Test
    public void leavingTheAboutPageLeavesHomeRunning() throws Exception {
        screens.login("09120008114");
        ActivityController<? extends Activity> home = screens.controller;
        screens.click("درباره ما");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof PagesActivity && screens.screenTexts().contains("فروشگاه ما")));
        ImageView image = screens.current().findViewById(R.id.iv_auto_image_slider);
        assertTrue(screens.runUntil(15000, () -> image.getDrawable() != null));
        // The back press must finish the screen; the controller calls then destroy it and bring
        // home back as the back stack would.
        screens.current().onBackPressed();
        assertTrue(screens.current().isFinishing());
        screens.controller.pause().stop().destroy();
        home.restart().resume();
        screens.controller = home;
        assertTrue(screens.runUntil(5000, () -> screens.current() instanceof HomeActivity));
        // Five more seconds of looper time let anything still posted by the destroyed page run
        // while the test is alive; the test passes only if none of it throws.
        screens.runUntil(5000, () -> false);
    }
}
