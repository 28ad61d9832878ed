package com.zenlerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when the reader scrolls to the end of the content and when
 * they scroll away from it again.
 */
public class ContentWebView extends WebView {

    public interface ScrollEndListener {
        void onScrollEndReached(ContentWebView contentWebView);

        void onScrollEndLeft(ContentWebView contentWebView);
    }

    private ScrollEndListener listener;
    private boolean atEnd = false;

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollEndListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean end = t + getHeight() >= computeVerticalScrollRange();
        if (end != atEnd && listener != null) {
            atEnd = end;
            if (end) {
                listener.onScrollEndReached(this);
            } else {
                listener.onScrollEndLeft(this);
            }
        }
    }
}
