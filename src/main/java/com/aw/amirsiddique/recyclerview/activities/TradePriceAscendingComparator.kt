/*
 * Orders trades by purchaseOrSellingPrice from lowest to highest, and a null trade throws
 * NullPointerException.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

class TradePriceAscendingComparator : Comparator<Trades?> {

    override fun compare(o1: Trades?, o2: Trades?): Int {
            // Double compareTo ranks NaN above every number and -0.0 below 0.0.
            return compareValues(o1!!.purchaseOrSellingPrice, o2!!.purchaseOrSellingPrice)
        }
    }
