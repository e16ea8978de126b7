/*
 * A fluent wrapper around a SpannableString that applies colour, style and size spans over
 * character ranges and hands the result out through getSpannable.
 */
package com.sydalio.daijia.alliance.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class StyledText {
    private SpannableString spannable;
    private String text;

    public StyledText(String text) {
        this.text = text;
        this.spannable = new SpannableString(text);
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    public StyledText setColor(int color, int start, int end) {
        // Ranges include start and exclude end, so on "Total 25" the range 6 to 8 covers "25";
        // each setter returns this for chaining.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return this;
    }

    public StyledText setStyle(int style, int start, int end) {
        spannable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return this;
    }

    public StyledText setAbsoluteSize(int size, int start, int end) {
        // The true argument makes size a dip value rather than pixels.
        spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return this;
    }
}
