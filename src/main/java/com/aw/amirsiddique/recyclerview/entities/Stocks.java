/*
 * Room entity with one row per saved stock. All fields are private, so Room reaches each one
 * through its getter and setter; a field added without both would not map. Prices and volumes stay
 * as strings, so callers must parse them before any arithmetic.
 */
package com.aw.amirsiddique.recyclerview.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Locally stored copy of one stock's prices (table stocks). Prices and volumes are kept as text;
 * compliant is 1 for a shariah-compliant stock. id is given by the table on insert.
 */
@Entity(tableName = "stocks")
public class Stocks {
    /**
     * With autoGenerate, an id of 0 tells Room to assign a new key on insert; a nonzero id is
     * inserted as it is.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private String sector;
    private String index;
    private String high;
    /**
     * symbol is a plain column, not a key, so the table can hold several rows with the same
     * symbol.
     */
    private String symbol;
    private String low;
    private String current;
    private String open;
    private String ldcp;
    private String volume;
    private String volComa;
    /**
     * Stored as an int rather than text; a new Stocks starts at 0 until setCompliant is called.
     */
    private int compliant;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getLdcp() {
        return ldcp;
    }

    public void setLdcp(String ldcp) {
        this.ldcp = ldcp;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolComa() {
        return volComa;
    }

    public void setVolComa(String volComa) {
        this.volComa = volComa;
    }

    public int getCompliant() {
        return compliant;
    }

    public void setCompliant(int compliant) {
        this.compliant = compliant;
    }
}
