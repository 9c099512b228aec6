/*
 * Orders Trades so the larger product of purchaseOrSellingPrice and numOfShares comes first; ties
 * return 0 and have no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSizeDescendingOnSelectComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Same product order as TradeSizeDescendingComparator; a null element throws NullPointerException.
        return compareValues(o2!!.purchaseOrSellingPrice * o2.numOfShares, o1!!.purchaseOrSellingPrice * o1.numOfShares)
    }
}
