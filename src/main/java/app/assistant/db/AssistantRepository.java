/*
 * Wraps one user's assistant database. The constructor opens it writable through
 * AssistantDbHelper; insertMessage adds a row and queryMessages reads every row back newest first
 * as AssistantMessage objects. The open database stays in a field until close is called, and no
 * method reopens it, so close must come last. Inserts and queries go through the instrumentation
 * helper when the field is a SQLiteDatabase.
 */
package app.assistant.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.assistant.rest.result.AssistantMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AssistantRepository {
    public SQLiteDatabase database;
    public Context appContext;

    public AssistantRepository(Context context, String uid) {
        appContext = context.getApplicationContext();
        AssistantDbHelper databaseHelper = new AssistantDbHelper(context, uid);
        // Opening here runs the helper's onCreate or onUpgrade when needed, on the calling thread.
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    /**
     * Leaves the extra column unset and returns the new row id, or -1 when the insert fails.
     */
    public long insertMessage(String createTime, String content, String uids, String names) {
        ContentValues values = new ContentValues();
        values.put(AssistantDbHelper.COLUMN_CREATE_TIME, createTime);
        values.put(AssistantDbHelper.COLUMN_CONTENT, content);
        values.put(AssistantDbHelper.COLUMN_UIDS, uids);
        values.put(AssistantDbHelper.COLUMN_NAMES, names);

        long id = !(database instanceof SQLiteDatabase) ? database.insert(AssistantDbHelper.TABLE_NAME, null, values)  : NBSSQLiteInstrumentation.insert( database, AssistantDbHelper.TABLE_NAME, null, values);
        return id;
    }

    public List<AssistantMessage> queryMessages() {
        // Ordering by id descending puts the latest insert first: rows with ids 1, 2, 3 come back
        // as 3, 2, 1.
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(AssistantDbHelper.TABLE_NAME, null, null, null, null, null, AssistantDbHelper.COLUMN_ID + " desc") : NBSSQLiteInstrumentation.query( database, AssistantDbHelper.TABLE_NAME, null, null, null, null, null, AssistantDbHelper.COLUMN_ID + " desc");
        // Stays null only when no cursor is returned; an empty table gives an empty list.
        List<AssistantMessage> messages = null;
        if (cursor != null) {
            messages = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    AssistantMessage message = new AssistantMessage();
                    String createTime = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_CREATE_TIME));
                    String content = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_CONTENT));
                    String uids = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_UIDS));
                    String names = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_NAMES));

                    message.setCreateTime(createTime);
                    message.setContent(content);
                    message.setNames(names);
                    message.setUids(uids);

                    messages.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return messages;
    }
}
