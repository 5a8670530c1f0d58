/*
 * Drives the archive screen through its widgets. After a login, an item picked in the spinner and
 * today's date picked in the date dialog make the show-price button load that day's prices into
 * the list. Opened on its own, the screen answers a click with a toast while the item or the date
 * is still missing, and it checks the item first.
 */
package com.welbetec.application.activity;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class ArchiveActivityTest {

    final Screens screens = new Screens();

    /** An item and today's date from the picker's dialog give the prices the stand-in recorded today. */
    @Test
    public void archiveShowsTheRecordedPricesOfAnItemOnADay() throws Exception {
        screens.login("09120008110");
        screens.click("آرشیو");
        assertTrue(screens.runUntil(5000, () -> screens.current() instanceof ArchiveActivity));
        ArchiveActivity archive = (ArchiveActivity) screens.current();
        ((Spinner) archive.findViewById(R.id.btnSpiner)).setSelection(1);
        screens.click("انتخاب تاریخ");
        screens.click("امروز");
        screens.click("باشه");
        assertNotEquals("انتخاب تاریخ", ((TextView) archive.findViewById(R.id.btnDate)).getText().toString());
        LocalDate today = LocalDate.now();
        // selectedDate has no leading zeros, so the fifth of March reads year-3-5; the expected
        // value is built the same way from LocalDate.
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), archive.selectedDate);

        screens.click("نمایش قیمت");
        RecyclerView rec = archive.findViewById(R.id.rec);
        // Prices come over the network after the click, so wait until the list is shown with at
        // least one row.
        assertTrue(screens.runUntil(15000, () -> rec.isShown() && rec.getChildCount() > 0));
        assertEquals("3,850,000", ((TextView) rec.getChildAt(0).findViewById(R.id.itemtitle)).getText().toString());
    }

    @Test
    public void archiveAsksForTheItemFirstThenForTheDate() throws Exception {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), ArchiveActivity.class));
        screens.click("نمایش قیمت");
        assertEquals("آیتم نرخ انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        ((Spinner) screens.current().findViewById(R.id.btnSpiner)).setSelection(2);
        // A short run of the looper lets the spinner deliver its new selection before the next
        // click.
        screens.runUntil(300, () -> false);
        screens.click("نمایش قیمت");
        assertEquals("تاریخ انتخاب نشده است", ShadowToast.getTextOfLatestToast());
    }
}
