/*
 * Orders PortfolioStocks by daysPLpercent, largest first, by comparing the second argument against
 * the first.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class DaysPLPercentDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o2 as PortfolioStocks).daysPLpercent, (o1 as PortfolioStocks).daysPLpercent)
}
