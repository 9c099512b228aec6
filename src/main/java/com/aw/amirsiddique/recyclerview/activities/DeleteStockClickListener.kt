/*
 * Handles the "Delete from Watchlist" button of the dialog that StockTapHandler builds, and
 * reaches the activity through that handler. It unsubscribes the device from the six messaging
 * topics derived from the symbol and resets the symbol's subscribed-topics record through
 * TopicResetListener. It then removes the symbol from watchlistArray and rewrites the selected
 * watchlist node from what remains.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.google.firebase.messaging.FirebaseMessaging

internal class DeleteStockClickListener(
    val handler: StockTapHandler,
    val stock: Stocks
) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {

        dialog.dismiss()

        val activity = handler.activity
        activity.toast = Toast.makeText(activity, stock.symbol + " deleted.", Toast.LENGTH_SHORT)
        activity.toast.show()
        // These names match the ones StockTapHandler subscribes to; for the symbol "ABC" the last
        // one is "ABC-price-5%".
        FirebaseMessaging.getInstance().unsubscribeFromTopic(stock.symbol)
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${stock.symbol}-psx-notifications")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${stock.symbol}-user-comments")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${stock.symbol}-volume-5M")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${stock.symbol}-price-3%")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${stock.symbol}-price-5%")
        // An all-false Topic; TopicResetListener writes it only after its one read of the record
        // returns.
        val topic = WatchlistActivity.Topic(false, false, false, false, false, false, false, false)
        val ref = databaseRef.child("users/$userID/subscribed-topics/${stock.symbol}")
        ref.addListenerForSingleValueEvent(TopicResetListener(ref, topic))
        mFirebaseAnalytics.logEvent("deleted_from_watchlist_" + stock.symbol, Bundle())
        mFirebaseAnalytics.logEvent("deleted_from_watchlist", Bundle())
        val contents = ArrayList<Stocks>()
        // Keeps every entry whose symbol differs, so all copies of the deleted symbol go; on an
        // empty list the range 0..-1 is empty and nothing runs.
        for (i in 0..watchlistArray.size - 1)
        {
            if (watchlistArray.get(i).symbol != stock.symbol)
            {
                contents.add(watchlistArray.get(i))
            }
        }
        watchlistArray = contents
        // The adapter must already be set (!! throws otherwise); it is told to redraw after
        // watchlistArray has been reassigned.
        activity.findViewById<RecyclerView>(R.id.recyclerView_watchlist).adapter!!.notifyDataSetChanged()
        // updating database of current logged in user

        databaseRef.child("users/$userID/watchlist" + activity.watchlistSelected).setValue(null)
        // The node was just cleared; with watchlistSelected 2 it is users/<uid>/watchlist2. If the
        // list is now empty the activity reloads; otherwise the for loop (the else body) pushes
        // each remaining symbol in list order under fresh keys.
        if (watchlistArray.size == 0)
        {
            activity.loadWatchlistFromFirebase()
        } else

            for (i in 0 until watchlistArray.size)
            {
                databaseRef.child("users/$userID/watchlist" + activity.watchlistSelected).push().setValue(watchlistArray.get(i).symbol)
            }
    }
}
