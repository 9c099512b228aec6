/*
 * Concrete Room database behind HistoricalDatabase, which builds the SQLite open helper whose
 * callback creates five tables at schema version 4. The same callback drops them on destructive
 * fallback, checks each table's layout after a migration, and runs registered callbacks and the
 * invalidation tracker when the database opens. The invalidation tracker watches those five tables
 * so observers refresh after writes. clearAllTables empties every table in one transaction and
 * then reclaims file space. getDAO lazily builds one HistoricalDataDao_Impl per database instance
 * and caches it in a volatile field shared across threads.
 */
package com.aw.amirsiddique.recyclerview.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataDao;
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoricalDatabase_Impl extends HistoricalDatabase {
  // Volatile so the unlocked first read in getDAO sees a fully constructed DAO published by
  // another thread.
  private volatile HistoricalDataDao _historicalDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is compared with the version stored in the file to decide between create, upgrade
    // or destructive fallback; the two hash strings passed at the end are checked against
    // room_master_table on open to detect a file whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The autoincrement integer key lets many rows share one symbol, so each symbol can hold a
        // series of entries; price, volume and timestamp are kept as TEXT, so numeric ordering or
        // arithmetic needs conversion outside plain SQL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `historical_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `symbol` TEXT, `vol_trd` TEXT, `price` TEXT, `timestamp` TEXT)");
        // The TEXT primary key allows only one row per symbol, so a second plain insert for the
        // same symbol conflicts instead of adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `historical_data_entry` (`symbol` TEXT NOT NULL, `last_updated` TEXT, PRIMARY KEY(`symbol`))");
        // Backticks quote every name so keyword-like columns such as index can be used; compliant
        // is the only value column declared NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stocks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `sector` TEXT, `index` TEXT, `high` TEXT, `symbol` TEXT, `low` TEXT, `current` TEXT, `open` TEXT, `ldcp` TEXT, `volume` TEXT, `volComa` TEXT, `compliant` INTEGER NOT NULL)");
        // market is keyed by a TEXT id, so each id holds at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `market` (`id` TEXT NOT NULL, `status` TEXT, `change` TEXT, `current` TEXT, `high` TEXT, `low` TEXT, `timestamp` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stock_entry` (`symbol` TEXT NOT NULL, `last_updated` TEXT, PRIMARY KEY(`symbol`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is a fixed key, so INSERT OR REPLACE keeps a single hash row even when tables are
        // recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"598243f39998571ad8fbe7fa244aaa83\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by the destructive fallback before createAllTables runs again; room_master_table is
        // left in place and its row is rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `historical_data`");
        _db.execSQL("DROP TABLE IF EXISTS `historical_data_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `stocks`");
        _db.execSQL("DROP TABLE IF EXISTS `market`");
        _db.execSQL("DROP TABLE IF EXISTS `stock_entry`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check skips the loop when no callbacks were registered on the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialised on this connection before the registered
        // onOpen callbacks run, so queries issued from those callbacks find an open database and
        // their writes are tracked.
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
        // Each block builds the expected layout (column type, NOT NULL flag, primary-key position,
        // no foreign keys or indices) and compares it with what TableInfo.read finds in the file;
        // any difference, for example a column migrated as INTEGER instead of TEXT, throws and
        // stops the database from opening.
        final HashMap<String, TableInfo.Column> _columnsHistoricalData = new HashMap<String, TableInfo.Column>(5);
        // The last argument is the column's 1-based position in the primary key, and 0 marks a
        // column outside the key.
        _columnsHistoricalData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHistoricalData.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0));
        _columnsHistoricalData.put("vol_trd", new TableInfo.Column("vol_trd", "TEXT", false, 0));
        _columnsHistoricalData.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsHistoricalData.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoricalData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoricalData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoricalData = new TableInfo("historical_data", _columnsHistoricalData, _foreignKeysHistoricalData, _indicesHistoricalData);
        final TableInfo _existingHistoricalData = TableInfo.read(_db, "historical_data");
        if (! _infoHistoricalData.equals(_existingHistoricalData)) {
          throw new IllegalStateException("Migration didn't properly handle historical_data(com.aw.amirsiddique.recyclerview.entities.HistoricalData).\n"
                  + " Expected:\n" + _infoHistoricalData + "\n"
                  + " Found:\n" + _existingHistoricalData);
        }
        final HashMap<String, TableInfo.Column> _columnsHistoricalDataEntry = new HashMap<String, TableInfo.Column>(2);
        _columnsHistoricalDataEntry.put("symbol", new TableInfo.Column("symbol", "TEXT", true, 1));
        _columnsHistoricalDataEntry.put("last_updated", new TableInfo.Column("last_updated", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoricalDataEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoricalDataEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoricalDataEntry = new TableInfo("historical_data_entry", _columnsHistoricalDataEntry, _foreignKeysHistoricalDataEntry, _indicesHistoricalDataEntry);
        final TableInfo _existingHistoricalDataEntry = TableInfo.read(_db, "historical_data_entry");
        if (! _infoHistoricalDataEntry.equals(_existingHistoricalDataEntry)) {
          throw new IllegalStateException("Migration didn't properly handle historical_data_entry(com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry).\n"
                  + " Expected:\n" + _infoHistoricalDataEntry + "\n"
                  + " Found:\n" + _existingHistoricalDataEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsStocks = new HashMap<String, TableInfo.Column>(13);
        _columnsStocks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStocks.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsStocks.put("sector", new TableInfo.Column("sector", "TEXT", false, 0));
        _columnsStocks.put("index", new TableInfo.Column("index", "TEXT", false, 0));
        _columnsStocks.put("high", new TableInfo.Column("high", "TEXT", false, 0));
        _columnsStocks.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0));
        _columnsStocks.put("low", new TableInfo.Column("low", "TEXT", false, 0));
        _columnsStocks.put("current", new TableInfo.Column("current", "TEXT", false, 0));
        _columnsStocks.put("open", new TableInfo.Column("open", "TEXT", false, 0));
        _columnsStocks.put("ldcp", new TableInfo.Column("ldcp", "TEXT", false, 0));
        _columnsStocks.put("volume", new TableInfo.Column("volume", "TEXT", false, 0));
        _columnsStocks.put("volComa", new TableInfo.Column("volComa", "TEXT", false, 0));
        // The true flag must match the NOT NULL on compliant in the CREATE statement, or
        // validation fails after a migration.
        _columnsStocks.put("compliant", new TableInfo.Column("compliant", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStocks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStocks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStocks = new TableInfo("stocks", _columnsStocks, _foreignKeysStocks, _indicesStocks);
        final TableInfo _existingStocks = TableInfo.read(_db, "stocks");
        if (! _infoStocks.equals(_existingStocks)) {
          throw new IllegalStateException("Migration didn't properly handle stocks(com.aw.amirsiddique.recyclerview.entities.Stocks).\n"
                  + " Expected:\n" + _infoStocks + "\n"
                  + " Found:\n" + _existingStocks);
        }
        final HashMap<String, TableInfo.Column> _columnsMarket = new HashMap<String, TableInfo.Column>(7);
        // market's key is TEXT, unlike the INTEGER keys of historical_data and stocks, so the
        // expected type here differs from those tables.
        _columnsMarket.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsMarket.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsMarket.put("change", new TableInfo.Column("change", "TEXT", false, 0));
        _columnsMarket.put("current", new TableInfo.Column("current", "TEXT", false, 0));
        _columnsMarket.put("high", new TableInfo.Column("high", "TEXT", false, 0));
        _columnsMarket.put("low", new TableInfo.Column("low", "TEXT", false, 0));
        _columnsMarket.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarket = new TableInfo("market", _columnsMarket, _foreignKeysMarket, _indicesMarket);
        final TableInfo _existingMarket = TableInfo.read(_db, "market");
        if (! _infoMarket.equals(_existingMarket)) {
          throw new IllegalStateException("Migration didn't properly handle market(com.aw.amirsiddique.recyclerview.entities.Market).\n"
                  + " Expected:\n" + _infoMarket + "\n"
                  + " Found:\n" + _existingMarket);
        }
        final HashMap<String, TableInfo.Column> _columnsStockEntry = new HashMap<String, TableInfo.Column>(2);
        _columnsStockEntry.put("symbol", new TableInfo.Column("symbol", "TEXT", true, 1));
        _columnsStockEntry.put("last_updated", new TableInfo.Column("last_updated", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStockEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStockEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStockEntry = new TableInfo("stock_entry", _columnsStockEntry, _foreignKeysStockEntry, _indicesStockEntry);
        final TableInfo _existingStockEntry = TableInfo.read(_db, "stock_entry");
        if (! _infoStockEntry.equals(_existingStockEntry)) {
          throw new IllegalStateException("Migration didn't properly handle stock_entry(com.aw.amirsiddique.recyclerview.entities.StockEntry).\n"
                  + " Expected:\n" + _infoStockEntry + "\n"
                  + " Found:\n" + _existingStockEntry);
        }
      }
    }, "598243f39998571ad8fbe7fa244aaa83", "2f2bbf5b3c755b27e0b6e47b970289b2");
    // The helper takes the database name from the builder configuration and the callback above;
    // the factory carried in the configuration decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // All five tables are listed so observers of any of them are told after writes; a table left
    // out here would never trigger a refresh.
    return new InvalidationTracker(this, "historical_data","historical_data_entry","stocks","market","stock_entry");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, since the deletes, checkpoint and VACUUM below touch the
    // whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes commit together; if one throws, endTransaction without
      // setTransactionSuccessful rolls back the others.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `historical_data`");
      _db.execSQL("DELETE FROM `historical_data_entry`");
      _db.execSQL("DELETE FROM `stocks`");
      _db.execSQL("DELETE FROM `market`");
      _db.execSQL("DELETE FROM `stock_entry`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file,
      // and VACUUM then shrinks it, run only when no outer transaction is still open because
      // VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HistoricalDataDao getDAO() {
    // The fast path returns the cached DAO without locking; the second check inside the lock stops
    // two threads that both saw null from each creating a DAO.
    if (_historicalDataDao != null) {
      return _historicalDataDao;
    } else {
      synchronized(this) {
        if(_historicalDataDao == null) {
          _historicalDataDao = new HistoricalDataDao_Impl(this);
        }
        return _historicalDataDao;
      }
    }
  }
}
