/*
 * Shows the individual holdings that one portfolio has in one stock symbol, read from the Firebase
 * Realtime Database. Each load puts the progress bar up and does a one-time read of the symbol's
 * node. The callback fills the top-level portfolioDetailStock with parallel lists and then
 * refreshes the RecyclerView's adapter. Loads happen in onCreate and again in every onResume, so
 * progressBarPD must be assigned before the first load. The bottom navigation and the options menu
 * only start other activities.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.PortfolioDetailAdapter
import com.aw.amirsiddique.recyclerview.adapters.isLastItemDeletedFromPortfolioDetail
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Acts as the click listener for its own adapter and rebuilds the shared holdings object each time
 * it loads.
 */
class PortfolioDetailActivity : AppCompatActivity(), ItemClickListener {
    /**
     * Assigned in onCreate before the first load; a load that ran earlier would fail on the
     * uninitialized lateinit.
     */
    lateinit var progressBarPD:ProgressBar
    /**
     * Reloading here lets holdings added or sold in another screen show on return; on first launch
     * this runs after the load in onCreate, so two reads are made.
     */
    override fun onResume() {
        super.onResume()
        loadPortfolioDetailFromFirebase()

    }
    /**
     * Clears the adapter-side flag whenever the screen stops being in the foreground.
     */
    override fun onPause() {
        super.onPause()
        isLastItemDeletedFromPortfolioDetail = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio_detail)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNav_PortfolioDetail)

        // below line is to disable shift mode in
        // our bottom navigation view.
        bottomNavigation.disableShiftMode()
        // Must come before loadPortfolioDetailFromFirebase, which sets this bar's visibility at
        // once.
        progressBarPD = findViewById(R.id.progressBarPD)
        loadPortfolioDetailFromFirebase()

        // The title is blanked on both the toolbar and the action bar so that only
        // stockNameHeadingTV names the stock.
        var toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setTitle(null)

        val analyticsBundle = Bundle()
        // Logs a screen event with an empty parameter bundle.
        mFirebaseAnalytics.logEvent("portfolio_detail_screen", analyticsBundle)


        findViewById<TextView>(R.id.stockNameHeadingTV).text = "Holdings in " + portfolioRowSymbol

        findViewById<RecyclerView>(R.id.recyclerView_PortfolioDetail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView_PortfolioDetail).adapter =
            PortfolioDetailAdapter(this, this)

        // Marks the item at index 2 as current; the listener below returns false, so taps
        // elsewhere do not move this check.
        findViewById<BottomNavigationView>(R.id.bottomNav_PortfolioDetail).menu.getItem(2).isChecked = true

        findViewById<BottomNavigationView>(R.id.bottomNav_PortfolioDetail).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> {
                    val intent = Intent(this, MainActivity::class.java)
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new copy.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.watchlist -> {
                    val intent = Intent(this, WatchlistActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.news -> {
                    val intent = Intent(this, NewsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.settings -> {

                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }

            }
            // Returning false tells the view not to show the tapped item as selected, since this
            // screen stays in the back stack.
            return@setOnNavigationItemSelectedListener false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_portfolio_detail_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Buy and sell both open AddPortfolioActivity and differ only in the BUY_OR_SELL extra;
     * BUY_OR_SELL_MENU_PDETAIL marks that the request came from this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when (id) {
            R.id.action_add -> {
                val intent = Intent(this, AddPortfolioActivity::class.java)
                intent.putExtra("BUY_OR_SELL", "BUY")
                intent.putExtra("BUY_OR_SELL_MENU_PDETAIL", "YES")
                startActivity(intent)
                true
            }
            R.id.action_sell -> {
                val intent = Intent(this, AddPortfolioActivity::class.java)
                intent.putExtra("BUY_OR_SELL", "SELL")
                intent.putExtra("BUY_OR_SELL_MENU_PDETAIL", "YES")

                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadPortfolioDetailFromFirebase()
    {   progressBarPD.visibility = View.VISIBLE
        var databasePath: String =  ""

        // With userID "u1", portfolioSelected "2" and symbol "AAPL" this gives
        // "users/u1/portfolio2/AAPL", because no slash is put between "portfolio" and the selected
        // value.
        databasePath = "users/" + userID + "/portfolio"+ portfolioSelected + "/" + portfolioRowSymbol
                println("tracer: databaseRef: $databasePath")
        // A single-value read fetches once and keeps no listener, so later changes appear only
        // through the next onResume.
        databaseRef.child(databasePath).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {
                println("snap!!.ref tracer: " + snap.ref)
                var numberOfEntries = 0
                // When the node is missing, the else branch still replaces the shared object, so
                // no holdings from an earlier symbol linger.
                if (snap.exists()) {
                    portfolioDetailStock = PortfolioStocks("", 0, arrayListOf(0.0),
                        arrayListOf(0), arrayListOf(""), arrayListOf(""), 0.0,0.0, "", 0,0, arrayListOf(""))
                    // Counts the direct children of the symbol node, one per recorded trade.
                    numOfRowsInPortfolio = snap.childrenCount.toInt()
                    var tempNumOfShares: ArrayList<Int> = arrayListOf()
                    var tempPurchasePrices: ArrayList<Double> = ArrayList<Double>()
                    var tempPurchaseDates: ArrayList<String> = ArrayList<String>()
                    var tempFirebaseKeys: ArrayList<String> = ArrayList<String>()
                    var tempTradeTimeStampNode: ArrayList<String> = ArrayList<String>()
                    // Each child is one trade entry; its key is kept so the entry's index matches
                    // its Firebase key.
                    for (snp in snap.children){
                        tempFirebaseKeys.add(snp.key!!)
                        println("submember challenge: " + snp)
                        for (member in snp.children) {
                            // Each field is matched by name and parsed from its string form; keys
                            // with other names are only logged.
                            when(member.key) {
                                "purchasePrice" -> tempPurchasePrices.add(member.value.toString().toDouble())
                                "numOfShares" -> tempNumOfShares.add(member.value.toString().toInt())
                                "purchaseDate" -> tempPurchaseDates.add(member.value.toString())
                                "tradeTimeStampNode" -> tempTradeTimeStampNode.add(member.value.toString())
                                else -> {
                                    println("default in when clause")
                                }
                            }
                        }
                        // Ends up equal to childrenCount, since it rises once per child.
                        numberOfEntries++
                        // keep the timestamp list aligned with the other lists
                        if (snp.hasChild("tradeTimeStampNode") == false){
                            println("submember challenge: inside hasChild == false check")
                            tempTradeTimeStampNode.add("")
                        }
                    }
                    // The lists are built locally and then swapped in together, so the object is
                    // only written once parsing of every child has finished.
                    portfolioDetailStock.numOfShares = tempNumOfShares
                    portfolioDetailStock.purchasePrices = tempPurchasePrices
                    portfolioDetailStock.purchaseDates = tempPurchaseDates
                    portfolioDetailStock.firebaseKeys = tempFirebaseKeys
                    portfolioDetailStock.tradeTimeStampNode = tempTradeTimeStampNode
                    portfolioDetailStock.stockSymbol = portfolioRowSymbol
                    portfolioDetailStock.numberOfEntries = numberOfEntries
                // at the time below code is ran portfolio has been updated.
                    println("tracer: portfolioDetailStock!!.numOfShares " + portfolioDetailStock.numOfShares)
                    println("tracer: portfolioDetailStock!!.purchasePrices " + portfolioDetailStock.purchasePrices)
                    println("tracer: portfolioDetailStock!!.purchaseDates " + portfolioDetailStock.purchaseDates)
                    println("tracer: portfolioDetailStock!!.firebaseKeys " + portfolioDetailStock.firebaseKeys)
                    println("tracer: portfolioDetailStock!!.numberOfEntries " + portfolioDetailStock.numberOfEntries)
                }else{
                    // Gives the same default object as the top-level initializer, with single
                    // placeholder elements in the lists.
                    portfolioDetailStock = PortfolioStocks("", 0, arrayListOf(0.0),
                        arrayListOf(0), arrayListOf(""), arrayListOf(""), 0.0,0.0, "", 0,0, arrayListOf(""))
                }
                // Firebase delivers this callback on the main thread, so the views can be changed
                // here directly.
                progressBarPD.visibility = View.INVISIBLE
                // Rebinds the whole list after the shared object has been replaced.
                findViewById<RecyclerView>(R.id.recyclerView_PortfolioDetail).adapter!!.notifyDataSetChanged()
            }
        })
    }
    override fun onItemClick(position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemLongClick(position: Int): Boolean {
        TODO("Not yet implemented")
    }
}

/**
 * Top-level state shared with code outside this class; it starts as the same default that an empty
 * read produces, until the first load replaces it.
 */
var portfolioDetailStock: PortfolioStocks = PortfolioStocks("", 0, arrayListOf(0.0),
    arrayListOf(0), arrayListOf(""), arrayListOf(""), 0.0,0.0, "", 0,0, arrayListOf(""))
