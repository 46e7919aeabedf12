/*
 * Turns a horizontal LinearLayout into tab titles for a ViewPager: setParams builds one
 * equal-width TextView per title, wires taps to the pager and a page listener back to markTitle,
 * which colours and selects the current title and reports the page to the caller's listener.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.funds.R;

import java.util.List;

/**
 * A bar of page titles: tapping a title shows its page, and the current page's title is marked.
 */
public class LormevioSwitchTitle extends LinearLayout {

    public LormevioSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(final ViewPager pager, List<String> titles, final PageChangeListener listener) {
        // Clears the titles of an earlier call, so children stay in step with the new list,
        // position by position.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every title the same share of the bar.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTitle(position);
                // The listener is called on every page selection, so it must not be null.
                listener.pageChange(position);
            }
        });
        // onPageSelected does not fire for the page already showing, so the starting title is
        // marked here.
        markTitle(pager.getCurrentItem());
    }

    private void markTitle(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setParams adds only TextViews.
            TextView title = (TextView) getChildAt(i);
            title.setSelected(i == position);
            title.setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.gjj_text_blue : R.color.gjj_text_primary));
        }
    }

    public interface PageChangeListener {
        void pageChange(int position);
    }
}
