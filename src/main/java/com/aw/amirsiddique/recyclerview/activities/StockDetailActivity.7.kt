package com.aw.amirsiddique.recyclerview.activities

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.aw.amirsiddique.recyclerview.entities.HistoricalData
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    var stockSymbol: String = ""
        private set
    lateinit var lineChart: LineChart
    lateinit var barChart: BarChart
    lateinit var database: HistoricalDatabase
    private var isDailyLineChartOpen = false
    val TAG = this::class.java.simpleName
    lateinit var lastOpenedButton: Button
    private var isLineChartOpen = false


    fun showLineChart() {

        val lineChart_layout = findViewById<LinearLayout>(R.id.lineChart_linearLayout)
        val lineChart_layoutParams = lineChart_layout.layoutParams
        // The chart takes 32.5% of the screen height, so 2000 px gives 650 px.
        lineChart_layoutParams.height = (0.325 * screenHeight).toInt()
        lineChart_layoutParams.width = screenWidth
        lineChart_layout.layoutParams = lineChart_layoutParams

        val price_buttons_linearLayout = findViewById<LinearLayout>(R.id.price_buttons_linearLayout)
        // 20dp converted to pixels for the price buttons row
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            resources.displayMetrics
        ).toInt()
        val price_buttons_layoutParams =
            price_buttons_linearLayout.layoutParams
        price_buttons_layoutParams.height = (px)
        lineChart_layoutParams.width = screenWidth
        lineChart_layout.layoutParams = lineChart_layoutParams

        price_buttons_linearLayout.visibility = View.VISIBLE

        isLineChartOpen = true
        // The right axis stays on but without labels, leaving room for the line chart above.
        barChart.axisRight.isEnabled = true
        barChart.axisRight.setDrawLabels(false)
    }

    private fun hideLineChart() {

        val lineChart_layout = findViewById<LinearLayout>(R.id.lineChart_linearLayout)
        val lineChart_layoutParams = lineChart_layout.layoutParams
        lineChart_layoutParams.height = (1)
        lineChart_layoutParams.width = screenWidth
        lineChart_layout.layoutParams = lineChart_layoutParams

        val price_buttons_linearLayout = findViewById<LinearLayout>(R.id.price_buttons_linearLayout)
        val price_buttons_layoutParams =
            price_buttons_linearLayout.layoutParams
        price_buttons_layoutParams.height = (1)
        lineChart_layoutParams.width = screenWidth
        lineChart_layout.layoutParams = lineChart_layoutParams

        lineChart.visibility = View.INVISIBLE

        price_buttons_linearLayout.visibility = View.INVISIBLE

        isLineChartOpen = false
        barChart.axisRight.isEnabled = true
    }

    private fun setCharts() {

        barChart.setNoDataText("Loading...")
        barChart.visibility = View.INVISIBLE
        lineChart.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.price_buttons_linearLayout).visibility = View.INVISIBLE
        // An open market starts on the daily chart. Otherwise the 3M range loads, asking for 66
        // days.
        if (marketStatus == "Open" || marketStatus == "Opened") {
            lastOpenedButton = findViewById<Button>(R.id.D1_button)
            loadHistoricalStockPricesDaily()
            isDailyLineChartOpen = true
        } else {
            lastOpenedButton = findViewById<Button>(R.id.M3_button)
            checkIfDataDownloaded(66)
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M", Bundle())
            isDailyLineChartOpen = false

        }

    }

    /**
     * Chooses between a full download, the local cache alone, or an incremental fetch, based on
     * the date of this symbol's last refresh.
     */
    private fun checkIfDataDownloaded(numOfDays: Int) {
        val historicalEntry = database.getDAO().getHistoricalEntry(stockSymbol)
        // No entry means this symbol has never been downloaded on this device.
        if (historicalEntry == null) {
            Log.d(TAG, "First Time! Loading from online database")
            loadAndSaveAllData(numOfDays)
        } else {
            val cal = Calendar.getInstance()
            cal.timeInMillis = historicalEntry.lastUpdateTime.toLong()
            val currentCal = Calendar.getInstance()
            val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault())
            val currentCalDate = sdf.format(currentCal.time)
            val historicalCalDate = sdf.format(cal.time)
            // Compares calendar days in the default time zone, so the cache is reused only on the
            // same day it was refreshed, not for any 24 hours.
            if (currentCalDate == historicalCalDate) {
                Log.d(TAG, "Date Matched! Loading from local database")
                loadHistoricalStockPrices(numOfDays)
            } else {
                Log.d(TAG, "Date not Matched! Loading from online database")
                // Whole elapsed days, truncated: 36 hours since the last update gives 1, and 20
                // hours across midnight gives 0.
                val dayDifference = (currentCal.timeInMillis - cal.timeInMillis)/(24*60*60*1000)
                Log.d(TAG, "Date Difference: $dayDifference")
                Log.d(TAG, "Last Opened Date: $historicalCalDate")
                // The dates differ but less than 24 hours have passed, so at least one entry is
                // still fetched.
                if (dayDifference.toInt() == 0) {
                    loadLastEntries(1, numOfDays)
                } else {
                    loadLastEntries(dayDifference.toInt(), numOfDays)
                }
            }
        }
    }

    /**
     * Appends the newest entries to the local table, stamps the refresh time, then shows
     * daysToLoad days.
     */
    private fun loadLastEntries(numOfDays: Int, daysToLoad: Int) {
        val databaseRef = FirebaseDatabase.getInstance()
        // Fetches only the last numOfDays children of this symbol, on the assumption that each
        // missed day adds one child.
        databaseRef.reference.child("historical-data").child(stockSymbol).limitToLast(numOfDays).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                for(times in snapshot.children) {
                    Log.d(TAG, "Adding for ${times.child("timeStamp").value}")
                    database.getDAO().insertHistoricalData(
                        HistoricalData(
                            stockSymbol,
                            volume = times.child("volTrd").value.toString(),
                            closePrice = times.child("stockPrice").value.toString(),
                            timeStamp = times.child("timeStamp").value.toString()))
                }
                // The entry is replaced only after all rows are inserted, so its timestamp marks
                // when the new data actually arrived.
                database.getDAO().deleteHistoricalEntry(stockSymbol)
                database.getDAO().insertHistoricalEntry(HistoricalDataEntry(stockSymbol, Calendar.getInstance().timeInMillis.toString()))
                // Always reads back from the local database, so the chart shows cached and new
                // rows together.
                loadHistoricalStockPrices(daysToLoad)
            }
        })
    }

    /**
     * Fills the profile tab from the stock-profiles node. Fields are matched by key, so their
     * order in the snapshot does not matter.
     */
    private fun loadProfile() {

        databaseRef.child("stock-profiles/" + stockSymbol)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(p0: DataSnapshot) {
                    if (p0.exists()) {
                        println("JORDAN: inside loadProfile()")
                        var freeFloat = 0.0; var sharesOut = 0.0

                        for (s in p0.children) {
                            println("ROBIN" + s)

                            if (s.key.toString() == "CEO") {
                                findViewById<TextView>(R.id.ceo_input).text = s.value.toString()
                            }

                            if (s.key.toString() == "BoD") {
                                findViewById<TextView>(R.id.BoD_input).text = s.value.toString()
                            }

                            // Empty values are skipped before toLong. A non-numeric value would
                            // still throw.
                            if (s.key.toString() == "shares-outstanding" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.sharesOut_input).text =
                                    "%,d".format(s.value.toString().toLong())
                                sharesOut = s.value.toString().toLong().toDouble()

                                // Market cap is shares outstanding times the current price, e.g.
                                // 1,000,000 × 12.5 = 12,500,000 PKR.
                                val marketCap = sharesOut * getStockFromSymbol(stockSymbol).current
                                findViewById<TextView>(R.id.marketCap_input).text =
                                    "%,d".format(marketCap.toLong()) + " PKR"
                            }

                            if (s.key.toString() == "free-float" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.freeFloat_input).text =
                                    "%,d".format(s.value.toString().toLong())
                                freeFloat = s.value.toString().toLong().toDouble()
                            }

                            if (s.key.toString() == "prod&serv" && s.value.toString() != "") {
                            }

                            if (s.key.toString() == "company-profile" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.profileTextview).text =
                                    s.value.toString()
                            }
                            if (s.key.toString() == "compliant") {
                                // Values other than "1" or "0" leave the field unchanged.
                                if (s.value.toString() == "1") {
                                    findViewById<TextView>(R.id.shariah_input).text = "YES"
                                } else if (s.value.toString() == "0") {
                                    findViewById<TextView>(R.id.shariah_input).text = "NO"
                                }
                            }
                            if (s.key.toString() == "group" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.group_input).text = s.value.toString()

                            }
                            if (s.key.toString() == "largest-shareholder" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.largest_shareholder_input).text =
                                    s.value.toString()
                            }
                        }

                        // Both must be nonzero to avoid dividing by zero and to skip a missing
                        // field. 250,000 of 1,000,000 shows "25 %", truncated to a whole number.
                        if (freeFloat != 0.0 && sharesOut != 0.0) {
                            findViewById<TextView>(R.id.freeFloat_perc_input).text =
                                "%,d".format((freeFloat * 100 / sharesOut).toLong()) + " %"

                        }
                    } else {
                        // The profile node is absent for this symbol.
                        findViewById<TextView>(R.id.profileTextview).text =
                            "Data coming soon...\nGraphs are avaiable under 'Charts' tab."
                    }

                }
            })

    }

    /**
     * The symbol must exist in stocksArray, since index 0 of an empty result throws. The first
     * match is used.
     */
    fun getStockFromSymbol(symbol: String): Stocks {
        return stocksArray.filter {
            it.symbol == symbol
        }[0]
    }

}
