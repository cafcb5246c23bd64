/*
 * Owns the SQLite file holding the course and file-entity tables, and hands out one cached ORMLite
 * DAO per table. A single helper is shared through getInstance, which counts each acquisition, and
 * close releases the database only once every acquisition has been matched by a close. Tables are
 * created on first open and rebuilt when upgrading from an old schema.
 */
package com.branoro.course.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.course.model.CourseEntityInfo;
import com.branoro.course.model.CourseInfo;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class OutDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "connect_out.db";

    public static final int DATABASE_VERSION = 6;


    public Dao<CourseInfo, Integer> courseDao;

    public Dao<CourseEntityInfo, Integer> courseEntityDao;

    public static OutDatabaseHelper instance;


    /**
     * Incremented by each getInstance call and decremented by each close; the helper shuts only
     * when the count returns to zero.
     */
    public static final AtomicInteger referenceCount = new AtomicInteger(0);

    public static synchronized OutDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OutDatabaseHelper(context);
        }
        referenceCount.incrementAndGet();
        return instance;
    }

    @Override
    public void close() {
        // At zero the database closes and the singleton and both cached DAOs are cleared, so the
        // next getInstance builds a fresh helper and fresh DAOs.
        if (referenceCount.decrementAndGet() == 0) {
            super.close();
            instance = null;
            courseDao = null;
            courseEntityDao = null;
        }
    }

    public OutDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<CourseInfo, Integer> getCourseDao() {
        // The DAO is made once and cached; if creation fails the error is printed and null is
        // returned, and the next call tries again.
        if (courseDao == null) {
            try {
                courseDao = getDao(CourseInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return courseDao;
    }

    public Dao<CourseEntityInfo, Integer> getCourseEntityDao() {
        if (courseEntityDao == null) {
            try {
                courseEntityDao = getDao(CourseEntityInfo.class);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return courseEntityDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CourseInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseEntityInfo.class);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int currentVersion) {
        // Any upgrade starting at version 5 or lower, for example 5 to 6, drops both tables and
        // recreates them empty, discarding stored rows; starting at 6 or above, nothing changes.
        if (currentVersion > oldVersion && oldVersion <= 5) {
            try {
                TableUtils.dropTable(connectionSource, CourseInfo.class, true);
                TableUtils.dropTable(connectionSource, CourseEntityInfo.class, true);
                TableUtils.createTableIfNotExists(connectionSource, CourseInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, CourseEntityInfo.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
