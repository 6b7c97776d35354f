/*
 * Opens and maintains the SQLite file behind RoomAddressDatabase at schema version 8, which holds
 * one table, AddressHistory, keyed by the pair idx and configId. createOpenHelper connects a
 * RoomOpenHelper delegate that creates the tables on a fresh file, drops them on destructive
 * fallback and checks the table's shape after migrations. The base class then reads and writes
 * through the resulting helper. The invalidation tracker watches AddressHistory so observers learn
 * of changes, and the DAO is created once and shared.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import lime.taxi.key.lib.dao.AddressHistoryDao;
import lime.taxi.key.lib.dao.AddressHistoryDao_Impl;

@SuppressWarnings("unchecked")
public final class RoomAddressDatabase_Impl extends RoomAddressDatabase {
  /**
   * volatile, so a DAO published inside the synchronized block of addressHistoryDao is seen fully
   * built by threads that read it without the lock.
   */
  private volatile AddressHistoryDao _addressHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version: RoomOpenHelper compares it with the version stored in the file and
    // runs the registered migrations across the gap before calling validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary key: the same idx may appear once for each configId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AddressHistory` (`idx` TEXT NOT NULL, `description` TEXT, `isFavorited` INTEGER NOT NULL, `json` TEXT NOT NULL, `createtime` TEXT NOT NULL, `configId` INTEGER NOT NULL, PRIMARY KEY(`idx`, `configId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the fixed row 42; later opens compare it with the
        // same literal passed to RoomOpenHelper below, and a mismatch stops the open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4eb794c061379354f9b51e67ebd0443e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AddressHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept before tracker setup and callbacks run, so that they see an open database through
        // the base class.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAddressHistory = new HashMap<String, TableInfo.Column>(6);
        // The last argument is the column's position in the primary key, with 0 meaning it is not
        // part of the key: idx is 1 and configId is 2, matching PRIMARY KEY(idx, configId).
        _columnsAddressHistory.put("idx", new TableInfo.Column("idx", "TEXT", true, 1));
        _columnsAddressHistory.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsAddressHistory.put("isFavorited", new TableInfo.Column("isFavorited", "INTEGER", true, 0));
        _columnsAddressHistory.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        _columnsAddressHistory.put("createtime", new TableInfo.Column("createtime", "TEXT", true, 0));
        _columnsAddressHistory.put("configId", new TableInfo.Column("configId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddressHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddressHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddressHistory = new TableInfo("AddressHistory", _columnsAddressHistory, _foreignKeysAddressHistory, _indicesAddressHistory);
        // Reads the table as it stands after the migrations. Any difference in columns, types,
        // nullability, key order, foreign keys or indices fails the open, and the message shows
        // both shapes.
        final TableInfo _existingAddressHistory = TableInfo.read(_db, "AddressHistory");
        if (! _infoAddressHistory.equals(_existingAddressHistory)) {
          throw new IllegalStateException("Migration didn't properly handle AddressHistory(lime.taxi.key.lib.dao.addressbase.AddressHistory).\n"
                  + " Expected:\n" + _infoAddressHistory + "\n"
                  + " Found:\n" + _existingAddressHistory);
        }
      }
    }, "4eb794c061379354f9b51e67ebd0443e", "5a33f2a08c8e4d5123e578c959ac8315");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration chooses the concrete SQLite implementation; the
    // callback above drives create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "AddressHistory");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AddressHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended, forcing write-ahead log content into the main file
      // so that VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a surrounding
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AddressHistoryDao addressHistoryDao() {
    // Fast path without a lock; the synchronized block checks again so that concurrent first calls
    // still create a single DAO.
    if (_addressHistoryDao != null) {
      return _addressHistoryDao;
    } else {
      synchronized(this) {
        if(_addressHistoryDao == null) {
          _addressHistoryDao = new AddressHistoryDao_Impl(this);
        }
        return _addressHistoryDao;
      }
    }
  }
}
