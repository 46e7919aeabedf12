package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout that can also start a refresh from code.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener mListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(listener);
    }

    /** Shows the spinner and runs the listener's refresh. */
    public void autoRefresh() {
        setRefreshing(true);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /** Stops the spinner; result is what the refresh gave, if anything. */
    public void refreshComplete(Object result) {
        setRefreshing(false);
    }
}
