package com.branoro.course.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import app.sdk.course.db.table.CourseEntityTable;

/**
 * One file of a course (a video, or a zip package with its scorm.xml); extra holds its download
 * progress as JSON (size, down_length, state, date).
 */
@DatabaseTable(tableName = CourseEntityTable.TABLE_NAME)
public class CourseEntityInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    @DatabaseField(columnName = CourseEntityTable.ID, generatedId = true)
    public int id;

    @DatabaseField(columnName = CourseEntityTable.ZIP_URL)
    public String zipurl;

    @DatabaseField(columnName = CourseEntityTable.FILE_NAME)
    public String filename;

    @DatabaseField(columnName = CourseEntityTable.FILE_ID)
    public String fileID;

    @DatabaseField(columnName = CourseEntityTable.TYPE)
    public String type;

    @DatabaseField(columnName = CourseEntityTable.URL)
    public String url;

    @DatabaseField(columnName = CourseEntityTable.EXTRA)
    public String extra;

    @DatabaseField(foreign = true, columnName = "course_id")
    public transient CourseInfo courseInfo;

    public String getZipurl() {
        return zipurl;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileID() {
        return fileID;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    /** Videos and audio play in the player; other types are course packages. */
    public boolean isVideoType() {
        String t = type == null ? "" : type.toLowerCase();
        return t.contains("video") || t.contains("audio");
    }
}
