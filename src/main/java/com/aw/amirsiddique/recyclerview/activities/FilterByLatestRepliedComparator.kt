/*
 * Sorts comments by lastRepliedTime, newest first, and puts comments with an empty reply time
 * after all the others.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.Calendar

object FilterByLatestRepliedComparator : Comparator<Comment> {
    override fun compare(a: Comment, b: Comment): Int {
        // Empty on both sides counts as a tie.
        return if (a.lastRepliedTime == "" && b.lastRepliedTime == "") {
            0
        } else if (a.lastRepliedTime == "") {
            1
        } else if (b.lastRepliedTime == "") {
            -1
        } else {
            val calA = Calendar.getInstance()
            val calB = Calendar.getInstance()
            // The strings are read as epoch milliseconds, so "2000" sorts before "1000"; text that
            // is not a number throws.
            calA.timeInMillis = a.lastRepliedTime.toLong()
            calB.timeInMillis = b.lastRepliedTime.toLong()
            if (calA > calB) {
                -1
            } else if (calA < calB) {
                1
            } else {
                0
            }
        }
    }
}
