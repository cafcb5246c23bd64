/*
 * Maps one row of CourseTable and, being Serializable, can also be passed around as a plain
 * object. Its file entities arrive through an eager ORMLite foreign collection, and getList copies
 * them once into an ordinary list that callers can keep or replace.
 */
package com.branoro.course.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CourseTable")
public class CourseInfo extends BaseDaoEnabled<CourseInfo, Integer>
		implements Serializable {

	public static final long serialVersionUID = 5294235975642132537L;

	/**
	 * Assigned by the database on insert, so a new object holds 0 until it is created.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	public int id;

	@DatabaseField(columnName = "courseID")
	public String courseID;

	@DatabaseField(columnName = "name")
	public String name;

	@DatabaseField(columnName = "uid")
	public String uid;

	@DatabaseField(columnName = "sid")
	public String sid;

	@DatabaseField(columnName = "extra")
	public String extra;

	/**
	 * Eager, so the related entity rows are loaded whenever a course row is read.
	 */
	@ForeignCollectionField(eager = true)
	public ForeignCollection<CourseEntityInfo> courseEntityInfos;

	/**
	 * Not a database column, so it is never stored in the table.
	 */
	public List<CourseEntityInfo> list;

	public ForeignCollection<CourseEntityInfo> getCourseEntityInfos() {
		return courseEntityInfos;
	}

	public String getCourseID() {
		return courseID;
	}

	public String getExtra() {
		return extra;
	}

	public int getId() {
		return id;
	}

	public List<CourseEntityInfo> getList() {
		// Built from the collection on the first call and then cached, so later changes to the
		// collection are not seen; it stays null while the collection is null.
		if (list == null && courseEntityInfos != null) {
			list = new ArrayList<CourseEntityInfo>(courseEntityInfos);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public void setCourseEntityInfos(
	        ForeignCollection<CourseEntityInfo> courseEntityInfos) {
		this.courseEntityInfos = courseEntityInfos;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setList(List<CourseEntityInfo> list) {
		this.list = list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
