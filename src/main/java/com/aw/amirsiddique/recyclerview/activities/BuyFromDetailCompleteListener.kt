/*
 * Follows the same success path as BuyCompleteListener, with two differences. Here
 * uploadStockAfterBuy holds values of any type rather than only strings, and they are merged into
 * the record as they are. The Timer runs BuyFromDetailTimerTask, which opens the portfolio detail
 * screen instead of the portfolio screen. The record goes through the shared databaseRef under
 * users, the shared userID, tradesNumber and dateAsStringForFirebaseNode, so both IDs must be set
 * first.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer

/**
 * Listener when user complete buy trade operation
 */
internal class BuyFromDetailCompleteListener(val activity: AddPortfolioActivity, private val stockSymbol: String,
                                                               private val uploadStockAfterBuy: Map<String, Any>, private val tradesNumber: String):
        OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("BUY")
            return
        }
        //show dialog box with message
        if (!activity.isFinishing) {
            // Skipped while finishing, but the upload and the delayed navigation below run
            // regardless.
            val builder = AlertDialog.Builder(activity).create()
            // With no buttons the dialog asks nothing of the user, and the next screen opens about
            // 1000 ms later either way.
            builder.setMessage("BUY operation successful.")
            if (!activity.isFinishing)
                builder.show()
        }

        //prepare data
        val uploadStockForBuyTrade = mapOf("tradeType" to "BUY", "stockSymbol" to stockSymbol,
                "tradeTime" to activity.dateAsLongForFirebase)
        // uploadStockAfterBuy is added last, so its values replace tradeType, stockSymbol or
        // tradeTime on a key clash.
        val uploadStockForBuy = uploadStockForBuyTrade + uploadStockAfterBuy
        //upload data to firebase database
        databaseRef.child("users/$userID/$tradesNumber/${activity.dateAsStringForFirebaseNode}").setValue(uploadStockForBuy)

        //open the portfolio detail screen after a delay
        Timer("hello-timer", false).scheduleAtFixedRate(BuyFromDetailTimerTask(this), 1000, 100)
    }
}
