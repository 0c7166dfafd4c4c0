/*
 * Holds one page of app entries and a flag telling whether more pages follow; the list is created
 * once and filled through its getter, while hasMore stays null until set.
 */
package com.zalmelio.market.activity.bean;

import java.util.ArrayList;
import java.util.List;

public class AppInfoList {
    private Boolean hasMore;
    private final List<AppInfo> appinfos = new ArrayList<>();

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<AppInfo> getAppinfos() {
        return appinfos;
    }


}
