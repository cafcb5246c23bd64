/*
 * Stores reply stickers through Room and serves them back as observable lists. Both insert methods
 * share one insertion adapter built in the constructor, and each wraps it in its own transaction.
 * getReplyStickerList returns LiveData that reruns a query filtered by mid, newest timestamp
 * first, whenever reply_sticker is invalidated. Each query run is bracketed by NBS instrumentation
 * calls.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarezo.sticker.model.ReplySticker;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})

public final class ReplyStickerDaoImpl implements ReplyStickerDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ReplySticker> insertionAdapter;

  public ReplyStickerDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ReplySticker>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a zero id into NULL, so a ReplySticker with id 0 inserts NULL into
        // id. OR IGNORE skips a row that breaks a constraint instead of throwing, so duplicates
        // are dropped without error.
        return "INSERT OR IGNORE INTO `reply_sticker`(`id`,`mid`,`sticker_id`,`sender_name`,`sender_id`,`sender_appkey`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReplySticker value) {
        // Placeholders are 1-based and follow the column list above. id and timestamp go through
        // bindLong with no null check, while each of the five string columns binds NULL when its
        // value is null.
        stmt.bindLong(1, value.getId());
        if (value.getMid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMid());
        }
        if (value.getStickerId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStickerId());
        }
        if (value.getSenderName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSenderName());
        }
        if (value.getSenderId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSenderId());
        }
        if (value.getSenderAppKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSenderAppKey());
        }
        stmt.bindLong(7, value.getTimestamp());
      }
    };
  }

  @Override
  public void insertReplyStickers(List<ReplySticker> list) {
    // Room throws here if the call comes from inside a suspending transaction, which keeps this
    // blocking path out of coroutine transactions.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list goes in one transaction. If an insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row.
      insertionAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertReplySticker(ReplySticker sticker) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same transaction pattern as the list insert, applied to a single row.
      insertionAdapter.insert(sticker);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<ReplySticker>> getReplyStickerList(String mid) {
    final String _sql = "SELECT * FROM reply_sticker WHERE mid = ? ORDER BY timestamp DESC";
    // Acquires a pooled query with one argument slot, bound just below. It is released only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mid binds NULL, and because mid = NULL is never true in SQL, the resulting list is
    // empty.
    if (mid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mid);
    }
    // Watches only reply_sticker, and false means the query does not run in a transaction. Each
    // invalidation reruns call() while the LiveData is observed.
    return database.getInvalidationTracker().createLiveData(new String[]{"reply_sticker"}, false, new Callable<List<ReplySticker>>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

      @Override
      public List<ReplySticker> call() throws Exception {
        // These calls wrap the query for the NBS agent. queryStickers makes its own nested pair of
        // calls.
        NBSRunnableInstrumentation.preRunMethod(this);
        List<ReplySticker> _list = queryStickers();
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _list;
      }

      public List<ReplySticker> queryStickers() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Indexes are looked up by name on each run. A missing column throws
          // IllegalArgumentException instead of reading a wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "sticker_id");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfSenderAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_appkey");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<ReplySticker> _result = new ArrayList<ReplySticker>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReplySticker _item;
            _item = new ReplySticker();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setMid(_cursor.getString(_cursorIndexOfMid));
            _item.setStickerId(_cursor.getString(_cursorIndexOfStickerId));
            _item.setSenderName(_cursor.getString(_cursorIndexOfSenderName));
            _item.setSenderId(_cursor.getString(_cursorIndexOfSenderId));
            _item.setSenderAppKey(_cursor.getString(_cursorIndexOfSenderAppKey));
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the close and the closing instrumentation call sit in finally, so they run even
          // when a lookup throws.
          _cursor.close();
          NBSRunnableInstrumentation.sufRunMethod(this);
        }
      }

      @Override
      public void finalize() {
        // The shared statement goes back to Room's pool only when this callable is finalized,
        // which keeps it usable for every rerun.
        _statement.release();
      }
    });
  }
}
