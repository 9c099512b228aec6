package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTimeDescending2<T> : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same order as TradeTimeDescending1; a null element throws NullPointerException.
        return compareValues(o2!!.tradeTime, o1!!.tradeTime)

    }

}
