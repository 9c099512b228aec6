/*
 * Orders stocks by sector in ascending natural order through compareValues.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class OptionsSortBySectorComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues(stock1.sector, stock2.sector)
}
