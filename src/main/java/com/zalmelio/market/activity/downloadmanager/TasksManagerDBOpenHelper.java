/*
 * Creates the tasksmanger table the first time tasksmanager.db is opened. SQLiteOpenHelper calls
 * onCreate only when the database does not exist yet, so changing the statement has no effect on a
 * device that already has the file.
 */
package com.zalmelio.market.activity.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database holding the tasksmanger table.
 */
public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tasksmanager.db";
    /**
     * Raising this number runs onUpgrade, which as written leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public TasksManagerDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the keys in TasksManagerModel.toContentValues. id is the primary
        // key, so each task id has at most one row. Sizes are stored as TEXT.
        db.execSQL("CREATE TABLE tasksmanger (id INTEGER PRIMARY KEY, appid TEXT, dispalyname TEXT,"
                + " changelog TEXT, packagename TEXT, url TEXT, download_url TEXT, versionname TEXT,"
                + " path TEXT, icon TEXT, apk_size TEXT, status INTEGER, down_size TEXT,"
                + " down_loading INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
