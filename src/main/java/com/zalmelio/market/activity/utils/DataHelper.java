package com.zalmelio.market.activity.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.bean.AppInfoList;
import com.zalmelio.market.activity.bean.ContentBean;
import com.zalmelio.market.activity.bean.IData;
import com.zalmelio.market.activity.downloadmanager.DownLoader;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the market server's data; its address is the string resource market_base_url. Each call
 * blocks, so callers run it off the main thread.
 */
public class DataHelper {
    private static final DataHelper instance = new DataHelper();
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static DataHelper getInstance() {
        return instance;
    }

    /**
     * Resolves an app's apk address from its url; "" when the server names none.
     */
    public String getDownloadUrl(Context context, String url, String id, String packageName) {
        return DownLoader.sendGet(url);
    }

    /**
     * One page of apps of the default list type and page size; pages count from 1.
     */
    public AppInfoList getAppList(Context context, int page) throws IOException {
        // HttpUrl.get throws IllegalArgumentException when market_base_url is malformed.
        // addPathSegment encodes each segment, and page is 1-based: page 2 gives "&page=2".
        HttpUrl url = HttpUrl.get(context.getString(R.string.market_base_url)).newBuilder()
                .addPathSegment("apps")
                .addQueryParameter("listtype", IData.DEFAULT_LISTTYPE)
                .addQueryParameter("pn", IData.DEFAULT_PN)
                .addQueryParameter("page", String.valueOf(page))
                .build();
        // An empty body makes Gson return null, not an empty AppInfoList.
        return gson.fromJson(fetch(url), AppInfoList.class);
    }

    /**
     * The comments of the app with this id, with their rating summary.
     */
    public ContentBean getComments(Context context, String id) throws IOException {
        HttpUrl url = HttpUrl.get(context.getString(R.string.market_base_url)).newBuilder()
                .addPathSegment("comments")
                .addQueryParameter("id", id)
                .build();
        return gson.fromJson(fetch(url), ContentBean.class);
    }

    private String fetch(HttpUrl url) throws IOException {
        // execute blocks the calling thread until the reply headers arrive.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an IOException, so the caller's catch shows
                // load_failed.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // string() reads the whole body into memory and decodes it with the Content-Type
            // charset, or UTF-8 when none is given.
            return response.body().string();
        } finally {
            // In finally, so the connection is released even when the status check throws.
            response.close();
        }
    }
}
