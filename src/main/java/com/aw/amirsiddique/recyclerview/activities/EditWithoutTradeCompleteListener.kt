/*
 * Handles the completion of an edit that has no trade record to change. On success it shows a
 * dialog and writes nothing more to the database. It then starts a Timer whose
 * EditWithoutTradeTimerTask opens the portfolio detail screen about 1000 ms later.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer

/**
 * Listener when user complete edit trade operation of a lot that has no trade record to update
 */
internal class EditWithoutTradeCompleteListener(val activity: AddPortfolioActivity): OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("EDIT")
            return
        }
        //show dialog box with message
        if (!activity.isFinishing) {
            // Skipped while the activity is finishing; the timer below still starts.
            val builder = AlertDialog.Builder(activity).create()
            builder.setMessage("EDIT operation successful.")
            builder.show()
        }

        //open the portfolio detail screen after a delay
        Timer("hello-timer", false).scheduleAtFixedRate(EditWithoutTradeTimerTask(this), 1000, 100)
    }
}
