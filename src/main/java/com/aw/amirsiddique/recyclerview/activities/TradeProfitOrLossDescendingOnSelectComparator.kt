/*
 * Orders trades by profitOrLoss with the largest profit first, so 150.0 precedes 0.0, which
 * precedes -200.0.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeProfitOrLossDescendingOnSelectComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same as TradeProfitOrLossDescendingComparator: a null profitOrLoss sorts after every number.
        return compareValues(o2!!.profitOrLoss, o1!!.profitOrLoss)

    }

}
