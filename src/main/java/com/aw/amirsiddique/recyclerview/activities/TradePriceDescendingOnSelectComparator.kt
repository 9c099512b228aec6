/*
 * Orders trades by purchaseOrSellingPrice with the highest first, so a price of 80.0 comes before
 * 45.5.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradePriceDescendingOnSelectComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same order as TradePriceDescendingComparator; a null element throws NullPointerException.
        return compareValues(o2!!.purchaseOrSellingPrice, o1!!.purchaseOrSellingPrice)

    }

}
