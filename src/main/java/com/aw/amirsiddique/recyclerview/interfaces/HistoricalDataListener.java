/*
 * Callback receiving downloaded historical data as nested string-keyed maps of
 * HistoricalDataModel.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

import com.aw.amirsiddique.recyclerview.models.HistoricalDataModel;

import java.util.Map;

public interface HistoricalDataListener {
    public void OnDataDownloaded(Map<String, Map<String, HistoricalDataModel>> entryMap);
}
