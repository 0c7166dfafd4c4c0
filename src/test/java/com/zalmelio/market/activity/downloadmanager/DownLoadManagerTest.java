/*
 * Drives DownLoadManager, DataKeeper and DownLoader against FakeMarket under Robolectric. Listener
 * callbacks are recorded as event names, and FakeMarket.await waits on them while pumping the main
 * looper. Each test gets a fresh server, an empty task store and its own manager with breakpoints
 * on. A throttled server keeps a download running long enough to stop or delete it. The tests then
 * compare the bytes on disk with the served apk and check what the store holds and which listener
 * heard what.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.Intent;

import com.zalmelio.market.activity.FakeMarket;
import com.zalmelio.market.activity.MyApplication;
import com.zalmelio.market.activity.utils.DataHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {
    @Rule
    public final FakeMarket market = new FakeMarket();
    /**
     * The list is synchronized so that adds from callback threads and the contains checks in await
     * do not race.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private DownLoadManager manager;

    @Before
    public void setUp() {
        // Each test gets its own manager instead of DownLoadService's shared one. The all-task
        // listener is attached before any task is added, so the first start event is caught.
        manager = new DownLoadManager(MyApplication.appContext);
        manager.setSupportBreakpoint(true);
        manager.setAllTaskListener(recorder(events));
    }

    private static DownLoadListener recorder(final List<String> into) {
        return new DownLoadListener() {
            public void onStart(TasksManagerModel mode) { into.add("start"); }
            public void onProgress(TasksManagerModel model, boolean isChange) { into.add("progress"); }
            public void onStop(TasksManagerModel model, boolean onManual) { into.add("stop"); }
            public void onSuccess(TasksManagerModel model) { into.add("success"); }
            public void onError(TasksManagerModel model) { into.add("error"); }
        };
    }

    /** The task for package pkg as the list's 下载 button builds it. */
    private TasksManagerModel model(String pkg) {
        TasksManagerModel model = market.task(pkg, "1.0");
        // Resolves the apk address as the list does: FakeMarket answers /app/... with a
        // Content-Location header, and sendGet returns that header.
        model.setDownloadUrl(DataHelper.getInstance().getDownloadUrl(MyApplication.appContext, model.getUrl(), pkg, pkg));
        return model;
    }

    private static Callable<Boolean> seen(final List<String> in, final String event) {
        return new Callable<Boolean>() {
            public Boolean call() { return in.contains(event); }
        };
    }

    /** Adds the task for pkg with a slow server and waits for its first progress. */
    private TasksManagerModel downloading(String pkg) throws Exception {
        // At 4096 bytes per 50 ms, the 65536-byte apk takes 16 steps, about 800 ms, which leaves
        // time to act after the first progress.
        market.throttle = 4096;
        TasksManagerModel model = model(pkg);
        manager.addTask(model);
        FakeMarket.await(seen(events, "progress"));
        return model;
    }

    /** Stops the task for pkg part-way, then lets the server answer at once. */
    private TasksManagerModel stopped(String pkg) throws Exception {
        TasksManagerModel model = downloading(pkg);
        manager.stopTask(model.getId());
        FakeMarket.await(seen(events, "stop"));
        // The pause lets the stopped download wind down before the server goes back to full speed
        // for later resumes.
        Thread.sleep(200);
        market.throttle = 0;
        return model;
    }

    @Test
    public void addedTaskDownloadsRenamesAndAsksToInstall() throws Exception {
        TasksManagerModel model = model("com.a.one");
        // Adding a new task returns 1.
        assertEquals(1, manager.addTask(model));
        FakeMarket.await(seen(events, "success"));
        // Only the first two events are fixed: start, then at least one progress, with success
        // somewhere after.
        assertEquals(Arrays.asList("start", "progress"), events.subList(0, 2));
        assertArrayEquals(market.apk, Files.readAllBytes(new File(model.getPath() + ".apk").toPath()));
        // Once the file is renamed to path + ".apk", nothing is left at the bare path.
        assertFalse(new File(model.getPath()).exists());
        assertFalse(manager.getAllTaskID().contains(model.getId()));
        // A new manager reloads tasks from storage, so this checks that a finished task is not
        // restored.
        assertFalse(new DownLoadManager(MyApplication.appContext).getAllTaskID().contains(model.getId()));
        // On success the manager starts the system installer through an ACTION_VIEW intent with
        // the apk MIME type, which Robolectric records instead of launching.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void stoppedTaskContinuesWhereItStoppedToItsSingleListener() throws Exception {
        TasksManagerModel model = stopped("com.a.two");
        // A stopped task reports 0, and its stored status is 1.
        assertEquals(0, manager.isTaskdownloading(model.getId()));
        assertEquals(1, DataKeeper.getDataKeeper().getDownLoadInfo(model.getId()).getStatus());
        final List<String> single = Collections.synchronizedList(new ArrayList<String>());
        // The single-task listener is set first and still hears success after
        // removeAllDownLoadListener. With events left empty, that shows the removal drops the
        // all-task listener but not this one.
        manager.setSingleTaskListener(model.getId(), recorder(single));
        manager.removeAllDownLoadListener();
        events.clear();
        manager.startTask(model.getId());
        // startTask reports the task as downloading at once, before any bytes arrive.
        assertEquals(1, manager.isTaskdownloading(model.getId()));
        FakeMarket.await(seen(single, "success"));
        assertTrue(events.isEmpty());
        // Matching bytes show that the part kept before the stop and the resumed remainder join at
        // the right offset.
        assertArrayEquals(market.apk, Files.readAllBytes(new File(model.getPath() + ".apk").toPath()));
    }

    @Test
    public void resumeStartsOverWhenTheServerIgnoresRangeOrThePartIsGone() throws Exception {
        TasksManagerModel whole = stopped("com.a.five");
        // With Range ignored, the server sends 200 and the whole file, so the part on disk must be
        // discarded rather than appended to.
        market.ignoreRange = true;
        manager.startTask(whole.getId());
        FakeMarket.await(seen(events, "success"));
        assertArrayEquals(market.apk, Files.readAllBytes(new File(whole.getPath() + ".apk").toPath()));
        market.ignoreRange = false;
        events.clear();
        TasksManagerModel gone = stopped("com.a.six");
        // The part file is removed while the store still records its size, so the resume has to
        // start again from zero.
        assertTrue(new File(gone.getPath()).delete());
        manager.startTask(gone.getId());
        FakeMarket.await(seen(events, "success"));
        assertArrayEquals(market.apk, Files.readAllBytes(new File(gone.getPath() + ".apk").toPath()));
    }

    @Test
    public void deletedTaskLeavesNoFileOrRecord() throws Exception {
        TasksManagerModel model = downloading("com.a.three");
        // Deleting a running task fires stop and leaves no task id, no stored row and no part
        // file.
        manager.deleteTask(model.getId());
        FakeMarket.await(seen(events, "stop"));
        assertTrue(manager.getAllTaskID().isEmpty());
        assertNull(DataKeeper.getDataKeeper().getDownLoadInfo(model.getId()));
        assertFalse(new File(model.getPath()).exists());
    }

    @Test
    public void storedTasksAreRecoveredAndUnfinishedOnesRestart() throws Exception {
        // At 1024 bytes per 50 ms, a download takes about 3.2 s, so restarted tasks are still
        // running while the checks below are made.
        market.throttle = 1024;
        // Of these stored statuses, 1 stays stopped, 0 and 2 restart, and 4 is not recovered,
        // which gives three ids.
        int[] statuses = {0, 1, 2, 4};
        for (int status : statuses) {
            TasksManagerModel model = model("com.b.s" + status);
            model.setStatus(status);
            model.setDownSize("0");
            DataKeeper.getDataKeeper().saveDownLoadInfo(model);
        }
        DownLoadManager recovered = new DownLoadManager(MyApplication.appContext);
        assertEquals(3, recovered.getAllTaskID().size());
        assertEquals(1, recovered.isTaskdownloading(model("com.b.s0").getId()));
        assertEquals(0, recovered.isTaskdownloading(model("com.b.s1").getId()));
        assertEquals(1, recovered.isTaskdownloading(model("com.b.s2").getId()));
        assertNull(recovered.getTaskInfo(model("com.b.s4").getId()));
        // stopAllTask also stops the tasks that were restarted on recovery, so s0 reports 0
        // afterwards.
        recovered.stopAllTask();
        assertEquals(0, recovered.isTaskdownloading(model("com.b.s0").getId()));
    }

    @Test
    public void dataKeeperStoresAndGroupsTasks() {
        DataKeeper keeper = DataKeeper.getDataKeeper();
        // Each row is a package and its downloaded size out of an apk size of 100. Below, com.c.b
        // at 100 of 100 lands in the finished group and com.c.c at 7 does not.
        String[][] rows = {{"com.c.a", "5"}, {"com.c.b", "100"}, {"com.c.c", "7"}};
        for (String[] row : rows) {
            TasksManagerModel model = model(row[0]);
            model.setDownSize(row[1]);
            model.setApkSize("100");
            keeper.saveDownLoadInfo(model);
        }
        TasksManagerModel changed = model("com.c.a");
        changed.setDownSize("100");
        changed.setApkSize("100");
        changed.setStatus(4);
        // Saving the same id a second time replaces the stored row, so its status reads back as 4.
        keeper.saveDownLoadInfo(changed);
        assertEquals(4, keeper.getDownLoadInfo(changed.getId()).getStatus());
        List<TasksManagerModel> all = keeper.getAllDownLoadInfo();
        // The unfinished group comes first (com.c.c), then the finished group, with com.c.a before
        // com.c.b.
        assertEquals(Arrays.asList("com.c.c", "com.c.a", "com.c.b"), Arrays.asList(all.get(0).getPackageName(),
                all.get(1).getPackageName(), all.get(2).getPackageName()));
        // Flags and counts are set only on the first task of each group: one unfinished task and
        // two finished ones.
        assertTrue(all.get(0).isFirstOther());
        assertEquals(1, all.get(0).getOtherCount());
        assertTrue(all.get(1).isFirstFinish());
        assertEquals(2, all.get(1).getFinishCount());
        assertFalse(all.get(2).isFirstFinish());
        // deleteDownLoadInfo returns the number of rows removed: 1, then 0 for the same id.
        assertEquals(1, keeper.deleteDownLoadInfo(changed.getId()));
        assertEquals(0, keeper.deleteDownLoadInfo(changed.getId()));
        assertNull(keeper.getDownLoadInfo(changed.getId()));
    }

    @Test
    public void serverErrorEndsInOnError() throws Exception {
        // Every answer, including the /app/ lookup and the apk request, becomes a 500 with no
        // body.
        market.code = 500;
        manager.addTask(model("com.a.four"));
        FakeMarket.await(seen(events, "error"));
        assertFalse(events.contains("success"));
    }

    @Test
    public void sendGetFindsTheApkAddressInTheHeaders() {
        // sendGet returns the Content-Location header as sent. An answer without that header, such
        // as /comments, gives "".
        assertEquals(market.apkUrl(), DownLoader.sendGet(market.url("/app/x")));
        assertEquals("", DownLoader.sendGet(market.url("/comments")));
    }
}
