package com.zalmelio.market.activity;

import android.net.Uri;
import android.os.Environment;

import android.support.v4.content.FileProvider;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.GenerateIdUtils;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;
import com.zalmelio.market.activity.ui.TabMainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The market server for tests, on the port that the app's setting names: serves the JSON set in
 * apps and comments, each app's url (/app/...) with its apk address in a header, and on any other
 * path the apk, honouring Range.
 * Also empties the task store, drops the shared download manager and points the download folder at
 * this test's storage, since these (and FileProvider's cache of its roots) live as long as the
 * test JVM.
 */
public class FakeMarket extends ExternalResource {
    /**
     * 64 KiB = 65536 bytes; at a throttle of 4096 per 50 ms, that is 16 chunks, about 0.8 s.
     */
    public static final int APK_SIZE = 64 * 1024;
    public final byte[] apk = new byte[APK_SIZE];
    public final MockWebServer server = new MockWebServer();
    public volatile String apps = "{}";
    public volatile String comments = "{}";
    /** Bytes sent per 50 ms by the apk answer; 0 sends it at once. */
    public volatile int throttle;
    /** Status of every answer; anything but 200 comes with no body. */
    public volatile int code = 200;
    /** When set, the apk answer ignores Range and sends the whole file. */
    public volatile boolean ignoreRange;

    @Override
    protected void before() throws Throwable {
        // A fixed seed gives the same apk bytes on every run, so byte comparisons repeat exactly.
        new Random(7).nextBytes(apk);
        DataKeeper.getDataKeeper().deleteAllDownLoadInfo();
        TabMainActivity.downloadPath = Environment.getExternalStorageDirectory() + "/tv/player/download/";
        // FileProvider caches its roots statically; without clearing them, the previous test's
        // storage directory would still be used.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Drops the singleton, so getDownLoadManager builds a fresh one for this test.
        Field manager = DownLoadService.class.getDeclaredField("downLoadManager");
        manager.setAccessible(true);
        manager.set(null, null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Checked first, so a failing code applies to every path, the apk included.
                if (code != 200) {
                    return new MockResponse().setResponseCode(code);
                } else if (path.startsWith("/apps")) {
                    return new MockResponse().setBody(apps);
                } else if (path.startsWith("/comments")) {
                    return new MockResponse().setBody(comments);
                } else if (path.startsWith("/app/")) {
                    // An empty body; DownLoader.sendGet reads the apk address from this header.
                    return new MockResponse().setHeader("Content-Location", apkUrl());
                }
                // Header lookup ignores case, so "RANGE" matches a Range header.
                String range = ignoreRange ? null : request.getHeader("RANGE");
                // Expects the open form "bytes=N-": "bytes=20480-" gives from 20480 and a 206
                // carrying the last 45056 bytes.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(apk, from, APK_SIZE - from));
                return throttle > 0 ? response.throttleBody(throttle, 50, TimeUnit.MILLISECONDS) : response;
            }
        });
        // The port comes from market_base_url, so the app's own requests land on this server;
        // start fails if that port is taken.
        server.start(Uri.parse(MyApplication.appContext.getString(R.string.market_base_url)).getPort());
    }

    @Override
    protected void after() {
        // Shutdown errors are dropped so they cannot replace the test's own result.
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** A task for the app with this package, with the id, url and path that the list gives it. */
    public TasksManagerModel task(String pkg, String version) {
        String url = url("/app/" + pkg);
        TasksManagerModel model = new TasksManagerModel();
        model.setId(GenerateIdUtils.generateId(url, TabMainActivity.downloadPath + pkg));
        model.setUrl(url);
        model.setPackageName(pkg);
        model.setPath(TabMainActivity.downloadPath + pkg);
        model.setVersionName(version);
        // Decimal text, as the apk_size column stores it.
        model.setApkSize(APK_SIZE + "");
        return model;
    }

    public String apkUrl() {
        return url("/apk/app.apk");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted main-thread work such as runOnUiThread callbacks, which would otherwise
            // wait in the looper.
            ShadowLooper.idleMainLooper();
            // A short sleep lets the background download threads move on between checks.
            Thread.sleep(10);
        }
    }
}
