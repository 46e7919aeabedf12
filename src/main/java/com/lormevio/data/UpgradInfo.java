package com.lormevio.data;

import org.json.JSONObject;

/**
 * The upgrade offer of the start reply. A type above 0 means an upgrade is due.
 */
public class UpgradInfo {
    private String mContent;
    private String mAppVersion;
    private int mType;
    private String mUpgradeUrl;

    /** Reads the reply's "app"; a null object changes nothing. */
    public void fromJson(JSONObject app) {
        if (app != null) {
            mContent = app.optString("content", mContent);
            mAppVersion = app.optString("version", mAppVersion);
            mType = app.optInt("type", mType);
            mUpgradeUrl = app.optString("url", mUpgradeUrl);
        }
    }

    /** The reply's "config" overrides the fields that it names. */
    public void fromConfigJson(JSONObject config) {
        fromJson(config);
    }

    public String getmContent() {
        return mContent;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public int getmType() {
        return mType;
    }

    public String getmUpgradeUrl() {
        return mUpgradeUrl;
    }
}
