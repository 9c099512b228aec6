/*
 * Takes the integer in the snapshot and writes one less to userRef; a missing value counts as 0,
 * so the first write is -1.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class DislikeCommentListener(private val userRef: DatabaseReference) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {}

    override fun onDataChange(snap: DataSnapshot) {
        val num = if (snap.exists()) {
            // Text that is not a number makes toInt throw.
            snap.value.toString().toInt()
        } else {
            0
        }
        userRef.setValue((num - 1))
    }
}
