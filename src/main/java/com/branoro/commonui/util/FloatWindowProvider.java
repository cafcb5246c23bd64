/*
 * A ContentProvider that keeps parked-task records in a static in-process map and serves two URIs
 * under "<package>.FloatWindowProvider". The task URI supports insert (action to task id), query,
 * and delete by "clear", by task id or by identifier. The activity URI returns the class names of
 * the activities ActivityTracker holds. The URIs and matcher entries are built lazily by init(),
 * which either getter triggers. Nothing is persisted, and update() does nothing.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.commonui.CommonApplication;

import app.display.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

public class FloatWindowProvider extends ContentProvider {
    public static Uri ACTIVITY_CONTENT_URI;
    public static Uri TASK_CONTENT_URI;
    public static String AUTHORITY = null;

    public static final String COL_IDENTIFIER = "identifier";
    public static final String COL_TASKID = "taskId";
    public static final int CODE_ACTIVITY = 1;
    public static final int CODE_TASK = 2;
    /**
     * Static and memory-only: the records last only as long as the process, and all code in the
     * process shares them.
     */
    public static HashMap<String, Integer> markTaskIds = new HashMap<>(10);
    // UriMatcher类使用：常用于在ContentProvider中
    public static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public FloatWindowProvider() {
    }

    /**
     * Lazily runs init() with the application context, which also registers both paths with the
     * matcher.
     */
    public static Uri getACTIVITY_CONTENT_URI() {
        if (ACTIVITY_CONTENT_URI == null) {
            init(CommonApplication.getAppContext());
        }
        return ACTIVITY_CONTENT_URI;
    }

    public static Uri getTASK_CONTENT_URI() {
        if (TASK_CONTENT_URI == null) {
            init(CommonApplication.getAppContext());
        }
        return TASK_CONTENT_URI;
    }

    public static void init(Context context) {
        AUTHORITY = context.getPackageName() + ".FloatWindowProvider";
        ACTIVITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/activity");
        TASK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/task");
        mUriMatcher.addURI(AUTHORITY, "/activity", CODE_ACTIVITY);
        mUriMatcher.addURI(AUTHORITY, "/task", CODE_TASK);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Selection "clear" empties the map and returns the previous size. Otherwise the selection
        // names the column and each argument is a value to delete. The return value counts
        // arguments, not entries removed.
        int code = mUriMatcher.match(uri);
        int ret = 0;
        if (code == CODE_TASK && TextUtils.equals(selection, "clear")) {
            ret = markTaskIds.size();
            markTaskIds.clear();
        } else if (code == CODE_TASK && selection != null && selectionArgs != null) {
            switch (selection) {
                case FloatWindowProvider.COL_TASKID:
                    for (String id : selectionArgs) {
                        // values().remove deletes only one entry holding that id, and a
                        // non-numeric argument throws NumberFormatException.
                        markTaskIds.values().remove(Integer.parseInt(id));
                        ret++;
                    }
                    break;
                case FloatWindowProvider.COL_IDENTIFIER:
                    for (String id : selectionArgs) {
                        markTaskIds.remove(id);
                        ret++;
                    }
                    break;
            }
        }
        return ret;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        int code = mUriMatcher.match(uri);
        if (code == CODE_TASK && values != null) {
            // The values must contain a task id, since unboxing a missing one throws; inserting an
            // existing action overwrites its id.
            int taskId = values.getAsInteger(FloatWindowProvider.COL_TASKID);
            String action = values.getAsString(FloatWindowProvider.COL_IDENTIFIER);
            markTaskIds.put(action, taskId);
        }
        // Returns the request URI itself rather than a URI for a new row.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the URIs and matcher entries come from the static init().
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int code = mUriMatcher.match(uri);
        if (code == CODE_ACTIVITY) {
            // One row for each tracked activity in a single column, which getCreateActivityClass
            // reads as column 0.
            String[] columns = new String[]{"activities"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Activity activity : ActivityTracker.getActivities()) {
                cursor.addRow(new Object[]{activity.getClass().getName()});
            }
            return cursor;
        } else if (code == CODE_TASK) {
            String[] columns = new String[]{COL_IDENTIFIER, COL_TASKID};
            // Row order follows HashMap iteration and is not meaningful; getTasks reads the
            // columns by name.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map.Entry<String, Integer> entry : markTaskIds.entrySet()) {
                cursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
            }
            return cursor;
        }

        // Any unmatched URI yields null, which the helper's queries check before reading.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
