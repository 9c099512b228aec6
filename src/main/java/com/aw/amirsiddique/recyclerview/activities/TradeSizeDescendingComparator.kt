/*
 * Orders Trades by price times share count with the biggest trade first; equal products compare as
 * 0 and get no further order.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSizeDescendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Swapped products give larger total values first, so 60.0 before 42.0.
        return compareValues(o2!!.purchaseOrSellingPrice * o2.numOfShares, o1!!.purchaseOrSellingPrice * o1.numOfShares)
    }
}
