/*
 * Firebase read callback that keeps a per-user counter: an existing snapshot value is parsed as
 * Int and written back plus one, otherwise 1 is written, always at
 * users/<userID>/stockDetailsData/<getYearAndMonth()>, whatever node it was registered on.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.util.getYearAndMonth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class TimesStockDetailPreferencesListener internal constructor(): ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snap: DataSnapshot) {

        if (snap.exists())
            databaseRef.child("users/$userID/stockDetailsData/${getYearAndMonth()}").setValue(
                (snap.value.toString().toInt() + 1)
            )
        else
            databaseRef.child("users/$userID/stockDetailsData/${getYearAndMonth()}").setValue(1)


    }
}
