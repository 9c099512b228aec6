/*
 * Orders trades by purchaseOrSellingPrice from highest to lowest, e.g. 80.0 before 45.5; a null
 * trade throws.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradePriceDescendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Swapped arguments reverse the order, so NaN prices sort first.
        return compareValues(o2!!.purchaseOrSellingPrice, o1!!.purchaseOrSellingPrice)

    }

}
