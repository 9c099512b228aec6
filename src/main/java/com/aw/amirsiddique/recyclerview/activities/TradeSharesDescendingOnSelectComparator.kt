/*
 * Orders trades by numOfShares with the largest count first, so 250 shares come before 10 shares.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSharesDescendingOnSelectComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Same order as TradeSharesDescendingComparator; a null element throws NullPointerException.
        return compareValues(o2!!.numOfShares, o1!!.numOfShares)
    }
}
