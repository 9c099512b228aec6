/*
 * Orders comments by numOfDislikes, most first: 7 dislikes sorts ahead of 3, and equal counts tie.
 */
package com.aw.amirsiddique.recyclerview.activities

object FilterByMostDislikedComparator : Comparator<Comment> {
    override fun compare(a: Comment, b: Comment): Int {
        return if (a.numOfDislikes > b.numOfDislikes) {
            -1
        } else if (a.numOfDislikes < b.numOfDislikes) {
            1
        } else {
            0
        }
    }
}
