/*
 * Orders PortfolioStocks by totalPLpercent, largest first, by comparing the second argument's
 * value against the first's.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class TotalPLPercentDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o2 as PortfolioStocks).totalPLpercent, (o1 as PortfolioStocks).totalPLpercent)
}
