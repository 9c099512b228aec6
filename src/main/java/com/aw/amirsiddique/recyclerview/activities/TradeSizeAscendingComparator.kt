/*
 * Orders Trades by the value of each trade, price multiplied by share count, smallest first; equal
 * products compare as 0.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSizeAscendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Sorts by price times shares: 10.5 × 4 = 42.0 sorts before 20.0 × 3 = 60.0.
        return compareValues(o1!!.purchaseOrSellingPrice * o1.numOfShares, o2!!.purchaseOrSellingPrice * o2.numOfShares)
    }
}
