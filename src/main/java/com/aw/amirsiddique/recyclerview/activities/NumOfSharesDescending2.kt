package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class NumOfSharesDescending2<T> : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Same order as NumOfSharesDescending1; a null element throws NullPointerException.
        return compareValues(o2!!.numOfShares, o1!!.numOfShares)
    }
}
