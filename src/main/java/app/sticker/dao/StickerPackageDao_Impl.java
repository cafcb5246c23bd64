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

import com.drarezo.sticker.model.PackageConfig;
import com.drarezo.sticker.model.StickerPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * PackageDao's implementation, in the form Room 2.2's annotation processor writes it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerPackageDao_Impl implements PackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StickerPackage> __insertionAdapterOfStickerPackage;

  private final StickerLocaleConverter converter = new StickerLocaleConverter();

  private final EntityInsertionAdapter<PackageConfig> __insertionAdapterOfPackageConfig;

  private final EntityDeletionOrUpdateAdapter<StickerPackage> __updateAdapterOfStickerPackage;

  private final SharedSQLiteStatement __preparedStmtOfSetUserAdded;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllDeprecated;

  public StickerPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerPackage = new EntityInsertionAdapter<StickerPackage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StickerPackage` (`id`,`lastUpdateTime`,`name`,`packUrl`,`bigPicUrl`,`smallPicUrl`,`size`,`summary`,`deprecated`,`userAdd`,`seq`,`names`,`summarys`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLastUpdateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastUpdateTime());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPackUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackUrl());
        }
        if (value.getBigPicUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBigPicUrl());
        }
        if (value.getSmallPicUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSmallPicUrl());
        }
        if (value.getSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSize());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSummary());
        }
        final int _tmpDeprecated = value.isDeprecated() ? 1 : 0;
        stmt.bindLong(9, _tmpDeprecated);
        final int _tmpUserAdd = value.isUserAdd() ? 1 : 0;
        stmt.bindLong(10, _tmpUserAdd);
        stmt.bindLong(11, value.getSeq());
        final String _tmpNames = converter.toJson(value.getNames());
        if (_tmpNames == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmpNames);
        }
        final String _tmpSummarys = converter.toJson(value.getSummarys());
        if (_tmpSummarys == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmpSummarys);
        }
      }
    };
    this.__insertionAdapterOfPackageConfig = new EntityInsertionAdapter<PackageConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `package_config` (`id`,`lastQueryTimestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageConfig value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getLastQueryTimestamp());
      }
    };
    this.__updateAdapterOfStickerPackage = new EntityDeletionOrUpdateAdapter<StickerPackage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StickerPackage` SET `id` = ?,`lastUpdateTime` = ?,`name` = ?,`packUrl` = ?,`bigPicUrl` = ?,`smallPicUrl` = ?,`size` = ?,`summary` = ?,`deprecated` = ?,`userAdd` = ?,`seq` = ?,`names` = ?,`summarys` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLastUpdateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastUpdateTime());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPackUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackUrl());
        }
        if (value.getBigPicUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBigPicUrl());
        }
        if (value.getSmallPicUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSmallPicUrl());
        }
        if (value.getSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSize());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSummary());
        }
        final int _tmpDeprecated = value.isDeprecated() ? 1 : 0;
        stmt.bindLong(9, _tmpDeprecated);
        final int _tmpUserAdd = value.isUserAdd() ? 1 : 0;
        stmt.bindLong(10, _tmpUserAdd);
        stmt.bindLong(11, value.getSeq());
        final String _tmpNames = converter.toJson(value.getNames());
        if (_tmpNames == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmpNames);
        }
        final String _tmpSummarys = converter.toJson(value.getSummarys());
        if (_tmpSummarys == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmpSummarys);
        }
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }
    };
    this.__preparedStmtOfSetUserAdded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE StickerPackage SET userAdd = ? , seq = (SELECT max(seq) + 1 FROM StickerPackage) WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllDeprecated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE StickerPackage SET deprecated = 1";
        return _query;
      }
    };
  }

  @Override
  public void insertPackage(final StickerPackage pkg) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerPackage.insert(pkg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPackages(final List<? extends StickerPackage> packageList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerPackage.insert((Iterable<StickerPackage>) packageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPackageConfig(final PackageConfig config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPackageConfig.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updatePackages(final List<? extends StickerPackage> packages) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfStickerPackage.handleMultiple((Iterable<StickerPackage>) packages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setUserAdded(final String id, final boolean add) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserAdded.acquire();
    int _argIndex = 1;
    final int _tmp = add ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUserAdded.release(_stmt);
    }
  }

  @Override
  public int markAllDeprecated() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllDeprecated.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllDeprecated.release(_stmt);
    }
  }

  @Override
  public LiveData<List<StickerPackage>> getUserAddedPackagesLive() {
    final String _sql = "SELECT * FROM StickerPackage WHERE userAdd = 1 AND deprecated = 0 ORDER BY seq DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"StickerPackage"}, false, new Callable<List<StickerPackage>>() {
      @Override
      public List<StickerPackage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "packUrl");
          final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
          final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
          final int _cursorIndexOfUserAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "userAdd");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
          final int _cursorIndexOfSummarys = CursorUtil.getColumnIndexOrThrow(_cursor, "summarys");
          final List<StickerPackage> _result = new ArrayList<StickerPackage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StickerPackage _item = new StickerPackage();
            _item.setId(_cursor.getString(_cursorIndexOfId));
            _item.setLastUpdateTime(_cursor.getString(_cursorIndexOfLastUpdateTime));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setPackUrl(_cursor.getString(_cursorIndexOfPackUrl));
            _item.setBigPicUrl(_cursor.getString(_cursorIndexOfBigPicUrl));
            _item.setSmallPicUrl(_cursor.getString(_cursorIndexOfSmallPicUrl));
            _item.setSize(_cursor.getString(_cursorIndexOfSize));
            _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
            _item.setDeprecated(_cursor.getInt(_cursorIndexOfDeprecated) != 0);
            _item.setUserAdd(_cursor.getInt(_cursorIndexOfUserAdd) != 0);
            _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
            _item.setNames(converter.fromJson(_cursor.getString(_cursorIndexOfNames)));
            _item.setSummarys(converter.fromJson(_cursor.getString(_cursorIndexOfSummarys)));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }


  @Override
  public LiveData<List<StickerPackage>> getActivePackagesLive() {
    final String _sql = "SELECT * FROM StickerPackage WHERE deprecated = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"StickerPackage"}, false, new Callable<List<StickerPackage>>() {
      @Override
      public List<StickerPackage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "packUrl");
          final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
          final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
          final int _cursorIndexOfUserAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "userAdd");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
          final int _cursorIndexOfSummarys = CursorUtil.getColumnIndexOrThrow(_cursor, "summarys");
          final List<StickerPackage> _result = new ArrayList<StickerPackage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StickerPackage _item = new StickerPackage();
            _item.setId(_cursor.getString(_cursorIndexOfId));
            _item.setLastUpdateTime(_cursor.getString(_cursorIndexOfLastUpdateTime));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setPackUrl(_cursor.getString(_cursorIndexOfPackUrl));
            _item.setBigPicUrl(_cursor.getString(_cursorIndexOfBigPicUrl));
            _item.setSmallPicUrl(_cursor.getString(_cursorIndexOfSmallPicUrl));
            _item.setSize(_cursor.getString(_cursorIndexOfSize));
            _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
            _item.setDeprecated(_cursor.getInt(_cursorIndexOfDeprecated) != 0);
            _item.setUserAdd(_cursor.getInt(_cursorIndexOfUserAdd) != 0);
            _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
            _item.setNames(converter.fromJson(_cursor.getString(_cursorIndexOfNames)));
            _item.setSummarys(converter.fromJson(_cursor.getString(_cursorIndexOfSummarys)));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public StickerPackage getPackageById(final String id) {
    final String _sql = "SELECT * FROM StickerPackage WHERE id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final StickerPackage _result;
      if (_cursor.moveToFirst()) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfPackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "packUrl");
        final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
        final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
        final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
        final int _cursorIndexOfUserAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "userAdd");
        final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
        final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
        final int _cursorIndexOfSummarys = CursorUtil.getColumnIndexOrThrow(_cursor, "summarys");
        _result = new StickerPackage();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setLastUpdateTime(_cursor.getString(_cursorIndexOfLastUpdateTime));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setPackUrl(_cursor.getString(_cursorIndexOfPackUrl));
        _result.setBigPicUrl(_cursor.getString(_cursorIndexOfBigPicUrl));
        _result.setSmallPicUrl(_cursor.getString(_cursorIndexOfSmallPicUrl));
        _result.setSize(_cursor.getString(_cursorIndexOfSize));
        _result.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _result.setDeprecated(_cursor.getInt(_cursorIndexOfDeprecated) != 0);
        _result.setUserAdd(_cursor.getInt(_cursorIndexOfUserAdd) != 0);
        _result.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _result.setNames(converter.fromJson(_cursor.getString(_cursorIndexOfNames)));
        _result.setSummarys(converter.fromJson(_cursor.getString(_cursorIndexOfSummarys)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PackageConfig getPackageConfig(final String id) {
    final String _sql = "SELECT * FROM PACKAGE_CONFIG WHERE id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastQueryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastQueryTimestamp");
      final PackageConfig _result;
      if (_cursor.moveToFirst()) {
        _result = new PackageConfig();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setLastQueryTimestamp(_cursor.getLong(_cursorIndexOfLastQueryTimestamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StickerPackage> queryForAll() {
    final String _sql = "SELECT * FROM StickerPackage WHERE deprecated = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "packUrl");
      final int _cursorIndexOfBigPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bigPicUrl");
      final int _cursorIndexOfSmallPicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPicUrl");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
      final int _cursorIndexOfUserAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "userAdd");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfNames = CursorUtil.getColumnIndexOrThrow(_cursor, "names");
      final int _cursorIndexOfSummarys = CursorUtil.getColumnIndexOrThrow(_cursor, "summarys");
      final List<StickerPackage> _result = new ArrayList<StickerPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StickerPackage _item = new StickerPackage();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setLastUpdateTime(_cursor.getString(_cursorIndexOfLastUpdateTime));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPackUrl(_cursor.getString(_cursorIndexOfPackUrl));
        _item.setBigPicUrl(_cursor.getString(_cursorIndexOfBigPicUrl));
        _item.setSmallPicUrl(_cursor.getString(_cursorIndexOfSmallPicUrl));
        _item.setSize(_cursor.getString(_cursorIndexOfSize));
        _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _item.setDeprecated(_cursor.getInt(_cursorIndexOfDeprecated) != 0);
        _item.setUserAdd(_cursor.getInt(_cursorIndexOfUserAdd) != 0);
        _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _item.setNames(converter.fromJson(_cursor.getString(_cursorIndexOfNames)));
        _item.setSummarys(converter.fromJson(_cursor.getString(_cursorIndexOfSummarys)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
