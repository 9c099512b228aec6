/*
 * Room entity for the market status row. Room reads and writes the private fields through the
 * getter and setter pairs, so each field needs both, with matching names.
 */
package com.aw.amirsiddique.recyclerview.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Locally stored market status (table market), one row per id. All values are kept as text.
 */
@Entity(tableName = "market")
public class Market {
    /**
     * Starts non-null so a freshly built Market meets the primary key's non-null rule; Markets
     * saved without calling setId all share this default key.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    /**
     * These fields stay null until set, and Room then stores null in their text columns.
     */
    private String status;
    private String change;
    private String current;
    private String high;
    private String low;
    private String timestamp;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
