/*
 * Shows a grid of apps and drives each item's action button through a download and install
 * lifecycle. Binding fills the item views, derives a task id from the app's url and download path,
 * and picks the button label from installed state, an existing .apk file, or the stored task's
 * status code. Tapping the button first requests write-storage permission, then acts on the
 * current label: launch, install, pause, resume, or resolve a download url on a worker thread and
 * queue a task. A listener on the shared download manager updates the label of the item whose id
 * matches each task event, reaching it through the ViewHolder that each AppInfo keeps as its
 * object.
 */
package com.zalmelio.market.activity.adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmelio.market.activity.MyApplication;
import com.zalmelio.market.activity.bean.AppInfo;
import com.zalmelio.market.activity.downloadmanager.DataKeeper;
import com.zalmelio.market.activity.downloadmanager.DownLoadListener;
import com.zalmelio.market.activity.downloadmanager.DownLoadManager;
import com.zalmelio.market.activity.downloadmanager.DownLoadService;
import com.zalmelio.market.activity.downloadmanager.GenerateIdUtils;
import com.zalmelio.market.activity.downloadmanager.TasksManagerModel;
import com.zalmelio.market.activity.ui.APPDetailActivity;
import com.zalmelio.market.activity.ui.TabMainActivity;
import com.zalmelio.market.activity.utils.ApkUtils;
import com.zalmelio.market.activity.utils.DataHelper;
import com.zalmelio.market.activity.utils.FileUtil;
import com.zalmelio.market.activity.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sjhlx2.vbj.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * The status label text is the item's state: the click handler reads it back and compares it with
 * fixed strings, so every label written anywhere here must be one of those strings.
 */
public class QQShowAdapter extends RecyclerView.Adapter<QQShowAdapter.ViewHolder> {

    /**
     * Kept by reference, so setData empties and refills the caller's list. The listener callbacks
     * iterate this same list.
     */
    private final List<AppInfo> beans;
    private final FragmentActivity context;
    private PackageManager packageManager;
    /**
     * Set from DownLoadService in the constructor. If that call throws, the exception is only
     * printed and no manager is assigned.
     */
    private DownLoadManager manager;
    /**
     * Holds only the latest permission request, because each tap overwrites it. finalize disposes
     * it.
     */
    private Disposable subscribe;

    public QQShowAdapter(FragmentActivity context, List<AppInfo> beans) {
        this.context = context;
        this.beans = beans;
        packageManager = context.getPackageManager();
        try {
            manager = DownLoadService.getDownLoadManager(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is replaced in place and every row is redrawn. Passing the adapter's own list would
     * clear it before addAll runs, which leaves it empty.
     */
    public void setData(List<AppInfo> list) {
        beans.clear();
        beans.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the RecyclerView does not apply its layout
        // params to the item root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_grid_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AppInfo info = beans.get(position);
        // Links the item to the holder now showing it. Callbacks read it back with getObject and
        // check the holder's id to see whether a recycled holder still shows this app.
        beans.get(position).setObject(holder);
        // Download path plus package name is the same input used in the callbacks and when a task
        // is built, so one app always gets the same id and its stored record can be found.
        final int id = GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName());
        // The id is stored before the listener is set, because callbacks compare viewHolder.id
        // with the task id.
        holder.update(id, position);
        //更新当前页面上所有显示的项的状态
        manager.setAllTaskListener(new DownLoadListener() {
            // A new listener is set on every bind. Each callback scans all beans and recomputes
            // their ids. It changes a label only when the task id matches and the linked holder is
            // non-null and still carries that id.
            @Override
            public void onStart(TasksManagerModel model) {
                Log.e("QQShowAdapter", "DownLoadListener onStart");

                for (AppInfo myInfo : beans) {
                    int myId = GenerateIdUtils.generateId(myInfo.getUrl(), TabMainActivity.downloadPath + myInfo.getPackageName());
                    if (myId == model.getId()) {
                        ViewHolder viewHolder = (ViewHolder) myInfo.getObject();
                        if (viewHolder != null) {
                            if (viewHolder.id == myId) {
                                viewHolder.status.setText("等待");
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgress(TasksManagerModel model, boolean isSegmentDownload) {
                // Every progress event sets the pause label, so while a task runs, tapping the
                // button stops it.
                for (AppInfo myInfo : beans) {
                    int myId = GenerateIdUtils.generateId(myInfo.getUrl(), TabMainActivity.downloadPath + myInfo.getPackageName());
                    if (myId == model.getId()) {
                        ViewHolder viewHolder = (ViewHolder) myInfo.getObject();
                        if (viewHolder != null) {
                            if (viewHolder.id == myId) {
                                viewHolder.status.setText("暂停");
                            }
                        }
                    }
                }
            }

            @Override
            public void onStop(TasksManagerModel model, boolean isSegmentDownload) {
                Log.e("QQShowAdapter", "DownLoadListener onStop");
                // A stopped task shows the continue label, which the click handler maps back to
                // startTask.
                for (AppInfo myInfo : beans) {
                    int myId = GenerateIdUtils.generateId(myInfo.getUrl(), TabMainActivity.downloadPath + myInfo.getPackageName());
                    if (myId == model.getId()) {
                        ViewHolder viewHolder = (ViewHolder) myInfo.getObject();
                        if (viewHolder != null) {
                            if (viewHolder.id == myId) {
                                viewHolder.status.setText("继续");
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(TasksManagerModel model) {
                // An error resets the label to download, so the next tap builds and queues a fresh
                // task.
                for (AppInfo myInfo : beans) {
                    int myId = GenerateIdUtils.generateId(myInfo.getUrl(), TabMainActivity.downloadPath + myInfo.getPackageName());
                    if (myId == model.getId()) {
                        ViewHolder viewHolder = (ViewHolder) myInfo.getObject();
                        if (viewHolder != null) {
                            if (viewHolder.id == myId) {
                                viewHolder.status.setText("下载");
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess(TasksManagerModel model) {
                Log.e("QQShowAdapter", "DownLoadListener onSuccess");
                // After success the label becomes open if the package is installed, or install if
                // the .apk exists. Otherwise it is left as it was.
                for (AppInfo myInfo : beans) {
                    int myId = GenerateIdUtils.generateId(myInfo.getUrl(), TabMainActivity.downloadPath + myInfo.getPackageName());
                    if (myId == model.getId()) {
                        ViewHolder viewHolder = (ViewHolder) myInfo.getObject();
                        if (viewHolder != null) {
                            if (viewHolder.id == myId) {
                                if (isInstalled(myInfo.getPackageName())) {
                                    viewHolder.status.setText("打开");
                                } else {
                                    File file = new File(TabMainActivity.downloadPath + myInfo.getPackageName() + ".apk");
                                    if (file.exists()) {
                                        viewHolder.status.setText("安装");
                                    }
                                }
                            }
                        }
                        // Removal happens for every bean whose id matches, even when no holder is
                        // linked to it.
                        manager.removeDownLoadListener(myId);
                    }
                }
            }
        });

        holder.tv_name.setText(info.getDisplayName());
        holder.iv_image.setImageURI(Uri.parse(info.getIcon()));
        holder.la_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, APPDetailActivity.class);
                // The detail screen gets the app id. CLEAR_TOP reuses an existing detail activity
                // on the back stack.
                intent.putExtra("id", info.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                // Once the detail screen opens, all download listeners are dropped, so task events
                // no longer update this grid.
                removeListener();
            }
        });
        holder.tv_publisher.setText(info.getPublisherName());
        Log.i("hehe", info.getApkSize() + "......position" + position);
        // A size of zero or below leaves tv_size with whatever text it already had.
        if (info.getApkSize() > 0) {
            holder.tv_size.setText(getFormatSize(info.getApkSize()));
        }
        holder.ratingBar.setStepSize(0.5f);
        holder.ratingBar.setRating((float) info.getRatingScore());

        // The stored record for this id, if there is one, is used both for the version check and
        // for the status label.
        TasksManagerModel model = DataKeeper.getDataKeeper().getDownLoadInfo(id);
        //版本号不一致时，删除之前的下载任务、数据库记录和已下载到本地的文件
        if (model != null && info.getVersionName() != null && model.getPackageName() != null) {
            if (!info.getVersionName().equals(model.getVersionName())) {
                deleteTask(id, model.getPackageName());
                model = null;
            }
        }

        // Order of checks: installed gives open, then an existing .apk gives install. Otherwise
        // the record status maps 0 to wait, 2 to pause and 1 to continue. Any other status, or no
        // record, gives download.
        if (isInstalled(info.getPackageName())) {
            holder.status.setText("打开");
        } else {
            File file = new File(TabMainActivity.downloadPath + info.getPackageName() + ".apk");
            if (file.exists()) {
                holder.status.setText("安装");
            } else {
                if ((model != null && model.getStatus() == 0)) {
                    holder.status.setText("等待");
                } else if ((model != null && model.getStatus() == 2)) {
                    holder.status.setText("暂停");
                } else if ((model != null && model.getStatus() == 1)) {
                    holder.status.setText("继续");
                } else {
                    holder.status.setText("下载");
                }
            }
        }

        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is requested on every tap. The action runs in the callback with the
                // label as it reads at that moment.
                subscribe = new RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On denial only a toast is shown and the label stays unchanged.
                        if (!granted) {
                            Toast.makeText(context, "授权失败，无法进行下载安装操作！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String statusStr = holder.status.getText().toString().trim();
                        if ("打开".equals(statusStr)) {
                            Tools.startApp(context, info.getPackageName());
                        } else if ("安装".equals(statusStr)) {
                            // If install reports failure, the .apk, the record and the task are
                            // removed and the label is reset, so the next tap downloads again.
                            boolean installFlag = ApkUtils.install(context, new File(TabMainActivity.downloadPath + info.getPackageName() + ".apk"), info.getApkSize());
                            if (!installFlag) {
                                deleteTask(id, info.getPackageName());
                                holder.status.setText("下载");
                            }
                        } else if ("等待".equals(statusStr)) {

                        } else if ("暂停".equals(statusStr)) {
                            // The pause label means running, so stopping sets continue. A wait
                            // label does nothing.
                            manager.stopTask(id);
                            holder.status.setText("继续");
                        } else if ("继续".equals(statusStr)) {
                            manager.startTask(id);
                            holder.status.setText("暂停");
                        } else if ("下载".equals(statusStr)) {
                            // The url lookup may hit the network, so task building runs off the
                            // main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String downurl = null;
                                    try {
                                        //下载地址为空时先访问网络获取下载地址
                                        if (TextUtils.isEmpty(info.getDownloadUrl())) {
                                            // A lookup happens only when the item has no download
                                            // url yet. Failures are printed and leave downurl
                                            // null.
                                            downurl = DataHelper.getInstance().getDownloadUrl(MyApplication.appContext, info.getUrl(), info.getId(), info.getPackageName());
                                            Log.e("QQShowAdapter", "downloadUrl = " + downurl);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // An empty or failed lookup keeps the item's existing url. In
                                    // that case the task may be built without a download url.
                                    if (!TextUtils.isEmpty(downurl)) {
                                        info.setDownloadUrl(downurl);
                                    }
                                    final TasksManagerModel model = new TasksManagerModel();
                                    if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                                        model.setDownloadUrl(info.getDownloadUrl());
                                    }
                                    model.setUrl(info.getUrl());
                                    // The id is recomputed with the same inputs as the bind-time
                                    // id, so stop, start and delete calls with that id reach this
                                    // task.
                                    model.setId(GenerateIdUtils.generateId(info.getUrl(), TabMainActivity.downloadPath + info.getPackageName()));
                                    model.setAppId(info.getId());
                                    model.setDisplayName(info.getDisplayName());
                                    model.setPackageName(info.getPackageName());
                                    model.setPath(TabMainActivity.downloadPath + info.getPackageName());
                                    model.setVersionName(info.getVersionName());
                                    model.setIcon(info.getIcon());
                                    model.setApkSize(info.getApkSize() + "");
                                    model.setIsOnDownloading(0);
                                    // Status 0 is the code that binding maps to the wait label, so
                                    // a rebind before the task starts shows the same label.
                                    model.setStatus(0);
                                    // addTask and the label change are posted to the UI thread,
                                    // because views must only change there.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            manager.addTask(model);
                                            holder.status.setText("等待");
                                        }
                                    });
                                }
                            }).start();
                        }

                    }
                });
            }
        });
    }

    /**
     * The .apk is deleted first, then the extension-less path used as the task path, then the
     * stored record, and finally the manager's task for this id.
     */
    private void deleteTask(int id, String packageName) {
        FileUtil.deleteFile(TabMainActivity.downloadPath + packageName + ".apk");
        FileUtil.deleteFile(TabMainActivity.downloadPath + packageName);
        DataKeeper.getDataKeeper().deleteDownLoadInfo(id);
        manager.deleteTask(id);
    }

    /**
     * 判断APP是否安装
     */
    public boolean isInstalled(String packageName) {
        boolean appInstalled;
        try {
            // The lookup succeeds only if the package is installed. NameNotFoundException is
            // treated as not installed, so the method never throws for an unknown name.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Caches the item views. It also carries the task id, which download callbacks use to tell
     * whether the holder still shows a given app.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout la_content;
        private SimpleDraweeView iv_image;
        private TextView tv_name;
        private TextView tv_publisher;
        private TextView tv_size;
        private RatingBar ratingBar;
        private TextView status;
        private int id, position;

        public void update(int id, int position) {
            this.id = id;
            this.position = position;
        }


        public ViewHolder(@NonNull View view) {
            super(view);
            la_content = view.findViewById(R.id.la_content);
            iv_image = view.findViewById(R.id.iv_image);
            tv_name = view.findViewById(R.id.tv_name);
            tv_publisher = view.findViewById(R.id.tv_publisher);
            tv_size = view.findViewById(R.id.tv_size);
            ratingBar = view.findViewById(R.id.rating);
            status = view.findViewById(R.id.status);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return beans == null ? 0 : beans.size();
    }

    //查看详情时需要移除所有监听
    public void removeListener() {
        // Clears every listener on the manager, not only the one set by the latest bind.
        manager.removeAllDownLoadListener();
    }

    /**
     * 格式化文件大小
     */
    private String getFormatSize(double size) {
        // The size is divided by 1024 × 1024 and shown with two decimals. For example, 1572864
        // becomes 1.50M and 5242880 becomes 5.00M.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(size / (1024 * 1024)) + "M";
    }

    @Override
    protected void finalize() throws Throwable {
        // The permission subscription is disposed only when the adapter is garbage collected, and
        // only the most recent one is held.
        super.finalize();
        Log.e("QQShowAdapter", "finalize");
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }
}
