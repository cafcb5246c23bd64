/*
 * Reads and deletes file-entity rows through the ORMLite DAO cached by the shared database helper.
 * Unlike CourseDao it keeps no per-user filter: single-row lookups and deletes key on the fileID
 * column, while queryByKey and deleteAll span the whole table.
 */
package com.branoro.course.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.course.model.CourseEntityInfo;

import app.sdk.course.db.BaseDao;

import java.sql.SQLException;
import java.util.List;

public class CourseEntityDao extends BaseDao<CourseEntityInfo, Integer> {

    public static CourseEntityDao instance;

    public static CourseEntityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CourseEntityDao(context.getApplicationContext());
        }
        return instance;
    }

    public CourseEntityDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<CourseEntityInfo, Integer> getDao() throws SQLException {
        return OutDatabaseHelper.getInstance(context).getCourseEntityDao();
    }

    @Override
    public List<CourseEntityInfo> queryByKey(String cid) throws SQLException {
        // The argument takes no part in the query; every row in the table is returned.
        return getDao().queryForAll();
    }


    public void deleteAll() throws SQLException {
        DeleteBuilder<CourseEntityInfo, Integer> builder = getDao().deleteBuilder();
        // A delete builder with no where clause removes every row.
        builder.delete();
    }

    public void deleteByFileId(CourseEntityInfo item) throws SQLException {
        DeleteBuilder<CourseEntityInfo, Integer> builder = getDao().deleteBuilder();
        // Every row sharing the item's fileID is removed, not only the row for this item.
        builder.where().eq("fileID", item.getFileID());
        builder.delete();
    }

    public CourseEntityInfo queryByFileId(String fileId) throws SQLException {
        QueryBuilder<CourseEntityInfo, Integer> queryBuilder = getDao()
                .queryBuilder();
        queryBuilder.where().eq("fileID", fileId);
        // Gives the first row with that fileID, or null when none exists.
        return queryBuilder.queryForFirst();
    }

    public List<CourseEntityInfo> queryAll() throws SQLException {
        QueryBuilder<CourseEntityInfo, Integer> queryBuilder = getDao()
                .queryBuilder();
        return queryBuilder.query();
    }

}
