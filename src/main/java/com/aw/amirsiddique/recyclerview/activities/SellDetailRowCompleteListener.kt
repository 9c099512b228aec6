/*
 * Finishes the sale of the lot at index sellPortfolioDetailRow in the shared portfolioDetailStock
 * lists. Once the Task succeeds, it computes that lot's profit or loss and reports it in a dialog.
 * It then writes a SELL trade record under users, the shared userID and tradesNumber. Finally it
 * starts a Timer whose SellDetailRowTimerTask opens the portfolio detail screen about 1000 ms
 * later.
 */
package com.aw.amirsiddique.recyclerview.activities

import androidx.appcompat.app.AlertDialog
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.text.SimpleDateFormat
import java.util.Timer
import kotlin.math.abs

/**
 * sellPortfolioDetailRow indexes the numOfShares, purchasePrices and purchaseDates lists of
 * portfolioDetailStock, and purchasePrice is the price the lot is sold at, written as
 * sellingPrice. The profit uses the row's recorded share count, while the upload reports the
 * numOfShares passed in.
 */
internal class SellDetailRowCompleteListener(val activity: AddPortfolioActivity, private val sellPortfolioDetailRow: Int, private val purchasePrice: Double, private val stockSymbol : String,
private val numOfShares: Int, private val tradesNumber: String) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // A failed write is shown as a failure, and the steps below don't run.
        if (!task.isSuccessful) {
            activity.showOperationFailed("SELL")
            return
        }
        // Profit or loss is the row's recorded share count times the sale price minus that row's
        // purchase price, e.g. 100 × (52.5 − 50.0) = 250.0.
        val profitOrLoss = portfolioDetailStock.numOfShares!![sellPortfolioDetailRow]*(purchasePrice
                - portfolioDetailStock.purchasePrices!![sellPortfolioDetailRow])
        val alertDialog = AlertDialog.Builder(activity).create()
        // A loss is shown as its absolute value, with the word "loss" carrying the sign.
        if(profitOrLoss<0){
            alertDialog.setMessage("SELL operation successful. You made a loss" +
                    " of ${formatDecimalNumberToTwoDecimals(abs(profitOrLoss))} PKR")
        } else if(profitOrLoss==0.0){
            alertDialog.setMessage("SELL operation successful. You made a profit/loss" +
                    " of ${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR")
        } else{
            alertDialog.setMessage("SELL operation successful. Congratulations, you made a profit" +
                    " of ${formatDecimalNumberToTwoDecimals(profitOrLoss)} PKR!")
        }
        // Showing a dialog on a finishing activity fails, so it is skipped then.
        if (!activity.isFinishing)
            alertDialog.show()
        // SimpleDateFormat follows the device's default locale, so the stored month abbreviations
        // must be in that locale's language.
        val formatter = SimpleDateFormat("MMM dd, yyyy")
        // The stored purchase date must match "MMM dd, yyyy" or parse throws.
        val purchaseDate = formatter.parse(portfolioDetailStock.purchaseDates!![sellPortfolioDetailRow])
        // The key takes its date from the purchase and its clock time from now.
        val tradeTime = dateAsStringAndInt(purchaseDate!!).first
        // sellingPrice and numOfShares are written as strings such as "52.5" and "40", while
        // profitOrLoss keeps its numeric type.
        val data = mapOf("stockSymbol" to stockSymbol,"sellingPrice" to purchasePrice.toString(),
                "numOfShares" to numOfShares.toString(), "sellingDate" to activity.formattedDateForFirebase,
                "tradeTime" to activity.dateAsLongForFirebase)
        val userTradesData = mapOf("tradeType" to "SELL", "stockSymbol" to stockSymbol,
                "profitOrLoss" to profitOrLoss) + data
        // Unlike SellFromDetailCompleteListener, the node key comes from the purchase date rather
        // than dateAsStringForFirebaseNode, and setValue replaces whatever that node held.
        databaseRef.child("users/" + userID + "/" + tradesNumber + "/" + tradeTime).setValue(userTradesData)

        // A non-daemon timer, first run after 1000 ms, then every 100 ms.
        Timer("hello-timer", false).scheduleAtFixedRate(SellDetailRowTimerTask(this), 1000, 100)
    }


}
