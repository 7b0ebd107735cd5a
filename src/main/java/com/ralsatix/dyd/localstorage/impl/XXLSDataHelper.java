/*
 * Singleton SQLite open helper for "little_little.db" that ORMLite calls back to build or rebuild
 * the schema. On creation it makes tables for LocationHistory, SearchInput and XXLocation. When
 * the stored version is lower than the current one, it drops all three tables and recreates them,
 * so stored rows are discarded rather than migrated. The instance is built on the first
 * getInstance call with the application context.
 */
package com.ralsatix.dyd.localstorage.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.LocationHistory;
import com.ralsatix.dyd.applicationclass.SearchInput;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.util.XXLog;

import java.sql.SQLException;

public class XXLSDataHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = XXLSDataHelper.class.getSimpleName();

    private static final String XX_LS_DB_NAME = "little_little.db";
    /**
     * Raising this value makes the next open run onUpgrade, which wipes all three tables.
     */
    private static final int XX_LS_DB_VERSION = 7;

    /**
     * 单例对象
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized only on first access, which gives lazy, thread-safe
         * creation; the application context must be available by then.
         */
        private static final XXLSDataHelper INSTANCE = new XXLSDataHelper(
                DydApplication.getDydApplicationContext());
    }

    /**
     * 单例对象
     */
    public static XXLSDataHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private XXLSDataHelper(Context context) {
        super(context, XX_LS_DB_NAME, null, XX_LS_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocationHistory.class);
            TableUtils.createTable(connectionSource, SearchInput.class);
            TableUtils.createTable(connectionSource, XXLocation.class);
        } catch (SQLException e) {
            // If one createTable throws, the remaining tables are skipped and the exception is not
            // passed to the log.
            XXLog.e(TAG, "init db");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table, so the drops can proceed on a
            // partial schema.
            TableUtils.dropTable(connectionSource, LocationHistory.class, true);
            TableUtils.dropTable(connectionSource, SearchInput.class, true);
            TableUtils.dropTable(connectionSource, XXLocation.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            XXLog.e(TAG, "onUpgrade");
        }
    }

}
