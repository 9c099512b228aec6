/*
 * Orders stocks by current price, lowest first, through compareValues on the two prices.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.models.Stocks
import kotlin.comparisons.compareValues

class OptionsSortByPriceComparator : Comparator<Stocks> {
    override fun compare(stock1: Stocks, stock2: Stocks) = compareValues(stock1.current, stock2.current)
}
