/*
 * Hosts a two-page account-adding screen: a ViewPager holds two GjjAddAccountFragment pages, and
 * LormevioSwitchTitle labels them from a string array. The city code comes from the launching
 * intent or Utility.getCityCode, and it is resolved before the pages are built so each page gets
 * it through IAddAccountFragment.updateCityCode. Tapping the location text opens
 * GjjOrgsChooseActivity for result with request code 0. A returned entity with a different city
 * code updates mCityCode, the shown city name and both pages. While this screen exists the shared
 * OkHttp client uses longer connect and read timeouts, and onDestroy sets them to 30 s.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.data.SupportOrgs;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 添加账号.
 */
public class AddAccountActivity extends BaseActivity implements
        View.OnClickListener, LormevioSwitchTitle.PageChangeListener {

    /**
     * Log tag; debug output below is written only when LormevioFund.GLOBAL_DEBUG is set.
     */
    private static final String TAG = "AddAccountActivity";

    // -----------------------Intent Params---------------------------------
    // get
    public static final String PARAM_GJJDATA = "PARAM_GJJDATA";
    /**
     * Optional city code for the starting city. When it is absent or empty, dealIntent falls back
     * to Utility.getCityCode.
     */
    public static final String PARAM_DEFAULT_CITYCODE = "PARAM_DEFAULT_CITYCODE";
    public static final String VIEWPAGER_POS = "VIEWPAGER_POS";
    // return
    public static final String ADDACCOUNT_TYPE = "ADDACCOUNT_TYPE";
    // 声明List变量，在创建Adapter时使用
    private List<Fragment> mFragments = new ArrayList<>();
    // 定义ViewPager适配器
    private LormevioPageAdapter mPagerAdapter;

    // 当前城市编码,开户城市选择页面会更新
    private String mCityCode;

    // 分页标题控件
    private LormevioSwitchTitle mSwitchPage;

    // 页面滑动
    private ViewPager mViewPager;

    // TextView 点击才会联动城市
    private TextView mGjjCity;

    // 接口请求等待时间
    public static final int TIME_OUT = 45 * 1000;

    /**
     * dealIntent must run before initView, so the city code is known before the fragments get
     * it. Both timeouts become 81 s (45 000 + 36 000
     * ms) while this screen exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        dealIntent(getIntent());
        initView();
        // 接口最长等待时间
        LormevioFund.getsOkHttpClient().setConnectTimeout(TIME_OUT + 36000,
                TimeUnit.MILLISECONDS);
        LormevioFund.getsOkHttpClient().setReadTimeout(TIME_OUT + 36000,
                TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only mCityCode is refreshed here; the pages already built hear of a city change only
        // through onActivityResult.
        dealIntent(intent);
    }

    /**
     * A missing or empty extra falls back to Utility.getCityCode.
     */
    private void dealIntent(Intent data) {
        if (data != null) {
            // Each call overwrites mCityCode, so a later intent without the extra falls back to
            // the default rather than keeping the previous choice.
            mCityCode = data.getStringExtra(PARAM_DEFAULT_CITYCODE);
        }
        if (TextUtils.isEmpty(mCityCode)) {
            mCityCode = Utility.getCityCode(this);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the returned intent be started from a Context that is not an
     * activity.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as the one-argument builder, plus the starting city under PARAM_DEFAULT_CITYCODE, which
     * dealIntent reads back.
     */
    public static Intent getIntent(Context context, String defaultCityCode) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_DEFAULT_CITYCODE, defaultCityCode);
        return intent;
    }

    /**
     * 初始化界面.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The same view is both the click target that opens city selection and mGjjCity, whose
        // text onOrgsChangeEvent replaces.
        findViewById(R.id.gjj_account_loc).setOnClickListener(this);
        mGjjCity = (TextView) findViewById(R.id.gjj_account_loc);
        // 页面滑动
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSwitchPage = (LormevioSwitchTitle) findViewById(R.id.topswitch);
        List<String> titlesList = Arrays.asList(getResources()
                .getStringArray(R.array.gjj_account_titles));
        // This activity is passed as the listener, and pageChange below is its side of that link.
        mSwitchPage.setParams(mViewPager, titlesList, this);
        // 初始化Fragment
        GjjAddAccountFragment gjj = new GjjAddAccountFragment();
        // Both pages are the same fragment class and differ only in the two ints given to
        // getStartArgs: (0, 0) here and (1, 1) below.
        gjj.setArguments(GjjAddAccountFragment
                .getStartArgs(0,
                        0));
        // The code is pushed before the fragment is attached; notifyRoot false with position 0
        // marks it as the initial value, not a change.
        gjj.updateCityCode(mCityCode, false, 0);
        GjjAddAccountFragment sbgjj = new GjjAddAccountFragment();
        sbgjj.setArguments(GjjAddAccountFragment
                .getStartArgs(1, 1));
        sbgjj.updateCityCode(mCityCode, false, 0);

        // The add order fixes page order, which pageChange indexes by position; both pageChange
        // and onActivityResult cast every element to IAddAccountFragment.
        mFragments.add(gjj);
        mFragments.add(sbgjj);

        // 构造Adapter,并设置给ViewPager
        mPagerAdapter = new LormevioPageAdapter(getSupportFragmentManager(),
                mFragments);
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_account_loc:
                // 跳转到地区选择
                Intent intent = GjjOrgsChooseActivity.startChoseActivity(this);
                // Request code 0 must match the check in onActivityResult, or the chosen city is
                // ignored.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Otto delivers this handler, and onActivityResult also calls it directly with a locally built
     * event; a null event or an empty name leaves the text unchanged.
     */
    @Subscribe
    public void onOrgsChangeEvent(OrgsChangeEvent event) {
        if (mGjjCity != null && event != null
                && !TextUtils.isEmpty(event.getOrgsName())) {
            // Both literal substrings are removed wherever they occur, so a name made of a city
            // plus either of them shows as just the city.
            mGjjCity.setText(event.getOrgsName()
                    .replace("公积金", "")
                    .replace("社保", ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result for request 0 whose data holds an "entity"
        // extra is applied.
        if (requestCode == 0 && data != null) {
            // 获取选择的城市
            SupportOrgs.ListEntity entity = (SupportOrgs.ListEntity) data.getSerializableExtra("entity");
            if (entity != null) {
                if (LormevioFund.GLOBAL_DEBUG) {
                    Log.i(TAG, entity.toString());
                }
                // Picking the current city again is a no-op: no text update and no fragment
                // refresh.
                if (!mCityCode.equals(entity.getCcitycode())) {
                    mCityCode = entity.getCcitycode();
                    onOrgsChangeEvent(new OrgsChangeEvent(entity.getCorgname()));
                    // Every page is told, with notifyRoot true and the index of the page now on
                    // screen, so each one can tell whether it is the visible one.
                    for (Fragment fragment : mFragments) {
                        ((IAddAccountFragment) fragment).updateCityCode(
                                mCityCode, true, mViewPager.getCurrentItem());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 30 000 ms is set unconditionally, not the value in force before onCreate raised it.
        super.onDestroy();
        // 恢复接口等待时间
        LormevioFund.getsOkHttpClient().setConnectTimeout(30 * 1000,
                TimeUnit.MILLISECONDS);
        LormevioFund.getsOkHttpClient().setReadTimeout(30 * 1000,
                TimeUnit.MILLISECONDS);
    }

    /**
     * position indexes mFragments, so only 0 or 1 is valid here.
     */
    @Override
    public void pageChange(int position) {
        ((IAddAccountFragment) mFragments.get(position)).switchToRefreshAccount();
    }

    /**
     * 约束 Fragment.
     */
    public interface IAddAccountFragment {
        /**
         * 更新城市编码.
         * @param cityCode  城市编码
         * @param notifyRoot    是否刷新
         * @param rootPos   当前页面位置
         */
        void updateCityCode(String cityCode, boolean notifyRoot, int rootPos);

        /**
         * 当切换到该Fragment的时候调用.
         */
        void switchToRefreshAccount();
    }

}
