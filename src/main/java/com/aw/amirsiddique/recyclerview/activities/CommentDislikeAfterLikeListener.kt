/*
 * Takes the integer in the snapshot it receives and writes it, lowered by two, to userRef, so a
 * stored 4 becomes 2; when nothing is stored it writes -1.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class CommentDislikeAfterLikeListener(private val userRef: DatabaseReference) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {}

    override fun onDataChange(snap: DataSnapshot) {
        val num = if (snap.exists()) {
            snap.value.toString().toInt() - 2
        } else {
            -1
        }
        userRef.setValue(num)
    }
}
