package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.PortfolioAdapter
import com.aw.amirsiddique.recyclerview.helpers.PortfolioHelper
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.models.HistoricalDataModel
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.aw.amirsiddique.recyclerview.util.setToast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class PortfolioActivity : AppCompatActivity(), ItemClickListener, ListOperations, HistoricalDataListener {

    lateinit var adapter : PortfolioAdapter
    lateinit var toolbar : Toolbar

    private val index : String = ""


    fun showEncourageToAddTextView() {
        findViewById<NestedScrollView>(R.id.sample).visibility = View.GONE

        // Set TextView height to 65dp
        val textView: TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        val layoutParams = textView.layoutParams
        // This converts 65dp to pixels for the current screen. At density 2.0 it gives 130f, and
        // toInt() below truncates any fraction.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, resources.displayMetrics)
        layoutParams.height = height.toInt()
        textView.layoutParams = layoutParams

        val encourageTv : TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        encourageTv.visibility = View.VISIBLE
    }
    fun hideEncourageToAddTextView() {
        findViewById<NestedScrollView>(R.id.sample).visibility = View.VISIBLE

        // Set TextView height to 1dp
        val textView: TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        val layoutParams = textView.layoutParams
        // This converts 1dp to pixels. At density 1.5 it gives 1.5f, which toInt() truncates to
        // 1px.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        layoutParams.height = height.toInt()
        textView.layoutParams = layoutParams

        val encourageTv : TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        encourageTv.visibility = View.INVISIBLE
    }

    private fun sortPortfolioAsPerSpinner() {
        val id: String = SharedPreferenceManager.getDataFromSharedPreferences(this, "lastSortId")

        // An empty saved id becomes 0. No resource id is 0, so this falls through to the default
        // name sort.
        val sort = if (id != "") id.toInt() else 0

        when (sort) {
            R.id.name -> {
                Log.d("IOK", "Sorting By Name")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.stockSymbol }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.cost -> {
                Log.d("IOK", "Sorting By Cost")
                if (portfolioArray.size > 1)
                    portfolioArray.sortByDescending { it.cost }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.totalProfitLoss -> {
                Log.d("IOK", "Sorting By Total PL")
                if (portfolioArray.size > 1)
                    portfolioArray.sortByDescending { it.totalProfitLoss }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.todayProfitLoss -> {
                Log.d("IOK", "Sorting By Today PL")
                if (portfolioArray.size > 1)
                    portfolioArray.sortByDescending { it.todayProfitLoss }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.numberOfShares -> {
                Log.d("IOK", "Sorting By Number of Shares")
                if (portfolioArray.size > 1)
                    portfolioArray.sortByDescending { it.numberOfShares }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.sector -> {
                Log.d("IOK", "Sorting By Sector")
                if (portfolioArray.size > 1)
                    portfolioArray.sortByDescending { it.sector }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.loadManual -> {
                Log.d("IOK", "Sorting By Manual")
                // Unlike the other branches, nothing is notified here. The helper gets this
                // activity both as context and as the ListOperations listener.
                PortfolioHelper.checkIfManualArrangementSaved(this, this, portfolioArray)
            }
            else -> {
                Log.d("IOK", "Sorting By Name Default")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.stockSymbol }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun setCurrentPrices() {
        println("setCurrentPrices()")
        // This reads the node once and does not keep listening for later price changes.
        databaseRef.child("current-prices").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {
                    // Clearing first keeps a repeated call from adding every stock twice.
                    stocksArray.clear()
                    for (snapshot: DataSnapshot in dataSnapshot.children) {
                        System.out.println(snapshot)
                        val key = snapshot.key
                        // These defaults stay when a stock lacks a child key. The numeric ones are
                        // "0" so the parsing below gives 0.0 or 0, and text fields keep their
                        // literal placeholder.
                        var sector = "sector"
                        var name = "name"
                        var ldcp = "0"
                        var current = "0"
                        var high = "0"
                        var low = "0"
                        var volume = "0"
                        var volumeWithCommas = "0"
                        var index = "index"
                        var compliant = 0
                        // Now set information as per the keys of this stocks firebase table
                        for (innerSnapshot: DataSnapshot in snapshot.children) {
                            when (innerSnapshot.key) {
                                "sector" -> sector = innerSnapshot.value.toString()
                                "name" -> name = innerSnapshot.value.toString()
                                "LDCP" -> ldcp = innerSnapshot.value.toString()
                                "current" -> current = innerSnapshot.value.toString()
                                "high" -> high = innerSnapshot.value.toString()
                                "low" -> low = innerSnapshot.value.toString()
                                "volume" -> volume = innerSnapshot.value.toString()
                                "volumeWithCommas" -> volumeWithCommas = innerSnapshot.value.toString()
                                "index" -> index = innerSnapshot.value.toString()
                                "compliant" -> compliant = innerSnapshot.value.toString().toInt()
                                else -> println("default in when clause")
                            }
                        }
                        // The second price argument is always 0.0 here, whatever the snapshot
                        // holds.
                        val stocks: Stocks = Stocks(ldcp.toDouble(), "0".toDouble(), current.toDouble(),
                                high.toDouble(), low.toDouble(), volume.toInt(), volumeWithCommas, name,
                                key!!, compliant, sector, index)
                        stocksArray.add(stocks)
                    }
                    // The portfolio is loaded only after every price is in stocksArray. If the
                    // "current-prices" node does not exist, the portfolio is not loaded at all.
                    loadPortfolioFromFirebase()
                }
            }
        })
        // Logs an app event.
        val bundle = Bundle()
        // This event is logged as soon as the listener is registered, before the prices arrive,
        // and it is logged whether or not the read succeeds.
        mFirebaseAnalytics.logEvent("market_status_loaded", bundle)
    }

    fun showEncourageSignUp() {
        val sharedPrefsEncourageSignUp = getSharedPreferences("encourageSignUp_portfolio", 0)
        val encourage = sharedPrefsEncourageSignUp.getBoolean("encourageSignUp_portfolio", false)

        // Shown only to users without a subscription who have more than one holding.
        if (!isSubscriptionPurchased() && !encourage && (portfolioArray.size > 1)) {
            // The flag is saved before the dialog is shown, so the prompt is offered at most once,
            // even if it is skipped because the activity is finishing.
            sharedPrefsEncourageSignUp.edit().putBoolean("encourageSignUp_portfolio", true).apply()
            val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("Keep a backup of your portfolio and trades by signing up to the app in in the Settings tab. Do you know that once you uninstall this app, your data will be lost forever, unless you sign up?")
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "Sign UP", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                val intent = Intent(this, SettingsActivity::class.java)
                // If SettingsActivity already exists in the task, it is brought forward instead of
                // creating a second instance.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            })
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "IGNORE",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            // Showing a dialog on a finishing activity would fail, so it is skipped. The flag and
            // the analytics event are still recorded.
            if (!isFinishing) alertDialog.show()
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("encourageSignUp_portfolio", bundle)
        }
    }

    override fun OnDataDownloaded(dataMap: MutableMap<String, MutableMap<String, HistoricalDataModel>>) {
        prepareValueLineChartData(dataMap)
    }

    override fun onItemClick(position: Int) {
        val intent = Intent(this, PortfolioDetailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("STOCK_", portfolioArray.get(position).stockSymbol)
        portfolioRowClicked = position
        // Row and symbol are stored before the detail screen opens, so they can identify the row
        // when the user comes back.
        portfolioRowSymbol = (portfolioArray.get(position) as PortfolioStocks).stockSymbol!!
        startActivity(intent)
    }
    fun onItemLongClick_2(position: Int): Boolean {
        Log.d("IOJ", "LONG CLICKED")
        setToast(this, "Drag UP or DOWN")
        // The current items are cleared first, so the drag menu replaces the toolbar menu instead
        // of being added to it.
        toolbar.menu.clear()
        this.toolbar.inflateMenu(R.menu.portfolio_item_drag_menu)

        return true
    }

    override fun onSortComplete(stocks: java.util.ArrayList<PortfolioStocks>) {
        portfolioArray = stocks

        // The swap is only reported if an adapter is attached, which avoids dereferencing a null
        // adapter.
        if (findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter != null)
            findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()
    }


}
