/*
 * Finishes a sell whose profitOrLoss comes in through the constructor rather than being computed
 * here. After a successful Task it shows a dialog worded by the sign of profitOrLoss. It writes a
 * SELL trade record under users, the shared userID, tradesNumber and dateAsStringForFirebaseNode.
 * It then waits 2000 ms, twice the delay of the other listeners, before SellFromDetailTimerTask
 * opens the portfolio detail screen. portfolioStockAfterSell must carry a non-null stockSymbol, or
 * building the upload map throws after the dialog is already shown.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.Timer
import kotlin.math.abs

/**
 * Listener when user complete sell trade operation
 */
internal class SellFromDetailCompleteListener(val activity: AddPortfolioActivity, private val profitOrLoss: Double,
                                                                private val portfolioStockAfterSell: PortfolioStocks,
                                                                private val purchasePrice: Double, private val numOfShares: Int,
                                                                private val stockSymbol: String, private val tradesNumber: String): OnCompleteListener<Void> {
    /**
     * The written record has seven keys: tradeType, stockSymbol, profitOrLoss, sellingPrice,
     * numOfShares, sellingDate and tradeTime. purchasePrice and numOfShares are stored as strings
     * such as "52.5" and "100", while profitOrLoss stays a number.
     */
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("SELL")
            return
        }
        //show dialog box with messages for different conditions
        val builder = AlertDialog.Builder(activity).create()
        // Zero uses the profit wording without congratulations. A negative value is shown as its
        // absolute value, so -150.5 reads as a loss of 150.5.
        when {
            // A NaN profitOrLoss fails both tests and falls to the congratulating profit branch.
            profitOrLoss < 0.0 -> builder.setMessage("SELL operation successful. You made a loss of " +
                    "${formatDecimalNumberToTwoDecimals(abs(profitOrLoss))} PKR")
            // Unlike SellDetailRowCompleteListener, which says profit/loss for zero, this wording
            // calls zero a profit.
            profitOrLoss == 0.0 -> builder.setMessage("SELL operation successful. You made a profit of " +
                    "${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR")
            else -> builder.setMessage("SELL operation successful. Congratulations, you made a profit of " +
                    "${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR!")
        }

        //display the dialog
        if (!activity.isFinishing)
            // When the activity is finishing, no dialog appears, but the upload and delayed
            // navigation below still run.
            builder.show()

        //prepare data
        val uploadStockAfterSell = mapOf("stockSymbol" to portfolioStockAfterSell.stockSymbol!!,
                "sellingPrice" to purchasePrice.toString(), "numOfShares" to numOfShares.toString(),
                "sellingDate" to activity.formattedDateForFirebase, "tradeTime" to activity.dateAsLongForFirebase
        )
        // Map plus keeps right-hand values, so stockSymbol comes from portfolioStockAfterSell
        // rather than the constructor argument.
        val uploadStockForSell = mapOf("tradeType" to "SELL", "stockSymbol" to stockSymbol,
                "profitOrLoss" to profitOrLoss) + uploadStockAfterSell
        //upload data to firebase database
        databaseRef.child("users/$userID/$tradesNumber/${activity.dateAsStringForFirebaseNode}").setValue(uploadStockForSell)

        //open the portfolio detail screen after a delay
        Timer("hello-timer", false).scheduleAtFixedRate(SellFromDetailTimerTask(this), 2000, 100)
    }
}
