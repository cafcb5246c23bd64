/*
 * String constants naming the course entity table and its eleven columns. The columns describe a
 * course file: its URLs, name, id and type, its size, plus its state and date.
 */
package app.sdk.course.db.table;

public class CourseEntityTable {

    public static final String TABLE_NAME = "CourseEntityTable";

    //-----------字段-----------

    public static final String ID = "id";

    public static final String ZIP_URL = "zipurl";

    public static final String FILE_NAME = "filename";

    public static final String FILE_ID = "fileID";

    public static final String TYPE = "type";

    public static final String URL = "url";

    public static final String EXTRA = "extra";

    public static final String SIZE = "size";

    //downloading 下载了多大
    public static final String DOWN_LENGTH = "down_length";

    public static final String STATE = "state";

    public static final String DATE = "date";

}
