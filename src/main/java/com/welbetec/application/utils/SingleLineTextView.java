package com.welbetec.application.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welbetec.application.G;

/**
 * One-line TextView in the Latin-digit font from G.fontList; the default typeface while that is
 * still null.
 */
public class SingleLineTextView extends AppCompatTextView {

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        Typeface font = G.fontList.get("shabnam_latin");
        if (font != null) setTypeface(font);
    }
}
