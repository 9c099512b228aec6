/*
 * Orders trades by numOfShares, fewest first, so a 10-share trade comes before a 250-share trade.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSharesAscendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Int order via compareValues; a null element throws NullPointerException.
        return compareValues(o1!!.numOfShares, o2!!.numOfShares)
    }
}
