/*
 * Declares the Room data-access operations for five tables: historical_data,
 * historical_data_entry, stock_entry, stocks and market. Each insert adds one row per call, the
 * delete queries either empty a whole table or remove one symbol's rows from historical_data or
 * historical_data_entry, and the reads return every row of stocks or market, all historical_data
 * rows for a symbol, or a single stock_entry or historical_data_entry row for a symbol.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.aw.amirsiddique.recyclerview.entities.HistoricalData;
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry;
import com.aw.amirsiddique.recyclerview.entities.Market;
import com.aw.amirsiddique.recyclerview.entities.StockEntry;
import com.aw.amirsiddique.recyclerview.entities.Stocks;

import java.util.List;

@Dao
public interface HistoricalDataDao {
    @Insert
    void insertHistoricalData(HistoricalData data);
    @Insert
    void insertHistoricalEntry(HistoricalDataEntry data);
    @Insert
    void insertStockEntry(StockEntry data);
    @Insert
    void insertStocksData(Stocks data);
    @Insert
    void addMarketStatus(Market market);
    @Query("Delete from  historical_data")
    void clearHistoricalData();
    @Query("Delete from  stock_entry")
    void resetStockEntry();
    @Query("Delete from  stocks")
    void clearStocksData();
    @Query("Delete from market")
    void resetMarketStatus();
    /**
     * Removes the symbol's prices from historical_data only; its last-updated row in
     * historical_data_entry stays until deleteHistoricalEntry is called for the same symbol.
     */
    @Query("Delete from historical_data where symbol = :symbol ")
    void deleteStockDetail(String symbol);
    @Query("Delete from historical_data_entry where symbol = :symbol ")
    void deleteHistoricalEntry(String symbol);
    @Query("Select * from stocks")
    List<Stocks> getStocksData();
    @Query("select * from stock_entry where symbol = :symbol")
    StockEntry getStockEntry(String symbol);
    @Query("select * from market")
    List<Market> getMarketStatus();
    @Query("Select * from historical_data where symbol = :symbol")
    List<HistoricalData> getHistoricalData(String symbol);
    @Query("Select * from historical_data_entry where symbol = :symbol")
    HistoricalDataEntry getHistoricalEntry(String symbol);
}
