package com.welbetec.application.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welbetec.application.G;

/**
 * TextView in the Persian font that LoginActivity loads into G.fontList. Before that the font is
 * null and the default typeface stays.
 */
public class TextViewIranSansPersian extends AppCompatTextView {

    public TextViewIranSansPersian(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = G.fontList.get("shabnam_persian");
        if (font != null) setTypeface(font);
    }
}
