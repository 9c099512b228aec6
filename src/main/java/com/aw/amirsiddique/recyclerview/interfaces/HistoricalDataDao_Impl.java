/*
 * Carries out each HistoricalDataDao operation against the RoomDatabase passed to the constructor,
 * turning entities into bound SQL parameters on the way in and cursor rows back into entities on
 * the way out. The constructor builds one insertion adapter per entity table and one shared
 * statement per delete query, and the methods reuse these for the object's lifetime. Every insert
 * and delete runs in its own transaction that commits only if the statement finished without
 * throwing. Reads run outside a transaction and close their cursor and release their pooled query
 * in a finally block. Null strings become SQL NULL, and a lookup by a null symbol matches no rows
 * because SQL's = is never true against NULL.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aw.amirsiddique.recyclerview.entities.HistoricalData;
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry;
import com.aw.amirsiddique.recyclerview.entities.Market;
import com.aw.amirsiddique.recyclerview.entities.StockEntry;
import com.aw.amirsiddique.recyclerview.entities.Stocks;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoricalDataDao_Impl implements HistoricalDataDao {
  // The database that every adapter, shared statement and query below is bound to; all
  // transactions in this class are begun and ended on it.
  private final RoomDatabase __db;

  // Each insertion adapter pairs one INSERT statement with a bind method that copies an entity's
  // getters into the numbered parameters, in the same order as the columns in the statement text.
  private final EntityInsertionAdapter __insertionAdapterOfHistoricalData;

  private final EntityInsertionAdapter __insertionAdapterOfHistoricalDataEntry;

  private final EntityInsertionAdapter __insertionAdapterOfStockEntry;

  private final EntityInsertionAdapter __insertionAdapterOfStocks;

  private final EntityInsertionAdapter __insertionAdapterOfMarket;

  // Each shared statement holds one fixed DELETE; acquire hands out the compiled statement and
  // release must follow so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearHistoricalData;

  private final SharedSQLiteStatement __preparedStmtOfResetStockEntry;

  private final SharedSQLiteStatement __preparedStmtOfClearStocksData;

  private final SharedSQLiteStatement __preparedStmtOfResetMarketStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStockDetail;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoricalEntry;

  // Builds each adapter and shared statement once and keeps them in final fields, so every later
  // call reuses the same objects against the same database.
  public HistoricalDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoricalData = new EntityInsertionAdapter<HistoricalData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign the key for a
        // HistoricalData whose id was never set; OR ABORT makes a conflicting insert throw instead
        // of replacing or skipping the existing row.
        return "INSERT OR ABORT INTO `historical_data`(`id`,`symbol`,`vol_trd`,`price`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoricalData value) {
        // The primitive id is bound without a null check and works with the nullif above: id 0 is
        // stored under a key SQLite picks, while id 7 is inserted as 7.
        stmt.bindLong(1, value.getId());
        // Unset string fields are bound as SQL NULL rather than passed to bindString; the same
        // pattern repeats for every nullable column below.
        if (value.getSymbol() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSymbol());
        }
        if (value.getVol_trd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVol_trd());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimestamp());
        }
      }
    };
    this.__insertionAdapterOfHistoricalDataEntry = new EntityInsertionAdapter<HistoricalDataEntry>(__db) {
      @Override
      public String createQuery() {
        // Writes only symbol and last_updated; with no generated id, the row is found only by its
        // symbol, which is how getHistoricalEntry and deleteHistoricalEntry address it.
        return "INSERT OR ABORT INTO `historical_data_entry`(`symbol`,`last_updated`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoricalDataEntry value) {
        if (value.getSymbol() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSymbol());
        }
        if (value.getLastUpdateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastUpdateTime());
        }
      }
    };
    this.__insertionAdapterOfStockEntry = new EntityInsertionAdapter<StockEntry>(__db) {
      @Override
      public String createQuery() {
        // Same two-column shape as historical_data_entry; resetStockEntry empties this table and
        // getStockEntry reads a row back by symbol.
        return "INSERT OR ABORT INTO `stock_entry`(`symbol`,`last_updated`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StockEntry value) {
        if (value.getSymbol() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSymbol());
        }
        if (value.getLastUpdated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastUpdated());
        }
      }
    };
    this.__insertionAdapterOfStocks = new EntityInsertionAdapter<Stocks>(__db) {
      @Override
      public String createQuery() {
        // Thirteen parameters map one to one onto the listed columns; every column name is
        // backtick-quoted, which also keeps index from being read as the SQL keyword INDEX.
        return "INSERT OR ABORT INTO `stocks`(`id`,`name`,`sector`,`index`,`high`,`symbol`,`low`,`current`,`open`,`ldcp`,`volume`,`volComa`,`compliant`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Stocks value) {
        // As with historical data, an id of 0 becomes NULL through nullif so SQLite chooses the
        // key.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSector() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSector());
        }
        if (value.getIndex() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIndex());
        }
        if (value.getHigh() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHigh());
        }
        if (value.getSymbol() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSymbol());
        }
        if (value.getLow() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLow());
        }
        if (value.getCurrent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurrent());
        }
        if (value.getOpen() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOpen());
        }
        if (value.getLdcp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLdcp());
        }
        if (value.getVolume() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVolume());
        }
        if (value.getVolComa() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVolComa());
        }
        // compliant is bound as a number with no null check; getStocksData reads it back with
        // getInt.
        stmt.bindLong(13, value.getCompliant());
      }
    };
    this.__insertionAdapterOfMarket = new EntityInsertionAdapter<Market>(__db) {
      @Override
      public String createQuery() {
        // Unlike historical_data and stocks, market's id is text and is bound as given with no
        // nullif, so the caller supplies it; a null id is bound as SQL NULL like the other fields.
        return "INSERT OR ABORT INTO `market`(`id`,`status`,`change`,`current`,`high`,`low`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Market value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStatus());
        }
        if (value.getChange() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChange());
        }
        if (value.getCurrent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrent());
        }
        if (value.getHigh() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHigh());
        }
        if (value.getLow() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLow());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTimestamp());
        }
      }
    };
    // The first four shared statements empty a whole table each and take no parameters; the last
    // two take the symbol as their single parameter.
    this.__preparedStmtOfClearHistoricalData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from  historical_data";
        return _query;
      }
    };
    this.__preparedStmtOfResetStockEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from  stock_entry";
        return _query;
      }
    };
    this.__preparedStmtOfClearStocksData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from  stocks";
        return _query;
      }
    };
    this.__preparedStmtOfResetMarketStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from market";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStockDetail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Targets historical_data, the same table clearHistoricalData empties, but only rows whose
        // symbol equals the bound parameter.
        final String _query = "Delete from historical_data where symbol = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoricalEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from historical_data_entry where symbol = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insertHistoricalData(HistoricalData data) {
    // setTransactionSuccessful is reached only if insert returns normally, so when binding or the
    // INSERT throws, endTransaction in finally rolls the row back and the exception still reaches
    // the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoricalData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertHistoricalEntry(HistoricalDataEntry data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoricalDataEntry.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStockEntry(StockEntry data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStockEntry.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStocksData(Stocks data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStocks.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addMarketStatus(Market market) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarket.insert(market);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearHistoricalData() {
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws; the row count from
    // executeUpdateDelete is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistoricalData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearHistoricalData.release(_stmt);
    }
  }

  @Override
  public void resetStockEntry() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetStockEntry.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetStockEntry.release(_stmt);
    }
  }

  @Override
  public void clearStocksData() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearStocksData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearStocksData.release(_stmt);
    }
  }

  @Override
  public void resetMarketStatus() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetMarketStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetMarketStatus.release(_stmt);
    }
  }

  @Override
  public void deleteStockDetail(String symbol) {
    // Acquires the compiled DELETE, binds the symbol as parameter 1 and runs it inside a
    // transaction, releasing the statement in finally as the table-wide deletes do.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStockDetail.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null symbol is bound as SQL NULL; since symbol = NULL is never true in SQL,
      // deleteStockDetail(null) removes nothing, not even rows whose symbol is NULL.
      if (symbol == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, symbol);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStockDetail.release(_stmt);
    }
  }

  @Override
  public void deleteHistoricalEntry(String symbol) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoricalEntry.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same null handling as deleteStockDetail: deleteHistoricalEntry(null) matches no row of
      // historical_data_entry.
      if (symbol == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, symbol);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoricalEntry.release(_stmt);
    }
  }

  @Override
  public List<Stocks> getStocksData() {
    final String _sql = "Select * from stocks";
    // RoomSQLiteQuery.acquire takes the SQL and its parameter count, here 0; release in finally
    // hands the pooled query back once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reads use no transaction, so each call sees whatever the table holds when the query runs.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once before the loop; getColumnIndexOrThrow throws
      // if a column is absent, so a schema lacking, for example, volComa fails here instead of
      // reading the wrong column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSector = _cursor.getColumnIndexOrThrow("sector");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("index");
      final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
      final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      final int _cursorIndexOfLdcp = _cursor.getColumnIndexOrThrow("ldcp");
      final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
      final int _cursorIndexOfVolComa = _cursor.getColumnIndexOrThrow("volComa");
      final int _cursorIndexOfCompliant = _cursor.getColumnIndexOrThrow("compliant");
      // The list is presized to the cursor's row count; an empty table yields an empty list, never
      // null.
      final List<Stocks> _result = new ArrayList<Stocks>(_cursor.getCount());
      // Each row becomes a new Stocks built with the no-argument constructor and filled through
      // setters in column order.
      while(_cursor.moveToNext()) {
        final Stocks _item;
        _item = new Stocks();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setSector(_cursor.getString(_cursorIndexOfSector));
        _item.setIndex(_cursor.getString(_cursorIndexOfIndex));
        _item.setHigh(_cursor.getString(_cursorIndexOfHigh));
        _item.setSymbol(_cursor.getString(_cursorIndexOfSymbol));
        _item.setLow(_cursor.getString(_cursorIndexOfLow));
        _item.setCurrent(_cursor.getString(_cursorIndexOfCurrent));
        _item.setOpen(_cursor.getString(_cursorIndexOfOpen));
        _item.setLdcp(_cursor.getString(_cursorIndexOfLdcp));
        _item.setVolume(_cursor.getString(_cursorIndexOfVolume));
        _item.setVolComa(_cursor.getString(_cursorIndexOfVolComa));
        // compliant is read as an int, mirroring the bindLong used when the row was inserted.
        _item.setCompliant(_cursor.getInt(_cursorIndexOfCompliant));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit, including when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StockEntry getStockEntry(String symbol) {
    final String _sql = "select * from stock_entry where symbol = ?";
    // One parameter slot is reserved for the symbol bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null symbol is bound as SQL NULL, which matches no row, so getStockEntry(null) returns
    // null.
    if (symbol == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, symbol);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final StockEntry _result;
      // Only the first matching row is used; if several stock_entry rows share the symbol, the
      // rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpSymbol;
        _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        final String _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
        _result = new StockEntry(_tmpSymbol,_tmpLastUpdated);
      } else {
        // No matching row yields null rather than an exception, so callers have to check the
        // result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Market> getMarketStatus() {
    final String _sql = "select * from market";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfChange = _cursor.getColumnIndexOrThrow("change");
      final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
      final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
      final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Built like getStocksData: one Market per row filled by setters, and an empty list for an
      // empty table.
      final List<Market> _result = new ArrayList<Market>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Market _item;
        _item = new Market();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setChange(_cursor.getString(_cursorIndexOfChange));
        _item.setCurrent(_cursor.getString(_cursorIndexOfCurrent));
        _item.setHigh(_cursor.getString(_cursorIndexOfHigh));
        _item.setLow(_cursor.getString(_cursorIndexOfLow));
        _item.setTimestamp(_cursor.getString(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoricalData> getHistoricalData(String symbol) {
    final String _sql = "Select * from historical_data where symbol = ?";
    // One parameter slot for the symbol; as elsewhere, a null symbol binds NULL and so matches
    // nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (symbol == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, symbol);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfVolTrd = _cursor.getColumnIndexOrThrow("vol_trd");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Presized from the row count; an unknown or null symbol returns an empty list rather than
      // null.
      final List<HistoricalData> _result = new ArrayList<HistoricalData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoricalData _item;
        final String _tmpSymbol;
        _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        final String _tmpVol_trd;
        _tmpVol_trd = _cursor.getString(_cursorIndexOfVolTrd);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        // HistoricalData is created from symbol, vol_trd, price and timestamp through its
        // four-argument constructor, and the id is set afterwards because that constructor does
        // not take it.
        _item = new HistoricalData(_tmpSymbol,_tmpVol_trd,_tmpPrice,_tmpTimestamp);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistoricalDataEntry getHistoricalEntry(String symbol) {
    final String _sql = "Select * from historical_data_entry where symbol = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (symbol == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, symbol);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final HistoricalDataEntry _result;
      // As in getStockEntry, only the first row for the symbol is read, and no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpSymbol;
        _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        final String _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
        _result = new HistoricalDataEntry(_tmpSymbol,_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
