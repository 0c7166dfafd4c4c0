package com.zalmelio.market.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Hands the apk to the system installer when it is whole. Returns false when the file is
     * missing or its length is not size.
     */
    public static boolean install(Context context, File file, long size) {
        // A partly written or still growing file fails the length check.
        if (!file.exists() || file.length() != size) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may be the application context and not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared in the manifest.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_TYPE);
        context.startActivity(intent);
        return true;
    }
}
