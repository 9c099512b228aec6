@file:JvmName("PortfolioDetailAdapterKt")

package com.aw.amirsiddique.recyclerview.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivity
import com.aw.amirsiddique.recyclerview.activities.PortfolioDetailActivity
import com.aw.amirsiddique.recyclerview.activities.databaseRef
import com.aw.amirsiddique.recyclerview.activities.mAuth
import com.aw.amirsiddique.recyclerview.activities.mFirebaseAnalytics
import com.aw.amirsiddique.recyclerview.activities.myGreenColor
import com.aw.amirsiddique.recyclerview.activities.portfolioArray
import com.aw.amirsiddique.recyclerview.activities.portfolioDetailStock
import com.aw.amirsiddique.recyclerview.activities.portfolioRowClicked
import com.aw.amirsiddique.recyclerview.activities.portfolioSelected
import com.aw.amirsiddique.recyclerview.activities.userID
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Adapter for one stock's purchase rows. It reads all row data from the shared
 * portfolioDetailStock object rather than holding its own list, so that object must be loaded
 * before the list binds.
 */
class PortfolioDetailAdapter(context: Context, private val mLongClickListener: ItemClickListener) : RecyclerView.Adapter<PortfolioViewHolder>() {

    internal val mContext: Context
    private val longClickListener: ItemClickListener

    init {
        this.mContext = context
        this.longClickListener = mLongClickListener
        // Each new adapter reassigns the shared analytics instance that the delete handlers below
        // log to.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun getItemCount(): Int {
        // There is one row per entry plus a final totals row, so position numberOfEntries is
        // always the totals row.
        return portfolioDetailStock.numberOfEntries!! + 1 // The +1 at the end is for the row that contains the totals
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortfolioViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.portfolio_detail_row, parent, false)
        return PortfolioViewHolder(v, longClickListener)

    }



    /**
     * Views are recycled between detail rows and the totals row. Each branch must set every color,
     * size, typeface, background and button visibility it relies on, or styling from the other
     * branch carries over.
     */
    override fun onBindViewHolder(holder: PortfolioViewHolder, position: Int) {
        if (position < portfolioDetailStock.numberOfEntries!!) { // If we are dealing with the detail rows of the view
        // numberOfEntries may exceed the list sizes. Such a row keeps its styling and menu but
        // keeps whatever text the recycled view last showed.
        if (position < portfolioDetailStock.purchaseDates!!.size) { // Only fill in the row if its data is present
            holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.text = portfolioDetailStock.purchaseDates!![position]
            holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.text = portfolioDetailStock.purchasePrices!![position].toString()
            // The "%,d" format adds grouping separators, so 12345 shares shows as "12,345" with a
            // comma-grouping locale.
            holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.text = String.format("%,d", portfolioDetailStock.numOfShares!![position])
            // Cost is truncated, not rounded: 12.5 × 3 = 37.5 shows as "37".
            holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.text =
                    String.format("%,d", (portfolioDetailStock.purchasePrices!![position].toDouble() * portfolioDetailStock.numOfShares!![position]).toInt())
        }

        // This undoes the totals row background, white text and hidden menu button for a view that
        // last showed the totals.
        holder.view.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val deleteButton = holder.view.findViewById<Button>(R.id.delete_Button)!!
        deleteButton.visibility = View.INVISIBLE
        val menuButton = holder.view.findViewById<Button>(R.id.menu_button)!!
        menuButton.visibility = View.VISIBLE
        holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.setTextColor(Color.BLACK)
        holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.setTextColor(Color.BLACK)
        holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.setTextColor(Color.BLACK)
        holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.setTextColor(Color.BLACK)
        holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.textSize  = 11f
        holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.textSize = 14f
        holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.textSize  = 14f
        holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.textSize = 14f
        holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.setTypeface(null, Typeface.NORMAL)
        holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.setTypeface(null, Typeface.NORMAL)
        holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.setTypeface(null, Typeface.NORMAL)
        holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.setTypeface(null, Typeface.BOLD)



        holder.view.findViewById<Button>(R.id.delete_Button)?.setOnClickListener { v ->
            val dialog = AlertDialog.Builder(mContext).create()
            dialog.setMessage("Are you sure you want to delete this item?")
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete") { dialog, which ->
                dialog.dismiss()
                // The writes use userID, and trades2 for portfolio 2.
                // Writing null removes this purchase's node. The path needs the same index into
                // firebaseKeys that the row was bound with.
                // The success steps run only when the delete succeeds; a failed delete shows only
                // the failure dialog.
                databaseRef.child("users/$userID/portfolio${portfolioSelected}/${portfolioDetailStock.stockSymbol}/${portfolioDetailStock.firebaseKeys!![position]}").setValue(null)
                        .addOnSuccessListener {
                            val thankYou = AlertDialog.Builder(mContext).create()
                            thankYou.setMessage("DELETE operation successful.")
                            thankYou.show()
                            // Check if a trade had taken place for this row and delete it if it did
                            if (portfolioDetailStock.tradeTimeStampNode!![position] != "")
                                databaseRef.child("users/$userID/trades${if (portfolioSelected == 2) "2" else ""}/${portfolioDetailStock.tradeTimeStampNode!![position]}").setValue(null)
                            // Log an analytics event
                            val bundle = Bundle()
                            mFirebaseAnalytics.logEvent("${portfolioDetailStock.stockSymbol}_deleted_from_portfolio", bundle)
                            mFirebaseAnalytics.logEvent("deleted_from_portfolio", bundle)
                            // Repopulate the Object with firebase data now that an entry was deleted
                            (mContext as PortfolioDetailActivity).loadPortfolioDetailFromFirebase()
                            // Turn on Timer to dismiss dialog box automagically after 1 second
                            Timer("hello-timer", false).scheduleAtFixedRate(timerTask{
                                cancel()
                                thankYou.dismiss()
                            }, 1000, 100)
                        }
                        .addOnFailureListener { e ->
                            val epicFail = AlertDialog.Builder(mContext).create()
                            epicFail.setMessage("DELETE operation FAILED. Check your internet connectivity and try again.")
                            epicFail.show()
                        }


                println("marlo: delete ref: users/${mAuth.currentUser?.uid}/portfolio${portfolioSelected}/${portfolioDetailStock.stockSymbol}/${portfolioDetailStock.firebaseKeys!![position]}")
            }
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ignore") { dialog, which -> dialog.dismiss() }
            dialog.show()
            // The dialog buttons only exist once show() has run, so they are colored after it.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(myGreenColor)
        }

        // The listener captures the position at bind time. Edit, sell and delete all act on that
        // index into portfolioDetailStock.
        holder.view.findViewById<Button>(R.id.menu_button).setOnClickListener({ v ->
            // Code for the Popup menu
            val popupMenu = PopupMenu(mContext, v)
            popupMenu.menuInflater.inflate(R.menu.portfolio_detail_menu, popupMenu.menu)
            popupMenu.show()

            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.edit_menu_button -> { // The user wants to edit this row
                        val row = portfolioArray[portfolioRowClicked]
                        // Create the intent and send it over
                        val i = Intent(mContext, AddPortfolioActivity::class.java)
                        // With NO_HISTORY the add screen is not kept on the back stack after the
                        // user leaves it.
                        i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        // The add screen tells edit from sell by which extra key it receives. Sell
                        // also sets BUY_OR_SELL.
                        i.putExtra("EDIT_PORTFOLIO_DETAIL_ROW", position) // Tells the add screen which entry to work with
                        println("position marlo: $position")
                        mContext.startActivity(i)

                    }
                    R.id.sell_menu_button -> { // The user wants to sell shares

                        val i = Intent(mContext, AddPortfolioActivity::class.java)

                        i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                        i.putExtra("BUY_OR_SELL", "SELL")

                        i.putExtra("SELL_PORTFOLIO_DETAIL_ROW", position) // Tells the add screen which entry to work with
                        mContext.startActivity(i)
                    }
                    R.id.delete_menu_button -> {
                        deleteTrade(position)
                    }
                }
                true
            }

        })
        }
        else{ // This code runs when the row we are dealing with is the Total/Coalesced row

            var totalCost:Double
            var total: Double
            // The code below is to get the average purchase price of all the values
            total = 0.0

            var sharesTotal = 0
            totalCost = 0.0


            // This loop covers indexes 0 to numberOfEntries - 1 without the size check used for
            // detail rows. purchasePrices and numOfShares must hold at least numberOfEntries items
            // here.
            for (i in 0..portfolioDetailStock.numberOfEntries!!-1){
                // Average price is the share-weighted mean. For 10 shares at 5.0 and 30 at 7.0,
                // total = 50 + 210 = 260 and sharesTotal = 40, so 6.50 is shown.
                total +=  portfolioDetailStock.purchasePrices!![i].toDouble() * portfolioDetailStock.numOfShares!![i]
                sharesTotal += portfolioDetailStock.numOfShares!![i]
                // This accumulates the same sum as total. It feeds the cost column, while total
                // feeds the average.
                totalCost +=  portfolioDetailStock.purchasePrices!![i].toDouble() * portfolioDetailStock.numOfShares!![i]
            }
            holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.text = "TOTAL:"
            holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.textSize = 16f
            holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.setTextColor(Color.WHITE)
            holder.view.findViewById<TextView>(R.id.purchaseDateTV)?.setTypeface(null, Typeface.BOLD)
            // No shares left (all sold) leave no average: N/A, as a zero LDCP shows elsewhere.
            holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.text = if (sharesTotal == 0) "N/A" else formatDecimalNumberToTwoDecimals(total/sharesTotal)
            holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.textSize = 16f
            holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.setTextColor(Color.WHITE)
            holder.view.findViewById<TextView>(R.id.purchasePriceTV)?.setTypeface(null, Typeface.BOLD)
            holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.text = String.format("%,d", sharesTotal)
            holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.textSize = 16f
            holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.setTextColor(Color.WHITE)
            holder.view.findViewById<TextView>(R.id.numOfShares_portfolioDetailTV)?.setTypeface(null, Typeface.BOLD)
            // Total cost is truncated to a whole number, so 260.9 shows as "260".
            holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.text = String.format("%,d", (totalCost).toInt())
            holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.textSize = 15f
            holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.setTextColor(Color.WHITE)
            holder.view.findViewById<TextView>(R.id.totalCost_portfolioDetail_TV)?.setTypeface(null, Typeface.BOLD)
            holder.view.setBackgroundColor(Color.parseColor("#BF007F00"))
            // Both buttons are hidden so the totals row offers no edit, sell or delete.
            val deleteButton = holder.view.findViewById<Button>(R.id.delete_Button)!!
            deleteButton.visibility = View.INVISIBLE
            val menuButton = holder.view.findViewById<Button>(R.id.menu_button)!!
            menuButton.visibility = View.INVISIBLE
        }

    }

    /**
     * Asks for confirmation, then deletes the purchase at position. On success it removes any
     * linked trade node, logs analytics events and reloads the detail from Firebase.
     */
    private fun deleteTrade(position:Int){

        val dialog = AlertDialog.Builder(mContext).create()
        dialog.setMessage("Are you sure you want to delete this item?")
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete") { dialog, which ->
            dialog.dismiss()
            // !!!Using Firebase as back-end!
            // Create the reference to firebase and delete the entry at this position
            // The writes use userID, and trades2 for portfolio 2.
            // The success steps run only when the delete succeeds; a failed delete shows only
            // the failure dialog.
            databaseRef.child("users/$userID/portfolio${portfolioSelected}/${portfolioDetailStock.stockSymbol}/${portfolioDetailStock.firebaseKeys!![position]}").setValue(null)
                    .addOnSuccessListener {
                        val thankYou = AlertDialog.Builder(mContext).create()
                        thankYou.setMessage("DELETE operation successful.")
                        // The success dialog is shown only while the activity is not finishing.
                        // The Activity cast assumes the adapter was built with an activity
                        // context.
                        if (!((mContext as Activity).isFinishing)) { // If the activity is not about to finish, then show the dialog
                            thankYou.show()
                        }
                        // Check if a trade had taken place for this row and delete it if it did
                        if (portfolioDetailStock.tradeTimeStampNode!![position] != "")
                            databaseRef.child("users/$userID/trades${if (portfolioSelected == 2) "2" else ""}/${portfolioDetailStock.tradeTimeStampNode!![position]}").setValue(null)
                        // Log an analytics event
                        val bundle = Bundle()
                        mFirebaseAnalytics.logEvent("${portfolioDetailStock.stockSymbol}_deleted_from_portfolio", bundle)
                        mFirebaseAnalytics.logEvent("deleted_from_portfolio", bundle)
                        // Repopulate the Object with firebase data now that an entry was deleted
                        (mContext as PortfolioDetailActivity).loadPortfolioDetailFromFirebase()
                        // Turn on Timer to dismiss dialog box automagically after 1 second
                        Timer("hello-timer", false).scheduleAtFixedRate(timerTask{
                            cancel()
                            thankYou.dismiss()
                        }, 1000, 100)
                    }
                    .addOnFailureListener { e ->
                        val epicFail = AlertDialog.Builder(mContext).create()
                        epicFail.setMessage("DELETE operation FAILED. Check your internet connectivity and try again.")
                        epicFail.show()
                    }


            println("marlo: delete ref: users/${mAuth.currentUser?.uid}/portfolio${portfolioSelected}/${portfolioDetailStock.stockSymbol}/${portfolioDetailStock.firebaseKeys!![position]}")
        }
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ignore") { dialog, which -> dialog.dismiss() }
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(myGreenColor)

    }

}

// Tells whether the last item of the portfolio detail list has been deleted
var isLastItemDeletedFromPortfolioDetail = false
