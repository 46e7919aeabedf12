package com.lormevio.data;

import org.json.JSONObject;

/**
 * A fund server reply: its "code" (1 is success), its "desc" and the whole reply.
 */
public class RequestMsg {
    private final int code;
    private final String desc;
    private final JSONObject result;

    public RequestMsg(int code, String desc, JSONObject result) {
        this.code = code;
        this.desc = desc;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public JSONObject getResult() {
        return result;
    }
}
