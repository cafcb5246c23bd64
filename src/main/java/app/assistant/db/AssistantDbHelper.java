/*
 * Creates and versions a per-user SQLite database with one table of assistant messages: an
 * autoincrement id plus five text columns. Each schema statement goes through the instrumentation
 * helper when db is a SQLiteDatabase, and through db.execSQL otherwise. An upgrade from any older
 * version drops the table and recreates it, so stored messages are discarded.
 */
package app.assistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class AssistantDbHelper extends SQLiteOpenHelper {

    /**
     * Formatted with the uid, so uid "42" opens "42_assistant.db" and each user gets a separate
     * file.
     */
    public static final String DB_NAME_FORMAT = "%s_assistant.db";

    /**
     * Raising this number makes existing databases run onUpgrade, which deletes all rows.
     */
    public static final int DB_VERSION = 3;

    public static final String TABLE_NAME = "assistant_table";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_UIDS = "uids";
    public static final String COLUMN_NAMES = "names";
    public static final String COLUMN_EXTRA = "extra";


    public AssistantDbHelper(Context context, String uid) {
        super(context, String.format(DB_NAME_FORMAT, uid), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER primary key autoincrement, "
                    + COLUMN_CREATE_TIME + " text, " + COLUMN_CONTENT + " text, " + COLUMN_UIDS + " text, " + COLUMN_NAMES + " text, " + COLUMN_EXTRA + " text);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER primary key autoincrement, "
                    + COLUMN_CREATE_TIME + " text, " + COLUMN_CONTENT + " text, " + COLUMN_UIDS + " text, " + COLUMN_NAMES + " text, " + COLUMN_EXTRA + " text);");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + TABLE_NAME);
        }
        // The table is rebuilt with the current schema straight after the drop.
        onCreate(db);
    }
}
