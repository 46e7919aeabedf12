/*
 * Tracks one touch at a time through dispatchTouchEvent: ACTION_DOWN picks the swipeable row under
 * the finger and closes any other open row, and ACTION_UP decides from the distance moved whether
 * to open or close that row.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.lormevio.funds.R;

/**
 * A list whose rows reveal their delete area (R.id.item_right, laid out right of the row) when
 * swiped to the left, and close when swiped back or when another row is touched.
 */
public class SwipeListView extends ListView {
    private final int mTouchSlop;
    private boolean mHeaderCanSwipe;
    private boolean mFooterCanSwipe;
    private float mDownX;
    private float mDownY;
    private View mTouchRow;
    private View mOpenRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop is the system's minimum distance for a move to count as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFooterAndHeaderCanSwipe(boolean header, boolean footer) {
        mHeaderCanSwipe = header;
        mFooterCanSwipe = footer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // Maps the adapter position to the visible child; a row that may not swipe leaves
            // mTouchRow null, so the up event is ignored.
            View row = canSwipe(position) ? getChildAt(position - getFirstVisiblePosition()) : null;
            if (mOpenRow != null && mOpenRow != row) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
            }
            mTouchRow = row;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchRow != null) {
            float dx = ev.getX() - mDownX;
            View right = mTouchRow.findViewById(R.id.item_right);
            // The row moves only on release, never during ACTION_MOVE. Example: down at x 280, up
            // at x 40 with little vertical change gives dx -240, past the slop and the vertical
            // distance, so the row opens.
            if (right != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mOpenRow = dx < 0 ? mTouchRow : null;
                // Scrolling the row's content by the delete area's width brings that area into
                // view; a right swipe scrolls back to 0.
                mTouchRow.scrollTo(dx < 0 ? right.getWidth() : 0, 0);
                // A swipe is not a tap on the row.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Header rows follow the header flag, rows after the adapter data follow the footer flag, and
     * data rows in between can always swipe.
     */
    private boolean canSwipe(int position) {
        if (position == INVALID_POSITION) {
            return false;
        }
        if (position < getHeaderViewsCount()) {
            return mHeaderCanSwipe;
        }
        return position < getCount() - getFooterViewsCount() || mFooterCanSwipe;
    }
}
