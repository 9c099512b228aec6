/*
 * Feeds a RecyclerView with three kinds of rows: stock rows built from the shared mainStockArray,
 * banner ad rows filled from the shared adViewArray, and one blank row at the end. getItemViewType
 * returns a layout id, onCreateViewHolder inflates the layout with that id, and onBindViewHolder
 * fills the row, turning the row position into a stock index. getItemCount, getItemViewType and
 * onBindViewHolder each test isSubscriptionPurchased || rowAdsLoaded < 3 to decide whether ads are
 * mixed in, so all three must keep the same test or rows and stocks fall out of step. itemClick is
 * handed to each CustomViewHolder.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.isSubscriptionPurchased
import com.aw.amirsiddique.recyclerview.activities.mFirebaseAnalytics
import com.aw.amirsiddique.recyclerview.activities.mainStockArray
import com.aw.amirsiddique.recyclerview.activities.redColorForArrow
import com.aw.amirsiddique.recyclerview.activities.rowAdsLoaded
import com.aw.amirsiddique.recyclerview.activities.adViewArray
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics

class MainAdapter(context: Context, val itemClick: (Stocks) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext = context
    /**
     * Overwritten on every bind, so it holds the adapter position of the most recently bound row,
     * not a selection.
     */
    var position = 0

    init {
        // Sets the shared analytics instance that onBindViewHolder later uses to log the 20th-row
        // event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The parameter position, not this field, is used for the rest of the binding.
        this.position = holder.adapterPosition
        if (holder is CustomViewHolder) {
            // When ads are shown, every 8th row is an ad, so shift the index back into the stock list
            val index = if (isSubscriptionPurchased || rowAdsLoaded < 3) {
                position
            } else {
                // Ad rows sit at positions 8, 16, 24 and so on, so each one passed drops the index
                // by one: position 9 reads stock 8 and position 17 reads stock 15.
                position - (position / 8)
            }

            holder.view.findViewById<TextView>(R.id.priceTextView)?.text = mainStockArray[index].current.toString()
            holder.view.findViewById<TextView>(R.id.volumeTextView)?.text = "Volume\n" + mainStockArray[index].volumeWithCommas
            // Only the value 1 shows the icon, and every other value hides it.
            if (mainStockArray[index].compliant == 1) {
                holder.view.findViewById<ImageView>(R.id.compliantIcon).visibility = ImageView.VISIBLE
            } else {
                holder.view.findViewById<ImageView>(R.id.compliantIcon).visibility = ImageView.GONE
            }
            holder.view.findViewById<TextView>(R.id.symbolTextView)?.text = mainStockArray[index].symbol
            holder.view.findViewById<TextView>(R.id.nameTextView)?.text = mainStockArray[index].name
            holder.view.findViewById<TextView>(R.id.highTextView)?.text = "High\n " + mainStockArray[index].high
            holder.view.findViewById<TextView>(R.id.lowTextView)?.text = "Low\n " + mainStockArray[index].low
            holder.view.findViewById<TextView>(R.id.LDCPTextView)?.text = "LDCP\n" + mainStockArray[index].ldcp

            // Computed before the zero check, but it is only shown when LDCP is nonzero.
            val priceChange = mainStockArray[index].current - mainStockArray[index].ldcp
            if (mainStockArray[index].ldcp != 0.0) {
                // Truncates to two decimals toward zero rather than rounding, so a change of 1.239
                // shows as 1.23. A change of 2 on an LDCP of 50 shows as 4.0%. The double's own error
                // is rounded off first, so 305.6 against 312.0 shows -6.4, not -6.39.
                holder.view.findViewById<TextView>(R.id.priceChangeTextView)?.text = "${Math.round(priceChange*100*1000000)/1000000/100.0}\n${Math.round((priceChange/(mainStockArray[index].ldcp))*100*100*1000000)/1000000/100.0}%"
            } else {
                holder.view.findViewById<TextView>(R.id.priceChangeTextView)?.text = "N/A\nN/A"
            }

            // All three colour branches require a nonzero LDCP, so a zero LDCP matches none of
            // them, just as the text above falls back to N/A.
            if (mainStockArray[index].current > mainStockArray[index].ldcp && mainStockArray[index].ldcp != 0.0) {
                holder.view.findViewById<TextView>(R.id.priceChangeTextView)
                        ?.setTextColor(mContext.resources.getColor(R.color.parrotColor))
                val resId: Int = mContext.resources.getIdentifier("green_arrow", "drawable", mContext.packageName)
                holder.view.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(resId)

            } else if (mainStockArray[index].current == mainStockArray[index].ldcp && mainStockArray[index].ldcp != 0.0) {
                holder.view.findViewById<TextView>(R.id.priceChangeTextView)
                        ?.setTextColor(Color.BLUE)
                val resId: Int = mContext.resources.getIdentifier("white_background", "drawable", mContext.packageName)
                holder.view.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(resId)

            } else if (mainStockArray[index].current < mainStockArray[index].ldcp && mainStockArray[index].ldcp != 0.0) {
                holder.view.findViewById<TextView>(R.id.priceChangeTextView)
                        ?.setTextColor(redColorForArrow)
                val resId: Int = mContext.resources.getIdentifier("red_arrow", "drawable", mContext.packageName)
                holder.view.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(resId)
            }

            val symbolLowerCase = mainStockArray[index].symbol.toLowerCase()
            // The logo is looked up by the symbol's lowercase name as a drawable, so symbol "ABC"
            // looks for drawable "abc". getIdentifier yields 0 when no such drawable exists.
            val drawableResourceId = mContext.resources.getIdentifier(symbolLowerCase, "drawable",mContext.packageName)
            holder.view.findViewById<ImageView>(R.id.imageView)?.setImageResource(drawableResourceId)

            val stock = mainStockArray[index]

            // This passes the row position, which counts ad rows, not the stock index.
            holder.bindStock(stock, position, mContext)

            // Position 19 is the 20th row, counting ad rows. The event is logged each time that
            // row is bound, so scrolling away and back logs it again.
            if (position == 19) {
                val bundle = Bundle()
                mFirebaseAnalytics.logEvent("tableView_20th_row", bundle)
            }

        } else if (holder is BlankHolder) {
        } else if (holder is AdViewHolder) {
            val adView = holder.view.findViewById<View>(R.id.ad_row) as AdView
            // Clears any ad left in a recycled container before attaching a new one.
            adView.removeAllViews()
            if (adViewArray.size > 0) {
                // A view can have only one parent, so an AdView still attached to another row is
                // skipped rather than added again. Ad rows 8, 16, 24, 32 and 40 pick entries 3, 1,
                // 4, 2 and 0.
                if (adViewArray[position%5].parent == null) {
                    adView.addView(adViewArray[position % 5])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The view type is the layout id chosen by getItemViewType, and any id other than the ad
        // or blank layout gets a stock row.
        return when (viewType) {

            R.layout.ad_row -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ad_row, parent, false)
                AdViewHolder(view)
            }
            R.layout.blank_row -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.blank_row, parent, false)
                BlankHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_row, parent, false)
                CustomViewHolder(view, itemClick)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (isSubscriptionPurchased || rowAdsLoaded < 3) {
            // The blank row is added only when there are at least 5 stocks: 4 stocks give 4 rows,
            // and 5 give 6.
            if (mainStockArray.size < 5) mainStockArray.size else mainStockArray.size + 1
        } else {
            // 20 stocks give 20 + 1 blank + 2 ads = 23 rows, with ads at 8 and 16 and the blank
            // row at 22. The rows hold 8 stocks before the first ad and 7 between ads, so
            // (size - 2) / 7 ads are counted and the last stocks are shown too.
            if (mainStockArray.size < 5) mainStockArray.size else mainStockArray.size + 1 + ((mainStockArray.size - 2) / 7)
        }
    }


    override fun getItemViewType(position: Int): Int {

        // This must match the test in getItemCount and onBindViewHolder, so that types line up
        // with the index arithmetic.
        if (isSubscriptionPurchased || rowAdsLoaded < 3) {
            return when {
                position == itemCount - 1 && mainStockArray.size >= 5 -> R.layout.blank_row
                else -> R.layout.stock_row
            }
        } else {
            return when {
                // The blank check comes first, so the last row is never an ad, even when its
                // position is a multiple of 8.
                position == itemCount - 1 && mainStockArray.size >= 5 -> R.layout.blank_row
                position % 8 == 0 && position > 0 -> R.layout.ad_row
                else -> R.layout.stock_row
            }
        }
    }

}
