/*
 * Mutable holder pairing a stock symbol with an Int value and its sector.
 */
package com.aw.amirsiddique.recyclerview.activities

class StockCurrentValue(var stockSymbol: String, var valueNow: Int, var sector: String)
