/*
 * Orders trades by profitOrLoss, largest profit first, e.g. 150.0 before 0.0 before -200.0; a null
 * trade throws.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeProfitOrLossDescendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Swapped arguments put a null profitOrLoss after every number, so last.
        return compareValues(o2!!.profitOrLoss, o1!!.profitOrLoss)

    }

}
