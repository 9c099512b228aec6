/*
 * Orders Trades by tradeTime with the largest value first, so 200 comes before 100; equal times
 * return 0 with no tiebreak.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeTimeDescendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Swapped arguments put larger tradeTime values first; no subtraction, no overflow.
        return compareValues(o2!!.tradeTime, o1!!.tradeTime)

    }

}
