/*
 * Orders Trades by tradeTime from largest to smallest, so 200 comes before 100; equal times
 * compare as 0 with no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTimeDescendingOnSelectComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same order as TradeTimeDescendingComparator; a null element throws NullPointerException.
        return compareValues(o2!!.tradeTime, o1!!.tradeTime)

    }

}
