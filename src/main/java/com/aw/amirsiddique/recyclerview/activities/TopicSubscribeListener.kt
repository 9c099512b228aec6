/*
 * Rebuilds wlFirebaseArray from a snapshot of the selected watchlist node, which
 * WatchlistLoadListener requests when its own read finds nothing. Each stored symbol is matched to
 * the first stocksArray entry with that symbol. While the shared-preference key "check" is not
 * "added", it also subscribes each symbol to its six topics and stores a default Topic. Both
 * branches end by calling thingsToDoAfterWatchlistLoadFromFirebase.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

class TopicSubscribeListener(val loader: WatchlistLoadListener) : ValueEventListener
{
    override fun onDataChange(snap: DataSnapshot)
    {
        //first time add the default topics for these non-existing watchlist-stocks.
        println("snap tovira:" + snap)
        var checkSharedPref = loader.activity.getSharedPrefData("check")
        if (checkSharedPref == "added") checkSharedPref = "added" else checkSharedPref = "not-added"  //if it exists in shared pref, it means topics were added once, and should not be added again
        if (snap.exists())
        {
            wlFirebaseArray.clear()
            for (snapshot in snap.children)
            {
                // Each child must hold a non-null String; a null value makes !! throw, and any
                // other type makes the cast throw.
                val symbol = snapshot.value!! as String
                // A symbol with no match in stocksArray stays out of the list, but it is still
                // subscribed when "check" is not "added".
                val stockFromSymbol = stocksArray.filter { item -> item.symbol == symbol }.firstOrNull()
                if (checkSharedPref == "not-added")
                {
                    Log.d("LKS", symbol.toString())
                    FirebaseMessaging.getInstance().subscribeToTopic(symbol.toString())
                    FirebaseMessaging.getInstance().subscribeToTopic("$symbol-psx-notifications")
                    FirebaseMessaging.getInstance().subscribeToTopic("$symbol-user-comments")
                    FirebaseMessaging.getInstance().subscribeToTopic("$symbol-volume-5M")
                    FirebaseMessaging.getInstance().subscribeToTopic("$symbol-price-3%")
                    FirebaseMessaging.getInstance().subscribeToTopic("$symbol-price-5%")
                    loader.activity.addToSharedPref("check", "added")
                    val topic = WatchlistActivity.Topic(true, true, true, true, true, false, false, true)
                    // This writes the Topic object itself rather than the eight-key map that the
                    // setup and reset listeners build.
                    databaseRef.child("users/$userID/subscribed-topics/${symbol.toString()}")
                        .setValue(topic)

                }
                if (stockFromSymbol != null)
                {
                    wlFirebaseArray.add(stockFromSymbol)
                }
            }
            loader.activity.hideEncourageToAddTextView()
        } else
        {
            // A missing node means an empty watchlist, so the list is cleared and the prompt to
            // add stocks is shown.
            wlFirebaseArray.clear()
            loader.activity.showEncourageToAddTextView()
        }
        loader.activity.thingsToDoAfterWatchlistLoadFromFirebase()
    }

    override fun onCancelled(error: DatabaseError)
    {
        TODO("not implemented")
    }

}
