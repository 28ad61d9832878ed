package com.zenlerex.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

public class UIHelper {

    /**
     * The whole text on a background of the given colour.
     */
    public static Spannable backgroundColorSpannable(String text, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new BackgroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
