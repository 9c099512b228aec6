/*
 * Orders companyNotifications by timeStamp, largest first, because b is passed to compareValues
 * before a.
 */
package com.aw.amirsiddique.recyclerview.activities

import kotlin.comparisons.compareValues

object LoadNotificationsTimeStampComparator : java.util.Comparator<companyNotifications> {
    override fun compare(a: companyNotifications, b: companyNotifications): Int = compareValues(b.timeStamp, a.timeStamp)
}
