/*
 * Orders stocks ascending by current divided by ldcp, e.g. 95/100 = 0.95 before 110/100 = 1.1.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class SpinnerSortByGainComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues((stock1.current/stock1.ldcp), (stock2.current/stock2.ldcp))
}
