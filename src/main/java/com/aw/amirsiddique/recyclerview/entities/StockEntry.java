/*
 * Room entity holding one last-update record per symbol, with the symbol as the primary key.
 */
package com.aw.amirsiddique.recyclerview.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of stock_entry: when the price list of a market (e.g. "PSX") was last stored locally.
 */
@Entity(tableName = "stock_entry")
public class StockEntry {
    @PrimaryKey
    @NonNull
    private String symbol;
    /**
     * Stored under the column last_updated as the given text, with no parsing.
     */
    @ColumnInfo(name = "last_updated")
    private String lastUpdated;

    /**
     * With no setters, Room builds rows through this constructor, whose parameter names match the
     * fields.
     */
    public StockEntry(@NonNull String symbol, String lastUpdated) {
        this.symbol = symbol;
        this.lastUpdated = lastUpdated;
    }

    @NonNull
    public String getSymbol() {
        return symbol;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }
}
