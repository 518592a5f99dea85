/*
 * Hands out one shared writable SQLite database through a helper that getInstance creates on first
 * use, so getInstance must run before any open. A counter of current holders makes openDatabase
 * open the connection only for the first caller, and closeDatabase closes it only when the last
 * holder releases it. Each openDatabase call must therefore be matched by exactly one
 * closeDatabase.
 */
package com.sylalio.kdw.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.database.DatabaseHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static int DB_VERSION = 3;
    private static String DB_NAME = "kdw.db";
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
            helper = new DatabaseHelper(ApplicationController.getInstance(), DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Later callers get the same database object while the count stays above zero.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
