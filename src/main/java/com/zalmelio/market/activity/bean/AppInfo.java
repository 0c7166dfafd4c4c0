/*
 * Holds one app entry as Gson fills it from the server's JSON, read back through getters. After
 * parsing, only downloadUrl and the row object can be changed. Because object is transient, Gson
 * neither reads nor writes it, so the row a screen stores there never travels to or from the
 * server.
 */
package com.zalmelio.market.activity.bean;

/**
 * One app of the market's list, as the server sends it.
 */
public class AppInfo {
    private String id;
    private String url;
    private String downloadUrl;
    private String packageName;
    private String displayName;
    private String icon;
    private String publisherName;
    private long apkSize;
    private double ratingScore;
    private String versionName;
    /**
     * The list row that shows this app; not part of the server's data.
     */
    private transient Object object;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * This is the only server field with a setter, so a caller can replace the parsed value, for
     * example with an apk address resolved later.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public double getRatingScore() {
        return ratingScore;
    }

    public String getVersionName() {
        return versionName;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
