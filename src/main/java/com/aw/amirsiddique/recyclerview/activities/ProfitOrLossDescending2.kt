package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class ProfitOrLossDescending2<T> : Comparator<Trades?> {

    override fun compare(o1 : Trades?, o2 : Trades?) : Int {

        // Same as ProfitOrLossDescending1: a null profitOrLoss sorts after every number.
        return compareValues(o2!!.profitOrLoss, o1!!.profitOrLoss)

    }

}
