/*
 * Orders Trades by stockSymbol in ascending string order, e.g. "ABC" before "XYZ"; equal symbols
 * return 0 with no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSymbolAscendingComparator : Comparator<Trades?> {

    /**
     * Throws NullPointerException if either element is null; symbols compare case-sensitively.
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o1!!.stockSymbol, o2!!.stockSymbol)
    }
}
