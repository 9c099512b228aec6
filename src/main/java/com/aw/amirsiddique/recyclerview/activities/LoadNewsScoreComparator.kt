/*
 * Orders news items by score, highest first, by passing b to compareValues before a.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

object LoadNewsScoreComparator : Comparator<NewsItem> {
    override fun compare(a: NewsItem, b: NewsItem): Int = compareValues(b.score, a.score)
}
