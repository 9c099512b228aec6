/*
 * Orders trades by numOfShares, most first, e.g. 250 before 10; a null trade throws
 * NullPointerException.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeSharesDescendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {
        // Swapped arguments put larger share counts first, with no subtraction overflow.
        return compareValues(o2!!.numOfShares, o1!!.numOfShares)
    }
}
