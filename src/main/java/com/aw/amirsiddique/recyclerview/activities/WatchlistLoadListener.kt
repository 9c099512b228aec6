package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/**
 * Loads the selected watchlist from the node named by child.element. When that node exists, its
 * contents are copied into watchlist1 or watchlist2 and the node is cleared.
 */
class WatchlistLoadListener(
    val activity: WatchlistActivity,
    val child: Ref.ObjectRef<String>
) : ValueEventListener
{  // update the watchlist1 or watchlist2 in DB if required.
    override fun onDataChange(snap: DataSnapshot)
    {
        if (snap.exists())
        {
            if (activity.watchlistSelected == 1)
            {
                databaseRef.child("users/$userID/watchlist1").setValue(snap.value)
                databaseRef.child("users/$userID/${child.element}").setValue(null)   //delete old watchlist1Stocks
            } else if (activity.watchlistSelected == 2)
            {
                databaseRef.child("users/$userID/watchlist2").setValue(snap.value)
                databaseRef.child("users/$userID/${child.element}").setValue(null)   //delete old watchlist2Stocks
            }
            wlFirebaseArray.clear()
            // Symbols with no match in stocksArray are skipped, so the list can hold fewer stocks
            // than the snapshot.
            for (snapshot in snap.children)
            {
                val symbol = snapshot.value!! as String
                val stockFromSymbol = stocksArray.filter { item -> item.symbol == symbol }.firstOrNull()
                if (stockFromSymbol != null)
                {
                    wlFirebaseArray.add(stockFromSymbol)
                }
            }
            activity.hideEncourageToAddTextView()
            activity.thingsToDoAfterWatchlistLoadFromFirebase()
        } else
        {
            //watchlist1Stocks or watchlist2Stocks doesn't exist
            println("snap tovira: watchlist1Stocks or watchlist2Stocks doesn't exist i.e. inside else statement")
            // Nothing to copy, so read watchlist1 or watchlist2 directly. TopicSubscribeListener
            // then rebuilds wlFirebaseArray.
            databaseRef.child("users/$userID/watchlist" + activity.watchlistSelected)
                .addListenerForSingleValueEvent(TopicSubscribeListener(this))
        }
        // The after-load step ran here on both branches, so in the else branch it showed the previous
        // list (and could offer sign-up for it) before the fallback read returned; it now runs in the
        // if branch, and TopicSubscribeListener runs it for the else branch.
    }

    override fun onCancelled(error: DatabaseError)
    {
        TODO("not implemented")
    }
}
