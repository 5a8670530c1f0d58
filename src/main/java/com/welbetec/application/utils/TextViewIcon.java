package com.welbetec.application.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welbetec.application.G;

/**
 * TextView in the icon font from G.fontList; the default typeface while that is still null.
 */
public class TextViewIcon extends AppCompatTextView {

    public TextViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = G.fontList.get("icon");
        if (font != null) setTypeface(font);
    }
}
