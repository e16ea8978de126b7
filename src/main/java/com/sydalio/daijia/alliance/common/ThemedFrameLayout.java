/*
 * A FrameLayout that passes itself to ViewInjector.inflate during construction; the one-argument
 * constructor delegates with null attributes, so both constructors reach that call.
 */
package com.sydalio.daijia.alliance.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydalio.daijia.alliance.ui.inject.ViewInjector;

/**
 * 创建时交给ViewInjector处理的FrameLayout
 */

public class ThemedFrameLayout extends FrameLayout {
    public ThemedFrameLayout(Context context) {
        this(context, null);

    }

    public ThemedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjector.inflate(this);
    }
}
