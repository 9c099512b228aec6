@file:JvmName("PortfolioAdapterKt")

package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.myBlueColor
import com.aw.amirsiddique.recyclerview.activities.myGreenColor
import com.aw.amirsiddique.recyclerview.activities.portfolioArray
import com.aw.amirsiddique.recyclerview.activities.redColorForArrow
import com.aw.amirsiddique.recyclerview.activities.stocksArray
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemTouchHelperAdapter
import com.aw.amirsiddique.recyclerview.util.formatIntegerWithCommas
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat
import java.util.Collections

/**
 * Binds each entry of the shared portfolioArray to a row, writes computed totals back into that
 * entry, and reorders the same list when rows move.
 */
class PortfolioAdapter(context: Context, private val mLongClickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

    private val mContext: Context = context
    private val longClickListener: ItemClickListener = mLongClickListener


    /**
     * From four stocks on, one extra blank row is shown after the last stock.
     */
    override fun getItemCount(): Int {

        var returnThis = 0
        // Below four stocks there is no blank row. For example, 5 stocks give 6 rows, and position
        // 5 is the blank one (see getItemViewType).
        if (portfolioArray.size < 4) {
            returnThis =  portfolioArray.size
        } else {
            returnThis =  portfolioArray.size + 1
        }
        return returnThis
    }

    // This is where u inflate your view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var returnViewHolder: RecyclerView.ViewHolder
        // viewType is a layout resource id returned by getItemViewType, so each branch inflates
        // the layout it matches.
        when (viewType) {

            // blank row after the stocks
            R.layout.blank_row -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.blank_row, parent, false)
                returnViewHolder = BlankHolder(inflatedView)
            }
            // row which shows one stock of the portfolio
            R.layout.portfolio_row -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.portfolio_row, parent, false)
                returnViewHolder = PortfolioViewHolder(inflatedView, longClickListener)
            }
            // default: this never will be called, but I will let it just in case
            else -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.portfolio_row, parent, false)
                returnViewHolder = PortfolioViewHolder(inflatedView, longClickListener)
            }
        }
        return returnViewHolder
    }

    override fun getItemViewType(position: Int): Int {

        return when (position) {
            // This only matches when getItemCount added the extra row; with fewer than four stocks
            // no position reaches size.
            portfolioArray.size -> {
                println("walk@4 position: $position return: blank_row")
                R.layout.blank_row
            }

            else -> {
                println("walk@4 position: $position return: stock_row")
                R.layout.portfolio_row
            }
        }
    }

    // This part here just renders data and displays it, this method simply grabs my data from whatever data you are passing and display it.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PortfolioViewHolder -> {
                // The drawable is looked up by the lowercased symbol. A null symbol becomes the
                // name "null", and getIdentifier gives 0 when no drawable matches.
                var symbolToLower: String? = portfolioArray[position].stockSymbol?.toLowerCase()
                val drawableResourceId: Int = mContext.resources.getIdentifier(symbolToLower.toString(), "drawable", mContext.packageName)
                holder.view.findViewById<CircleImageView>(R.id.stockImage_profile)?.setImageResource(drawableResourceId)
                holder.view.findViewById<TextView>(R.id.symbol)?.text = portfolioArray[position].stockSymbol
                // Location where we get each of the purchased stocks total number
                // so we have total shares of this particular stock
                var sumOfShares: Int = 0
                // sum of products of num of shares and their respective purchased prices
                var productOfSharesAndPrices: Double = 0.0
                // We are iterating total number of buys we have made in one particular stock
                for (i in 0..portfolioArray[position].numberOfEntries!! - 1) {
                    sumOfShares += portfolioArray[position].numOfShares!![i]
                    productOfSharesAndPrices += portfolioArray[position].purchasePrices!![i].toDouble() * portfolioArray[position].numOfShares!![i].toDouble()
                }
                holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.text = formatIntegerWithCommas(sumOfShares)
                portfolioArray[position].numOfSharesTotal = sumOfShares
                // 2 decimal place formats
                val df = DecimalFormat("#.##")
                // average price
                val averagePrice: Double = productOfSharesAndPrices / sumOfShares.toDouble()
                // Weighted average: buys of 100 at 10 and 50 at 16 give 1800 / 150 = 12. "#.##"
                // drops trailing zeros, so 12.50 shows as "12.5".
                holder.view.findViewById<TextView>(R.id.buyPriceTV)?.text = df.format(averagePrice).toString()
                // total cost = num of shares * avgPrice
                val totalCost = averagePrice * sumOfShares
                // totalCost equals productOfSharesAndPrices. toInt truncates toward zero, so
                // 1234.9 shows as "1,234".
                holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.text = String.format("%,d", totalCost.toInt())
                portfolioArray[position].totalCost = totalCost.toInt()
                // Filter to find contents of stocksArray where stock symbol is equal to the stock symbol in portfolio array
                var stocks = stocksArray.filter { it.symbol == portfolioArray[position].stockSymbol }
                // Only the first quote with a matching symbol is used. Without one, the price
                // fields show "-", as the layout does, so a recycled row shows no stale values.
                if (stocks.size > 0) {
                    val stock = stocks[0]

                    holder.view.findViewById<TextView>(R.id.priceNowTV)?.text = stock.current.toString()

                    val valueNow: Double = stock.current * sumOfShares
                    holder.view.findViewById<TextView>(R.id.valueNowTV)?.text = String.format("%,d", valueNow.toInt())

                    // Calculations and then display
                    val daysPL: Double = (stock.current - stock.ldcp).times(sumOfShares)
                    // This formatting lets me put commas in numbers
                    val commaFormattedDaysPL = String.format("%,d", daysPL.toInt())

                    // If ldcp is zero then show message that it is not available
                    if (stock.ldcp == 0.0) {
                        // An ldcp of 0 means there is no previous close, so the day's P/L text is
                        // not shown, but the colour is still applied from daysPL.
                        holder.view.findViewById<TextView>(R.id.daysPL_TV)?.text = "N/A"
                    } else {
                        holder.view.findViewById<TextView>(R.id.daysPL_TV)?.text = commaFormattedDaysPL
                    }
                    applyColorToTextview(holder.view.findViewById(R.id.daysPL_TV), daysPL)

                    // With ldcp 11.5 and current 12: (0.5 * 100) / 11.5 ≈ 4.35%. Over 150 shares
                    // the day's P/L is 75.
                    var daysPLperc = (stock.current - stock.ldcp) * 100 / stock.ldcp
                    // If ldcp is zero then show message that it is not available
                    if (stock.ldcp == 0.0) {
                        holder.view.findViewById<TextView>(R.id.daysPL_perc_TV)?.text = "N/A"
                    } else {
                        holder.view.findViewById<TextView>(R.id.daysPL_perc_TV)?.text = df.format(daysPLperc) + "%"
                        // Parsing the formatted text stores the same two-decimal value the row
                        // shows, so 4.3478 is stored as 4.35.
                        portfolioArray[position].daysPLpercent = df.parse(df.format(daysPLperc)).toDouble()
                    }
                    applyColorToTextview(holder.view.findViewById(R.id.daysPL_perc_TV), daysPLperc)

                    // Total PL and its percentage
                    val totalPL = valueNow - totalCost
                    holder.view.findViewById<TextView>(R.id.totalPL_TV)?.text = String.format("%,d", totalPL.toInt())
                    applyColorToTextview(holder.view.findViewById<TextView>(R.id.totalPL_TV), totalPL)
                    // For example, a value of 1800 against a cost of 1500 gives 300 and 20%.
                    val totalPLperc = (totalPL * 100) / totalCost
                    holder.view.findViewById<TextView>(R.id.totalPL_perc_TV)?.text = df.format(totalPLperc) + "%"
                    portfolioArray[position].totalPLpercent = df.parse(df.format(totalPLperc)).toDouble()
                    applyColorToTextview(holder.view.findViewById(R.id.totalPL_perc_TV), totalPLperc)
                } else {
                    for (id in arrayOf(R.id.priceNowTV, R.id.valueNowTV, R.id.daysPL_TV, R.id.daysPL_perc_TV, R.id.totalPL_TV, R.id.totalPL_perc_TV)) {
                        holder.view.findViewById<TextView>(id)?.text = "-"
                    }
                }

                // we will bind stock in the portfolio stock item that we have, but we want stockSymbol of the item
                // (every row is bound and gets its listeners, with or without a quote)
                holder.bindStock(portfolioArray[position], position, mContext)


            }
            is BlankHolder -> {
            }
            else -> {
            }
        }
    }

    override fun onItemDismiss(position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Adjacent swaps shift the rows in between by one. Moving 0 to 3 swaps (0,1), (1,2) and (2,3),
     * so the other rows move up.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(portfolioArray, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(portfolioArray, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)

    }


}

/**
 * NaN matches none of the comparisons, so the text colour is left as it was.
 */
fun applyColorToTextview(textview: TextView, value: Double) {
    if (value > 0) {
        textview.setTextColor(myGreenColor)
    } else if (value == 0.0) {
        textview.setTextColor(myBlueColor)
    } else if (value < 0) {
        textview.setTextColor(redColorForArrow)
    }
}
