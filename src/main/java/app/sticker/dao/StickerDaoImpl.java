/*
 * Stores and reads Sticker rows in a Room database. The constructor builds three reusable write
 * statements: an insert-or-replace adapter that binds every entity field to ten columns, a delete
 * adapter keyed by id and packageId, and a shared statement that clears one package. Each read
 * acquires a RoomSQLiteQuery, maps cursor rows back into Sticker objects and releases the query.
 * The two LiveData reads keep their query until the callable is finalized, and re-run it whenever
 * the invalidation tracker reports the STICKER table changed. The names collection crosses the
 * database boundary only through the converter field, so the bind path and every read of names
 * must agree on its text form.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarezo.sticker.model.Sticker;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write wraps its work in beginTransaction, setTransactionSuccessful and endTransaction, so
 * a thrown exception leaves none of that call's changes committed. Most blocking calls first run
 * assertNotSuspendingTransaction, which rejects a blocking call made from inside a coroutine-based
 * transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerDaoImpl implements StickerDao {
    // Shared by every statement and query here; it supplies the transactions and the invalidation
    // tracker that drives the LiveData reads.
    public final RoomDatabase database;

    // One instance serves both directions: toJson when binding an insert and fromJson when mapping
    // each read row, so a stored names value comes back in the same shape.
    public final StickerLocaleConverter converter = new StickerLocaleConverter();

    // Reused for single and list inserts; Room compiles the statement once and binds each entity
    // in turn.
    public final EntityInsertionAdapter insertAdapter;

    // Deletes by the pair of id and packageId, so a sticker is removed only from the package
    // recorded on the passed object.
    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    // Pooled statement for deleting every row of one package; deleteByPackage must return each
    // acquired copy with release.
    public final SharedSQLiteStatement deleteByPackageStatement;

    public StickerDaoImpl(RoomDatabase database) {
        this.database = database;
        // Column order in this statement fixes the bind positions below: position 2 is the name
        // column, which holds the entity's content, and positions 6 and 7 hold width and height in
        // bigPicWidth and bigPicHeight. With OR REPLACE, a row that conflicts on a key constraint
        // is replaced instead of making the insert fail.
        this.insertAdapter = new EntityInsertionAdapter<Sticker>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Sticker`(`id`,`name`,`bigPicUrl`,`smallPicUrl`,`packageId`,`bigPicWidth`,`bigPicHeight`,`seq`,`names`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Sticker value) {
                // Each String field is null-checked because bindString rejects null; a null field
                // is stored as SQL NULL in the matching column.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }

                if (value.getBigPicUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBigPicUrl());
                }

                if (value.getSmallPicUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSmallPicUrl());
                }

                if (value.getPackageId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPackageId());
                }

                // Width, height and seq are bound directly as longs, so these fields can never be
                // stored as NULL.
                stmt.bindLong(6, value.getWidth());

                stmt.bindLong(7, value.getHeight());

                stmt.bindLong(8, value.getSeq());

                // The names collection is flattened to a single TEXT column by the converter. If
                // the converter returns null, the column is stored as SQL NULL. Reads pass the
                // text back through converter.fromJson.
                final String _tmp = converter.toJson(value.getNames());
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp);
                }

                // Binding stops at position 10, matching the ten placeholders; adding a column
                // means extending both the column list and this method.
                stmt.bindLong(10, value.getUpdateTime());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Sticker>(database) {
            @Override
            public String createQuery() {
                // SQL equality never matches NULL, so a Sticker with a null id or null packageId
                // deletes nothing here.
                return "DELETE FROM `Sticker` WHERE `id` = ? AND `packageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Sticker value) {
                // Positions 1 and 2 follow the WHERE clause order: id first, then packageId.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getPackageId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageId());
                }
            }
        };
        this.deleteByPackageStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // For example, binding "p1" removes every row whose packageId is "p1", whatever
                // its id.
                return "DELETE FROM STICKER WHERE packageId = ?";
            }
        };
    }

    @Override
    public List<Sticker> getStickersAsc(String packageId) {
        // Returns stickers of one package in rising seq order; a package with no rows yields an
        // empty list.
        final String _sql = "SELECT * FROM STICKER WHERE packageId = ? ORDER BY seq ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binding NULL is allowed, but packageId = NULL matches no row, so a null packageId always
        // returns an empty list.
        if (packageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // Columns are looked up by name rather than position, so SELECT * keeps working if
            // column order changes; a missing column throws instead of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
            final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
            final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicWidth");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicHeight");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // The row count is used only as the initial capacity; rows are still added one by one
            // in cursor order.
            final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Sticker _item = new Sticker();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final String _tmpBigPicUrl;
                _tmpBigPicUrl = _cursor.getString(_cursorIndexOfBigPicUrl);
                _item.setBigPicUrl(_tmpBigPicUrl);
                final String _tmpSmallPicUrl;
                _tmpSmallPicUrl = _cursor.getString(_cursorIndexOfSmallPicUrl);
                _item.setSmallPicUrl(_tmpSmallPicUrl);
                final String _tmpPackageId;
                _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
                _item.setPackageId(_tmpPackageId);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _item.setWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                final int _tmpSeq;
                _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                _item.setSeq(_tmpSeq);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNames);
                // A NULL names column is handed to fromJson as null; its result is stored
                // unchanged on the Sticker.
                _item.setNames(converter.fromJson(_tmp));
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the query lets the query return to Room's shared
            // pool even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Sticker>> getStickersDescLive(String packageId) {
        // Same mapping as getStickersAsc but in falling seq order and observable; the query runs
        // off the caller's thread each time the LiveData is active and the table is invalidated.
        final String _sql = "SELECT * FROM STICKER WHERE packageId = ? ORDER BY seq DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageId);
        }
        // The false argument runs call outside a transaction; the table list names what the
        // tracker watches to trigger re-runs.
        return database.getInvalidationTracker().createLiveData(new String[]{"STICKER"}, false, new Callable<List<Sticker>>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            @SuppressWarnings({"unchecked", "deprecation", "unchecked"})
            public List<Sticker> call() throws Exception {
                // The instrumentation hooks bracket the query; the closing hook sits in finally so
                // every preRunMethod is paired even if the query throws.
                NBSRunnableInstrumentation.preRunMethod(this);
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
                    final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
                    final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
                    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicWidth");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicHeight");
                    final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
                    final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    // A fresh list is built on every run, so observers receive a new list object
                    // after each invalidation.
                    final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Sticker _item = new Sticker();
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        _item.setContent(_tmpContent);
                        final String _tmpBigPicUrl;
                        _tmpBigPicUrl = _cursor.getString(_cursorIndexOfBigPicUrl);
                        _item.setBigPicUrl(_tmpBigPicUrl);
                        final String _tmpSmallPicUrl;
                        _tmpSmallPicUrl = _cursor.getString(_cursorIndexOfSmallPicUrl);
                        _item.setSmallPicUrl(_tmpSmallPicUrl);
                        final String _tmpPackageId;
                        _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
                        _item.setPackageId(_tmpPackageId);
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final int _tmpSeq;
                        _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                        _item.setSeq(_tmpSeq);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfNames);
                        // Same converter as the insert path, so names round-trip through the
                        // stored text.
                        _item.setNames(converter.fromJson(_tmp));
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The cursor is closed per run, but the query itself is not released here
                    // because call may run again on later invalidations.
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }

            // Release is deferred to finalize because the bound query must outlive every call; it
            // is returned to the pool only when the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void replaceStickers(String packageId, List<? extends Sticker> stickers) {
        // Unlike the other writes, this one does not assert against a suspending transaction
        // before opening its own. The work in StickerDao's replaceStickers runs inside this
        // transaction, so its steps commit together or not at all. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        database.beginTransaction();
        try {
            // The default interface body receives this instance, so the calls it makes to the
            // other methods here join the outer transaction.
            StickerDao.DefaultImpls.replaceStickers(this, packageId, stickers);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertStickers(List<? extends Sticker> stickers) {
        // All stickers in the list go into one transaction, so a failure on any row rolls back the
        // rows inserted before it.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each element is bound through the adapter's bind method in list order; with OR
            // REPLACE, a later element that conflicts with an earlier one replaces it.
            insertAdapter.insert(stickers);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertSticker(Sticker sticker) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same path as insertStickers for a single entity.
            insertAdapter.insert(sticker);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public int deleteStickers(List<? extends Sticker> list) {
        // handleMultiple returns the number of rows its deletes removed, so the result counts rows
        // actually deleted, which can be less than the list size. For example, with three stickers
        // where one has no matching row, the result is 2.
        int _total = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            _total += deleteAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
            // Returning inside try still runs endTransaction in finally; because
            // setTransactionSuccessful ran first, the deletes commit.
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<String>> getLocalStickerIds() {
        // Selects only ids of rows whose packageId is the literal '-1', newest seq first; the
        // value is fixed in the SQL, so no argument is bound.
        final String _sql = "SELECT id FROM STICKER WHERE packageId = '-1' ORDER BY seq DESC";
        // Zero arguments matches the absence of placeholders in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"STICKER"}, false, new Callable<List<String>>() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            @SuppressWarnings("unchecked")
            public List<String> call() throws Exception {
                NBSRunnableInstrumentation.preRunMethod(this);
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Index 0 is safe because the query selects exactly one column.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }

            @Override
            public void finalize() {
                // As in getStickersDescLive, the query lives as long as the callable and is
                // released only here.
                _statement.release();
            }
        });
    }

    @Override
    public int getMaxSeq(String packageId) {
        // Highest seq within one package, for example 7 when its rows hold seq 3, 5 and 7.
        final String _sql = "SELECT max(seq) FROM STICKER WHERE packageId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _result;
            // An aggregate without GROUP BY always returns one row, so moveToFirst succeeds even
            // for an empty package; that row's value is then NULL, and the result depends on how
            // the cursor reads NULL as an int. The 0 branch covers only a cursor with no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByPackage(String packageId) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction opens; the bound value stays
        // on it until it is released.
        final SupportSQLiteStatement _stmt = deleteByPackageStatement.acquire();
        int _argIndex = 1;
        if (packageId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageId);
        }
        database.beginTransaction();
        try {
            // The returned count of deleted rows is not used; a package with no rows simply
            // deletes nothing.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after endTransaction in finally, so the pooled statement is returned even
            // when the delete throws.
            deleteByPackageStatement.release(_stmt);
        }
    }

    @Override
    public Sticker queryForId(String id) {
        // Looks up by id alone across all packages; if several rows share an id, only the first
        // row the cursor returns is mapped.
        final String _sql = "SELECT * FROM STICKER WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
            final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
            final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicWidth");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicHeight");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final Sticker _result;
            // Only the first row is read; no match, including a null id since id = NULL never
            // matches, gives null, so callers must handle a null result.
            if (_cursor.moveToFirst()) {
                _result = new Sticker();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _result.setContent(_tmpContent);
                final String _tmpBigPicUrl;
                _tmpBigPicUrl = _cursor.getString(_cursorIndexOfBigPicUrl);
                _result.setBigPicUrl(_tmpBigPicUrl);
                final String _tmpSmallPicUrl;
                _tmpSmallPicUrl = _cursor.getString(_cursorIndexOfSmallPicUrl);
                _result.setSmallPicUrl(_tmpSmallPicUrl);
                final String _tmpPackageId;
                _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
                _result.setPackageId(_tmpPackageId);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _result.setWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.setHeight(_tmpHeight);
                final int _tmpSeq;
                _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
                _result.setSeq(_tmpSeq);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNames);
                _result.setNames(converter.fromJson(_tmp));
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
            } else {
                // Null is the only signal of a missing sticker; no exception is thrown for an
                // unknown id.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
