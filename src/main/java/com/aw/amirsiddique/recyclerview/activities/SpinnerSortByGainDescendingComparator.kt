/*
 * Orders stocks descending by current divided by ldcp by swapping the arguments: 110/100 = 1.1
 * before 95/100 = 0.95.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class SpinnerSortByGainDescendingComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues((stock2.current/stock2.ldcp), (stock1.current/stock1.ldcp))
}
