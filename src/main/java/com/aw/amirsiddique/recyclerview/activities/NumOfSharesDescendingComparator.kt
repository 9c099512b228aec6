/*
 * Orders PortfolioStocks by numOfSharesTotal, largest first, because the arguments are passed to
 * compareValues in swapped order.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class NumOfSharesDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o2 as PortfolioStocks).numOfSharesTotal, (o1 as PortfolioStocks).numOfSharesTotal)
}
