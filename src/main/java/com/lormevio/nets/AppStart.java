/*
 * Seeds a key-value store through Utility with default entry and banner lists on first run, and
 * fetches start-up data from the server. Seeding runs once, guarded by a flag. doStartTask posts
 * to Config.URL_START. Its postResult reads "results". It stores the "app" upgrade fields, adds
 * "config" to the same UpgradInfo object and saves the joined "qqlist" numbers. It then hands the
 * UpgradInfo to the caller's StartCallBack.
 */
package com.lormevio.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppStart {

    /**
     * These constants are storage keys for Utility.getSpData/setSpData; the two VERSION keys are
     * seeded with "1" by initEntryInfo.
     */
    public static final String ENTRY_VERSION = "ENTRY_VERSION";
    public static final String ENTRY_LIST = "ENTRY_LIST";

    public static final String BANNER_VERSION = "BANNER_VERSION";
    public static final String BANNER_LIST = "BANNER_LIST";
    private static final String TAG = "AppStart";
    public static final String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";
    /**
     * The stored key is the string value, not the constant name, so changing either value leaves
     * data saved under the old key unreachable.
     */
    public static final String UPGRADE_TYPE = "UPGREADE_TYPE";
    public static final String UPGRADE_CONTENT = "UPGRADE_CONTENT";
    public static final String UPGRADE_URL = "UPGREADE_URL";
    public static final String UPGRADE_VERSION = "UPGRADE_VERSION";
    public static final String IS_FIRST_ENTRY_CACHED = "IS_FIRST_ENTRY_CACHED";
    public static final String SP_CONTACT_QQ = "SP_CONTACT_QQ";

    /**
     * Only the exact string "true" skips seeding; a missing or any other value reruns it and
     * overwrites all four entry and banner keys.
     */
    public static void initEntryInfo(final Context context) {
        String isCached = Utility.getSpData(context, IS_FIRST_ENTRY_CACHED);
        if (!"true".equals(isCached)) {
            // Six default entries: type 0 items target a web page, type 1 items target an intent
            // URI string.
            String entryData = "[{\"type\":0,\"title\":\"常见问题\",\"img\":\"res://gjj_questions\",\"target\":\"" + "http://funds-help.example/app/material/changjianwenti.html" + "\"},{\"type\":1,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide\",\"target\":\"intent:#Intent;component=pkg/com.caiyi.funds.LoanGuideActivity;end\"},{\"type\":1,\"title\":\"提取指南\",\"img\":\"res://gjj_extract\",\"target\":\"intent:#Intent;component=pkg/com.caiyi.funds.ExtractGuideActivity;end\"},{\"type\":0,\"title\":\"信用卡办理\",\"img\":\"res://gjj_credit_card\",\"target\":\"" + "http://cards-portal.example/5/card/bank.html" + "\"},{\"type\":1,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator\",\"target\":\"intent:#Intent;component=pkg/com.caiyi.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"title\":\"全部服务\",\"img\":\"res://gjj_externs\",\"target\":\"intent:#Intent;component=pkg/com.caiyi.funds.ServiceCenterActivity;end\"}]";
            String bannerData = "[{\"type\":0,\"img\":\"res://gjj_banner_loan\",\"target\":\"https://openapi.haodai.com/h5tuiguang/aff?ref=YOUR_AFFILIATE_REF&sid=hsk01banner\"}]";
            Utility.setSpData(context, ENTRY_VERSION, "1");
            Utility.setSpData(context, ENTRY_LIST, entryData);
            Utility.setSpData(context, BANNER_VERSION, "1");
            Utility.setSpData(context, BANNER_LIST, bannerData);
            // The flag is written last, so if seeding stops before this line the next call writes
            // all four keys again.
            Utility.setSpData(context, IS_FIRST_ENTRY_CACHED, "true");
        }
    }

    /**
     * Receives the UpgradInfo filled from both "app" and "config"; it is called only when parsing
     * finishes without a NullPointerException.
     */
    public interface StartCallBack {
        void upgradeCallBack(UpgradInfo upgradInfo);
    }

    public static void doStartTask(final Context context, final StartCallBack callBack) {
        CyHttpInterface httpInterface = new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg msg) {
                try {
                    JSONObject json = msg.getResult();
                    // A missing "results" object leaves resultObj null, and the next line throws
                    // into the catch below, so nothing is stored and the callback is not called.
                    JSONObject resultObj = json.optJSONObject("results");

                    UpgradInfo upgradInfo = new UpgradInfo();
                    JSONObject appObj = resultObj.optJSONObject("app");
                    upgradInfo.fromJson(appObj);
                    Utility.setSpData(context, UPGRADE_CONTENT, upgradInfo.getmContent());
                    Utility.setSpData(context, UPGRADE_VERSION, upgradInfo.getmAppVersion());
                    // The int type is stored as text, e.g. 2 becomes "2".
                    Utility.setSpData(context, UPGRADE_TYPE, upgradInfo.getmType() + "");
                    Utility.setSpData(context, UPGRADE_URL, upgradInfo.getmUpgradeUrl());

                    JSONObject configObj = resultObj.optJSONObject("config");
                    // Config is read after the upgrade fields are saved, so this method stores no
                    // config values; they reach the caller only through the callback object.
                    upgradInfo.fromConfigJson(configObj);

                    //get qq list
                    JSONArray qqlist = resultObj.optJSONArray("qqlist");
                    if (null != qqlist && qqlist.length() > 0) {
                        // Builds a comma-terminated list from the entries, skipping empty numbers;
                        // e.g. "123", "", "456" gives "123,456,".
                        String qq = "";
                        for (int i = 0; i < qqlist.length(); i++) {
                            // A null element makes the next line throw a NullPointerException,
                            // which ends the whole result handling at the catch.
                            JSONObject qqjson = (JSONObject) qqlist.opt(i);
                            String str = qqjson.optString("cqqnum");
                            if (!TextUtils.isEmpty(str)) {
                                qq += str + ",";
                            }
                        }
                        // Saves only when at least one number was found, so an empty or all-blank
                        // list keeps the previously stored value.
                        if (!TextUtils.isEmpty(qq)) {
                            Utility.setSpData(context, SP_CONTACT_QQ, qq);
                        }
                    }
                    callBack.upgradeCallBack(upgradInfo);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        // Passes the application context and null parameters; the result arrives through
        // httpInterface.postResult.
        OkhttpUtils.postRequest(context.getApplicationContext(), Config.URL_START, null, httpInterface);
    }
}
