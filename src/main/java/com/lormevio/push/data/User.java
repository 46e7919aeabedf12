/*
 * Holds the user fields that are written, under fixed keys, into a JSON object for the connect
 * message.
 */
package com.lormevio.push.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat user, as the connect message names it.
 */
public class User {
    private String mNickName;
    private String mAppUserId;
    private int mSource;
    private int mType;

    public void setmNickName(String nickName) {
        mNickName = nickName;
    }

    public void setmAppUserId(String appUserId) {
        mAppUserId = appUserId;
    }

    public void setmSource(int source) {
        mSource = source;
    }

    public void setmType(int type) {
        mType = type;
    }

    /**
     * Per org.json, a null nickname or appUserId removes that key, so unset strings are left out,
     * while unset source and type go out as 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nickname", mNickName);
        json.put("appUserId", mAppUserId);
        json.put("source", mSource);
        json.put("type", mType);
        return json;
    }
}
