package com.zalmelio.market.activity.utils;

import java.io.File;

public class FileUtil {
    /**
     * Deletes the file at path if there is one.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // A missing file is not an error; nothing happens.
        if (file.exists()) {
            file.delete();
        }
    }
}
