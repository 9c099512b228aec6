/*
 * Mutable holder for one stock symbol's portfolio: lists of purchase prices, share counts,
 * purchase dates and trade timestamps, plus totals, profit-and-loss percentages and sector;
 * firebaseKeys is the only non-nullable property.
 */
package com.aw.amirsiddique.recyclerview.activities

class PortfolioStocks(var stockSymbol: String?,
                      var numberOfEntries: Int?,
                      var purchasePrices: ArrayList<Double>?,
                      var numOfShares: ArrayList<Int>?,
                      var purchaseDates: ArrayList<String>?,
                      var firebaseKeys: ArrayList<String>,
                      var daysPLpercent: Double?,
                      var totalPLpercent: Double?,
                      var sector: String?,
                      var totalCost: Int?,
                      var numOfSharesTotal: Int?,
                      var tradeTimeStampNode: ArrayList<String>?)
