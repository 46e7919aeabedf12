/*
 * Serializable holder for one push or service-chat message. fromJson fills type, source, nickname,
 * content, the three session ids and servicername from a JSON object. The other four fields
 * (viewType, serviceHeaderImg, appUserId, timemillis) change only through their setters. toString
 * prints every field for logging.
 */
package com.lormevio.push.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageData implements Serializable {
    /**
     * Not read by fromJson; stays 0 unless set.
     */
    private int viewType;//布局控件类型
    private String servicername;//客服名称
    /**
     * Not read by fromJson; stays null unless set.
     */
    private String serviceHeaderImg;//客服头像url
    private String appSessionId;
    private String appUserId;
    private String content;//消息内容
    private String nickname;//客服昵称
    private String sessionId;
    private int source;
    private int type;//推送消息类型
    private String userSessionId;
    /**
     * Not set by fromJson, so it is 0 until setTimemillis is called.
     */
    private long timemillis;//时间戳

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getServicername() {
        return servicername;
    }

    public void setServicername(String servicername) {
        this.servicername = servicername;
    }

    public String getServiceHeaderImg() {
        return serviceHeaderImg;
    }

    public void setServiceHeaderImg(String serviceHeaderImg) {
        this.serviceHeaderImg = serviceHeaderImg;
    }

    public long getTimemillis() {
        return timemillis;
    }

    public void setTimemillis(long timemillis) {
        this.timemillis = timemillis;
    }

    /**
     * A null argument leaves every field unchanged. Otherwise all eight fields are overwritten,
     * and absent keys become 0 or "". For example, {"type":3} called on a filled object gives type
     * 3, source 0, content "" and nickname "". The four fields it does not read keep their values.
     */
    public void fromJson(JSONObject data) {
        if (data != null) {
            setType(data.optInt("type"));
            setSource(data.optInt("source"));
            setNickname(data.optString("nickname"));
            setContent(data.optString("content"));
            setAppSessionId(data.optString("appSessionId"));
            setSessionId(data.optString("sessionId"));
            setUserSessionId(data.optString("userSessionId"));
            setServicername(data.optString("servicername"));
        }
    }

    @Override
    public String toString() {
        // Strings are shown in single quotes; a null field prints as null without quotes.
        return "MessageData{" +
                "viewType=" + viewType +
                ", servicername='" + servicername + '\'' +
                ", serviceHeaderImg='" + serviceHeaderImg + '\'' +
                ", appSessionId='" + appSessionId + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", source=" + source +
                ", type=" + type +
                ", userSessionId='" + userSessionId + '\'' +
                ", timemillis=" + timemillis +
                '}';
    }
}
