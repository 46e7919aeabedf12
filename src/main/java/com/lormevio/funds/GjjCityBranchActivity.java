/*
 * Shows nearby branches. onCreate checks permission, shows the loading dialog and starts location
 * through the LocationService singleton, with this activity as the callback. LocationCallback
 * stores the location and its success flag, closes the dialog and starts a refresh when online.
 * The refresh listener calls loadBranchData, which posts the city code, plus coordinates only
 * after a successful fix, to Config.URL_GJJ_BRANCHES and fills the adapter from results.list.
 * mLocation and isLocationSuccess are set together, so coordinates are never read before a
 * location exists.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.GjjCityBranchAdapter;
import com.lormevio.data.GjjLocData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金城市网点页面.
 */

public class GjjCityBranchActivity extends BaseActivity implements LocationService.ILocationService {

    /**
     * Debug logging here follows LormevioFund.GLOBAL_DEBUG.
     */
    private static final String TAG = "GjjCityBranchActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private RefreshLayout mRefreshLayout;
    /**
     * Set only in LocationCallback; loadBranchData reads its coordinates only when
     * isLocationSuccess is true.
     */
    private BDLocation mLocation;
    private GjjCityBranchAdapter mAdapter;
    /**
     * False until LocationCallback runs, so a pull-to-refresh before the fix arrives sends only
     * the city code.
     */
    private boolean isLocationSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_branch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //初始化状态栏
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("附近网点");
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reads the flag at refresh time, so later refreshes include coordinates once a
                // fix has succeeded.
                loadBranchData(isLocationSuccess);
            }
        });

        ListView list = (ListView) findViewById(R.id.list);
        mAdapter = new GjjCityBranchAdapter(getLayoutInflater());
        list.setAdapter(mAdapter);

        //开启定位 刷新网点数据
        LocationService locationService = LocationService.getInstance(this, this);
        // The permission check comes before startLocation so the request can be made before
        // location starts.
        locationService.checkPermission(this);
        // The dialog stays up until LocationCallback dismisses it.
        showDialog();
        locationService.startLocation();
    }

    /**
     * LocationService.REQUEST_PERMISSION is the permission request. Either outcome is only logged;
     * location and loading carry on regardless.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            //权限请求回调
            case LocationService.REQUEST_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户允许该权限
                    if (DEBUG) {
                        Log.i(TAG, "MSG_REQUEST_PERMISSION GRANTED");
                    }
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "MSG_REQUEST_PERMISSION not GRANTED");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载网点数据
     *
     * @param isLocation 是否定位成功
     */
    private void loadBranchData(boolean isLocation) {
        // Without a network the refresh indicator is stopped and isNetConnected shows its toast.
        if (!isNetConnected()) {
            mRefreshLayout.refreshComplete(null);
        } else {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // The city code comes from Utility.getCityCode, not from the location fix, so it is
            // sent even when location failed.
            builder.add("ccitycode", Utility.getCityCode(this));
            //判断经纬度
            if (isLocation) {   //定位成功
                // String concatenation formats the double as Java prints it, e.g. 116.4 becomes
                // "116.4".
                builder.add("clongitude", "" + mLocation.getLongitude());
                builder.add("clatitude", "" + mLocation.getLatitude());
            }
            OkhttpUtils.postRequest(this, Config.URL_GJJ_BRANCHES, builder, new CyHttpInterface() {
                @Override
                public void postResult(final RequestMsg result) {
                    if (DEBUG && result.getResult() != null) {
                        Log.i(TAG, result.getResult().toString());
                    }
                    // Stopped before parsing, so the indicator ends even when parsing fails or the
                    // result is null.
                    mRefreshLayout.refreshComplete(null);
                    ArrayList<GjjLocData> branches = new ArrayList<>();
                    try {
                        // A null result leaves the current list as it was and shows no toast.
                        if (result.getResult() != null) {
                            // Expects a body shaped like {"results": {"list": [...]}}; a missing
                            // key throws JSONException and shows the friendly error toast.
                            JSONObject rObject = result.getResult().getJSONObject("results");
                            //列表
                            JSONArray lists = rObject.getJSONArray("list");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = (JSONObject) lists.get(i);
                                GjjLocData data = new GjjLocData();
                                data.fromJson(item);
                                branches.add(data);
                            }
                            // The adapter is updated once, after every item has parsed; a failure
                            // partway through leaves the old list in place.
                            mAdapter.updateData(branches, false);
                        }

                    } catch (JSONException je) {
                        Log.e(TAG, je.toString());
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context, not only an activity, start this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GjjCityBranchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void LocationCallback(BDLocation location, boolean isLocationSuccess) {
        // The dialog closes whether or not location succeeded; a failed fix still loads, without
        // coordinates.
        dismissDialog();
        mLocation = location;
        this.isLocationSuccess = isLocationSuccess;
        // When offline, isNetConnected shows its toast and nothing loads until the user pulls to
        // refresh.
        if (isNetConnected()) {
            mRefreshLayout.autoRefresh();
        }
    }
}
