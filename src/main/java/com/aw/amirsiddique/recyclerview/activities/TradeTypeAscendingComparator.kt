/*
 * Orders Trades by the tradeType string in ascending order, e.g. "Buy" before "Sell"; equal types
 * return 0 with no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTypeAscendingComparator : Comparator<Trades?> {

    /**
     * Case-sensitive string order, so "Sell" sorts before "buy".
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o1!!.tradeType, o2!!.tradeType)
    }
}
