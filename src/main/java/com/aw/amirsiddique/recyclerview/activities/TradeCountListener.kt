/*
 * Increments a counter kept as a string at the snapshot's location: a stored value of "4" is
 * rewritten as "5", and a missing value starts the count at "1".
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class TradeCountListener : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        if (dataSnapshot.exists()) {
            val tradeNumber = dataSnapshot.value.toString()
            var number: Int = tradeNumber.toInt()
            number += 1

            dataSnapshot.ref.setValue("$number")
        } else {
            dataSnapshot.ref.setValue("1")
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }
}
