/*
 * Feeds a RecyclerView from the shared watchlistArray. Each stock becomes a row, and once there
 * are five or more stocks a blank row follows them. getItemCount decides whether that extra slot
 * exists, and getItemViewType marks index watchlistArray.size as blank. onCreateViewHolder then
 * inflates the layout named by that type. onBindViewHolder fills each stock row with prices, a
 * change line, an arrow and a logo, then hands the stock to the holder. Every method reads the
 * global list directly, so any change to it needs the adapter to be notified before the next
 * layout.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.watchlistArray
import com.aw.amirsiddique.recyclerview.models.Stocks

/**
 * itemClick is passed to each stock-row holder created here; what it does on a click is decided
 * inside that holder.
 */
class WatchlistAdapter (context: Context,val itemClick: (Stocks) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: Context = context

    // A blank row is appended once the list has at least five stocks
    override fun getItemCount(): Int {
        if (watchlistArray.size<5){
            return watchlistArray.size
        }else{
            return watchlistArray.size+1
        }
    }

    /**
     * The view type is itself a layout resource id, so the blank case can inflate viewType
     * directly, and any type other than blank_row gets stock_row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            R.layout.blank_row ->{ val view = LayoutInflater.from(parent.context).inflate(viewType,parent,false)
                return BlankHolder(view)
            }else ->
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_row,parent,false)
                return CustomViewHolder(view,itemClick)}
        }

    }

    /**
     * With four stocks the count is 4, so position 4 never occurs and only lists of five or more
     * reach the blank branch; for example, five stocks give a count of 6 and position 5 is blank.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == watchlistArray.size) {
            println("walk@4 position: $position return: blank_row")
            return R.layout.blank_row
        } else {
            println("walk@4 position: $position return: stock_row")
            return R.layout.stock_row
        }

    }


    /**
     * BlankHolder rows are left as inflated; stock rows index watchlistArray at position, which is
     * always below its size because only the last slot is blank.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CustomViewHolder -> {
                // Prices are shown through Double.toString, so a price of 100 appears as 100.0.
                holder.view?.findViewById<TextView>(R.id.priceTextView)?.text =
                    watchlistArray.get(position).current.toString()
                holder.view?.findViewById<TextView>(R.id.volumeTextView)?.text =
                    "Volume\n "+watchlistArray.get(position).volumeWithCommas
                holder.view?.findViewById<TextView>(R.id.symbolTextView)?.text =
                    watchlistArray.get(position).symbol
                holder.view?.findViewById<TextView>(R.id.nameTextView)?.text =
                    watchlistArray.get(position).name
                holder.view?.findViewById<TextView>(R.id.highTextView)?.text =
                    "High\n "+watchlistArray.get(position).high
                holder.view?.findViewById<TextView>(R.id.lowTextView)?.text =
                    "Low\n "+watchlistArray.get(position).low
                holder.view?.findViewById<TextView>(R.id.LDCPTextView)?.text =
                    "LDCP\n"+watchlistArray.get(position).ldcp


                val priceChange: Double = watchlistArray.get(position).current - watchlistArray.get(position).ldcp
                // A zero LDCP would make the percentage a division by zero, so both lines show N/A
                // instead.
                if(watchlistArray.get(position).ldcp == 0.0){
                    holder.view?.findViewById<TextView>(R.id.priceChangeTextView)?.text =
                        "N/A\nN/A"
                }
                else{
                // The change and the percent are cut to two decimals by toInt, which truncates
                // toward zero. With current 105.678 and LDCP 100, this shows 5.67 and 5.67%. The
                // double's own error is rounded off first, so 92.45 against 88.90 shows 3.55.
                holder.view?.findViewById<TextView>(R.id.priceChangeTextView)?.text =
                    ((Math.round((priceChange) * 100 * 1000000) / 1000000) / 100.0).toString() + "\n" +
                            ((Math.round((priceChange)/watchlistArray.get(position).ldcp * 100 * 100 * 1000000) / 1000000)/100.0).toString() + "%"
                }

                // The text colour and arrow follow how current compares with LDCP: higher gives
                // parrotColor with green_arrow, equal gives blue with white_background, and lower
                // gives red with red_arrow. This runs even when LDCP is zero, so a positive price
                // against a zero LDCP still turns green.
                if (watchlistArray.get(position).current > watchlistArray.get(position).ldcp) {
                    holder.view?.findViewById<TextView>(R.id.priceChangeTextView)?.setTextColor(
                        mContext!!.resources.getColor(
                            R.color.parrotColor
                        )
                    )
                    val res =
                        mContext!!.resources.getIdentifier(
                            "green_arrow",
                            "drawable",
                            mContext!!.packageName
                        )
                    holder?.view?.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(res)
                } else if (watchlistArray.get(position).current == watchlistArray.get(position).ldcp) {
                    holder.view?.findViewById<TextView>(R.id.priceChangeTextView)?.setTextColor(Color.BLUE)
                    val res =
                        mContext!!.resources.getIdentifier(
                            "white_background",
                            "drawable",
                            mContext!!.packageName
                        )
                    holder?.view?.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(res)
                } else if (watchlistArray.get(position).current < watchlistArray.get(position).ldcp) {
                    holder.view?.findViewById<TextView>(R.id.priceChangeTextView)?.setTextColor(Color.RED)
                    val res =
                        mContext!!.resources.getIdentifier(
                            "red_arrow",
                            "drawable",
                            mContext!!.packageName
                        )
                    holder?.view?.findViewById<ImageView>(R.id.imageViewArrow)?.setImageResource(res)
                }
                // Stock logo drawable is named after the lower-cased symbol
                val res = mContext!!.resources.getIdentifier(
                    watchlistArray.get(position).symbol.toLowerCase().toString(),
                    "drawable",
                    mContext!!.packageName
                )
                // getIdentifier returns 0 when no drawable matches the lower-cased symbol.
                holder?.view?.findViewById<ImageView>(R.id.imageView)?.setImageResource(res)
                // bindStock runs after every view above is set, and it receives the position and
                // the context along with the stock.
                holder.bindStock(watchlistArray.get(position),position,mContext!!)
            }
            is BlankHolder ->{

            }
        }
    }
}
