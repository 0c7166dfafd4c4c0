package com.zalmelio.market.activity.utils;

import android.content.Context;
import android.content.Intent;

public class Tools {
    /**
     * Starts the installed app's launch activity; does nothing when it has none.
     */
    public static void startApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Required when context is not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
