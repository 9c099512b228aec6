/*
 * Orders PortfolioStocks by stockSymbol in case-sensitive ascending String order, e.g. ABC before
 * XYZ, with a null symbol first.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class SymbolAscendingComparator<T> : Comparator<T> {
    /**
     * Both items are cast to PortfolioStocks, so other element types throw ClassCastException.
     */
    override fun compare(o1: T, o2: T) = compareValues((o1 as PortfolioStocks).stockSymbol, (o2 as PortfolioStocks).stockSymbol)
}
