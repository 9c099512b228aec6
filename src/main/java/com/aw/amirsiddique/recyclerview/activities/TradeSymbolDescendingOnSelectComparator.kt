/*
 * Orders Trades by stockSymbol from the highest string to the lowest, so "XYZ" comes before "ABC",
 * with ties returning 0.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSymbolDescendingOnSelectComparator : Comparator<Trades?> {

    /**
     * Same swapped order as TradeSymbolDescendingComparator; a null element throws NullPointerException.
     */
    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        return compareValues(o2!!.stockSymbol, o1!!.stockSymbol)
    }
}
