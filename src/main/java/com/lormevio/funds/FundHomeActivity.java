/*
 * Runs the home screen with three tabs: FundMainFragment, PaymentFragment and UserCenterFragment
 * in a ViewPager, and three tappable layouts in a bottom bar. Tapping a layout jumps to its page
 * without animation. Each page selection tells the fragment, if it implements
 * OnFragmentFocusChangedListener, and recolors the bar so only the current index gets blue text
 * and the selected icon. The order of mFragments, both icon arrays, the arrays in resetTabColor
 * and the indices in onClick must all match, since every one of them is indexed by page position.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapers.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FundHomeActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private ViewPager mViewPager;
    /**
     * Parent of the tab texts and icons, which resetTabColor looks up through ViewHolder.get.
     */
    private View mPageTitles;
    //Tab Pages
    private List<Fragment> mFragments = new ArrayList<>();

    //Tab img select
    private int[] mTabImgSelect = new int[]{R.drawable.gjj_tab_home_select, R.drawable.gjj_tab_payment_select,
            R.drawable.gjj_tab_mine_select};
    //Tab img unselect
    private int[] mTabImgUnSelect = new int[]{R.drawable.gjj_tab_home_unselect, R.drawable.gjj_tab_payment_unselect,
            R.drawable.gjj_tab_mine_unselect};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_home);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.gjj_pager);
        mPageTitles = findViewById(R.id.gjj_pager_titles);
        mFragments.add(new FundMainFragment());
        mFragments.add(new PaymentFragment());
        mFragments.add(new UserCenterFragment());
        LormevioPageAdapter pagerAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);

        // resetTabColor runs only from this callback, so the tab colors before the first page
        // change come from the layout.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is the new page index and matches the add order above: 0 home, 1
                // payment, 2 mine.
                Fragment f = mFragments.get(position);
                if (f instanceof OnFragmentFocusChangedListener) {
                    ((OnFragmentFocusChangedListener) f).onFocusChanged(position);
                }
                resetTabColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.gjj_home_layout).setOnClickListener(this);
        findViewById(R.id.gjj_payment_layout).setOnClickListener(this);
        findViewById(R.id.gjj_mine_layout).setOnClickListener(this);

        mViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page's fragment alive instead of destroying
        // it when it goes off screen.
        mViewPager.setOffscreenPageLimit(3);    //保存fragment状态

    }

    /**
     * 重置下方TextView的颜色
     */
    private void resetTabColor() {
        // The pager has already switched when onPageSelected calls this, so curPos is the newly
        // selected page.
        int curPos = mViewPager.getCurrentItem();
        TextView[] tvs = {
                (TextView) ViewHolder.get(mPageTitles, R.id.gjj_home_text),
                (TextView) ViewHolder.get(mPageTitles, R.id.gjj_payment_text),
                (TextView) ViewHolder.get(mPageTitles, R.id.gjj_mine_text)
        };

        ImageView[] images = {
                (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_home_img),
                (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_payment_img),
                (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_mine_img)
        };
        int norColor = ContextCompat.getColor(this, R.color.gjj_text_primary);
        int actColor = ContextCompat.getColor(this, R.color.gjj_text_blue);
        // Example: curPos 1 gives the payment text actColor and gjj_tab_payment_select, while home
        // and mine get norColor and their unselect icons.
        for (int i = 0; i < tvs.length; i++) {
            if (i == curPos) { //选中
                tvs[i].setTextColor(actColor);
                images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgSelect[i]));
            } else {    //未选中
                tvs[i].setTextColor(norColor);
                images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgUnSelect[i]));
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_home_layout:
                // false skips the scroll animation; onPageSelected still fires when the page
                // actually changes, so the bar recolors, but tapping the current tab triggers
                // nothing.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.gjj_payment_layout:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.gjj_mine_layout:
                mViewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }


}
