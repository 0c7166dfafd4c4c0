/*
 * Carries one comment as Gson parses it into ContentBean's list; no field can be changed after
 * parsing.
 */
package com.zalmelio.market.activity.bean;

/**
 * One user comment on an app.
 */
public class Content {
    private String nickname;
    /**
     * Epoch milliseconds.
     */
    private long updateTime;
    private String device;
    private String commentValue;
    private String versionName;
    private double pointValue;

    public String getNickname() {
        return nickname;
    }

    /**
     * This is zero when the JSON leaves the field out, so callers turning it into a date should
     * expect that case.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public String getDevice() {
        return device;
    }

    public String getCommentValue() {
        return commentValue;
    }

    public String getVersionName() {
        return versionName;
    }

    public double getPointValue() {
        return pointValue;
    }
}
