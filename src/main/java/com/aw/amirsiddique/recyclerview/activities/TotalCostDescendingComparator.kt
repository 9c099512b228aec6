/*
 * Orders PortfolioStocks by totalCost, largest first, because the operands of compareValues are
 * swapped.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class TotalCostDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o2 as PortfolioStocks).totalCost, (o1 as PortfolioStocks).totalCost)
}
