/*
 * Orders comments by numOfLikes, most first: 5 likes sorts ahead of 2, and equal counts tie.
 */
package com.aw.amirsiddique.recyclerview.activities

object FilterByMostLikedComparator : Comparator<Comment> {
    override fun compare(a: Comment, b: Comment): Int {
        return if (a.numOfLikes > b.numOfLikes) {
            -1
        } else if (a.numOfLikes < b.numOfLikes) {
            1
        } else {
            0
        }
    }
}
