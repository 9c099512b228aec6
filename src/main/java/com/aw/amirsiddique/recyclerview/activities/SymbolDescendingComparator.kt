/*
 * Orders PortfolioStocks by stockSymbol in reverse natural order by comparing the second argument
 * against the first.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class SymbolDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o2 as PortfolioStocks).stockSymbol, (o1 as PortfolioStocks).stockSymbol)
}
