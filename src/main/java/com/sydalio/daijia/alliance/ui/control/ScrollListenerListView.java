/*
 * ListView that keeps the latest vertical scroll value and passes each scroll change to one
 * optional listener.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListenerListView extends ListView {

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    private int scrollOffsetY;

    public ScrollListenerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return scrollListener;
    }

    public int getScrollOffsetY() {
        return scrollOffsetY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Stored before the listener runs, so a listener that calls getScrollOffsetY sees t.
        scrollOffsetY = t;

        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }
}
