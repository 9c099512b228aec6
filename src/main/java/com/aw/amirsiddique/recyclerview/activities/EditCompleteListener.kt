/*
 * Handles the completion of an edit to an existing trade. On success it shows a dialog and merges
 * uploadStockAfterEdit into one trade node. That node's key sits at position in the shared
 * portfolioDetailStock.tradeTimeStampNode list. It then starts a Timer whose EditTimerTask opens
 * the portfolio detail screen about 1000 ms later. The list must be non-null and position a valid
 * index into it, or the check throws before any write or navigation.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer

/**
 * Listener when user complete edit trade operation
 */
internal class EditCompleteListener(val activity: AddPortfolioActivity, private val position: Int,
                                                               private val tradesNumber: String, private val uploadStockAfterEdit: Map<String, Any>): OnCompleteListener<Void> {
    /**
     * The write path also uses the shared userID, which must be set beforehand.
     */
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("EDIT")
            return
        }
        //show dialog box with message
        if (!activity.isFinishing) {
            // Skipped while finishing. The update and the delayed navigation still run.
            val builder = AlertDialog.Builder(activity).create()
            builder.setMessage("EDIT operation successful.")
            builder.show()
        }

        //update firebase database with updated values
        if (portfolioDetailStock.tradeTimeStampNode!![position] != "") {
            // updateChildren changes only the listed keys, so other fields of the trade stay. An
            // empty node string skips the write, but navigation still follows.
            databaseRef.child("users/$userID/$tradesNumber/${portfolioDetailStock.tradeTimeStampNode!![position]}")
                    .updateChildren(uploadStockAfterEdit)
        }

        //open the portfolio detail screen after a delay
        Timer("hello-timer", false).scheduleAtFixedRate(EditTimerTask(this), 1000, 100)
    }
}
