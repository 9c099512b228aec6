/*
 * Orders Trades by tradeType from the highest string to the lowest, so "Sell" precedes "Buy";
 * equal types compare as 0 with no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTypeDescendingOnSelectComparator : Comparator<Trades?> {

    /**
     * Same reverse order as TradeTypeDescendingComparator; a null element throws NullPointerException.
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o2!!.tradeType, o1!!.tradeType)
    }
}
