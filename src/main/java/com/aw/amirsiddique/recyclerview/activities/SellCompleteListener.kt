/*
 * Runs when the write for a sell finishes. A failed task goes to the activity's failure display,
 * while a successful one shows the profit or loss and writes a trade record under
 * users/userID/tradesNumber with the activity's date string as the node name. Two seconds later
 * the user is sent to the portfolio activity. The constructor values are the sell's results and
 * are used only to build the message and the record.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.util.Timer
import java.util.TimerTask

internal class SellCompleteListener(private val activity: AddPortfolioActivity,
                                    private val profitOrLoss: Double,
                                    private val portfolioStockAfterSell: PortfolioStocks,
                                    private val purchasePrice: Double,
                                    private val numOfShares: Int,
                                    private val stockSymbol: String,
                                    private val tradesNumber: String) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("SELL")
            return
        }

        val alertDialog = AlertDialog.Builder(activity).create()
        when {
            // Losses go through Math.abs, so -12.5 is shown as a loss of the formatted 12.5;
            // exactly 0.0 reads as a profit without the congratulations.
            profitOrLoss < 0 -> alertDialog.setMessage("SELL operation successful. You made a loss of ${formatDecimalNumberToTwoDecimals((Math.abs(profitOrLoss)))} PKR")
            profitOrLoss == 0.0 -> alertDialog.setMessage("SELL operation successful. You made a profit of ${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR")
            else -> alertDialog.setMessage("SELL operation successful. Congratulations, you made a profit of ${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR!")
        }

        // No dialog is attached to an activity that is finishing; the database write and the
        // redirect below still run.
        if (!activity.isFinishing) {
            alertDialog.show()
        }

        // sellingPrice holds purchasePrice and the numbers are stored as strings; in tradeMap
        // below, stockSymbol ends up as portfolioStockAfterSell's symbol, not the constructor's.
        val sellData = mapOf("stockSymbol" to portfolioStockAfterSell.stockSymbol!!,
                "sellingPrice" to "$purchasePrice",
                "numOfShares" to "$numOfShares",
                "sellingDate" to activity.formattedDateForFirebase,
                "tradeTime" to activity.dateAsLongForFirebase)

        // Entries of the second map override those of the first with the same key
        val tradeMap = mapOf("tradeType" to "SELL",
                "stockSymbol" to stockSymbol,
                "profitOrLoss" to profitOrLoss) + sellData

        // setValue replaces whatever already sits at that node, and the timer below starts without
        // waiting for this write to finish.
        databaseRef.child("users/$userID/$tradesNumber/${activity.dateAsStringForFirebaseNode}").setValue(tradeMap)

        // Although the period is 100 ms, run() cancels the task on its first run, so it fires
        // once, 2000 ms after scheduling, on a non-daemon timer thread.
        Timer("hello-timer", false).scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.intentToPortfolioActivity()
                cancel()
                // The view is touched on the main thread; touching it on the timer thread throws.
                activity.runOnUiThread { activity.findViewById<ProgressBar>(R.id.progressBarAddPortfolio).visibility = View.VISIBLE }
            }
        }, 2000, 100)
    }
}
