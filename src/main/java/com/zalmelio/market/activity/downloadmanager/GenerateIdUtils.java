package com.zalmelio.market.activity.downloadmanager;

import java.util.Arrays;

public class GenerateIdUtils {
    /**
     * A task's id from its remote url and local path: the same pair always gives the same id.
     */
    public static int generateId(String url, String path) {
        // List.hashCode is 31*(31+url.hashCode())+path.hashCode(); a null part hashes as 0.
        return Arrays.asList(url, path).hashCode();
    }
}
