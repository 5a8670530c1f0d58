/*
 * Tests the gold price calculator. After a login it offers the server's two market prices as radio
 * buttons, copies the picked one into the per-gram price, and multiplies it by the weight. Opened
 * on its own, it requires a price and a weight before it adds wage, profit and tax.
 */
package com.welbetec.application.activity;

import android.content.Intent;
import android.widget.TextView;

import com.welbetec.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import start.AppRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class CalculateActivityTest {

    final Screens screens = new Screens();

    /**
     * Reads the text of a view on the current screen; a cast failure shows the id is not a
     * TextView.
     */
    String text(int id) {
        return ((TextView) screens.current().findViewById(id)).getText().toString();
    }

    /** The two market prices from getPriceCalc on the radios; one picked, times the weight. */
    @Test
    public void calculatorOffersTheTwoPricesAndTotalsTheWeight() throws Exception {
        screens.login("09120008112");
        screens.click("محاسبه");
        assertTrue(screens.runUntil(15000, () -> screens.current() instanceof CalculateActivity
                && text(R.id.radio1).matches("نرخ در بازار شیراز [0-9,]+") && text(R.id.radio2).matches("نرخ در بازار تهران [0-9,]+")));
        // Drops the label and keeps the grouped digits, for example 3,850,000.
        String price = text(R.id.radio2).substring("نرخ در بازار تهران ".length());
        screens.current().findViewById(R.id.radio2).performClick();
        assertEquals(price, text(R.id.edtPriceGram));
        screens.type(R.id.edtGram, "2");
        screens.click("محاسبه");
        long total = 2 * Long.parseLong(price.replace(",", ""));
        // Locale.US makes %,d group with commas, as the screen shows the total.
        assertEquals(String.format(Locale.US, "جمع مبلغ کل: %,d تومان", total), text(R.id.txtResult));
    }

    /** Price and weight are required; wage is added per gram, profit on that, tax on the whole. */
    @Test
    public void calculatorNeedsPriceAndWeightAndAddsWageProfitAndTax() throws Exception {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class));
        screens.click("محاسبه");
        assertEquals("مبلغ هرگرم وارد نشده است", ShadowToast.getTextOfLatestToast());
        screens.type(R.id.edtPriceGram, "1,000,000");
        screens.click("محاسبه");
        assertEquals("وزن وارد نشده است", ShadowToast.getTextOfLatestToast());
        screens.type(R.id.edtGram, "2");
        screens.type(R.id.edtOjrat, "200,000");
        screens.type(R.id.edtSood, "7");
        screens.type(R.id.edtMaliyat, "9");
        screens.click("محاسبه");
        // (1,000,000 + 200,000 wage) × 2 grams = 2,400,000; 7% profit adds 168,000 for 2,568,000;
        // 9% tax on that adds 231,120, giving 2,799,120.
        assertEquals("جمع مبلغ کل: 2,799,120 تومان", text(R.id.txtResult));
        // A weight in part grams; wage, profit and tax left empty count as none.
        screens.type(R.id.edtGram, "1.5");
        // Empty strings are typed over the earlier values, so these fields really are blank for
        // the next total.
        screens.type(R.id.edtOjrat, "");
        screens.type(R.id.edtSood, "");
        screens.type(R.id.edtMaliyat, "");
        screens.click("محاسبه");
        // 1.5 × 1,000,000 with nothing added gives 1,500,000.
        assertEquals("جمع مبلغ کل: 1,500,000 تومان", text(R.id.txtResult));
    }
}
