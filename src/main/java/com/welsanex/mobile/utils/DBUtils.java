/*
 * Opens the app's greenDAO database once and keeps its session in a static field for getSession to
 * hand out. Callers should wait for the DBInitialized event before calling getSession, because it
 * returns null until the background thread has built the session.
 */
package com.welsanex.mobile.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.DaoMaster;
import com.welsanex.mobile.dao.DaoSession;
import com.welsanex.mobile.objects.events.DBInitialized;

public class DBUtils {

    private static DaoSession daoSession;

    /**
     * Opens the welsanex database on a new thread because getWritableDatabase may do disk
     * I/O. DBInitialized is posted on every call, even when the session already exists.
     */
    public static void initializeDatabase(final Context context) {
        Runnable dbInitializer = new Runnable() {
            @Override
            public void run() {
                if (daoSession == null) {
                    DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, SystemConstants.DB_NAME, null) {
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            Log.i(SystemConstants.TAG, String.format("Upgrading schema from version %d to %d by dropping all tables",
                                    oldVersion, newVersion));
                        }
                    };

                    // On first use, getWritableDatabase creates the file and tables through the
                    // helper. It calls onUpgrade when the stored schema version differs.
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    // The session is assigned last, so getSession stays null until the database is
                    // open and the DaoMaster is built.
                    daoSession = daoMaster.newSession();
                }

                BusUtils.getBus().post(new DBInitialized());
            }
        };

        new Thread(dbInitializer).start();
    }

    public static DaoSession getSession() {
        return daoSession;
    }

}
