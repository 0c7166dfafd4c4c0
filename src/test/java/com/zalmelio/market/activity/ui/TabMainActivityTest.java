package com.zalmelio.market.activity.ui;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.FakeMarket;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TabMainActivityTest {
    @Rule
    public final FakeMarket market = new FakeMarket();
    private final Application app = RuntimeEnvironment.getApplication();
    private TabMainActivity activity;

    private String app(String pkg, long size, String version) {
        return "{\"id\":\"" + pkg + "\",\"url\":\"" + market.url("/app/" + pkg) + "\",\"packageName\":\"" + pkg
                + "\",\"displayName\":\"" + pkg + "\",\"publisherName\":\"Pub\",\"icon\":\"\",\"apkSize\":" + size
                + ",\"ratingScore\":3.5,\"versionName\":\"" + version + "\"}";
    }

    private void serve(String... apps) {
        market.apps = "{\"hasMore\":false,\"appinfos\":[" + String.join(",", apps) + "]}";
    }

    private void launchAndAgree(final int rows) throws Exception {
        activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOpen).performClick();
        FakeMarket.await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.recycler);
                return list != null && list.getChildCount() == rows;
            }
        });
    }

    private View row(String pkg) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (pkg.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(pkg);
    }

    private TextView label(String pkg) {
        return row(pkg).findViewById(R.id.status);
    }

    private void awaitLabel(final String pkg, final String text) throws Exception {
        FakeMarket.await(new Callable<Boolean>() {
            public Boolean call() { return text.equals(label(pkg).getText().toString()); }
        });
    }

    private TasksManagerModel store(String pkg, int status, String version) {
        TasksManagerModel model = market.task(pkg, version);
        model.setDownSize("10");
        model.setStatus(status);
        DataKeeper.getDataKeeper().saveDownLoadInfo(model);
        return model;
    }

    private static File write(String path, int size) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[size]);
        out.close();
        return new File(path);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void privacyDialogWelcomesLinksAndRejectLeaves() throws Exception {
        activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("感谢您使用应用市场", ((TextView) dialog.findViewById(R.id.tvWelcome)).getText().toString());
        int[] links = {R.id.tvUserAgreement, R.id.tvPrivacy};
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("type", 0));
            UserAgreementActivity shown = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeShowsTheListWithLabelsFromState() throws Exception {
        DownLoadService.getDownLoadManager(app);
        store("p.wait", 0, "1.0");
        store("p.pause", 2, "1.0");
        store("p.cont", 1, "1.0");
        TasksManagerModel old = store("p.old", 1, "0.9");
        write(old.getPath(), 10);
        write(TabMainActivity.downloadPath + "p.apk.apk", 10);
        install("p.open");
        serve(app("p.new", 3145728, "1.0"), app("p.apk", 10, "1.0"), app("p.open", 10, "1.0"),
                app("p.wait", 10, "1.0"), app("p.pause", 10, "1.0"), app("p.cont", 10, "1.0"), app("p.old", 10, "1.0"));
        launchAndAgree(7);
        View row = row("p.new");
        assertEquals("Pub", ((TextView) row.findViewById(R.id.tv_publisher)).getText().toString());
        assertEquals("3.00M", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);
        String[][] labels = {{"p.new", "下载"}, {"p.apk", "安装"}, {"p.open", "打开"}, {"p.wait", "等待"},
                {"p.pause", "暂停"}, {"p.cont", "继续"}, {"p.old", "下载"}};
        for (String[] expected : labels) {
            assertEquals(expected[0], expected[1], label(expected[0]).getText().toString());
        }
        assertNull(DataKeeper.getDataKeeper().getDownLoadInfo(old.getId()));
        assertFalse(new File(old.getPath()).exists());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(APPDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p.new", detail.getStringExtra("id"));
    }

    @Test
    public void anOffScreenListPageLoadsOnlyOnceShown() throws Exception {
        serve(app("p.new", 10, "1.0"));
        activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        final AppListFragment page = new AppListFragment();
        page.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, page).commitNow();
        assertTrue(page.isResumed());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        page.setUserVisibleHint(true);
        FakeMarket.await(new Callable<Boolean>() {
            public Boolean call() { return ((RecyclerView) page.getView()).getChildCount() == 1; }
        });
    }

    @Test
    public void aFailedListFetchHidesTheLoadDialogAndShowsAToast() throws Exception {
        market.code = 500;
        launchAndAgree(0);
        FakeMarket.await(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; }
        });
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadNeedsStorageThenDownloadsAndInstalls() throws Exception {
        serve(app("p.dl", FakeMarket.APK_SIZE, "1.0"));
        launchAndAgree(1);
        label("p.dl").performClick();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败，无法进行下载安装操作！", ShadowToast.getTextOfLatestToast());
        assertTrue(DataKeeper.getDataKeeper().getAllDownLoadInfo().isEmpty());
        assertEquals("下载", label("p.dl").getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        label("p.dl").performClick();
        awaitLabel("p.dl", "安装");
        assertEquals(FakeMarket.APK_SIZE, new File(TabMainActivity.downloadPath + "p.dl.apk").length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pauseContinueBrokenInstallAndOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        market.throttle = 2048;
        File broken = write(TabMainActivity.downloadPath + "p.broken.apk", 10);
        install("p.open");
        serve(app("p.dl", FakeMarket.APK_SIZE, "1.0"), app("p.broken", 20, "1.0"), app("p.open", 10, "1.0"));
        launchAndAgree(3);
        label("p.dl").performClick();
        awaitLabel("p.dl", "暂停");
        label("p.dl").performClick();
        assertEquals("继续", label("p.dl").getText().toString());
        Thread.sleep(200);
        market.throttle = 0;
        label("p.dl").performClick();
        assertEquals("暂停", label("p.dl").getText().toString());
        awaitLabel("p.dl", "安装");

        label("p.broken").performClick();
        assertEquals("下载", label("p.broken").getText().toString());
        assertFalse(broken.exists());

        shadowOf(app).clearNextStartedActivities();
        label("p.open").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("p.open", open.getComponent().getPackageName());
    }
}
