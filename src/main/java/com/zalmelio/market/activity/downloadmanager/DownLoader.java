/*
 * Downloads one APK task over HTTP with OkHttp on a thread pool, resuming from a saved byte offset
 * through a Range header and keeping progress in the task model through DataKeeper. The
 * constructor reads the total and downloaded sizes from the model. start() hands a DownLoadThread
 * to the pool; it writes the response body into a RandomAccessFile at the task path and, once
 * complete, renames that file with an ".apk" suffix. The worker never calls listeners itself: it
 * posts message codes to a Handler, which sets status and runs the matching notice method that
 * informs listeners and saves the model. fileSize, downFileSize, downloadtimes, ondownload and
 * downLoadThread are shared between the worker and the calling thread.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmelio.market.activity.ui.TabMainActivity;
import com.zalmelio.market.activity.utils.ApkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoader {
    /**
     * Message codes posted to the handler; handleMessage turns each into the status value of the
     * same number.
     */
    private int TASK_START = 0;
    private int TASK_STOP = 1;
    private int TASK_PROGESS = 2;
    private int TASK_ERROR = 3;
    private int TASK_SUCCESS = 4;

    private boolean isSupportBreakpoint = false;
    private long fileSize = 0;
    private long downFileSize = 0;
    /**
     * Retry counter for the worker loop, which ends once it reaches maxdownloadtimes; success,
     * stop and non-resumable errors set it straight to the maximum so the loop exits.
     */
    private int downloadtimes = 0;
    private int maxdownloadtimes = 3;

    private HashMap<String, DownLoadListener> listenerMap;
    private DownLoadThread downLoadThread;
    private DownLoadSuccess downloadsuccess;
    private int ondownload = 0;//0为未下载 1为正在下载
    private int userID;
    private DataKeeper datakeeper;
    private TasksManagerModel sqlDownLoadInfo;

    // 标记当前任务的状态：0 开始 1 停止 2 进度 3 出错 4 成功 5 删除
    private int status;

    /**
     * For a new task the model is saved at once, but only reaches the store when breakpoints are
     * supported; an old task restores its running flag and status from the model.
     */
    public DownLoader(Context context, TasksManagerModel sqlDownLoadInfo, ThreadPoolExecutor pool, int userID,
                      boolean isSupportBreakpoint, boolean isNewTask) {

        this.isSupportBreakpoint = isSupportBreakpoint;
        this.pool = pool;
        this.userID = userID;
        this.context = context;

        // The stored APK size must be a decimal string, or parseLong throws; a null downloaded
        // size counts as zero bytes.
        fileSize = Long.parseLong(sqlDownLoadInfo.getApkSize());
        downFileSize = Long.parseLong(sqlDownLoadInfo.getDownSize() == null ? "0" : sqlDownLoadInfo.getDownSize());
        datakeeper = DataKeeper.getDataKeeper();
        listenerMap = new HashMap<>();
        this.sqlDownLoadInfo = sqlDownLoadInfo;

        if (isNewTask) {
            // 是新增任务
            status = 0;
            // 保存任务
            saveDownloadInfo();
        } else {
            // 从数据库读取老任务，需要重新获取isOnDownloading() 和 status
            ondownload = sqlDownLoadInfo.getIsOnDownloading();
            status = sqlDownLoadInfo.getStatus();
        }
    }




    private ThreadPoolExecutor pool;
    private Context context;

    /**
     * Each DownLoader owns its own client, used only by its worker.
     */
    final private OkHttpClient client = new OkHttpClient();

    // 开启一个任务
    public void start() {
        // Does nothing while a worker exists. The retry count is reset so a restarted task gets
        // the full number of attempts, and TASK_START is posted before the worker is queued so
        // listeners see onStart first.
        if (downLoadThread == null) {
            status = 0;
            downloadtimes = 0;
            ondownload = 1;
            handler.sendEmptyMessage(TASK_START);
            downLoadThread = new DownLoadThread();
            pool.execute(downLoadThread);
        }
    }

    // 停止一个任务
    public void stop() {
        // stopDownLoad clears the worker's flag and posts TASK_STOP; pool.remove drops the worker
        // if it is still queued, while a running one exits at its next read.
        if (downLoadThread != null) {
            status = 1;
            ondownload = 0;
            downLoadThread.stopDownLoad();
            pool.remove(downLoadThread);
            downLoadThread = null;
        }
    }

    public int getTaskID() {
        return this.sqlDownLoadInfo.getId();
    }

    /**
     * 添加UI下载状态变更的通知监听者
     */
    public void setDownLoadListener(String className, DownLoadListener downLoadListener) {
        // Listeners are keyed by class name, so a second one under the same key replaces the
        // first, and passing null unregisters that key.
        if (downLoadListener == null) {
            removeDownLoadListener(className);
        } else {
            listenerMap.put(className, downLoadListener);
        }
    }

    /**
     * 移除和更新界面交互的监听者
     */
    public void removeDownLoadListener(String className) {
        if (listenerMap.containsKey(className)) {
            listenerMap.remove(className);
        }
    }

    public void setDownLodSuccesslistener(DownLoadSuccess downloadsuccess) {
        this.downloadsuccess = downloadsuccess;
    }

    /**
     * 停止下载并删除本地文件
     *
     */
    public void destroy() {
        // Status 5 is set here, but stopDownLoad still posts TASK_STOP, whose handling sets status
        // to 1 and calls onStop on the listeners.
        if (downLoadThread != null) {
            status = 5;
            ondownload = 0;
            downLoadThread.stopDownLoad();
            downLoadThread = null;
        }
        //删除数据库
        datakeeper.deleteDownLoadInfo(sqlDownLoadInfo.getId());
        //把文件删除
        File fl=new File(sqlDownLoadInfo.getPath());
        if(fl.exists()){
            fl.delete();
        }
        // Both the partial file at the task path and the finished ".apk" copy are removed.
        File apk=new File(sqlDownLoadInfo.getPath()+".apk");
        if(apk.exists()){
            apk.delete();
        }
    }


    public int isDownLoading() {
        return ondownload;
    }


    /**
     * @param isSupportBreakpoint the isSupportBreakpoint to set
     */
    public void setSupportBreakpoint(boolean isSupportBreakpoint) {
        this.isSupportBreakpoint = isSupportBreakpoint;
    }

    /**
     * Returns true when the download directory already exists or mkdirs creates it, and false if
     * creation fails or throws.
     */
    private boolean isFolderExist() {
        boolean isSuccess = false;
        try {

            String directoryName = TabMainActivity.downloadPath;

            File file = new File(directoryName);
            if (!file.exists()) {
                isSuccess = file.mkdirs();
            } else {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 断点保存必要的下载数据结构
     */
    private void saveDownloadInfo() {
        // Status and the running flag are always copied into the model, but the store is written
        // only for resumable tasks; otherwise the change stays in memory.
        sqlDownLoadInfo.setStatus(status);
        sqlDownLoadInfo.setIsOnDownloading(isDownLoading());

        if (isSupportBreakpoint) {
            sqlDownLoadInfo.setDownSize(downFileSize + "");
            datakeeper.saveDownLoadInfo(sqlDownLoadInfo);
        }
    }

    /**
     * 返回更新了已下载大小和状态的任务信息
     */
    public TasksManagerModel getSQLDownLoadInfo() {
        // Returns the same model object each time, updated in place, so listeners all share one
        // instance.
        sqlDownLoadInfo.setDownSize(downFileSize + "");
        sqlDownLoadInfo.setStatus(status);
        sqlDownLoadInfo.setIsOnDownloading(isDownLoading());
        return sqlDownLoadInfo;
    }


    /**
     * 更新UI的状态和状态保存
     */
    private void startNotice() {
        Log.e("DownLoader", "startNotice");

        if (!listenerMap.isEmpty()) {
            for (DownLoadListener downLoadListener : listenerMap.values()) {
                downLoadListener.onStart(getSQLDownLoadInfo());
            }
        }
        saveDownloadInfo();
    }


    /**
     * 更新UI的状态和状态保存
     */
    private void onProgressNotice() {
        // Progress saves before notifying, unlike start, error and success, which notify first.
        saveDownloadInfo();
        if (!listenerMap.isEmpty()) {
            for (DownLoadListener downLoadListener : listenerMap.values()) {
                downLoadListener.onProgress(getSQLDownLoadInfo(), isSupportBreakpoint);
            }
        }
    }


    /**
     * 更新UI的状态和状态保存
     */
    private void stopNotice() {
        Log.e("DownLoader", "stopNotice");
        // A task without breakpoint support cannot resume, so stopping resets the byte count and
        // listeners see zero downloaded.
        if (!isSupportBreakpoint)
            downFileSize = 0;
        if (!listenerMap.isEmpty()) {
            for (DownLoadListener downLoadListener : listenerMap.values()) {
                downLoadListener.onStop(getSQLDownLoadInfo(), isSupportBreakpoint);
            }
        }
    }

    /**
     * 更新UI的状态和状态保存
     */
    private void errorNotice() {
        if (!listenerMap.isEmpty()) {
            for (DownLoadListener downLoadListener : listenerMap.values()) {
                downLoadListener.onError(getSQLDownLoadInfo());
            }
        }
        saveDownloadInfo();
    }

    /**
     * 更新UI的状态和状态保存
     */
    private void successNotice() {
        Log.e("DownLoader", "successNotice");
        if (!listenerMap.isEmpty()) {
            for (DownLoadListener downLoadListener : listenerMap.values()) {
                downLoadListener.onSuccess(getSQLDownLoadInfo());
            }
        }
        if (downloadsuccess != null) {
            downloadsuccess.onTaskSeccess(sqlDownLoadInfo.getId());
        }
        saveDownloadInfo();
        // Installation runs after listeners, the success callback and the save, using the renamed
        // ".apk" file and the stored size.
        ApkUtils.install(context, new File(sqlDownLoadInfo.getPath()+".apk"), Long.parseLong(sqlDownLoadInfo.getApkSize()));
    }
    /**
     * Replaces any existing ".apk" file, makes sure the parent directory exists, and renames the
     * partial file onto it. The path must contain a "/", since the parent is cut at the last one.
     */
    public boolean RenameFile() {
        File file = new File(sqlDownLoadInfo.getPath() + ".apk");
        if (file.exists()) {
            file.delete();
        }
        File f = new File(sqlDownLoadInfo.getPath());

        // 保证目录地址存在
        String tmpPath = sqlDownLoadInfo.getPath();
        String path = tmpPath.substring(0, tmpPath.lastIndexOf("/"));
        File f2 = new File(path);
        if (!f2.exists()) {
            f2.mkdirs();
        }

        return f.renameTo(file);
    }
    // 从响应头中查找以 http 开头、以 .apk 结尾的下载地址
    public static String sendGet(String url) {
        // The empty string is returned when no header matches or the connection throws an
        // IOException.
        String finaUrl="";
        URLConnection connection = null;
        try{
            URL realUrl = new URL(url);

            // 打开和URL之间的连接
            connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Only the first value of each header is checked; for example, a Location value
                // starting with "http" and ending in ".apk" is returned as is.
                List<String> list= map.get(key);
                if (list != null && list.size()>0){
                    System.out.println(key + "-->" + list );
                    String lastpath=list.get(0);
                    if (!TextUtils.isEmpty(lastpath)&&lastpath.startsWith("http")&&lastpath.endsWith(".apk")){
                        return lastpath;
                    }
                }

            }

        }catch(IOException e)
        {
            e.printStackTrace();
        }
        return finaUrl;
    }


    /**
     * Run as a Runnable by the pool, not started as its own thread.
     */
    class DownLoadThread extends Thread {
        private RandomAccessFile localFile;
        private InputStream inputStream;
        /**
         * Starts at -1 so the first computed percentage, even 0, triggers a progress message.
         */
        private int progress = -1;
        /**
         * Volatile because stopDownLoad clears it from another thread while run reads it in the
         * copy loop.
         */
        private volatile boolean isdownloading = true;
        private Response response;

        public DownLoadThread() {

        }

        public void run() {
            while (downloadtimes < maxdownloadtimes) {
                try {
                    // The file is already complete: the worker posts a final progress message and
                    // exits without renaming or posting success.
                    if (downFileSize == fileSize && fileSize > 0) {
                        // 下载完成
                        ondownload = 0;
                        Message message = new Message();
                        message.what = TASK_PROGESS;
                        message.arg1 = 100;
                        handler.sendMessage(message);
                        downloadtimes = maxdownloadtimes;
                        downLoadThread = null;
                        return;
                    } else {
                        // The resolved download address takes priority; the task's own URL is the
                        // fallback.
                        String url = sqlDownLoadInfo.getDownloadUrl();
                        if (TextUtils.isEmpty(url)){
                            url = sqlDownLoadInfo.getUrl();
                        }
                        Log.e("DownLoader", "downloadUrl = " + url);
                        // Without the partial file the range would fetch only its tail.
                        if (!new File(sqlDownLoadInfo.getPath()).exists()) {
                            downFileSize = 0;
                        }
                        // The Range header is always sent, as "bytes=0-" for a fresh download.
                        Request request = new Request.Builder()
                                .addHeader("RANGE", "bytes=" + downFileSize + "-")
                                .url(url).build();
                        response = client.newCall(request).execute();
                    }

                    // A failed status or a missing body is turned into an exception so it takes
                    // the catch block's retry and error handling.
                    if (response.isSuccessful() && response.body() != null) {

                        // With no known size, the total comes from the response's content length
                        // and the file is created at that length.
                        if (fileSize < 1) {
                            openConnention();
                        }else {
                            // Known size and existing file means resume; if the file has vanished,
                            // sizes are reset and saved, and the file is recreated from this
                            // response.
                            if (new File(sqlDownLoadInfo.getPath()).exists()) {
                                localFile = new RandomAccessFile(sqlDownLoadInfo.getPath(), "rwd");
                                // Only a partial answer (206) starts at the range; any other holds
                                // the whole file.
                                if (response.code() != 206) {
                                    downFileSize = 0;
                                }
                                // Example: asking for bytes=500- and getting 200 resets the offset
                                // to 0, so the full body overwrites the file from the start.
                                localFile.seek(downFileSize);

                            } else {
                                fileSize = 0;
                                downFileSize = 0;
                                saveDownloadInfo();
                                openConnention();
                            }
                        }

                        inputStream = response.body().byteStream();
                        byte[] bytes = new byte[4096];
                        int len;
                        // A chunk read after the flag was cleared is dropped without being
                        // written.
                        while ((len = inputStream.read(bytes)) != -1 && isdownloading) {
                            localFile.write(bytes, 0, len);

                            downFileSize += len;
                            // Example: with fileSize 2000000 and downFileSize 20000 this gives 1;
                            // a message goes out only when the whole percent rises.
                            int progress_temp = (int) (downFileSize * 100 / fileSize);
                            if (progress_temp > progress) {
                                //每增加1%  通知一次
                                progress = progress_temp;
                                handler.sendEmptyMessage(TASK_PROGESS);
                            }
                        }

                        // Only an exact match counts as complete; a stopped or short transfer
                        // leaves the file and the stored record for a later resume. After
                        // completion the record is deleted whether or not the rename succeeded.
                        if (downFileSize == fileSize) {
                            if (RenameFile()) {
                                handler.sendEmptyMessage(TASK_SUCCESS);
                            } else {
                                new File(sqlDownLoadInfo.getPath()).delete();
                                handler.sendEmptyMessage(TASK_ERROR);
                            }

                            //删除当前完成或者出错的信息
                            datakeeper.deleteDownLoadInfo(sqlDownLoadInfo.getId());
                            downLoadThread = null;
                            ondownload = 0;
                        }
                        // Any successful response ends the loop, whether or not the file is
                        // complete.
                        downloadtimes = maxdownloadtimes;
                    } else {
                        // An error answer goes through the same retry and error path as a failed
                        // connection.
                        throw new IOException("HTTP " + response.code());
                    }

                } catch (Exception e) {
                    // A stop during a transfer also lands here and only ends the loop. A resumable
                    // task retries with the bytes already written until three failures, then saves
                    // and reports an error; a non-resumable task fails on the first error and
                    // restarts from zero next time.
                    if (isdownloading) {
                        if (isSupportBreakpoint) {
                            downloadtimes++;
                            if (downloadtimes >= maxdownloadtimes) {

                                if (fileSize > 0)
                                    saveDownloadInfo();
                                pool.remove(downLoadThread);
                                downLoadThread = null;
                                ondownload = 0;
                                handler.sendEmptyMessage(TASK_ERROR);
                            }
                        } else {
                            downFileSize = 0;
                            downloadtimes = maxdownloadtimes;
                            ondownload = 0;
                            downLoadThread = null;
                            handler.sendEmptyMessage(TASK_ERROR);
                        }


                    } else {
                        downloadtimes = maxdownloadtimes;
                    }
                    e.printStackTrace();
                } finally {
                    // Stream, file and response body are closed after every attempt, so a retry
                    // opens them anew.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (localFile != null)
                            localFile.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
        }


        /**
         * Runs on the caller's thread. The byte count is saved only once a size is known, so a
         * later start can resume from it.
         */
        public void stopDownLoad() {
            isdownloading = false;
            downloadtimes = maxdownloadtimes;
            if (fileSize > 0)
                saveDownloadInfo();
            handler.sendEmptyMessage(TASK_STOP);
        }

        /**
         * The local fileSize hides the outer field. A content length of zero or less (unknown)
         * opens no file, so the write that follows throws and goes through the catch block.
         */
        private void openConnention() throws Exception {
            long fileSize = response.body().contentLength();
            if (fileSize > 0) {
                isFolderExist();

                localFile = new RandomAccessFile(sqlDownLoadInfo.getPath(), "rwd");
                // setLength preallocates the file to its full size, so writes after a seek land
                // inside it.
                localFile.setLength(fileSize);
                sqlDownLoadInfo.setApkSize(fileSize + "");
                DownLoader.this.fileSize = fileSize;
                // A stopping worker leaves the saved status as set by stop.
                if (isdownloading) {
                    status = 0;
                    saveDownloadInfo();
                }
            }
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the DownLoader, so that thread
     * needs one; all status changes from worker messages and all listener calls run there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == TASK_START) {
                status = 0;
                startNotice();
            } else if (msg.what == TASK_STOP) {
                status = 1;
                stopNotice();
            } else if (msg.what == TASK_PROGESS) {
                status = 2;
                onProgressNotice();
            } else if (msg.what == TASK_ERROR) {
                status = 3;
                errorNotice();
            } else if (msg.what == TASK_SUCCESS) {
                status = 4;
                successNotice();
            }

        }
    };

    /**
     * Called after a successful download with the task's id, once listeners have been told.
     */
    public interface DownLoadSuccess {
        void onTaskSeccess(int taskid);
    }
}
