package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.PortfolioAdapter
import com.aw.amirsiddique.recyclerview.helpers.Helpers
import com.aw.amirsiddique.recyclerview.helpers.PortfolioHelper
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.util.DownloadHistoricalData
import com.aw.amirsiddique.recyclerview.util.setToast
import com.aw.amirsiddique.recyclerview.util.signInAnonymously
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PortfolioActivity : AppCompatActivity(), HistoricalDataListener, ItemClickListener, ListOperations {
    // Graphics-related instances
    private var isLineChartShowing = false
    private val costData = ArrayList<Entry>()
    private val valueData = ArrayList<Entry>()
    private var costDataSet: LineDataSet? = null

    /**
     * Builds one cumulative cost point per day, from two years before today up to today, and
     * starts a historical price download for every held symbol.
     */
    private fun setLineChartData() {

        // The spinner replaces the chart only when the chart is on screen and no points exist yet,
        // so a refresh of an already drawn chart does not blank it.
        if (costData.size == 0 && valueData.size == 0 && isLineChartShowing) {
            findViewById<ProgressBar>(R.id.lineChartProgress).visibility = View.VISIBLE
            findViewById<LineChart>(R.id.stockWiseLineChart).visibility = View.INVISIBLE
        }

        costData.clear()
        valueData.clear()

        val stocks = ArrayList<String>()
        for (i in portfolioArray) {
            stocks.add(i.stockSymbol.toString())
        }
        // Symbols are passed in portfolioArray order. This activity is the listener, so results
        // arrive through HistoricalDataListener.
        DownloadHistoricalData(stocks, this)

        var dateToStart = Calendar.getInstance()
        var currentDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        // Purchase dates may be stored with or without a zero-padded day, so both forms are matched
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        val dateFormatZero = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        var currentIndex = dateFormat.format(dateToStart.time)
        var currentIndexZero = dateFormatZero.format(dateToStart.time)

        val endIndex = dateFormat.format(currentDate.time)

        // This seeds the running total with purchases made before the two-year window, so the
        // first point is not zero for older holdings.
        var costFromPreviousData = calculateCostBeforeStartDate()

        // The loop stops when the formatted day equals today's, so today is not handled here. It
        // is added separately after the loop.
        while (currentIndex != endIndex) {

            var costForCurrentIndex = 0.00
            for (count in 0 until portfolioArray.size) {
                // purchaseDates, purchasePrices and numOfShares are read by the same index as one
                // purchase. A null list throws here.
                for (counter in 0 until portfolioArray[count].purchaseDates!!.size) {
                    // A day such as the fifth may be stored as "5" or "05", so a purchase matches
                    // either form.
                    if (portfolioArray[count].purchaseDates!![counter] != currentIndex && portfolioArray[count].purchaseDates!![counter] != currentIndexZero) continue
                    val purchasePrice = portfolioArray[count].purchasePrices!![counter]
                    val purchasedShares = portfolioArray[count].numOfShares!![counter]
                    // For example, 10 shares at 12.5 add 125 to this day, and every later point
                    // keeps it through the running total.
                    val cost = purchasePrice * purchasedShares
                    costForCurrentIndex += cost
                    Log.d("LIND_CHART", "Purchase Found For $currentIndex for ${portfolioArray[count].stockSymbol} with price $costForCurrentIndex")

                }
            }

            costFromPreviousData += costForCurrentIndex.toFloat()
            // The x value is the day's epoch milliseconds, and the y value is the total cost up to
            // and including that day.
            costData.add(Entry(dateToStart.timeInMillis.toFloat(), costFromPreviousData))
            if(costForCurrentIndex != 0.0)
                Log.d("LIND_CHART","Total Cost For $currentIndex $costForCurrentIndex")

            dateToStart.add(Calendar.DATE, 1)
            currentIndex = dateFormat.format(dateToStart.time)
            currentIndexZero = dateFormatZero.format(dateToStart.time)
        }

        // After the loop, dateToStart holds today's date, so this is today in the zero-padded
        // form.
        val lastDate = dateFormatZero.format(dateToStart.time)

        var lastDateCostForCurrentIndex = 0.00
        for (count in 0 until portfolioArray.size) {
            for (counter in 0 until portfolioArray[count].purchaseDates!!.size) {
                if (portfolioArray[count].purchaseDates!![counter] != endIndex && portfolioArray[count].purchaseDates!![counter] != lastDate) continue
                val purchasePrice = portfolioArray[count].purchasePrices!![counter]
                val purchasedShares = portfolioArray[count].numOfShares!![counter]
                val lastCost = purchasePrice * purchasedShares
                lastDateCostForCurrentIndex += lastCost
                Log.d("LIND_CHART", "Purchase Found For $endIndex for ${portfolioArray[count].stockSymbol} with price $lastDateCostForCurrentIndex")

            }
        }
        // The final point adds today's purchases to the running total.
        val totalPortfolioCost = costFromPreviousData + lastDateCostForCurrentIndex.toFloat()
        costData.add(Entry(currentDate.timeInMillis.toFloat(), totalPortfolioCost))

        if(lastDateCostForCurrentIndex != 0.0)
            Log.d("LIND_CHART","Cost for $endIndex is $lastDateCostForCurrentIndex")
        Log.d("LIND_CHART","Total Portfolio Cost $totalPortfolioCost")



        // The cost data set is rebuilt only while the chart is hidden.
        if(!isLineChartShowing)
            setCostLineChart(costData)
    }

    private fun setCostLineChart(costData: ArrayList<Entry>) {
        val costAndValueDataSet = LineDataSet(costData, "Total Cost")
        costAndValueDataSet.setDrawValues(false)
        costAndValueDataSet.lineWidth = 1F
        costAndValueDataSet.setDrawFilled(true)
        costAndValueDataSet.color = myGreenColor
        costAndValueDataSet.fillColor = myGreenColor
        costAndValueDataSet.setDrawCircles(false)
        costDataSet = costAndValueDataSet
    }


    lateinit var adapter: PortfolioAdapter
    lateinit var toast: Toast
    lateinit var toolbar: Toolbar
    lateinit var interstitial: InterstitialAd
    private fun createAndLoadInterstitial(): InterstitialAd {
        interstitial = InterstitialAd(this).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            loadAd(AdRequest.Builder().build())

        }
        interstitial.loadAd(AdRequest.Builder().build())
        return interstitial
    }

    /**
     * The ad can show only on days of the month whose remainder by 5 equals the argument. For
     * example, 2 gives days 2, 7, 12, 17, 22 and 27. It also needs no subscription and more than 5
     * visits.
     */
    fun presentInterstitialAsPerDay(dayModuleToFive: Int) {
        if (!isSubscriptionPurchased() && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 5 == dayModuleToFive) {

            val bundle = Bundle()
            if (interstitial.isLoaded && numberOfVisits > 5) {
                mFirebaseAnalytics.logEvent("interstitial_shown", bundle)
                interstitial.show()
            }else
                if(numberOfVisits > 5){
                    mFirebaseAnalytics.logEvent("interstitial_was_not_ready", bundle)
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_portfolio_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                val intent = Intent(this, AddPortfolioActivity::class.java)
                intent.putExtra("BUY_OR_SELL", "BUY")
                startActivity(intent)
                true
            }
            R.id.action_sell -> {
                val intent = Intent(this, AddPortfolioActivity::class.java)
                intent.putExtra("BUY_OR_SELL", "SELL")
                startActivity(intent)
                true
            }
            R.id.action_sort -> {
                if (portfolioArray.isNotEmpty()) {
                    PortfolioHelper.displaySortOptions(this, portfolioArray, this)
                }
                else{
                    setToast(this, "Please Add Any Stock in Portfolio First")
                }
                true
            }
            // Re-inflating the base menu drops the edit-mode items without saving.
            R.id.cancel_menu_button -> {
                toolbar.menu.clear()
                toolbar.inflateMenu(R.menu.activity_portfolio_menu)

                true
            }
            R.id.export_portfolio_data -> {
                val bundle = Bundle()
                bundle.putString("portfolio_size", "${portfolioArray.size}")
                mFirebaseAnalytics.logEvent("export_portfolio_data_clicked", bundle)
                if (portfolioArray.isNotEmpty()) {
                    // The progress dialog stays up while the historical download started by
                    // setLineChartData runs.
                    Helpers.displayProgressDialog("", "Downloading Portfolio Data", this, "")
                    setLineChartData()
                } else {
                    setToast(this, "Please Add Any Stock in Portfolio First")
                }
                true
            }
            R.id.export_trades_data -> {
                val bundle = Bundle()
                bundle.putString("portfolio_size", "${tradesArray.size}")
                mFirebaseAnalytics.logEvent("export_trades_data_clicked", bundle)
                if (tradesArray.isNotEmpty()) {
                    PortfolioHelper.exportTradeData(this, tradesArray)
                } else {
                    setToast(this, "Please Add Any Stock in Portfolio First")
                }
                true
            }
            R.id.refresh_portfolio_activity -> {
                setToast(this, "Refreshing Data")
                setCurrentPrices()

                println("setCurrentPrices() loaded from refresh menu item")
                true
            }
            // Positions are saved first, then the toolbar goes back to the base menu.
            R.id.save_menu_button -> {
                PortfolioHelper.savePortfolioPositions(this, portfolioArray)
                toolbar.menu.clear()
                toolbar.inflateMenu(R.menu.activity_portfolio_menu)
                setToast(this, "Positions Saved")
                true
            }
            R.id.view_all_downloads -> {
                startActivity(Intent(this, FilesActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadPortfolioFromFirebase() {
        // Anonymous sign-in runs when there is no user or the uid is empty.
        if (mAuth.currentUser?.uid != null) {
            if (mAuth.currentUser?.uid == "")
                signInAnonymously(this, this)
        } else {
            signInAnonymously(this, this)
        }

        toast = Toast.makeText(this, "Portfolio loading...", Toast.LENGTH_SHORT)
        toast.show()

        // This reads the selected portfolio once and does not keep listening for later changes.
        databaseRef.child("users/$userID/portfolio$portfolioSelected")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        TODO("not implemented")
                    }

                    override fun onDataChange(snap: DataSnapshot) {

                        if (snap.exists()) {

                            // The list is cleared and the adapter notified before refilling, so
                            // the view never shows stale rows during the rebuild.
                            portfolioArray.clear()
                            findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()

                            var counter = 0
                            // This counts stocks, not purchases.
                            numOfRowsInPortfolio = snap.childrenCount.toInt()

                            for (i in snap.children) {
                                // The placeholder is created only to be filled below. Each child
                                // key is a stock symbol.
                                portfolioArray.add(PortfolioStocks("", 0, arrayListOf(0.0), arrayListOf(0), arrayListOf(""), arrayListOf(""), 0.0, 0.0, "", 0, 0, arrayListOf("")))
                                portfolioArray[counter].stockSymbol = i.key
                                val nunOfSharesArray = ArrayList<Int>()
                                val purchasePriceArray = ArrayList<Double>()
                                val purchasePricesDate = ArrayList<String>()
                                val firebaseKeys = ArrayList<String>()
                                var counter2 = 0
                                // Each grandchild is one purchase. Its key is kept in firebaseKeys
                                // at the same index as the purchase.
                                for (j in i.children) {

                                    firebaseKeys.add(j.key!!)
                                    Log.d(s, "SUB NAME" + j.key)
                                    for (k in j.children) {
                                        // The three lists stay aligned only if every purchase
                                        // holds all three fields. A non-numeric share count or
                                        // price throws.
                                        when (k.key) {
                                            "numOfShares" -> nunOfSharesArray.add(k.value.toString().toInt())
                                            "purchasePrice" -> purchasePriceArray.add(k.value.toString().toDouble())
                                            "purchaseDate" -> purchasePricesDate.add(k.value.toString())
                                            else -> println("default in when clause")
                                        }
                                    }
                                    counter2++
                                }
                                portfolioArray[counter].numOfShares = nunOfSharesArray
                                portfolioArray[counter].purchasePrices = purchasePriceArray
                                portfolioArray[counter].purchaseDates = purchasePricesDate
                                portfolioArray[counter].firebaseKeys = firebaseKeys
                                // counter2 counts purchase entries, including any that lacked
                                // fields.
                                portfolioArray[counter].numberOfEntries = counter2
                                counter++
                            }
                            thingsToDoAfterPortfolioLoadFromFirebase()
                            hideEncourageToAddTextView()

                        } else {
                            // A missing node leaves the portfolio empty and shows the prompt to
                            // add stocks.
                            portfolioArray.clear()
                            showEncourageToAddTextView()
                        }
                    }

                })
    }

}
