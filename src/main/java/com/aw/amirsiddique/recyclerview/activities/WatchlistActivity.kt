package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks

/**
 * These are top-level and shared by every activity in the process.
 */
var watchlistArray: ArrayList<Stocks> = ArrayList()
var wlFirebaseArray : ArrayList<Stocks> = ArrayList()
var spinnerSelectionWatchlist: String = "Sort by % Gain"
var sortSelectionId: Int = 0
