package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class PriceDescending2<T> : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same order as PriceDescending1; a null element throws NullPointerException.
        return compareValues(o2!!.purchaseOrSellingPrice, o1!!.purchaseOrSellingPrice)

    }

}
