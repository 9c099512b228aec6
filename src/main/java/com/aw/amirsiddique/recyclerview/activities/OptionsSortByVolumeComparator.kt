/*
 * Orders stocks by traded volume, smallest first, through compareValues on the two volumes.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class OptionsSortByVolumeComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues(stock1.volume, stock2.volume)
}
