package com.zalmelio.market.activity.utils;

import android.content.Context;

public class PublicUtil {
    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app declares no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
