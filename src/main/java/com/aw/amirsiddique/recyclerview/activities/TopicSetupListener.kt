/*
 * Writes the same eight-key map as TopicResetListener once a single read of the symbol's node
 * returns, whatever the snapshot holds. StockTapHandler uses it when a stock is added, passing its
 * default Topic. If the read is cancelled, nothing is written.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class TopicSetupListener(
    private val symbolRef: DatabaseReference,
    private val topic: WatchlistActivity.Topic
) : ValueEventListener
{
    override fun onDataChange(dataSnapshot: DataSnapshot)
    {
        // As a whole-node setValue, this replaces any earlier flags stored for the symbol with
        // these eight keys.
        symbolRef.setValue(
            mapOf(
                "price-3" to topic.price_3,
                "price-5" to topic.price_5,
                "psx-notifications" to topic.psx_notifications,
                "user-comments" to topic.user_comments,
                "volume-5M" to topic.volume_5M,
                "volume-10M" to false,
                "volume-1M" to false,
                "volume-500K" to false
            )
        )
    }

    override fun onCancelled(firebaseError: DatabaseError)
    {
        // do nothing
    }
}
