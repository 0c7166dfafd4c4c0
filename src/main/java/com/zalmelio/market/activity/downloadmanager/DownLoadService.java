package com.zalmelio.market.activity.downloadmanager;

import android.content.Context;

/**
 * Holds the one DownLoadManager that all screens share.
 */
public class DownLoadService {
    private static DownLoadManager downLoadManager;

    /**
     * Creates the manager on the first call, with breakpoint support so that tasks are stored and
     * resume where they stopped.
     */
    public static synchronized DownLoadManager getDownLoadManager(Context context) {
        // The check and the creation sit inside one synchronized method, so two first callers
        // cannot build two managers.
        if (downLoadManager == null) {
            // The application context, so the long-lived manager never keeps the calling Activity.
            downLoadManager = new DownLoadManager(context.getApplicationContext());
            downLoadManager.setSupportBreakpoint(true);
        }
        return downLoadManager;
    }
}
