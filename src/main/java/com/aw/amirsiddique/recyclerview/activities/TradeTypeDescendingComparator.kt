/*
 * Orders Trades by tradeType in descending string order, e.g. "Sell" before "Buy"; trades of one
 * type compare as 0.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTypeDescendingComparator : Comparator<Trades?> {

    /**
     * Swapped arguments give reverse string order; a null element throws NullPointerException.
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o2!!.tradeType, o1!!.tradeType)
    }
}
