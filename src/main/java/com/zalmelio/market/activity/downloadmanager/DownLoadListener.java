/*
 * Callbacks a download task reports through: start, progress with a change flag, stop with a
 * manual flag, success and error; each gets the task's model.
 */
package com.zalmelio.market.activity.downloadmanager;

public interface DownLoadListener {
    /**
     * 开始
     */
    void onStart(TasksManagerModel mode);
    /**
     * 正在下载
     */
    void onProgress(TasksManagerModel model, boolean isChange);
    /**
     * 停止
     */
    void onStop(TasksManagerModel model, boolean onManual);

    /**
     * 下载成功回调
     */
    void onSuccess(TasksManagerModel model);

    /**
     * 下载错误回调
     */
    void onError(TasksManagerModel model);


}
