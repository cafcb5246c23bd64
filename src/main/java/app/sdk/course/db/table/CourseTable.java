/*
 * String constants naming the course table and its six columns, from the row id and course id
 * through to an extra field.
 */
package app.sdk.course.db.table;

public class CourseTable {

    public static final String TABLE_NAME="CourseTable"; //课程表

    //-----------课程表字段-----------

    public static final String ID = "id";

    public static final String COURSE_ID = "courseID";

    public static final String SID = "sid";

    public static final String NAME = "name";

    public static final String UID = "uid";

    public static final String EXTRA = "extra";

}
