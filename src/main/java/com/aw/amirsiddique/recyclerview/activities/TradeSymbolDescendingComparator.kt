/*
 * Orders Trades by stockSymbol in descending string order, e.g. "XYZ" before "ABC"; equal symbols
 * return 0 and keep no further order.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSymbolDescendingComparator : Comparator<Trades?> {

    /**
     * Arguments are swapped to reverse the order; a null element throws NullPointerException.
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o2!!.stockSymbol, o1!!.stockSymbol)
    }
}
