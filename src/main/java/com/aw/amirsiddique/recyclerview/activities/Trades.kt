/*
 * Holds one stock trade record as mutable fields; profit or loss may be null.
 */
package com.aw.amirsiddique.recyclerview.activities

class Trades(var numOfShares: Int, var purchaseOrSellingDate: String, var purchaseOrSellingPrice: Double,
             var stockSymbol: String, var tradeTime: Long, var tradeType: String, var profitOrLoss: Double?) {
}
