/*
 * Orders stocks by name in ascending, case-sensitive String order through compareValues.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class SpinnerSortByNameComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues(stock1.name, stock2.name)
}
