/*
 * Handles the "See historical data" button: it dismisses the dialog, logs two analytics events and
 * opens StockDetailActivity with the symbol and "watchlist_screen" as extras.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.aw.amirsiddique.recyclerview.models.Stocks

internal class HistoricalDataClickListener(
    val handler: StockTapHandler,
    val stock: Stocks
) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        dialog.dismiss()
        val intent = Intent(handler.activity, StockDetailActivity::class.java)
        // With FLAG_ACTIVITY_NO_HISTORY the detail screen leaves no entry on the back stack once
        // the user navigates away.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.putExtra("STOCK_SYMBOL", stock.symbol)
        intent.putExtra("ORIGINATING_SCREEN", "watchlist_screen")
        mFirebaseAnalytics.logEvent("stockDetail_via_watchlist_" + stock.symbol, Bundle())
        mFirebaseAnalytics.logEvent("stockDetail_via_watchlist", Bundle())
        handler.activity.startActivity(intent)
    }
}
