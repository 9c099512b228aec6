/*
 * Orders trades by profitOrLoss from deepest loss upward, e.g. -200.0, then 0.0, then 150.0; a
 * null trade throws.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradeProfitOrLossAscendingComparator : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // compareValues ranks a null profitOrLoss below any number, so nulls come first.
        return compareValues(o1!!.profitOrLoss, o2!!.profitOrLoss)

    }

}
