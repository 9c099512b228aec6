/*
 * Takes the integer in the snapshot and writes it, lowered by one, to userRef, so 3 becomes 2;
 * when nothing is stored it writes 0.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class RemoveLikeListener(private val userRef: DatabaseReference) : ValueEventListener {
    /**
     * A cancelled read is ignored and nothing is written.
     */
    override fun onCancelled(error: DatabaseError) {}

    override fun onDataChange(snap: DataSnapshot) {
        val num = if (snap.exists()) {
            snap.value.toString().toInt() - 1
        } else {
            0
        }
        userRef.setValue(num)
    }
}
