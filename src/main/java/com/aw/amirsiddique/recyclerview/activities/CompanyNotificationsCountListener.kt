package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.util.yearMonthAndDay
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/*
 * This class is basically used to get the current number of notifications for psx company
 * announcement for the current date
 */
class CompanyNotificationsCountListener : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    /**
     * Bumps today's counter under psxNotifications/count, keyed by yearMonthAndDay, e.g. 4 becomes
     * 5. A missing node starts at 1. The value must parse as an Int.
     */
    override fun onDataChange(snap: DataSnapshot) {
        if (snap.exists()) {
            val count = "${snap.value}".toInt()
            databaseRef.child("psxNotifications/count")
                .child(yearMonthAndDay).setValue((count + 1))
        } else {
            databaseRef.child("psxNotifications/count")
                .child(yearMonthAndDay).setValue(1)
        }
    }
}
