/*
 * Stores and reads course rows through the ORMLite DAO that the shared database helper hands out,
 * with rows scoped by user id. Each query or delete builds a fresh ORMLite builder on that DAO,
 * filters on the uid or courseID column and runs it at once, while addCourse tags a course with
 * its uid before inserting it.
 */
package com.branoro.course.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.course.model.CourseInfo;

import app.sdk.course.db.BaseDao;

import java.sql.SQLException;
import java.util.List;

public class CourseDao extends BaseDao<CourseInfo, Integer> {

	public static CourseDao instance;

	/**
	 * Lazily creates one shared instance bound to the application context rather than the caller's
	 * context.
	 */
	public static CourseDao getInstance(Context context) {
		if (instance == null) {
			instance = new CourseDao(context.getApplicationContext());
		}
		return instance;
	}

	public CourseDao(Context context) {
		this.context = context;
	}

	@Override
	public Dao<CourseInfo, Integer> getDao() throws SQLException {
		return OutDatabaseHelper.getInstance(context).getCourseDao();
	}

	@Override
	public List<CourseInfo> queryByKey(String key) throws SQLException {
		QueryBuilder<CourseInfo, Integer> queryBuilder = getDao()
		        .queryBuilder();
		// newest first
		queryBuilder.where().eq("uid", key);
		// Rows with a matching uid come back sorted by descending generated id; an unknown uid
		// gives an empty list.
		queryBuilder.orderBy("id", false);
		return queryBuilder.query();
	}

	public void deleteByUid(String uid) throws SQLException {
		DeleteBuilder<CourseInfo, Integer> build = getDao().deleteBuilder();
		build.where().eq("uid", uid);
		build.delete();
	}

	public void deleteByCourseId(CourseInfo courseInfo) throws SQLException {
		DeleteBuilder<CourseInfo, Integer> build = getDao().deleteBuilder();
		// Matches on courseID only, so rows with that course id are removed for every uid.
		build.where().eq("courseID",
		        courseInfo.getCourseID());
		build.delete();
	}

    public CourseInfo queryByUidAndCourseId(String uid, String courseId) throws SQLException {
        QueryBuilder<CourseInfo, Integer> queryBuilder = getDao()
                .queryBuilder();
        queryBuilder.where().eq("uid", uid).and().eq("courseID", courseId);
        // Returns null when no row has both values.
        return queryBuilder.queryForFirst();
    }

	public List<CourseInfo> queryAll() throws SQLException {
		QueryBuilder<CourseInfo, Integer> queryBuilder = getDao()
		        .queryBuilder();
		return queryBuilder.query();
	}

	public void addCourse(String uid, CourseInfo courseInfo)
	        throws SQLException {
		if (courseInfo == null)
			return;

		// The uid is written onto the caller's object before create, which also fills in its
		// generated id.
		courseInfo.setUid(uid);
		getDao().create(courseInfo);
	}
}
