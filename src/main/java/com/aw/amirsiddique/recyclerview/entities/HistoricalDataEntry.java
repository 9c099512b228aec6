/*
 * Holds a stock symbol and a last-update time as plain strings, with getters and setters; nothing
 * here parses or checks the time, so any format, or null, passes through unchanged.
 */
package com.aw.amirsiddique.recyclerview.entities;

public class HistoricalDataEntry {
    private String symbol;
    private String lastUpdateTime;

    public HistoricalDataEntry(String symbol, String lastUpdateTime) {
        this.symbol = symbol;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
