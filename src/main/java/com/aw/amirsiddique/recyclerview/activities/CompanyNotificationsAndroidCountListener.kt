package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.util.yearMonthAndDay
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/*
 * This class is basically used to get the current number of notifications for psx company
 * announcement for the current date for the android users only
 */
class CompanyNotificationsAndroidCountListener : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    /**
     * Works like the general counter but is kept separately under psxNotifications/count-android,
     * keyed by yearMonthAndDay. A missing node starts at 1. The value must parse as an Int.
     */
    override fun onDataChange(snap: DataSnapshot) {
        if (snap.exists()) {
            val count = "${snap.value}".toInt()
            databaseRef.child("psxNotifications/count-android")
                .child(yearMonthAndDay).setValue((count + 1))
        } else {
            databaseRef.child("psxNotifications/count-android")
                .child(yearMonthAndDay).setValue(1)
        }
    }
}
