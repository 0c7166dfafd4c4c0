/*
 * Carries a download task between DownLoadManager, the DataKeeper store and the screens that list
 * tasks, as plain fields behind getters and setters. toContentValues maps fourteen fields to the
 * tasksmanger columns. The four group fields are left out, so a task read back one at a time
 * carries their defaults: false and 0.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.ContentValues;

/**
 * One download task: what the tasksmanger table stores, plus the group flags that
 * DataKeeper.getAllDownLoadInfo sets on the first task of each group (not stored).
 */
public class TasksManagerModel {
    /**
     * This is the row's primary key. The tests build it from url and path with
     * GenerateIdUtils.generateId, so the same app and folder always give the same task.
     */
    private int id;
    private String appId;
    private String displayName;
    private String changeLog;
    private String packageName;
    private String url;
    private String downloadUrl;
    private String versionName;
    /**
     * This is where the partial download is written. In the tests, a finished download is renamed
     * to path + ".apk" and nothing is left at path itself.
     */
    private String path;
    private String icon;
    /**
     * Both sizes are strings of a byte count; the tests write FakeMarket.APK_SIZE + "", which is
     * "65536".
     */
    private String apkSize;
    /**
     * In the tests, 1 is a stopped task that a new DownLoadManager restores without starting. 0
     * and 2 are restored and restarted, and 4 is not restored at all.
     */
    private int status;
    private String downSize;
    /**
     * This is stored in the down_loading column as an integer rather than a boolean.
     */
    private int isOnDownloading;
    private boolean firstOther;
    /**
     * The count is read only from the task whose firstOther is true; the other tasks in the group
     * keep 0.
     */
    private int otherCount;
    private boolean firstFinish;
    /**
     * As with otherCount, only the task flagged firstFinish carries the finished total.
     */
    private int finishCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownSize() {
        return downSize;
    }

    public void setDownSize(String downSize) {
        this.downSize = downSize;
    }

    public int getIsOnDownloading() {
        return isOnDownloading;
    }

    public void setIsOnDownloading(int isOnDownloading) {
        this.isOnDownloading = isOnDownloading;
    }

    public boolean isFirstOther() {
        return firstOther;
    }

    public void setFirstOther(boolean firstOther) {
        this.firstOther = firstOther;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public void setOtherCount(int otherCount) {
        this.otherCount = otherCount;
    }

    public boolean isFirstFinish() {
        return firstFinish;
    }

    public void setFirstFinish(boolean firstFinish) {
        this.firstFinish = firstFinish;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    /**
     * The stored columns, named as DataKeeper reads them back.
     */
    public ContentValues toContentValues() {
        // Every stored field is put, including id, so an insert keeps the caller's id rather than
        // one SQLite assigns. A null string goes in as SQL NULL.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("appid", appId);
        values.put("dispalyname", displayName);
        values.put("changelog", changeLog);
        values.put("packagename", packageName);
        values.put("url", url);
        values.put("download_url", downloadUrl);
        values.put("versionname", versionName);
        values.put("path", path);
        values.put("icon", icon);
        values.put("apk_size", apkSize);
        values.put("status", status);
        values.put("down_size", downSize);
        values.put("down_loading", isOnDownloading);
        return values;
    }
}
