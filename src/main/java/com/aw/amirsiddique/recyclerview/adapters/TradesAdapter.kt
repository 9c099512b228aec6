/*
 * Shows one row for each entry of the shared tradesArray list, reading that list at call time, so
 * changes to it show only after the adapter is notified. Every row is inflated from trades_row and
 * held in a PortfolioViewHolder built with the given listener. Binding fills symbol, date, price,
 * share count, trade size and trade type. For SELL trades it also fills the profit or loss, and
 * binding position 0 logs an analytics event.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.mFirebaseAnalytics
import com.aw.amirsiddique.recyclerview.activities.myBlueColor
import com.aw.amirsiddique.recyclerview.activities.myGreenColor
import com.aw.amirsiddique.recyclerview.activities.tradesArray
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.aw.amirsiddique.recyclerview.util.formatIntegerWithCommas
import java.text.DecimalFormat

class TradesAdapter (
        context: Context,
        private val clickListener: ItemClickListener) : RecyclerView.Adapter<PortfolioViewHolder>() {

    private val mContext: Context = context
    private val mClickListener : ItemClickListener = clickListener

    override fun getItemCount(): Int {
        return tradesArray.size
    }

    /**
     * viewType is ignored because this adapter only ever creates one kind of row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortfolioViewHolder {
        val inflatedView: View
        inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.trades_row, parent, false)
        return PortfolioViewHolder(inflatedView, mClickListener)
    }

    override fun onBindViewHolder(holder: PortfolioViewHolder, position: Int) {

        // since its first item we know screen was not empty
        if (position == 0) {
            // This runs each time row 0 is bound, including rebinds after scrolling back to the
            // top, so the event can be logged more than once for one screen.
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("trades_activity_not_empty", bundle)
        }
        val df = DecimalFormat("#.00")
        holder.view.findViewById<TextView>(R.id.stockSymbolLbl).text = tradesArray[position].stockSymbol
        holder.view.findViewById<TextView>(R.id.purchaseOrSellingDateLbl).text = tradesArray[position].purchaseOrSellingDate
        holder.view.findViewById<TextView>(R.id.purchaseOrSellingPriceLbl).text = formatDecimalNumberToTwoDecimals(tradesArray[position].purchaseOrSellingPrice)
        holder.view.findViewById<TextView>(R.id.numOfSharesLbl).text = formatIntegerWithCommas(tradesArray[position].numOfShares)
        // Price times shares is truncated toward zero: 12.345 * 100 = 1234.5 shows as "1,234". The
        // double's own error is rounded off first, so 25 shares at 133.2 show "3,330".
        holder.view.findViewById<TextView>(R.id.tradeSizeLbl).text = formatIntegerWithCommas((Math.round(tradesArray[position].purchaseOrSellingPrice * tradesArray[position].numOfShares * 1000000) / 1000000).toInt())
        holder.view.findViewById<TextView>(R.id.tradeTypeLbl).text = tradesArray[position].tradeType
        // green means buy, blue means sell
        if (tradesArray[position].tradeType == "SELL") {
            // Profit or loss is truncated toward zero by toInt. A SELL trade with a null
            // profitOrLoss throws here.
            holder.view.findViewById<TextView>(R.id.profitOrLossLbl).text = formatIntegerWithCommas(tradesArray[position].profitOrLoss!!.toInt())
            holder.view.findViewById<TextView>(R.id.tradeTypeLbl).setTextColor(myBlueColor)
        } else {
            holder.view.findViewById<TextView>(R.id.tradeTypeLbl).setTextColor(myGreenColor)
            // Cleared because a recycled holder may still show a SELL row's profit.
            holder.view.findViewById<TextView>(R.id.profitOrLossLbl).text = ""
        }
    }
}
