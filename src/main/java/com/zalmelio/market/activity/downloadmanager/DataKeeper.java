/*
 * Singleton store for download task records in the SQLite table tasksmanger, opened writable once
 * through TasksManagerDBOpenHelper. Saving updates or inserts by id and retries a bounded number
 * of times when an exception is thrown. The read methods map every column of each row into a
 * TasksManagerModel. The list read also regroups the rows into unfinished and finished sections
 * with header flags. The constructor reads MyApplication.appContext, so the first getDataKeeper
 * call must come after that field is set.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmelio.market.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DataKeeper {

    private TasksManagerDBOpenHelper dbhelper;
    private SQLiteDatabase db;
    /**
     * Counts consecutive failed attempts inside saveDownLoadInfo; every call of that method sets
     * it back to 0 before returning.
     */
    private int doSaveTimes = 0;

    private DataKeeper() {
        dbhelper = new TasksManagerDBOpenHelper(MyApplication.appContext);
        db = dbhelper.getWritableDatabase();
    }

    /**
     * The holder class is initialized by the JVM once, on the first call, so every caller shares
     * one instance and one database handle.
     */
    public static DataKeeper getDataKeeper() {
        return InstanceHolder.instance;
    }

    /**
     * 保存下载信息
     */
    public void saveDownLoadInfo(TasksManagerModel tasksManagerModel) {
        ContentValues values = tasksManagerModel.toContentValues();
        Cursor c = null;
        try {
            // Upsert: a row with this id is updated in place, otherwise a new row is inserted; the
            // id goes in as a string for the placeholder.
            c = db.rawQuery("SELECT * from tasksmanger WHERE id =?",
                    new String[]{""+tasksManagerModel.getId()});
            if (c.moveToNext()) {
                db.update("tasksmanger", values, "id = ? ",
                        new String[]{""+tasksManagerModel.getId()});
            } else {
                db.insert("tasksmanger", null, values);
            }
            c.close();
        } catch (Exception e) {
            // The whole save is retried recursively: the first attempt plus up to four retries,
            // since the fifth failure sees doSaveTimes 5 and resets it instead of recursing. The
            // caller is not told whether the save succeeded.
            doSaveTimes++;
            if (doSaveTimes < 5) {
                saveDownLoadInfo(tasksManagerModel);
            } else {
                doSaveTimes = 0;
            }
            // An exception thrown before the close in the try block would otherwise leave this
            // cursor open.
            if (c != null) {
                c.close();
            }

        }

        doSaveTimes = 0;
    }

    /**
     * 根据id获取下载信息
     */
    public TasksManagerModel getDownLoadInfo(int id) {
        // Returns null when no row has this id; only the first matching row is read.
        Cursor cursor = db.rawQuery("SELECT * from tasksmanger WHERE id=?",
                new String[]{""+id});
        TasksManagerModel result = null;
        if (cursor.moveToNext()) {
            result = new TasksManagerModel();
            result.setId(cursor.getInt(cursor.getColumnIndex("id")));
            result.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
            result.setDisplayName(cursor.getString(cursor
                    .getColumnIndex("dispalyname")));
            result.setChangeLog(cursor.getString(cursor
                    .getColumnIndex("changelog")));
            result.setPackageName(cursor.getString(cursor
                    .getColumnIndex("packagename")));
            result.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            result.setDownloadUrl(cursor.getString(cursor
                    .getColumnIndex("download_url")));
            result.setVersionName(cursor.getString(cursor
                    .getColumnIndex("versionname")));
            result.setPath(cursor.getString(cursor.getColumnIndex("path")));
            result.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            result.setApkSize(cursor.getString(cursor
                    .getColumnIndex("apk_size")));
            result.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            result.setDownSize((cursor.getString(cursor
                    .getColumnIndex("down_size"))));
            result.setIsOnDownloading(cursor.getInt(cursor
                    .getColumnIndex("down_loading")));
        }
        cursor.close();
        return result;
    }

    // 获取所有的下载信息
    public List<TasksManagerModel> getAllDownLoadInfo() {

        List<TasksManagerModel> list = new ArrayList<TasksManagerModel>();
        Cursor cursor = db.rawQuery("SELECT * from tasksmanger", null);
        while (cursor.moveToNext()) {
            TasksManagerModel result = new TasksManagerModel();
            result.setId(cursor.getInt(cursor.getColumnIndex("id")));
            result.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
            result.setDisplayName(cursor.getString(cursor
                    .getColumnIndex("dispalyname")));
            result.setChangeLog(cursor.getString(cursor
                    .getColumnIndex("changelog")));
            result.setPackageName(cursor.getString(cursor
                    .getColumnIndex("packagename")));
            result.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            result.setDownloadUrl(cursor.getString(cursor
                    .getColumnIndex("download_url")));
            result.setVersionName(cursor.getString(cursor
                    .getColumnIndex("versionname")));
            result.setPath(cursor.getString(cursor.getColumnIndex("path")));
            result.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            result.setApkSize(cursor.getString(cursor
                    .getColumnIndex("apk_size")));
            result.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            result.setDownSize((cursor.getString(cursor
                    .getColumnIndex("down_size"))));
            result.setIsOnDownloading(cursor.getInt(cursor
                    .getColumnIndex("down_loading")));
            list.add(result);
        }
        cursor.close();

        // Rows whose down_size string equals apk_size count as finished, the rest as unfinished;
        // unfinished rows come first, and each group keeps database order.
        if (list.size() > 0) {

            int finishCount = 0;
            int otherCount = 0;
            List<TasksManagerModel> finishList = new ArrayList<TasksManagerModel>();
            List<TasksManagerModel> otherList = new ArrayList<TasksManagerModel>();

            for (TasksManagerModel info : list) {
                if (info.getDownSize().equals(info.getApkSize())) {
                    finishList.add(info);
                    finishCount++;
                } else {
                    otherList.add(info);
                    otherCount++;
                }
            }

            list.clear();

            if (otherList.size() > 0) {

                // The first row of each group carries the header flag and the group size. Example:
                // rows A (finished), B and C (unfinished) come back as B, C, A, with B flagged
                // firstOther and otherCount 2, and A flagged firstFinish and finishCount 1.
                otherList.get(0).setFirstOther(true);
                otherList.get(0).setOtherCount(otherCount);
                list.addAll(otherList);
            }
            if (finishList.size() > 0) {
                finishList.get(0).setFirstFinish(true);
                finishList.get(0).setFinishCount(finishCount);
                list.addAll(finishList);
            }

        }

        return list;
    }

    // 根据id查找下载信息
    public List<TasksManagerModel> getUserDownLoadInfo(int id) {
        List<TasksManagerModel> list = new ArrayList<TasksManagerModel>();
        try {

            // Same mapping as getAllDownLoadInfo but without regrouping; on an exception the trace
            // is printed and rows read before it are still returned.
            Cursor cursor = db.rawQuery("SELECT * from tasksmanger WHERE id = '" + id + "'", null);

            while (cursor.moveToNext()) {
                TasksManagerModel result = new TasksManagerModel();
                result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                result.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
                result.setDisplayName(cursor.getString(cursor
                        .getColumnIndex("dispalyname")));
                result.setChangeLog(cursor.getString(cursor
                        .getColumnIndex("changelog")));
                result.setPackageName(cursor.getString(cursor
                        .getColumnIndex("packagename")));
                result.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                result.setDownloadUrl(cursor.getString(cursor
                        .getColumnIndex("download_url")));
                result.setVersionName(cursor.getString(cursor
                        .getColumnIndex("versionname")));
                result.setPath(cursor.getString(cursor.getColumnIndex("path")));
                result.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                result.setApkSize(cursor.getString(cursor
                        .getColumnIndex("apk_size")));
                result.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                result.setDownSize((cursor.getString(cursor
                        .getColumnIndex("down_size"))));
                result.setIsOnDownloading(cursor.getInt(cursor
                        .getColumnIndex("down_loading")));
                list.add(result);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is absent.
     */
    public int deleteDownLoadInfo(int id) {
        return db.delete("tasksmanger", "id = ? ",
                new String[]{id+""});
    }

    public void deleteAllDownLoadInfo() {
        // A null where clause removes every row in the table.
        db.delete("tasksmanger", null, null);
    }

    private static class InstanceHolder {
        private static final DataKeeper instance = new DataKeeper();

    }
}
