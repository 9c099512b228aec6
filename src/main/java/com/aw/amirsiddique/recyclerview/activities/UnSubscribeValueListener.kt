/*
 * When its read returns, it overwrites the reference it was built with using the same eight alert
 * flags, all set to false, whatever the snapshot held. A cancelled read does nothing, and the
 * record itself is kept rather than removed.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class UnSubscribeValueListener(private val symbolRef: DatabaseReference) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {
        symbolRef.setValue(mapOf("price-3" to false, "price-5" to false, "psx-notifications" to false,
                "user-comments" to false, "volume-5M" to false, "volume-10M" to false,
                "volume-1M" to false, "volume-500K" to false))
    }

    override fun onCancelled(p0: DatabaseError) {
    }

}
