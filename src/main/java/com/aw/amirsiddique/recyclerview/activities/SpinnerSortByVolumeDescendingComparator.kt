/*
 * Orders stocks by volume, largest first, by passing the second stock's volume as the first
 * argument.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class SpinnerSortByVolumeDescendingComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues(stock2.volume, stock1.volume)
}
