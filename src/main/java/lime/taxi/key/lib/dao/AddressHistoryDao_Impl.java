/*
 * Stores and reads address-history rows of the AddressHistory table through one RoomDatabase. The
 * constructor prepares an insert adapter and two reusable delete statements. insert, delete and
 * deleteOld each run their statement inside their own transaction, while getAll runs a fresh query
 * and maps each cursor row back to an AddressHistory. Rows are always scoped by configId, and
 * recency is the createtime text cast to an integer, which both deleteOld and getAll sort on.
 */
package lime.taxi.key.lib.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;

/**
 * AddressHistoryDao for RoomAddressDatabase_Impl, written the way Room's annotation processor
 * writes it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressHistoryDao_Impl implements AddressHistoryDao {
  // Runs every statement and query here and owns the transactions that wrap the writes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AddressHistory> __insertionAdapterOfAddressHistory;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  public AddressHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAddressHistory = new EntityInsertionAdapter<AddressHistory>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a row that conflicts with an existing one on a unique or primary key
        // replaces it instead of failing, so inserting the same address again refreshes its stored
        // values.
        return "INSERT OR REPLACE INTO `AddressHistory` (`idx`,`description`,`isFavorited`,`json`,`createtime`,`configId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressHistory value) {
        // Bind positions 1 to 6 follow the column order of the query above, and the favorite flag
        // is stored as 1 or 0.
        stmt.bindString(1, value.getIdx());
        stmt.bindString(2, value.getDescription());
        stmt.bindLong(3, value.isFavorited() ? 1 : 0);
        stmt.bindString(4, value.getJson());
        stmt.bindString(5, value.getCreatetime());
        stmt.bindLong(6, value.getConfigId());
      }
    };
    // A SharedSQLiteStatement is compiled once and reused; each caller must acquire it before
    // binding and release it when done.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM AddressHistory WHERE idx = ? AND configId = ?";
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the newest keep non-favorite rows of one config and deletes the other non-favorite
        // rows, so favorites are left alone. For example, with keep = 3 and non-favorite
        // createtimes 10, 20, 30, 40, 50, the subquery picks 50, 40 and 30, and the rows of 10 and
        // 20 go. The CAST orders numerically; as text, "9" would sort above "10".
        return "DELETE FROM AddressHistory WHERE configId = ? AND isFavorited = 0 AND idx NOT IN (SELECT idx FROM AddressHistory WHERE configId = ? AND isFavorited = 0 ORDER BY CAST(createtime AS INTEGER) DESC LIMIT ?)";
      }
    };
  }

  @Override
  public void insert(final AddressHistory addressHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAddressHistory.insert(addressHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String idx, final int configId) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block after endTransaction, so it goes back for
    // reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindString(1, idx);
    _stmt.bindLong(2, configId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteOld(final int configId, final int keep) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
    // configId is bound twice because the query names it in the outer delete and again in the
    // subquery; the third parameter is the LIMIT.
    _stmt.bindLong(1, configId);
    _stmt.bindLong(2, configId);
    _stmt.bindLong(3, keep);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOld.release(_stmt);
    }
  }

  @Override
  public List<AddressHistory> getAll(final int configId) {
    // Newest first, by the same numeric cast of createtime that deleteOld uses.
    final String _sql = "SELECT * FROM AddressHistory WHERE configId = ? ORDER BY CAST(createtime AS INTEGER) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, configId);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsFavorited = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorited");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfCreatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "createtime");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      // The row count only sizes the list; the loop below adds exactly one item per row.
      final List<AddressHistory> _result = new ArrayList<AddressHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // description is nullable in the table (rows from before version 6) but not in the entity
        final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? "" : _cursor.getString(_cursorIndexOfDescription);
        final AddressHistory _item = new AddressHistory(_cursor.getString(_cursorIndexOfIdx), _tmpDescription,
            _cursor.getInt(_cursorIndexOfIsFavorited) != 0, _cursor.getString(_cursorIndexOfJson),
            _cursor.getString(_cursorIndexOfCreatetime), _cursor.getInt(_cursorIndexOfConfigId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on success and on failure alike.
      _cursor.close();
      _statement.release();
    }
  }
}
