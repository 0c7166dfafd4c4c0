/*
 * Keeps an in-memory list of DownLoader tasks that share one thread pool, and routes start, stop,
 * delete and listener calls to them by id. On construction it rebuilds tasks from the DataKeeper
 * rows and restarts some of them. addTask rejects a duplicate id or a file already on disk before
 * it creates and starts a task. A shared success callback removes each finished task from the
 * list. Each task keeps listeners under the key "public" for the manager-wide listener and
 * "private" for a single-task one.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownLoadManager {
    /**
     * Holds recovered tasks first, then added ones; lookups by id scan it in order and act on the
     * first match.
     */
    private ArrayList<DownLoader> taskList = new ArrayList<>();
    private ThreadPoolExecutor pool;
    private final int MAX_DOWNLOADING_TASK = 5;

    private DownLoadListener alltasklistener;

    private Context mycontext;

    private DownLoader.DownLoadSuccess downloadsuccessListener = null;

    private boolean isSupportBreakpoint = false;

    private List<DownLoadListener> downLoadListenerList = new ArrayList<>();

    public DownLoadManager(Context context) {
        mycontext = context;
        init(context);
    }

    // 初始化线程池
    private void init(Context context) {
        // Five downloads run at once and up to 2000 more wait in the queue; core and maximum size
        // are equal, so the 30-second keep-alive does not shrink the pool.
        pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK, MAX_DOWNLOADING_TASK, 30,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2000));

        downloadsuccessListener = new DownLoader.DownLoadSuccess() {

            @Override
            public void onTaskSeccess(int taskid) {
                // The break matters, because size is read before the loop; continuing after the
                // remove would index past the shortened list.
                int size = taskList.size();
                for (int i = 0; i < size; i++) {
                    DownLoader task = taskList.get(i);
                    if (task.getTaskID() == taskid) {
                        taskList.remove(task);
                        break;
                    }

                }
            }
        };

        // 重新恢复数据
        recoverData(context);
    }

    /**
     * 恢复数据
     */
    private void recoverData(Context context) {
        // At construction the list is still the empty initial one, so this stop has nothing to act
        // on; a fresh list then replaces it.
        stopAllTask();
        taskList = new ArrayList<DownLoader>();
        List<TasksManagerModel> sqlDownLoadInfo = DataKeeper.getDataKeeper().getAllDownLoadInfo();
        if (sqlDownLoadInfo.size() > 0) {
            int size = sqlDownLoadInfo.size();

            for (int i = 0; i < size; i++) {
                TasksManagerModel info = sqlDownLoadInfo.get(i);
                // 状态4的任务不再恢复，状态2和0的任务自动开始
                if (info.getStatus() != 4) {
                    // alltasklistener is still null during construction, so a public listener
                    // reaches recovered tasks through a later setAllTaskListener call.
                    DownLoader task = new DownLoader(context, info, pool, info.getId(),
                            isSupportBreakpoint, false);
                    task.setDownLodSuccesslistener(downloadsuccessListener);
                    task.setDownLoadListener("public", alltasklistener);
                    if (info.getStatus() == 2
                            || info.getStatus() == 0)
                        task.start();
                    taskList.add(task);
                }
            }

        }
    }

    /**
     * 设置是否支持断点续传
     */
    public void setSupportBreakpoint(boolean is) {
        // Only a switch from off to on is pushed to existing tasks; turning it off affects tasks
        // added afterwards.
        if (isSupportBreakpoint == false && is == true) {
            int size = taskList.size();
            for (int i = 0; i < size; i++) {
                DownLoader task = taskList.get(i);
                task.setSupportBreakpoint(true);
            }
        }
        isSupportBreakpoint = is;
    }

    /**
     * 添加下载任务
     */
    public int addTask(TasksManagerModel info) {

        // The state is returned to the caller: 1 means a task was created and started, 0 means a
        // task with this id is already listed, and -1 means a file for this path already exists.
        int state = getAttachmentState(info.getId(), info.getPackageName(), info.getPath());

        DownLoader task = null;
        if (state == 1) {
            task = new DownLoader(mycontext, info, pool, info.getId(),
                    isSupportBreakpoint, true);

            task.setDownLodSuccesslistener(downloadsuccessListener);
            if (isSupportBreakpoint) {
                task.setSupportBreakpoint(true);
            } else {
                task.setSupportBreakpoint(false);
            }
            task.start();
            // The task is listed so that later calls by id can find it, and the success callback
            // will take it out again.
            task.setDownLoadListener("public", alltasklistener);
            taskList.add(task);
        }
        return state;
    }

    private int getAttachmentState(int taskid, String packageName, String mPath) {

        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            if (task.getTaskID() == taskid) {
                Log.i("hehe", task.getTaskID() + ".............task");
                return 0;
            }
        }

        // 如果数据库已经删除了，但是文件还在就删除
        TasksManagerModel model = DataKeeper.getDataKeeper()
                .getDownLoadInfo(taskid);
        // With no database row for the id, leftover files at the path and at the path plus ".apk"
        // are deleted first. Example: for id 7, not listed, with no row and its file present, the
        // file is deleted and 1 is returned; with a row present the same file gives -1.
        if (model == null) {
            // 删除残留文件
            File file = new File(mPath);
            if (file.exists()) {
                file.delete();
            }
            File file2 = new File(mPath + ".apk");
            if (file2.exists()) {
                file2.delete();
            }
        }

        File file = new File(mPath);
        if (file.exists()) {
            return -1;
        }
        File file2 = new File(mPath + ".apk");
        if (file2.exists()) {
            return -1;
        }

        return 1;

    }

    /**
     * 删除某项任务
     */
    public void deleteTask(int taskid) {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            if (task.getTaskID() == taskid) {
                // Destroyed before it is unlisted; the break stops the cached size from running
                // past the shortened list.
                task.destroy();
                taskList.remove(task);
                break;
            }

        }
    }

    /**
     * 获得所有任务ID
     */
    public List<Integer> getAllTaskID() {
        List<Integer> taskIDlist = new ArrayList<Integer>();
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            taskIDlist.add(taskList.get(i).getTaskID());
        }
        return taskIDlist;
    }

    /**
     * 返回所有的下载任务
     */
    public List<TasksManagerModel> getAllTask() {
        List<TasksManagerModel> list = new ArrayList<TasksManagerModel>();
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            // Gives the model each task reports, in list order.
            list.add(taskList.get(i).getSQLDownLoadInfo());
        }
        return list;
    }

    /**
     * 开始某项任务
     */
    public void startTask(int taskid) {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            if (task.getTaskID() == taskid) {
                // An id not in the list does nothing.
                task.start();
                break;
            }
        }
    }

    /**
     * 停止某项任务
     */
    public void stopTask(int taskid) {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            if (task.getTaskID() == taskid) {
                task.stop();
                break;
            }
        }
    }

    /**
     * 开始所有任务
     */
    public void startAllTask() {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            task.start();
        }
    }

    /**
     * 停止所有任务
     */
    public void stopAllTask() {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            task.stop();
        }
    }

    /**
     * 单一监听某项任务
     */
    public void setSingleTaskListener(int taskid, DownLoadListener listener) {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            if (task.getTaskID() == taskid) {
                // Stored under the key "private", the one removeDownLoadListener removes.
                task.setDownLoadListener("private", listener);
                break;
            }
        }
    }


    /**
     * 加入监听列表
     */
    public void addDownloadListener(DownLoadListener listener) {

        if (downLoadListenerList == null) {
            downLoadListenerList = new ArrayList<>();
        }

        // There is no duplicate check, so adding the same listener twice stores it twice.
        downLoadListenerList.add(listener);
    }

    /**
     * 监听全局的任务
     */
    public void setAllTaskListener(DownLoadListener mlistener) {
        // Also remembered, so tasks added later get it through addTask.
        alltasklistener = mlistener;
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            task.setDownLoadListener("public", mlistener);
        }
    }

    /**
     * 监听全局的任务
     */
    public void setAllTaskListener(String key, DownLoadListener mlistener) {
        // The key applies only to tasks listed now; tasks added later get the remembered listener
        // under "public".
        alltasklistener = mlistener;
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            task.setDownLoadListener(key, mlistener);
        }
    }

    /**
     * 除去个体下载的listener
     */
    public void removeDownLoadListener(int taskId) {
        DownLoader downLoader = getDownloader(taskId);
        if (downLoader != null) {
            downLoader.removeDownLoadListener("private");
        }
    }

    /**
     * 除去全局的listener
     */
    public void removeAllDownLoadListener() {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            DownLoader task = taskList.get(i);
            // The alltasklistener field is kept, so tasks added afterwards still receive it.
            task.removeDownLoadListener("public");
        }
    }

    /**
     * 某项任务是否正在下载
     */
    public int isTaskdownloading(int taskId) {
        DownLoader downLoader = getDownloader(taskId);
        if (downLoader != null) {
            return downLoader.isDownLoading();
        }
        // An unknown id also gives 0.
        return 0;
    }

    private DownLoader getDownloader(int taskid) {
        DownLoader downLoader = null;
        for (int i = 0; i < taskList.size(); i++) {
            downLoader = taskList.get(i);
            // Id 0 never matches here, so callers of this lookup treat task 0 as absent, although
            // startTask and stopTask would find it. The reset to null makes a miss return null.
            if (taskid != 0 && taskid == downLoader.getTaskID()) {
                break;
            }
            downLoader = null;
        }
        return downLoader;
    }

    /**
     * 获取当前下载任务的所有信息
     */
    public TasksManagerModel getTaskInfo(int taskId) {
        DownLoader downLoader = getDownloader(taskId);
        // Null when no task matches, including for id 0.
        if (downLoader == null) {
            return null;
        } else {
            return downLoader.getSQLDownLoadInfo();
        }
    }
}
