/*
 * Handles the completion of an edit that moves a trade to a new key. On success it shows a dialog
 * and deletes the old node named at position in portfolioDetailStock.tradeTimeStampNode. It then
 * writes the merged BUY record under the tradeTimeStampNode value held in uploadStockForBuy, and
 * EditDateTimerTask opens the portfolio detail screen about 1000 ms later. The delete and the
 * write are separate calls, and neither waits for the other. For example, if uploadStockForBuy
 * holds tradeType SELL and numOfShares 10, and uploadStockAfterEdit holds numOfShares 12, the
 * written map has tradeType BUY and numOfShares 12.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer

/**
 * Listener when user complete edit trade operation subsequent buy trade completion
 */
internal class EditDateCompleteListener(val activity: AddPortfolioActivity, private val position: Int,
                                                               private val tradesNumber: String, private val stockSymbol: String,
                                                               private val uploadStockAfterEdit: Map<String, Any>, private val uploadStockForBuy: Map<String, Any>): OnCompleteListener<Void> {
    /**
     * uploadStockForBuy must contain tradeTimeStampNode; without it the new node's key becomes the
     * text null.
     */
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("EDIT")
            return
        }
        //show dialog box with message
        if (!activity.isFinishing) {
            // Only the dialog depends on isFinishing. The database writes and navigation always
            // follow.
            val builder = AlertDialog.Builder(activity).create()
            builder.setMessage("EDIT operation successful.")
            builder.show()
        }

        //update firebase database with updated values
        if (portfolioDetailStock.tradeTimeStampNode!![position] != "") {
            // Writing null deletes the old trade node; the edited data goes under
            // uploadStockForBuy's tradeTimeStampNode instead. An empty node string at position
            // skips both writes, and a null list throws.
            databaseRef.child("users/$userID/$tradesNumber/${portfolioDetailStock.tradeTimeStampNode!![position]}")
                    .setValue(null)
            // Merge precedence below: uploadStockAfterEdit beats the BUY fields, which beat
            // uploadStockForBuy, since Map plus keeps right-hand values.
            val uploadStockForBuyTrade = mapOf("tradeType" to "BUY", "stockSymbol" to stockSymbol,
                    "tradeTime" to activity.dateAsLongForFirebase) + uploadStockAfterEdit
            //update firebase database after performing buy trade subsequent to edit
            databaseRef.child("users/$userID/$tradesNumber/${uploadStockForBuy["tradeTimeStampNode"]}").updateChildren(
                    uploadStockForBuy + uploadStockForBuyTrade
            )
        }

        //open the portfolio detail screen after a delay
        Timer("hello-timer", false).scheduleAtFixedRate(EditDateTimerTask(this), 1000, 100)
    }
}
