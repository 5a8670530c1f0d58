// Stand-in for Persian Date Picker Dialog (ir.hamsaa.persiandatepicker), written for this project:
// a dialog with three number pickers (day, month by name, year) over the platform's ICU Persian
// calendar, built in code.
package ir.hamsaa.persiandatepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

public class PersianDatePickerDialog {

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible;
    private int minYear;
    // A negative maximum (-1 year, -2 month, -3 day) stands for today's value of that part.
    private int maxYear;
    private int maxMonth = 12;
    private int maxDay = 31;
    private int initYear, initMonth, initDay;
    private int actionTextColor = Color.GRAY;
    private Typeface typeFace;
    private int titleType;
    private boolean showInBottomSheet;
    private PersianPickerListener listener;

    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView title;
    private String[] monthNames;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        PersianPickerDate today = new PersianPickerDate();
        setInitDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayButtonVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    /** The last month offered in the last year. */
    public PersianDatePickerDialog setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
        return this;
    }

    /** The last day offered in the last month of the last year. */
    public PersianDatePickerDialog setMaxDay(int maxDay) {
        this.maxDay = maxDay;
        return this;
    }

    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    /** null keeps the default typeface. */
    public PersianDatePickerDialog setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    /** 0 shows no title; any other type shows the weekday, day, month and year. */
    public PersianDatePickerDialog setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean showInBottomSheet) {
        this.showInBottomSheet = showInBottomSheet;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianPickerDate today = new PersianPickerDate();
        if (maxYear < 0) maxYear = today.getPersianYear();
        if (maxMonth < 0) maxMonth = today.getPersianMonth();
        if (maxDay < 0) maxDay = today.getPersianDay();
        monthNames = today.monthNames();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#111111"));
        title.setTypeface(typeFace);
        title.setVisibility(titleType == 0 ? View.GONE : View.VISIBLE);
        root.addView(title);

        LinearLayout pickers = new LinearLayout(context);
        dayPicker = addPicker(pickers);
        monthPicker = addPicker(pickers);
        yearPicker = addPicker(pickers);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        root.addView(pickers);

        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, positiveButtonString, v -> {
            dialog.dismiss();
            listener.onDateSelected(selected());
        });
        addButton(buttons, negativeButtonString, v -> {
            dialog.dismiss();
            listener.onDismissed();
        });
        addButton(buttons, todayButtonString, v -> setDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay()))
                .setVisibility(todayButtonVisible ? View.VISIBLE : View.GONE);
        root.addView(buttons);

        setDate(initYear, initMonth, initDay);
        dialog.setContentView(root);
        if (showInBottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private NumberPicker addPicker(LinearLayout row) {
        NumberPicker picker = new NumberPicker(context);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> updateRanges());
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView addButton(LinearLayout row, String text, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(actionTextColor);
        button.setTypeface(typeFace);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(onClick);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** Shows the given date, held within the offered range. */
    private void setDate(int year, int month, int day) {
        yearPicker.setValue(year);
        updateRanges();
        monthPicker.setValue(month);
        updateRanges();
        dayPicker.setValue(day);
        updateRanges();
    }

    /** Fits the month and day pickers to the chosen year and month, and refreshes the title. */
    private void updateRanges() {
        int year = yearPicker.getValue();
        setRange(monthPicker, year == maxYear ? maxMonth : 12, monthNames);
        int month = monthPicker.getValue();
        int days = new PersianPickerDate(year, month, 1).getDaysInMonth();
        setRange(dayPicker, year == maxYear && month == maxMonth ? Math.min(days, maxDay) : days, null);
        PersianPickerDate date = selected();
        title.setText(date.getPersianDayOfWeekName() + " " + date.getPersianDay() + " "
                + date.getPersianMonthName() + " " + date.getPersianYear());
    }

    private static void setRange(NumberPicker picker, int max, String[] names) {
        // Names must go before the range changes and come back after, or the picker reads past them.
        picker.setDisplayedValues(null);
        picker.setMinValue(1);
        picker.setMaxValue(max);
        if (names != null) picker.setDisplayedValues(Arrays.copyOf(names, max));
    }

    private PersianPickerDate selected() {
        return new PersianPickerDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
