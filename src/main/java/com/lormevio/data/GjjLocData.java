/*
 * Holds one branch as read from a JSON object and returns its four fields to GjjCityBranchAdapter.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * One branch of the city branch list.
 */
public class GjjLocData {
    private String name;
    private String address;
    private String phone;
    private String distance;

    public void fromJson(JSONObject data) {
        // optString gives "" for a missing key, so the fields are never null after fromJson, and
        // distance is kept as text.
        name = data.optString("name");
        address = data.optString("address");
        phone = data.optString("phone");
        distance = data.optString("distance");
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistance() {
        return distance;
    }
}
