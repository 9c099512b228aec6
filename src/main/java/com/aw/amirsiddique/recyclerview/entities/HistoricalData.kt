/*
 * Room entity for one stored history entry of a symbol.
 */
package com.aw.amirsiddique.recyclerview.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored day of a symbol's history (table historical_data). The values are kept as the strings
 * read from the server; id is given by the table on insert.
 */
@Entity(tableName = "historical_data")
class HistoricalData(var symbol: String, volume: String, closePrice: String, timeStamp: String) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    /**
     * Room reads these properties, not the constructor parameters; volume, closePrice and
     * timeStamp are copied into vol_trd, price and timestamp.
     */
    @ColumnInfo(name = "vol_trd")
    var vol_trd: String = volume
    var price: String = closePrice
    var timestamp: String = timeStamp
}
