/*
 * Orders Trades by tradeTime, smallest value first, so a trade with tradeTime 100 precedes one
 * with 200; ties return 0.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTimeAscendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Uses compareValues instead of subtraction, so large Long gaps cannot overflow.
        return compareValues(o1!!.tradeTime, o2!!.tradeTime)

    }

}
