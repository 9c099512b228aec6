/*
 * Acts as the (Stocks) -> Unit callback for a tapped watchlist stock, and its behaviour depends on
 * the activity's isAddingToWatchlist flag. In add mode it clears the flag and subscribes to the
 * symbol's six messaging topics. It then pushes the symbol to the selected watchlist node, writes
 * the topic flags through TopicSetupListener, updates popularity scores and reloads the list.
 * Otherwise it shows a two-button dialog whose listeners get this handler and the stock, and they
 * use handler.activity to reach the screen.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.setPopularityScores
import com.google.firebase.messaging.FirebaseMessaging

internal class StockTapHandler(
    val activity: WatchlistActivity
) : (Stocks) -> Unit
{
    override fun invoke(stock: Stocks)
    {
        activity.presentInterstitialAsPerDay(1)
        activity.presentInterstitialAsPerDay(3)
        menuCollapseHappened = true
        // Add mode lasts for one tap only, because the flag is cleared before any check below can
        // return.
        if (activity.isAddingToWatchlist)
        {
            activity.toast = Toast.makeText(activity, "Adding " + stock.symbol + "...", Toast.LENGTH_SHORT)
            activity.toast.show()
            activity.invalidateOptionsMenu()

            activity.isAddingToWatchlist = false    //if 'true', tapping a stock adds it to the watchlist, else shows the options dialog.

            println(stock.symbol)
            val currentUser = mAuth.currentUser
            // Without a signed-in user it stops after the toast and the flag reset, and nothing is
            // subscribed or written.
            if (currentUser?.uid == null)
            {
                return
            }
            // subscribe to the topic
            // Register with FCM and Firebase
            FirebaseMessaging.getInstance().subscribeToTopic(stock.symbol)
            FirebaseMessaging.getInstance().subscribeToTopic("${stock.symbol}-psx-notifications")
            FirebaseMessaging.getInstance().subscribeToTopic("${stock.symbol}-user-comments")
            FirebaseMessaging.getInstance().subscribeToTopic("${stock.symbol}-volume-5M")
            FirebaseMessaging.getInstance().subscribeToTopic("${stock.symbol}-price-3%")
            FirebaseMessaging.getInstance().subscribeToTopic("${stock.symbol}-price-5%")


            mFirebaseAnalytics.logEvent("added_to_watchlist_" + activity.watchlistSelected, Bundle())

            // These are the flags a newly added stock starts with; TopicSetupListener writes them
            // once its single read returns.
            val topic = WatchlistActivity.Topic(true, true, true, true, true, false, false, true)
            // push() creates a new child with a generated key, so adding a symbol that is already
            // listed stores it a second time.
            databaseRef.child("users/$userID/watchlist" + activity.watchlistSelected).push().setValue(stock.symbol)
            val ref = databaseRef.child("users/$userID/subscribed-topics/${stock.symbol}")
            ref.addListenerForSingleValueEvent(TopicSetupListener(ref, topic))
            setPopularityScores(stock.symbol)
            mFirebaseAnalytics.logEvent("added_to_watchlist_" + stock.symbol, Bundle())
            mFirebaseAnalytics.logEvent("added_to_watchlist", Bundle())
            // Reloading lets the list pick up the symbol that was just pushed.
            activity.loadWatchlistFromFirebase()
        } else
        // context menu
        {
            val dlgAlert = AlertDialog.Builder(activity).create()
            dlgAlert.setMessage("What do you want to do with " + stock.symbol + "?")

            dlgAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "Delete from Watchlist", DeleteStockClickListener(this, stock))

            dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE, "See historical data", HistoricalDataClickListener(this, stock))

            // The dialog is shown only while the activity is not finishing. The buttons are
            // coloured after show() because AlertDialog creates its buttons only when it is shown,
            // and getButton returns null before that.
            if (!activity.isFinishing)
            {
                dlgAlert.show()
                dlgAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED)
                dlgAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(myGreenColor) //as Green Color
            }

        }

    }
}
