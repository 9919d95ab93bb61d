/*
 * A HorizontalScrollView that reports its own scrolling to any number of listeners, so the rows
 * of a table can follow its header when the header is scrolled sideways.
 */
package com.telnovan.goodspda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyHScrollView extends HorizontalScrollView
{
    private final List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

    public MyHScrollView(Context context)
    {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyHScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : mListeners)
        {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void AddOnScrollChangedListener(OnScrollChangedListener listener)
    {
        mListeners.add(listener);
    }

    public interface OnScrollChangedListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
