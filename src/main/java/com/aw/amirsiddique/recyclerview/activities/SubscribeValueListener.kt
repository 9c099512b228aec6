/*
 * When its read returns, it overwrites the reference it was built with using eight alert flags,
 * whatever the snapshot held. Five flags are true, and volume-10M, volume-1M and volume-500K are
 * false. A cancelled read does nothing.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class SubscribeValueListener(private val symbolRef: DatabaseReference) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {
        symbolRef.setValue(mapOf("price-3" to true, "price-5" to true, "psx-notifications" to true,
                "user-comments" to true, "volume-5M" to true, "volume-10M" to false,
                "volume-1M" to false, "volume-500K" to false))
    }

    override fun onCancelled(p0: DatabaseError) {
    }
}
