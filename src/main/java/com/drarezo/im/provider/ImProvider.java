package com.drarezo.im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.database.ImSQLiteOpenHelper;

import app.im.manager.MessageManagerAccessor;

import java.util.List;

/**
 * Read access to the user's IM database for cursor loaders: content://&lt;authority&gt;/message,
 * /session, /member/&lt;teamId&gt; and /table/&lt;from clause&gt;.
 */
public class ImProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".im.provider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        SQLiteDatabase db = ImSQLiteOpenHelper.getInstance().getReadableDatabase();
        String table;
        switch (segments.get(0)) {
            case "message":
                table = "Message";
                break;
            case "session":
                table = "Session";
                break;
            case "member":
                table = Member.TABLE_NAME;
                if (segments.size() > 1) {
                    String byTeam = Member.COLUMN_MEMBER_TEAM_ID + " = ?";
                    selection = selection == null ? byTeam : "(" + selection + ") AND " + byTeam;
                    selectionArgs = append(selectionArgs, segments.get(1));
                }
                break;
            case "table":
                // /table/<from clause>: the tables a search joins, e.g. message,json_each(content)
                if (segments.size() < 2) {
                    return null;
                }
                table = segments.get(1);
                break;
            default:
                return null;
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private static String[] append(String[] args, String value) {
        int n = args == null ? 0 : args.length;
        String[] out = new String[n + 1];
        if (n > 0) {
            System.arraycopy(args, 0, out, 0, n);
        }
        out[n] = value;
        return out;
    }

    private static IMRawColumn row(Cursor cursor) {
        String[] names = cursor.getColumnNames();
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i);
        }
        return new IMRawColumn(names, values);
    }

    /** The message at the cursor's row. */
    public static IMMessage parseCursor(Cursor cursor, IMMessage message) {
        return MessageManagerAccessor.getMessageManager().parse(row(cursor), message);
    }

    /** The session at the cursor's row. */
    public static IMSession parseCursor(Cursor cursor, IMSession session) {
        IMRawColumn c = row(cursor);
        session.setId(c.getInt("id"));
        session.setSid(c.getString("sid"));
        session.setName(c.getString("name"));
        session.setUid(c.getString("uid"));
        session.setLast(c.getLong("last"));
        session.setServiceNo(c.getString("serviceNo"));
        session.setGroupId(c.getString("groupId"));
        session.setShown(c.getBoolean("isShown"));
        session.setExtra(c.getString("extra"));
        session.setTop(c.getBoolean("isTop"));
        session.setUnread(c.getInt("unread"));
        session.setHasAt(c.getBoolean("hasAt"));
        session.setAidType(c.getInt("aid_type"));
        session.setMute(c.getBoolean("mute"));
        session.setWeight(c.getInt("weight"));
        session.setSubTitle(c.getString("subTitle"));
        session.setDraft(c.getString("draft"));
        session.setMsgId(c.getInt("msgId"));
        session.setMsgSendState(c.getInt("msgSendState"));
        session.setIcon(c.getString("icon"));
        session.setFlags(c.getInt("flags"));
        session.setSidType(c.getInt("sidType"));
        return session;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The database is written through the IM managers only. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
