/*
 * Shows one stock's charts and profile: a price line over volume bars, yearly EPS bars, stacked
 * quarterly EPS or dividend bars, and a dashboard. Intra-day prices come straight from Firebase;
 * longer ranges come from a local database that checkIfDataDownloaded fills, tops up or reuses
 * before loadHistoricalStockPrices draws its last N rows. Loaders refill the shared lists and
 * barDataList and call showLineChart before setYearlyEPSData, so the bars get volume formatting,
 * and onValueSelected links taps on the line to bars. A visit count loaded first in onCreate
 * drives quota dialogs that can block range buttons for non-subscribers.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.ArrayList
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.selectOneButtonUnselectOthers
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.graphics.Color
import com.aw.amirsiddique.recyclerview.util.CustomMarkerView
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import android.widget.ProgressBar
import com.aw.amirsiddique.recyclerview.entities.HistoricalData
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.google.firebase.database.DatabaseReference
import android.util.TypedValue
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.google.firebase.database.FirebaseDatabase
import com.aw.amirsiddique.recyclerview.util.setTime
import com.aw.amirsiddique.recyclerview.util.getYearAndMonth
import com.facebook.ads.Ad
import com.facebook.ads.AdError

/**
 * Top-level, so it outlives this activity. Each price loader clears and refills it with one
 * BarDate per row, pairing the bar's running index with the line chart x value of the same row,
 * and onValueSelected searches it to move the bar highlight.
 */
var barDataList: ArrayList<BarDate> = arrayListOf()

/**
 * Listens both for taps on the line chart, registered in setPriceGraph and setPriceGraphDaily, and
 * for the interstitial ad that onCreate may load.
 */
class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {
    val TAG = "STOCK_DETAIL"
    // Local store for downloaded historical rows and for one last-sync entry per symbol; every
    // read and write goes through getDAO() directly from click handlers and Firebase callbacks.
    lateinit var database: HistoricalDatabase

    // Also used for the volume bars: there x is the bar's running index, while for yearly EPS it
    // is the year.
    class yearlyEPSData(var xValue: Float, var yValue: Float)

    // x is an epoch time in milliseconds held as a Float and y is the price; the x axis formatters
    // turn x back into a date or a time of day.
    class priceGraphData(var xValue: Float, var yValue: Float)

    // Set from the intent in onCreate; every Firebase path, cache key, drawable lookup and
    // per-stock analytics event below is built from it.
    var stockSymbol = ""

    lateinit var interstitialAd: InterstitialAd
    lateinit var lineChart: LineChart
    lateinit var barChart: BarChart
    // Written only by showLineChart (true) and hideLineChart (false); setYearlyEPSData reads it to
    // format the bar chart either as volume under the price line or as standalone yearly EPS.
    var isLineChartOpen = false
    // Chooses the volume legend in setYearlyEPSData: the day's total volume when true, the daily
    // traded volume label otherwise.
    var isDailyLineChartOpen = false


    // Shared buffers: loaders clear and refill them, then hand them to the set*Data and
    // setPriceGraph* methods; dataList4quarterlyEPS also carries dividends.
    var dataList4yearlyEPS = ArrayList<yearlyEPSData>()
    var dataList4volumeTraded = ArrayList<yearlyEPSData>()
    var dataList4quarterlyEPS = ArrayList<quarterlyEPSData>()
    var dataList4priceGraph = ArrayList<priceGraphData>()
    // True at start and after historicalPrice_button, while the EPS and dividend buttons clear it;
    // when it is false, setYearlyEPSData leaves markers off the volume bars.
    var isDefault = true

    override fun onNothingSelected() {
        Log.d("LKL", "Nothing Selected")
    }

    // Keeps the bar chart in step with the line chart: e.x is matched exactly against each stored
    // date, and the bar at the matching entry's count is highlighted in data set 0. Exact Float
    // equality works because both values come from the same stored number. Example: rows dated d1,
    // d2 and d3 get counts 1, 2 and 3, so tapping the line at d2 highlights bar 2.
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        Log.d("LKL", "Entry Selected: " + h!! + "  " + e!!)
        // Highlight the bar whose date matches the selected line chart entry
        val barDataSize:Int = barDataList.size
        // Scans every element; if two share a date, the later match's highlight is the one that
        // remains.
        for(i in 0..barDataSize-1)
        {
            if(barDataList[i].date == e.x)
            {
                barChart.highlightValue(barDataList[i].count, 0)
            }
        }
    }


    // Holds the count stored before this visit's increment, as set by
    // setTimesStockDetailPreferences; the range buttons and onCreate compare it to
    // FREE_STOCK_DETAIL_QUOTA.
    var timesOpenedStockDetailActivity: Int = 0
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    // Set by setCharts and by every range button before its quota check; profile_button reads it
    // to restore the range selection. It is lateinit, so setCharts in onCreate must run before
    // anything reads it.
    lateinit var lastOpenedButton: Button


    // Order matters here: the visit counter is loaded first so the gates below see it, the two
    // charts are looked up before setCharts uses them, and the screen size is measured before
    // showLineChart sizes the chart from it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_detail)
        setTimesStockDetailPreferences()
        // The interstitial loads only for non-subscribers and only while the shared
        // isInterstitialShown is false; onAdLoaded sets it true before showing, which keeps later
        // opens from loading another while it stays true.
        if (!isSubscriptionPurchased && !isInterstitialShown) {
            loadAndShowAds()
        }
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation_stockDetail)
        bottomNavigation.disableShiftMode()
        val adView = findViewById<AdView>(R.id.adView)

        val adRequest = AdRequest.Builder()
                .build()
        adView.loadAd(adRequest)

        // The caller must put STOCK_SYMBOL in the intent; without it the !! throws before the
        // charts are set up.
        stockSymbol = intent.getStringExtra("STOCK_SYMBOL")!!
        database = HistoricalDatabase.getDatabase(this)

        var originatingScreen=intent.getStringExtra("ORIGINATING_SCREEN")

        //Reset chart buttons windget when page loads. In case previously opened chart buttons wigdets were visible
        val chartButtonsLayout = findViewById<LinearLayout>(R.id.chart_buttons_layout)
        chartButtonsLayout.setVisibility(View.VISIBLE)
        val priceButtonsLayout = findViewById<LinearLayout>(R.id.price_buttons_linearLayout)
        priceButtonsLayout.setVisibility(View.VISIBLE)

        barChart = findViewById(R.id.barChart)
        lineChart = findViewById(R.id.lineChart)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels

        // Looks up a drawable named after the lowercase symbol; getIdentifier returns 0 when no
        // such drawable exists.
        val resID = resources.getIdentifier(stockSymbol.toLowerCase(), "drawable", packageName)
        val stockImage = findViewById<ImageView>(R.id.stockImage_profile)
        stockImage.setImageResource(resID)

        val textView = findViewById<TextView>(R.id.titleTextView)
        textView.setText("$stockSymbol: ${getStockFromSymbol(stockSymbol).name}")


        mFirebaseAnalytics.logEvent("stockDetail_screen_$stockSymbol", Bundle())
        mFirebaseAnalytics.logEvent("stockDetail_screen", Bundle())

        selectOneButtonUnselectOthers(findViewById(R.id.profile_button), arrayOf(findViewById(R.id.charts_button)))
        selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
        // Pre-selects the range that setCharts will load: 1D when marketStatus is "Open" or
        // "Opened", otherwise 3M.
        if (marketStatus == "Open" || marketStatus == "Opened") {
            selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
        } else {
            selectOneButtonUnselectOthers(findViewById(R.id.M3_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
        }
        // setCharts hides both charts and starts the load; showLineChart then sizes the line chart
        // area and sets isLineChartOpen, so the loaded volume bars get price-mode formatting.
        setCharts()
        showLineChart()
        findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.INVISIBLE)

        // charts_button hides the chart controls, shows the dashboard layout and fills it from the
        // profile node through loadProfile.
        findViewById<Button>(R.id.charts_button).setOnClickListener {
            selectOneButtonUnselectOthers(findViewById(R.id.charts_button), arrayOf(findViewById(R.id.profile_button)))
            findViewById<LinearLayout>(R.id.chart_buttons_layout).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(R.id.price_buttons_linearLayout).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.VISIBLE)
            loadProfile()
        }

        // profile_button brings the chart view back and reloads it through setCharts, in the same
        // order as onCreate.
        findViewById<Button>(R.id.profile_button).setOnClickListener {
            selectOneButtonUnselectOthers(findViewById(R.id.profile_button), arrayOf(findViewById(R.id.charts_button)))
            findViewById<LinearLayout>(R.id.chart_buttons_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.price_buttons_linearLayout).setVisibility(View.VISIBLE)
            setCharts()
            showLineChart()
            findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.INVISIBLE)

            selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            Log.d(TAG, "LAST SELECTED: $lastOpenedButton")
            // setCharts above has just set lastOpenedButton to the D1 or M3 button according to
            // market status, so the range highlighted here matches the one being loaded.
            if (lastOpenedButton == findViewById<Button>(R.id.D1_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.M3_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
            } else if (lastOpenedButton == findViewById<Button>(R.id.M1_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
            } else if (lastOpenedButton == findViewById<Button>(R.id.M3_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
            } else if (lastOpenedButton == findViewById<Button>(R.id.M6_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
            } else if (lastOpenedButton == findViewById<Button>(R.id.Y1_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y5_button)))
            } else if (lastOpenedButton == findViewById<Button>(R.id.Y5_button)) {
                selectOneButtonUnselectOthers(lastOpenedButton, arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.M3_button)))
            }
        }

        // The chart is first set to an empty data set while loadYearlyEPS fetches. hideLineChart
        // runs after that call but before the fetch returns, so the fetched bars are formatted
        // with isLineChartOpen false, as yearly EPS.
        findViewById<Button>(R.id.yearlyEPS_button).setOnClickListener {
            isDefault = false
            mFirebaseAnalytics.logEvent("yearlyEPS_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("yearlyEPS_loaded", Bundle())
            isDailyLineChartOpen = false
            println("yearlyEPS button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.yearlyEPS_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            dataList4yearlyEPS.clear()
            setYearlyEPSData(dataList4yearlyEPS)
            loadYearlyEPS()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Yearly EPS")
            hideLineChart()
        }

        findViewById<Button>(R.id.quarterlyEPS_button).setOnClickListener {
            isDefault = false
            mFirebaseAnalytics.logEvent("quarterlyEPS_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("quarterlyEPS_loaded", Bundle())
            isDailyLineChartOpen = false
            println("quarterlyEPS button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.quarterlyEPS_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.yearlyEPS_button), findViewById(R.id.dividend_button)))
            dataList4quarterlyEPS.clear()
            // Same pattern as yearly EPS, with an empty stacked chart shown while loadQuarterlyEPS
            // fetches.
            setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly EPS")
            loadQuarterlyEPS()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Quarterly EPS")
            hideLineChart()
        }

        findViewById<Button>(R.id.dividend_button).setOnClickListener {
            isDefault = false
            mFirebaseAnalytics.logEvent("dividend_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("dividend_loaded", Bundle())
            isDailyLineChartOpen = false
            println("dividend button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.dividend_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button)))
            // Dividends reuse the quarterly list and the stacked chart; only the Firebase node,
            // the legend string and the title differ.
            dataList4quarterlyEPS.clear()
            setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly Dividend")
            loadQuarterlyDividend()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Dividends")
            hideLineChart()
        }

        findViewById<Button>(R.id.historicalPrice_button).setOnClickListener {
            // Back to the price view: isDefault true turns the volume-bar markers on again, and
            // isDailyLineChartOpen true selects the day's total-volume legend if a 1D load
            // follows.
            isDefault = true
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
            isDailyLineChartOpen = true
            println("historicalPrice button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            // Dropped a loadHistoricalStockPricesDaily() call here: setCharts() below loads the
            // day's chart when the market is open, and when it is closed the extra load's late
            // callback put the intra-day chart over the 3M one it highlights.
            if (barChart.getData() != null) {
                // Check is necessary because without it, exception is thrown when going from history to barchart. since getData() is null.
                barChart.getBarData().setDrawValues(false);
            }

            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Price Graph")

            barChart.setVisibility(View.INVISIBLE)
            lineChart.setVisibility(View.VISIBLE)
            lineChart.setNoDataText("Loading...")
            lineChart.setNoDataTextColor(myGreenColor)
            showLineChart()
            // setCharts, called last, hides both charts again and reloads 1D or 3M according to
            // market status; the loaders make the charts visible when data arrives.
            setCharts()
        }

        // Chart view historical price events
        findViewById<Button>(R.id.D1_button).setOnClickListener {
            println("201903 isSubscriptionPurchased: $isSubscriptionPurchased")
            println("201903 timesOpenedStockDetailActivity: $timesOpenedStockDetailActivity")
            println("201903 numberOfVisits: $numberOfVisits")
            if (findViewById<Button>(R.id.D1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.D1_button)
                // Only this first branch blocks the chart: a non-subscriber with more than 10
                // visits whose stored count exceeds the quota gets the dialog and no load. Example
                // with quota 15: count 16 and 11 visits show the expired alert, while count 16
                // with 10 visits still loads.
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    isDailyLineChartOpen = true
                    loadHistoricalStockPricesDaily()
                    selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    // Subscribers, users with 10 or fewer visits, and counts not above the quota
                    // reach one of the two remaining branches, and both of them fetch today's
                    // intra-day data.
                    isDailyLineChartOpen = true
                    loadHistoricalStockPricesDaily()
                    selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        // W1 asks checkIfDataDownloaded for the last 7 stored rows; like the longer ranges below,
        // it logs its analytics events and moves the selection in both loading branches.
        findViewById<Button>(R.id.W1_button).setOnClickListener {
            // loadAndSaveAllData disables this button during a download, so taps are ignored until
            // loadHistoricalStockPrices enables it again.
            if (findViewById<Button>(R.id.W1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.W1_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(7)
                    selectOneButtonUnselectOthers(findViewById(R.id.W1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(7)
                    selectOneButtonUnselectOthers(findViewById(R.id.W1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        // Same flow as W1, asking for the last 22 rows.
        findViewById<Button>(R.id.M1_button).setOnClickListener {
            if (findViewById<Button>(R.id.M1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.M1_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1M_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1M", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(22)
                    selectOneButtonUnselectOthers(findViewById(R.id.M1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1M_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1M", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(22)
                    selectOneButtonUnselectOthers(findViewById(R.id.M1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }
        }

        // Same flow with 66 rows, the count setCharts also uses when the market is closed.
        findViewById<Button>(R.id.M3_button).setOnClickListener {
            if (findViewById<Button>(R.id.M3_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.M3_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(66)
                    selectOneButtonUnselectOthers(findViewById(R.id.M3_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(66)
                    selectOneButtonUnselectOthers(findViewById(R.id.M3_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        // Same flow with 132 rows.
        findViewById<Button>(R.id.M6_button).setOnClickListener {

            if (findViewById<Button>(R.id.M6_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.M6_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_M6_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_M6", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(132)
                    selectOneButtonUnselectOthers(findViewById(R.id.M6_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_M6_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_M6", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(132)
                    selectOneButtonUnselectOthers(findViewById(R.id.M6_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        // Same flow with 264 rows.
        findViewById<Button>(R.id.Y1_button).setOnClickListener {

            if (findViewById<Button>(R.id.Y1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.Y1_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > 35)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1Y_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1Y", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(264)
                    selectOneButtonUnselectOthers(findViewById(R.id.Y1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y5_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1Y_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1Y", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(264)
                    selectOneButtonUnselectOthers(findViewById(R.id.Y1_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        // 1320 rows is also the number loadAndSaveAllData downloads with limitToLast, so 5Y shows
        // every row fetched in a first full download.
        findViewById<Button>(R.id.Y5_button).setOnClickListener {
            if (findViewById<Button>(R.id.Y5_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.Y5_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA)) {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_5Y_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_5Y", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(1320)
                    selectOneButtonUnselectOthers(findViewById(R.id.Y5_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button)))
                } else {
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_5Y_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_5Y", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    isDailyLineChartOpen = false
                    checkIfDataDownloaded(1320)
                    selectOneButtonUnselectOthers(findViewById(R.id.Y5_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button)))
                }
            }

        }

        // Shows the text currently in profileTextview, the placeholder included, in a dialog.
        findViewById<TextView>(R.id.profileTextview).setOnClickListener {
            mFirebaseAnalytics.logEvent("profile_textview_clicked_" + stockSymbol, Bundle())
            val dialog = AlertDialog.Builder(this).create()
            dialog.setMessage(findViewById<TextView>(R.id.profileTextview).text.toString())
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK") { dialogInterface, _ -> dialogInterface.dismiss() }
            // Showing a dialog for an activity that is finishing would attach a window to one that
            // is going away, so the show is skipped in that case.
            if (!isFinishing) {
                dialog.show()
            }
        }

        // Item 0 is checked by default, and item 1 when the screen was opened from the watchlist;
        // the listener returns false, so this check does not move when tabs are tapped.
        val menu = bottomNavigation.getMenu()
        var menuItem = menu.getItem(0)
        if(originatingScreen == "home_screen"){
            menuItem = menu.getItem(0)
        }
        else if(originatingScreen == "watchlist_screen"){
            menuItem = menu.getItem(1)
        }
        menuItem.setChecked(true)
        findViewById<BottomNavigationView>(R.id.bottomNavigation_stockDetail).setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.news -> {
                    val newsActivity = Intent(this, NewsActivity::class.java)
                    newsActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    startActivity(newsActivity)
                }
                R.id.home -> {
                    // Tapping the tab of the screen that opened this one starts nothing, so the
                    // user stays here.
                    if(originatingScreen != "home_screen") {
                        val newsActivity = Intent(this, MainActivity::class.java)
                        newsActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                        startActivity(newsActivity)
                    }
                }
                R.id.watchlist -> {
                    if(originatingScreen != "watchlist_screen") {
                        val watchlistActivity = Intent(this, WatchlistActivity::class.java)
                        watchlistActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                        startActivity(watchlistActivity)
                    }
                }
                R.id.portfolio -> {
                    val portfolioActivity = Intent(this, PortfolioActivity::class.java)
                    portfolioActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    startActivity(portfolioActivity)
                }
                R.id.settings -> {
                    val settingsActivity = Intent(this, SettingsActivity::class.java)
                    settingsActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    startActivity(settingsActivity)
                }
            }
            false
        }

        println("marketStatus mama: $marketStatus")
        // On open the gate requires more visits (more than 25), and both branches only show a
        // dialog and never block; checkIfAllowedToSeePriceGraphs picks the text from the count.
        // Example: count 12 is above 15 - 5, so the reminder shows, while count 7 is neither a
        // multiple of 5 nor above 10, so nothing shows.
        if (!isSubscriptionPurchased && numberOfVisits > 25 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
            checkIfAllowedToSeePriceGraphs()
        } else if (!isSubscriptionPurchased && numberOfVisits > 25 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
            checkIfAllowedToSeePriceGraphs()
        }
    }


    // Bar value labels with two decimals: 1.4 becomes "1.40" and 0.5 becomes "0.50".
    private class ValueFormatter_YealyEPS : IValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("####0.00")

        fun ValueFormatter() {
            mFromat = DecimalFormat("####0.00")

        }

        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return mFromat.format(value)

        }
    }

    // Year axis labels as whole numbers, e.g. 2019.0 becomes "2019".
    private class XValueFormatter_YearlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("#####")

        fun ValueFormatter() {
            mFromat = DecimalFormat("#####")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)

        }
    }

    // Volume axis in millions: the value is divided by 1,000,000 and "M" is a literal suffix in
    // the pattern, so 2,500,000 shows as "2.5M".
    private class YValueFormatter_YearlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0M")

        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0M")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value / 1000000)

        }
    }

    // The same in thousands: 800,000 is divided by 1000 and shows as "800.0K".
    private class YValueFormatter_YearlyEPS_belowMillion : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0K")

        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0K")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value / 1000)

        }
    }


    // Formats epoch-millisecond x values as dates in the device's time zone; DateFormat.format
    // accepts the boxed Float as a Number and uses its long value.
    private class XValueFormatter_PriceGraph : IAxisValueFormatter {
        var mFromat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        fun ValueFormatter() {
            mFromat = SimpleDateFormat("yyyy-MM-dd")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)

        }
    }


    // Creates the interstitial with the placement ID from resources and starts loading; showing it
    // is left to onAdLoaded, and failures arrive in onError.
    private fun loadAndShowAds() {


        interstitialAd = InterstitialAd(this, this.getString(R.string.facebook_placement_id))


        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this)

        // Load a new interstitial ad
        interstitialAd.loadAd()
    }


    // Draws bars from (x, y) pairs for two uses. Under the price line (isLineChartOpen) the bars
    // are volumes with x as a running index, hidden labels and axis values in K or M. Alone, they
    // are yearly EPS with the year as x and value labels shown. Both flags must be set before the
    // call, since they are read only here.
    fun setYearlyEPSData(dataList: ArrayList<yearlyEPSData>) {

        val values = ArrayList<BarEntry>()


        for (data in dataList) {
            values.add(BarEntry(data.xValue, data.yValue))

        }

        var set1: BarDataSet? = null

        // With the price chart open the bars show traded volume, otherwise yearly EPS
        if(isLineChartOpen){
            if(isDailyLineChartOpen) {
                // Takes the first stock in stocksArray with this symbol; if none matches, [0] on
                // the empty result throws.
                var stocks = stocksArray.filter { stock -> stock.symbol == stockSymbol }[0]
                set1 = BarDataSet(values, "Total Trd Volume = ${stocks.volumeWithCommas}")
            }else{
                set1 = BarDataSet(values, "$stockSymbol - Daily Traded Volume")
            }
        }else{
            set1 = BarDataSet(values, "$stockSymbol - Yearly EPS")
        }

        set1.highLightColor= Color.BLACK
        set1.setDrawValues(true)
        set1.color = myGreenColor
        set1.valueTextColor= Color.BLACK

        val data = BarData(set1)

        data.setValueTextSize(6f);
        data.setValueFormatter(ValueFormatter_YealyEPS())
        data.setDrawValues(true);
        barChart.data = data


        barChart.setDrawValueAboveBar(true)


        val l = barChart.legend
        l.isEnabled = true

        val description = barChart.description
        description.isEnabled = false

        barChart.setHighlightPerTapEnabled(true)
        barChart.setDrawValueAboveBar(true)
        barChart.invalidate();


        var xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        // Price mode hides the x labels and the value labels and draws the y labels inside the
        // chart area.
        if (isLineChartOpen) {
            Log.d("KKL", "Formatting as Price X")

            xAxis.valueFormatter = XValueFormatter_PriceGraph()
            xAxis.labelCount = 4

            xAxis.setDrawLabels(false);
            barChart.getBarData().setDrawValues(false)

            barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
            barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

            if(isDefault) {
                barChart.setDrawMarkers(true)
                // Markers on volume bars appear only while isDefault is true, that is, from
                // onCreate or historicalPrice_button, not after an EPS or dividend tap.
                barChart.setMarker(CustomMarkerView(this, R.layout.custom_marker, "bar") as IMarker)
            }else{
                barChart.setDrawMarkers(false)
            }
            barChart.animateX(1250)
            var barData = barChart.barData
            // The y formatter follows the tallest bar. A maximum of at most 1,000,000 uses
            // thousands, so a 750,000 maximum gives ticks like "750.0K"; above that, millions are
            // used, so 2,400,000 shows as "2.4M".
            if(barData.getYMax() <= 1000000) {
                barChart.axisLeft.setValueFormatter(YValueFormatter_YearlyEPS_belowMillion())
            }else{
                barChart.axisLeft.setValueFormatter(YValueFormatter_YearlyEPS())
            }

        } else {
            Log.d("KKL", "Formatting as Yearly X")

            barChart.data.setValueFormatter(ValueFormatter_YealyEPS())
            xAxis.valueFormatter = XValueFormatter_YearlyEPS()
            xAxis.setDrawLabels(true);
            // About half as many x labels as bars: 10 years give 6 labels.
            xAxis.labelCount = dataList.size/2 + 1

            barChart.getBarData().setDrawValues(true)


            // The left axis keeps up to two decimals instead of the whole-number year format, so
            // EPS ticks such as 1.4 don't show as "1".
            barChart.axisLeft.valueFormatter = IAxisValueFormatter { value, _ -> DecimalFormat("0.##").format(value) }
            // EPS mode moves the y labels outside the chart, undoing the inside placement of price
            // mode.
            barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

            barChart.animateX(750)
        }


    }

    // Builds one stacked bar per year with four segments in Q1-to-Q4 order. The stack labels and
    // colors are given in the same order, so segment i always gets label i and color i. The string
    // becomes the legend suffix, e.g. "Quarterly Dividend".
    fun setQuarterlyEPSData(dataList: ArrayList<quarterlyEPSData>, string: String) {

        val values = ArrayList<BarEntry>()


        for (data in dataList) {
            values.add(BarEntry(data.xAxisValue_year, arrayOf(data.q1, data.q2, data.q3, data.q4).toFloatArray()))
        }


        var set1 = BarDataSet(values, "$stockSymbol - $string")

        set1.setDrawIcons(false)
        set1.setStackLabels(arrayOf("Q1", "Q2", "Q3", "Q4"))


        set1.setColors(myBlueColor, myRedColor, myYellowColor, myGreenColor)

        val data = BarData(set1)
        data.setValueFormatter(ValueFormatter_QuarterlyEPS())

        data.setValueTextSize(10f)

        barChart.data = data
        barChart.animateX(750)


        val l = barChart.legend
        l.isEnabled = true

        barChart.invalidate();
        barChart.xAxis.setDrawLabels(true);
        barChart.setDrawMarkers(false)

        barChart.xAxis.valueFormatter = XValueFormatter_QuarterlyEPS()
        // As for yearly EPS, up to two decimals, so a 1.4 tick doesn't show as "1".
        barChart.axisLeft.valueFormatter = IAxisValueFormatter { value, _ -> DecimalFormat("0.##").format(value) }

        // One x label per year bar.
        barChart.xAxis.labelCount = dataList.size


        // Values are drawn inside the stacked segments rather than above the bar.
        barChart.setDrawValueAboveBar(false);

        barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

    }




    // Draws the historical price line; each entry's x is the noon-shifted epoch millisecond time
    // set by loadHistoricalStockPrices, which the axis formats back to a date.
    private fun setPriceGraph(dataList: ArrayList<priceGraphData>) {

        val yValues: ArrayList<Entry> = ArrayList()

        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        for (index in dataList.indices) {
            // Logs each entry's date with the same yyyy-MM-dd pattern the axis uses.
            Log.d(TAG, "ADDING ENTRY DATE: ${sdf.format(Date(dataList[index].xValue.toLong()).time)}")
            yValues.add(Entry(dataList[index].xValue, dataList[index].yValue))
        }
        val set1 = LineDataSet(yValues, "$stockSymbol - Historical Stock Price")
        set1.setDrawCircles(false)
        set1.setDrawFilled(true)
        set1.fillColor = myGreenColor
        set1.color = myGreenColor
        set1.highLightColor = Color.BLACK
        set1.setDrawHighlightIndicators(true)

        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(set1)
        val data = LineData(dataSets)

        Log.d("KKL", "" + data.entryCount)

        lineChart.data = data
        lineChart.animateX(1250)
        lineChart.description.isEnabled = false
        val plotData: LineData = lineChart.data as LineData
        plotData.setDrawValues(false)

        lineChart.setMinimumWidth(60)
        lineChart.setDrawMarkers(true)
        lineChart.setTouchEnabled(true)
        val mv: CustomMarkerView = CustomMarkerView(this, R.layout.custom_marker, "line")
        lineChart.markerView = mv
        // Routes taps to onValueSelected, which highlights the matching volume bar.
        lineChart.setOnChartValueSelectedListener(this)

        var xAxis: XAxis = lineChart.xAxis
        xAxis.valueFormatter = XValueFormatter_PriceGraph()
        xAxis.setLabelCount(4)

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.invalidate()

        val y2Axis: YAxis = lineChart.axisRight

        y2Axis.isEnabled = true
        // The right axis stays enabled but unlabeled, so only the left axis shows prices, drawn
        // inside the chart.
        lineChart.axisRight.setDrawLabels(false)

        lineChart.axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        lineChart.axisRight.position = YAxis.YAxisLabelPosition.INSIDE_CHART


    }


    // Same as setPriceGraph but for the intra-day series, except that the x axis shows clock times
    // through XValueFormatter_PriceGraphDaily.
    fun setPriceGraphDaily(dataList: ArrayList<priceGraphData>) {

        val yValues: ArrayList<Entry> = ArrayList()

        for (index in dataList.indices) {
            yValues.add(Entry(dataList[index].xValue, dataList[index].yValue))
        }

        val set1 = LineDataSet(yValues, "Intra-day Stock Price")
        set1.setDrawCircles(false)
        set1.setDrawFilled(true)
        set1.fillColor = myGreenColor
        set1.color = myGreenColor
        set1.highLightColor = Color.BLACK

        Log.d("LKI", "Highlight: ${set1.isHighlightEnabled}")

        set1.setDrawHighlightIndicators(true)


        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(set1)
        val data = LineData(dataSets)


        lineChart.data = data
        lineChart.animateX(1250)
        lineChart.description.isEnabled = false
        val plotData: LineData = lineChart.data as LineData
        plotData.setDrawValues(false)


        lineChart.setDrawMarkers(true)
        lineChart.setTouchEnabled(true)
        val mv: CustomMarkerView = CustomMarkerView(this, R.layout.custom_marker, "line")
        lineChart.markerView = mv
        barChart.setDrawValueAboveBar(true)
        lineChart.setOnChartValueSelectedListener(this)

        val xAxis: XAxis = lineChart.xAxis
        xAxis.valueFormatter = XValueFormatter_PriceGraphDaily()
        xAxis.setLabelCount(4)

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.invalidate()


        val y2Axis = lineChart.axisRight
        y2Axis.isEnabled = true
        lineChart.axisRight.setDrawLabels(false)

        lineChart.axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        lineChart.axisRight.position = YAxis.YAxisLabelPosition.INSIDE_CHART


    }

    // Reads this symbol's whole intra-day node once. Each child holds time, volTrd and stockPrice
    // and becomes one price point (x = time) and one volume bar (x = running index), linked
    // through barDataList. A missing node only sets the no-trading text.
    private fun loadHistoricalStockPricesDaily() {
        databaseRef.child("historical-data-daily/$stockSymbol").
                addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                throw NotImplementedError("An operation is not implemented: " +
                        "not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {

                var sampleCount: Float

                // All three shared lists are cleared first so that rows from a range shown before
                // don't mix into this one.
                dataList4priceGraph.clear()
                dataList4volumeTraded.clear()
                barDataList.clear()

                if(snap.exists()) {
                    //STOCK IS TRADING TODAY -> WE HAVE SOME DATA TO BE DISPLAYED

                    //LOG THAT DATA WAS LOADED
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1D_$stockSymbol", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1D", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())

                    sampleCount = 0f

                    // Declared outside the child loop so the previous cumulative volume carries
                    // from one child to the next; a child without volTrd leaves currVol at the
                    // previous bar's value.
                    var currVol = 0f
                    var previousVol = 0f
                    var volumeChange: Float

                    for(snapshot: DataSnapshot? in snap.children) {
                        println(snapshot)
                        // Reset for each child, so a child without time or stockPrice plots 0 for
                        // that value.
                        var timeFloat: Float = 0f
                        var stockPrice: Float = 0f
                        for(snap in snapshot!!.children) {
                            when(snap!!.key) {
                                "time" -> {
                                    timeFloat = snap.value.toString().toFloat()
                                }

                                "volTrd" -> {
                                    // volTrd is cumulative, so keep only the change since the previous entry
                                    currVol = snap.value.toString().toFloat()
                                    // Example: cumulative values 1000, 1500 and 2300 give bars of
                                    // 1000, 500 and 800, since previousVol starts at 0.
                                    volumeChange = currVol - previousVol
                                    previousVol = currVol
                                    currVol = volumeChange
                                }

                                "stockPrice" -> {
                                    stockPrice = snap.value.toString().toFloat()
                                }

                                else -> println("default in when clause")
                            }
                        }
                        // sampleCount is a 1-based running index, so bars sit at x = 1, 2, 3 and so
                        // on. The price line uses the time values instead.
                        sampleCount += 1f
                        barDataList.add(BarDate(sampleCount, timeFloat))

                        dataList4priceGraph
                                .add(priceGraphData(timeFloat, stockPrice))
                        dataList4volumeTraded
                                .add(yearlyEPSData(sampleCount, currVol))

                    }

                    // showLineChart must come before setYearlyEPSData, which reads isLineChartOpen
                    // to draw these bars as volumes rather than yearly EPS.
                    showLineChart()


                    setPriceGraphDaily(dataList4priceGraph)
                    setYearlyEPSData(dataList4volumeTraded)


                    lineChart.visibility = View.VISIBLE
                    barChart.visibility = View.VISIBLE

                } else {

                    // Only the line chart is made visible here; the bar chart keeps whatever
                    // visibility it already had.
                    lineChart.setNoDataText("Looks like this stock hasn't traded today!")


                    lineChart.visibility = View.VISIBLE
                }
            }
        })
    }

    // First-time path from checkIfDataDownloaded: it shows the spinner, disables the range
    // buttons, downloads up to the last 1320 rows, stores each one locally, records the sync time
    // and then draws through loadHistoricalStockPrices, which also enables the buttons again.
    private fun loadAndSaveAllData(numOfDays: Int) {
        //numOfDays IS PASSED ON TO loadHistoricalStockPrices ONCE THE DATA IS SAVED
        findViewById<TextView>(R.id.noDataFound).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.stockProgressBar).visibility = View.VISIBLE

        //DISABLE ALL THE TIME CONTROL BUTTONS
        findViewById<Button>(R.id.W1_button).isEnabled = false
        findViewById<Button>(R.id.M1_button).isEnabled = false
        findViewById<Button>(R.id.M3_button).isEnabled = false
        findViewById<Button>(R.id.Y1_button).isEnabled = false
        findViewById<Button>(R.id.Y5_button).isEnabled = false
        // 6M and the price-graph button are disabled too, since a tap on either during this
        // download would start a second one that stores the rows twice.
        findViewById<Button>(R.id.M6_button).isEnabled = false
        findViewById<Button>(R.id.historicalPrice_button).isEnabled = false

        // limitToLast(1320) keeps only the last 1320 children in Firebase's key order.
        databaseRef.child("historical-data/$stockSymbol")
                .limitToLast(1320)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        for(snap: DataSnapshot? in snapshot.children) {

                            // Rows are stored as strings exactly as received;
                            // loadHistoricalStockPrices later parses price and volume as floats
                            // and the timestamp as yyyy-MM-dd.
                            database.getDAO().insertHistoricalData(HistoricalData(stockSymbol,
                                snap!!.child("volTrd").value.toString(),
                            snap.child("stockPrice").value.toString(),
                            snap.child("timeStamp").value.toString()))
                        }

                        //DELETE PREVIOUS ENTRY
                        database.getDAO().deleteHistoricalEntry(stockSymbol)

                        //INSERT TIMESTAMP TO LOCAL DB
                        database.getDAO().insertHistoricalEntry(HistoricalDataEntry(stockSymbol,
                                Calendar.getInstance().timeInMillis.toString()))

                        // The single entry for this symbol is replaced with the current time in
                        // milliseconds, and checkIfDataDownloaded compares its calendar date with
                        // today to choose between the local copy and an update. Drawing comes
                        // last, so it sees the rows just inserted.
                        loadHistoricalStockPrices(numOfDays)

                    }

                    override fun onCancelled(p0: DatabaseError) {}
                })
    }




    // Draws the last numOfDays rows of this symbol's local copy. Every path that downloads ends
    // here, so it also undoes loadAndSaveAllData's spinner and disabled buttons. With no rows it
    // shows the no-data text and returns before touching the lists or the charts.
    fun loadHistoricalStockPrices(numOfDays: Int){

        // Hide the loader and re-enable the range buttons

        val loader = findViewById<ProgressBar>(R.id.stockProgressBar)
        loader.visibility = View.GONE

        val W1_button = findViewById<Button>(R.id.W1_button)
        W1_button.isEnabled = true
        val M1_button = findViewById<Button>(R.id.M1_button)
        M1_button.isEnabled = true
        val M3_button = findViewById<Button>(R.id.M3_button)
        M3_button.isEnabled = true
        val Y1_button = findViewById<Button>(R.id.Y1_button)
        Y1_button.isEnabled = true
        val Y5_button = findViewById<Button>(R.id.Y5_button)
        Y5_button.isEnabled = true
        findViewById<Button>(R.id.M6_button).isEnabled = true
        findViewById<Button>(R.id.historicalPrice_button).isEnabled = true

        Log.d(TAG, "Loading from database " + numOfDays + " days")

        // Query
        val list = database.getDAO().getHistoricalData(stockSymbol)
        val size = list.size

        // Check to see if there are any data returned by the query. If there isn't, show the no-data message
        if (size == 0) {
            val noData = findViewById<TextView>(R.id.noDataFound)
            noData.visibility = View.VISIBLE
            return
        }

        // Now let's sublist the last numOfDays entries from the data we get back
        var start: Int = size - numOfDays

        // Fewer rows than requested: take the whole list
        if (start < 0) {
            start = 0
        }

        // Example: 300 stored rows and numOfDays 66 give start 234, so rows 234 to 299 (the last
        // 66) are drawn; 40 rows with 66 requested give start 0 and all 40 rows. The last rows are
        // taken in the order getHistoricalData returns them.
        val subList = list.subList(start, size)

        // Running index used as the x value of the volume chart
        var counter = 0f

        // Make sure the charts are empty and ready to accept new entries
        dataList4priceGraph.clear()
        // Cleared here rather than in the callers, since every caller reuses the same shared
        // lists.
        dataList4volumeTraded.clear()
        barDataList.clear()

        // Running the for-loop on the last elements of the list (list where every val is a HistoricalData)
        for (data in subList) {
            println(data)
            // Every stored price and volume must parse as a float, and each timestamp as
            // yyyy-MM-dd, or the parse throws.
            val price = data.price.toFloat()
            val volumeTraded = data.vol_trd.toFloat()

            // Parse the timestamp; its epoch time is used as the x value of the price graph
            var date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            date = simpleDateFormat.parse(data.timestamp)
            println("dateAmir: " + date.time)
            // Epoch milliseconds as a Float keep only about 24 bits of precision, so at current
            // magnitudes (around 1.7e12 ms) neighbouring values are 131072 ms apart. Days are
            // 86400000 ms apart, so each day still gets its own x value.
            // Noon keeps each day's date; midnight would round down to the previous evening for
            // about half of all days, so markers and axis labels would show the day before.
            val convertedDate = (date.time + 12 * 60 * 60 * 1000).toFloat()
            println("dateAmir: " + convertedDate)

            // Counter for the x-axis in barChart
            counter++

            Log.d(TAG, "Adding graph data for: " + data.timestamp)

            // add data to the arrayLists
            barDataList.add(BarDate(counter, convertedDate))
            // The price point's x is the date and the volume bar's x is the counter; barDataList
            // links the two for onValueSelected.
            dataList4priceGraph.add(StockDetailActivity.priceGraphData(convertedDate, price))
            dataList4volumeTraded.add(StockDetailActivity.yearlyEPSData(counter, volumeTraded))
        }

        // Show the loaded data in the charts
        showLineChart()
        // Same order as in the intra-day loader: showLineChart sets isLineChartOpen before
        // setYearlyEPSData reads it.
        setPriceGraph(dataList4priceGraph)
        setYearlyEPSData(dataList4volumeTraded)
        lineChart.visibility = View.VISIBLE
        barChart.visibility = View.VISIBLE

    }


    // Reads the quarterly EPS node and builds one stacked bar for every four children. Values are
    // placed by position, not by the quarter text: the child at index i fills slot i % 4, and
    // every index with i % 4 == 3 completes a year. The children must therefore come in quarter
    // order starting with a first quarter; Firebase returns them sorted by key.
    private fun loadQuarterlyEPS() {
        //database reference pointing to this stock's quarterly EPS node
        val quarterlyEPSRef: DatabaseReference =
            databaseRef.child("earning-data/quarterly-EPS/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        quarterlyEPSRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                // A missing node clears the empty data set of the tap (blank axes); like the yearly
                // EPS, the chart then says the data is not available.
                if (!snap.exists()) { barChart.clear(); barChart.setNoDataText("This data not available."); barChart.visibility = View.VISIBLE; return }

                dataList4quarterlyEPS.clear()

                var itr = 0

                var quarter = ""
                // q1 to q4 persist across children and are overwritten by position, so a quarter
                // child without a value keeps the previous year's number in that slot.
                var q1 = 0f
                var q2 = 0f
                var q3 = 0f
                var q4 = 0f
                for (snapshot in snap.children) {
                    println(snapshot)
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "quarter" -> quarter = snapshot.value.toString()
                            "quarterlyEPS" -> {
                                when(itr % 4){
                                    0 -> q1 = snapshot.value.toString().toFloat()
                                    1 -> q2 = snapshot.value.toString().toFloat()
                                    2 -> q3 = snapshot.value.toString().toFloat()
                                    3 -> q4 = snapshot.value.toString().toFloat()
                                }
                            }
                            else -> println("default in when clause")
                        }
                    }
                    // Example: 10 children give years at indexes 3 and 7; the last two are dropped
                    // because no index 11 completes their year.
                    if(itr % 4 == 3) {
                        // Every fourth entry completes a year; the year is taken from
                        // characters 2..5 of the quarter string.
                        val YearData = quarter.substring(2,6).toFloat()
                        println("quarter.substring(2,5): " + quarter.substring(2,6))

                        // The year comes from the fourth child's quarter text, which needs at
                        // least six characters and a number at the positions read, or substring or
                        // toFloat throws.
                        dataList4quarterlyEPS.add(quarterlyEPSData(YearData, q1, q2, q3, q4))
                    }
                    itr++
                }
                barChart.visibility = View.VISIBLE
                setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly EPS")
                println("dataList4quarterlyEPS.size: " + dataList4quarterlyEPS.size)
                for (i in 0 until dataList4quarterlyEPS.size){
                    println("dataList4quarterlyEPS[$i]: ${dataList4quarterlyEPS[i].xAxisValue_year} ${dataList4quarterlyEPS[i].q1} ${dataList4quarterlyEPS[i].q2} ${dataList4quarterlyEPS[i].q3} ${dataList4quarterlyEPS[i].q4}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }


    // Same algorithm as loadQuarterlyEPS over the quarterly dividend node, reading
    // quarterlyDividend values; the same ordering and six-character rules apply.
    private fun loadQuarterlyDividend(){
        //database reference pointing to this stock's quarterly dividend node
        val quarterlyDividendRef: DatabaseReference =
            databaseRef.child("earning-data/quarterly-dividend/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        quarterlyDividendRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                // As in loadQuarterlyEPS, a missing node shows the no-data text, not blank axes.
                if (!snap.exists()) { barChart.clear(); barChart.setNoDataText("This data not available."); barChart.visibility = View.VISIBLE; return }
                dataList4quarterlyEPS.clear()

                var itr = 0

                var quarter = ""
                var q1 = 0f
                var q2 = 0f
                var q3 = 0f
                var q4 = 0f
                for (snapshot in snap.children) {
                    println(snapshot)
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "quarter" -> quarter = snapshot.value.toString()
                            "quarterlyDividend" -> {
                                when(itr % 4){
                                    0 -> q1 = snapshot.value.toString().toFloat()
                                    1 -> q2 = snapshot.value.toString().toFloat()
                                    2 -> q3 = snapshot.value.toString().toFloat()
                                    3 -> q4 = snapshot.value.toString().toFloat()
                                }
                            }
                            else -> println("default in when clause")
                        }
                    }
                    if(itr % 4 == 3) {
                        // Every fourth entry completes a year; the year is taken from
                        // characters 2..5 of the quarter string.
                        val YearData = quarter.substring(2,6).toFloat()
                        println("quarter.substring(2,5): " + quarter.substring(2,6))
                        dataList4quarterlyEPS.add(
                            quarterlyEPSData(
                                YearData, q1, q2,
                                q3, q4
                            )
                        )
                    }
                    itr++
                }
                barChart.visibility = View.VISIBLE
                setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly Dividend")
                println("dataList4quarterlyEPS.size: " + dataList4quarterlyEPS.size)
                for (i in 0 until dataList4quarterlyEPS.size){
                    println("dataList4quarterlyEPS[$i]: ${dataList4quarterlyEPS[i].xAxisValue_year} ${dataList4quarterlyEPS[i].q1} ${dataList4quarterlyEPS[i].q2} ${dataList4quarterlyEPS[i].q3} ${dataList4quarterlyEPS[i].q4}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }


    // One bar per child, with year as x and yearlyEPS as the height, both parsed as floats.
    private fun loadYearlyEPS() {
        //database reference pointing to this stock's yearly EPS node
        val yearlyEPSRef: DatabaseReference =
            databaseRef.child("earning-data/yearly-EPS/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        yearlyEPSRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (!snap.exists()){
                    // The tap has already set an empty data set, which draws empty axes and never
                    // this text; clear() leaves no data, which shows it.
                    barChart.clear()
                    barChart.setNoDataText("This data not available.")
                    barChart.visibility = View.VISIBLE
                    return
                }
                dataList4yearlyEPS.clear()
                for (snapshot in snap.children) {
                    println(snapshot)
                    // Reset for each child, so a child without year or yearlyEPS plots 0 instead
                    // of the previous child's value.
                    var Year = 0f
                    var yearlyEPS = 0f
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "yearlyEPS" -> yearlyEPS = snapshot.value.toString().toFloat()
                            "year" -> Year = snapshot.value.toString().toFloat()
                            else -> println("default in when clause")
                        }
                        Log.d("OIU", "" + Year)
                        Log.d("OIU", "INCOMING")
                    }
                    dataList4yearlyEPS.add(yearlyEPSData(xValue = Year, yValue = yearlyEPS))
                }
                barChart.visibility = View.VISIBLE
                // hideLineChart has already run when this callback arrives, so setYearlyEPSData
                // formats these bars as yearly EPS with year labels.
                setYearlyEPSData(dataList4yearlyEPS)
                println("dataList4yearlyEPS.size: " + dataList4yearlyEPS.size)
                for (i in 0 until dataList4yearlyEPS.size){
                    println("dataList4yearlyEPS[$i]: ${dataList4yearlyEPS[i].xValue} ${dataList4yearlyEPS[i].yValue}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }


    // Gives the line chart area 32.5% of the screen height (e.g. 650 px on a 2000 px screen) and
    // the range button row 20 dp. Setting isLineChartOpen here is what makes the next
    // setYearlyEPSData call format the bars as volume.
    fun showLineChart() {

        val lineChart_layout = findViewById<LinearLayout>(R.id.lineChart_linearLayout)
        val lineChart_layoutParams = lineChart_layout.layoutParams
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
        // The button row's params object is changed in place; 20 dp is 40 px at density 2.
        price_buttons_layoutParams.height = (px)
        lineChart_layoutParams.width = screenWidth
        lineChart_layout.layoutParams = lineChart_layoutParams

        price_buttons_linearLayout.visibility = View.VISIBLE

        isLineChartOpen = true
        barChart.axisRight.isEnabled = true
        barChart.axisRight.setDrawLabels(false)
    }

    // Shrinks the line chart area and the range row to 1 px high instead of removing them, hides
    // both, and clears isLineChartOpen so that bar charts drawn afterwards use EPS formatting.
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

    // Starts the default price view: it hides both charts and the range row, then loads 1D from
    // the intra-day node when the market is open, or 3M through checkIfDataDownloaded otherwise.
    // The loaders make the charts visible again when they draw.
    private fun setCharts() {

        barChart.setNoDataText("Loading...")
        barChart.visibility = View.INVISIBLE
        lineChart.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.price_buttons_linearLayout).visibility = View.INVISIBLE
        if (marketStatus == "Open" || marketStatus == "Opened") {
            lastOpenedButton = findViewById<Button>(R.id.D1_button)
            loadHistoricalStockPricesDaily()
            // Set after the call but before the asynchronous data arrives, so the intra-day bars
            // get the day's total-volume legend.
            isDailyLineChartOpen = true
        } else {
            lastOpenedButton = findViewById<Button>(R.id.M3_button)
            // The flag is cleared before the load, which draws at once from Room on a same-day
            // cache, so the 3M bars don't get the day's "Total Trd Volume" legend.
            isDailyLineChartOpen = false
            checkIfDataDownloaded(66)
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_3M", Bundle())

        }

    }

    // Chooses how to get numOfDays rows: a full download when no sync entry exists, the local copy
    // when the last sync has today's date, and otherwise an update of the missing days.
    private fun checkIfDataDownloaded(numOfDays: Int) {
        val historicalEntry = database.getDAO().getHistoricalEntry(stockSymbol)
        if (historicalEntry == null) {
            Log.d(TAG, "First Time! Loading from online database")
            loadAndSaveAllData(numOfDays)
        } else {
            val cal = Calendar.getInstance()
            cal.timeInMillis = historicalEntry.lastUpdateTime.toLong()
            val currentCal = Calendar.getInstance()
            // Dates are compared as day_month_year strings in the device's time zone, so any sync
            // earlier today counts as current, whatever the hour.
            val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault())
            val currentCalDate = sdf.format(currentCal.time)
            val historicalCalDate = sdf.format(cal.time)
            if (currentCalDate == historicalCalDate) {
                Log.d(TAG, "Date Matched! Loading from local database")
                loadHistoricalStockPrices(numOfDays)
            } else {
                Log.d(TAG, "Date not Matched! Loading from online database")
                // Whole days since the last sync, rounded down: Monday 18:00 to Thursday 09:00 is
                // 63 hours, which gives 2.
                val dayDifference = (currentCal.timeInMillis - cal.timeInMillis)/(24*60*60*1000)
                Log.d(TAG, "Date Difference: $dayDifference")
                Log.d(TAG, "Last Opened Date: $historicalCalDate")
                // A different date less than 24 hours back, e.g. 23:00 to 07:00 the next day,
                // gives 0, so at least one row is still fetched.
                if (dayDifference.toInt() == 0) {
                    loadLastEntries(1, numOfDays)
                } else {
                    loadLastEntries(dayDifference.toInt(), numOfDays)
                }
            }
        }
    }

    // Downloads the last numOfDays rows for this symbol, inserts those whose timeStamp string is
    // not stored yet, replaces the sync entry and draws daysToLoad rows.
    private fun loadLastEntries(numOfDays: Int, daysToLoad: Int) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // Fetches only the last numOfDays children of this symbol. Fewer trading days than
        // calendar days (weekends, holidays, a second open the same night) bring back days that
        // are already stored; those are skipped below instead of appended again.
        firebaseDatabase.reference.child("historical-data").child(stockSymbol).limitToLast(numOfDays).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // The stored timestamps are read once, before any insert, and compared as exact
                // strings with the downloaded timeStamp values.
                val storedDays = database.getDAO().getHistoricalData(stockSymbol).map { it.timestamp }
                for(times in snapshot.children) {
                    if (times.child("timeStamp").value.toString() in storedDays) continue
                    Log.d(TAG, "Adding for ${times.child("timeStamp").value}")
                    database.getDAO().insertHistoricalData(
                        HistoricalData(
                            stockSymbol,
                            volume = times.child("volTrd").value.toString(),
                            closePrice = times.child("stockPrice").value.toString(),
                            timeStamp = times.child("timeStamp").value.toString()))
                }
                // The sync entry is replaced even when every row was already stored, so later
                // visits on the same day read locally.
                database.getDAO().deleteHistoricalEntry(stockSymbol)
                database.getDAO().insertHistoricalEntry(HistoricalDataEntry(stockSymbol, Calendar.getInstance().timeInMillis.toString()))
                loadHistoricalStockPrices(daysToLoad)
            }
        })
    }

    // Reads the profile node once and copies each known key into its dashboard field; most keys
    // skip empty values and leave the layout's text. A missing node only replaces the profile text
    // with a placeholder.
    private fun loadProfile() {

        databaseRef.child("stock-profiles/" + stockSymbol)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(p0: DataSnapshot) {
                    if (p0.exists()) {
                        println("JORDAN: inside loadProfile()")
                        // Both start at 0 and stay 0 when their key is absent or empty, which
                        // skips the percentage below.
                        var freeFloat = 0.0; var sharesOut = 0.0

                        for (s in p0.children) {
                            println("ROBIN" + s)

                            if (s.key.toString() == "CEO") {
                                findViewById<TextView>(R.id.ceo_input).text = s.value.toString()
                            }

                            if (s.key.toString() == "BoD") {
                                findViewById<TextView>(R.id.BoD_input).text = s.value.toString()
                            }

                            // Shares outstanding are shown with grouping separators and also give
                            // the market cap: 2,000,000 shares at a current price of 12.5 show as
                            // "25,000,000 PKR". getStockFromSymbol throws if the symbol is not in
                            // stocksArray.
                            if (s.key.toString() == "shares-outstanding" && s.value.toString() != "") {
                                findViewById<TextView>(R.id.sharesOut_input).text =
                                    "%,d".format(s.value.toString().toLong())
                                sharesOut = s.value.toString().toLong().toDouble()

                                val marketCap = sharesOut * getStockFromSymbol(stockSymbol).current
                                findViewById<TextView>(R.id.marketCap_input).text =
                                    "%,d".format(marketCap.toLong()) + " PKR"
                            }

                            // Free float is shown with the default locale's grouping, e.g. 300000
                            // as "300,000" where commas are used.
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
                            // Only "1" and "0" change the text; any other value leaves it as it
                            // was.
                            if (s.key.toString() == "compliant") {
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

                        // Computed after the loop so it does not depend on whether free-float or
                        // shares-outstanding comes first among the children. Example: 300,000 of
                        // 1,200,000 shows "25 %"; fractions are cut off, so 1 of 3 shows "33 %".
                        if (freeFloat != 0.0 && sharesOut != 0.0) {
                            findViewById<TextView>(R.id.freeFloat_perc_input).text =
                                "%,d".format((freeFloat * 100 / sharesOut).toLong()) + " %"

                        }
                    } else {
                        findViewById<TextView>(R.id.profileTextview).text =
                            "Data coming soon...\nGraphs are avaiable under 'Charts' tab."
                    }

                }
            })

    }

    // Returns the first stocksArray entry with this symbol; with no match, [0] on the empty filter
    // result throws IndexOutOfBoundsException.
    fun getStockFromSymbol(symbol: String): Stocks {
        return stocksArray.filter {
            it.symbol == symbol
        }[0]
    }


    // 15: the gates remind on multiples of 5 and in the last five opens before the quota
    // (`> FREE_STOCK_DETAIL_QUOTA - 5`); with 5 that window would take in every open.
    private val FREE_STOCK_DETAIL_QUOTA = 15

    // Shows the expired alert or a reminder with the stored count. Both dialogs offer
    // SignupActivity through Buy Subscription, log an analytics event and push an alert record
    // under the user's quotaAlerts.
    private fun checkIfAllowedToSeePriceGraphs(){
        // The count is read before this visit's increment, and the comparison is strict. Stored
        // counts 0 to 15 get the reminder, and 16 or more get the expired alert.
        if(timesOpenedStockDetailActivity>FREE_STOCK_DETAIL_QUOTA){
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("You have used up your free quota of graphs this month ($FREE_STOCK_DETAIL_QUOTA out of $FREE_STOCK_DETAIL_QUOTA). Only paid subscribers get unlimited access to all features.")
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "Buy Subscription"
            ) { dialog, which ->
                dialog.dismiss()
                val intent = Intent(this, SignupActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEUTRAL, "IGNORE"
            ) { dialog, which ->
                dialog.dismiss()
            }
            if(!isFinishing)alertDialog.show()
            mFirebaseAnalytics.logEvent("alert_stockDetailQuota_expired", Bundle())
            // push() adds a child under a new unique key, so each alert is kept as its own record
            // instead of overwriting the last one.
            databaseRef.child("users/" + userID + "/stockDetailsData/quotaAlerts").push().setValue(
                mapOf("type" to "alert_stockDetailQuota_expired","date" to setTime()))
        }else{
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("You have used up $timesOpenedStockDetailActivity free graphs from your free quota of $FREE_STOCK_DETAIL_QUOTA graphs this month. After that, you won't be able to see graphs. Only paid subscribers get unlimited access to all features.")
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "Buy Subscription"
            ) { dialog, which ->
                dialog.dismiss()
                val intent = Intent(this, SignupActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEUTRAL, "IGNORE"
            ) { dialog, which ->
                dialog.dismiss()
            }
            if(!isFinishing)alertDialog.show()
            // The event name carries the count, e.g. "alert_stockDetailQuota_reminder_10" for
            // count 10.
            mFirebaseAnalytics.logEvent("alert_stockDetailQuota_reminder_"+timesOpenedStockDetailActivity, Bundle())
            databaseRef.child("users/" + userID + "/stockDetailsData/quotaAlerts").push().setValue(
                mapOf("type" to "alert_stockDetailQuota_reminder_"+timesOpenedStockDetailActivity,"date" to setTime()))
        }
    }


    // Loads this visit's count and stores it plus one, then increments a matching counter in
    // Firebase under the user's stockDetailsData. The local count is the one every quota check
    // uses.
    private fun setTimesStockDetailPreferences() {
        val visitPrefs = this@StockDetailActivity.getSharedPreferences(
            "visitsToStockDetailActivity",
            MODE_PRIVATE
        )
        // Keyed by getYearAndMonth().toString(), so whenever that key changes the count starts
        // again at 0.
        timesOpenedStockDetailActivity =
            visitPrefs.getInt(getYearAndMonth().toString(), 0) //if no entry, then 0
        println("timesOpenedStockDetailActivity: $timesOpenedStockDetailActivity")

        // Both branches store count + 1 (0 becomes 1, 4 becomes 5); commit() writes synchronously,
        // and the field keeps the value read before the write.
        if (timesOpenedStockDetailActivity != 0) {
            visitPrefs.edit().putInt(getYearAndMonth().toString(), timesOpenedStockDetailActivity + 1)
                .commit()
        } else visitPrefs.edit().putInt(getYearAndMonth().toString(), 1).commit()

        // Keeps the monthly open counter stored in Firebase up to date
        databaseRef.child("users/" + userID + "/stockDetailsData/" + getYearAndMonth())
            .addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val hasTimePass = snapshot.hasChild("timesOpened")
                        if (hasTimePass) {
                            // Firebase returns integer values as Long, hence the cast; the stored
                            // count is replaced by one more.
                            val timesOpened = snapshot.child("timesOpened").value as Long
                            databaseRef.child("users/" + userID + "/stockDetailsData/" + getYearAndMonth())
                                .child("timesOpened").setValue(timesOpened + 1)
                        } else {
                            databaseRef.child("users/" + userID + "/stockDetailsData/" + getYearAndMonth())
                                .child("timesOpened").setValue(1)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("StockDetailActivity", "Error: ${error.toException()}")
                    }
                })
    }

    // The ad callbacks other than onAdLoaded only log; none of them reloads or retries the ad.
    override fun onAdClicked(ad: Ad?) {
        Log.d("FB_TAG", "CLICKED")
        mFirebaseAnalytics.logEvent("ad_clicked_stockDetail", Bundle())

    }

    override fun onInterstitialDismissed(ad: Ad?) {
        Log.d("FB_TAG", "DISMISSED")
    }

    // Passes the ad error message to analytics as the "error" parameter.
    override fun onError(ad: Ad?, adError: AdError?) {
        val params = Bundle()
        params.putString("error", adError!!.errorMessage)
        Log.d("FB_TAG", "ERROR:  "+ adError.errorMessage)
        mFirebaseAnalytics.logEvent(
            "ad_error_stockDetail",
            params
        )

    }

    override fun onInterstitialDisplayed(ad: Ad?) {

    }

    /**
     * The interstitial is shown as soon as it loads. isInterstitialShown is set before show() is
     * called.
     */
    override fun onAdLoaded(ad: Ad?) {
        Log.d("FB_TAG", "LOADED")

        isInterstitialShown = true
        mFirebaseAnalytics.logEvent("facebook_ad_displayed_stockDetail", Bundle())
        interstitialAd.show()
    }

    override fun onLoggingImpression(ad: Ad?) {
        Log.d("FB_TAG", "IMPRESSION")
        mFirebaseAnalytics.logEvent("ad_impression_stockDetail", Bundle())
    }

    // Two-decimal labels on each stacked quarter segment, e.g. 0.5 shows as "0.50".
    private class ValueFormatter_QuarterlyEPS : IValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("####0.00")
        fun ValueFormatter() {
            mFromat = DecimalFormat("####0.00")
        }
        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int,
                                       viewPortHandler: ViewPortHandler?): String {
            return  mFromat.format(value)
        }
    }
    // Year labels under the stacked bars, as whole numbers.
    private class XValueFormatter_QuarterlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("#####")
        fun ValueFormatter() {
            mFromat = DecimalFormat("#####")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)
        }

    }
    // Used by setPriceGraphDaily for the intra-day x axis; getFormattedValue turns each
    // millisecond x into a clock time.
    private class XValueFormatter_PriceGraphDaily : IAxisValueFormatter {
        var pakistanHoursOffset = 5
        var date: Date = Date(1270544790922L)
        var pakistanOffset = pakistanHoursOffset*60*60*1000
        var userOffset = date.timezoneOffset * 60 * 1000
        var pakistanTime: Date = Date(date.time + pakistanOffset + userOffset)
        var mFromat: SimpleDateFormat = SimpleDateFormat("hh:mm a")
        fun ValueFormatter() {
            mFromat = SimpleDateFormat("hh:mm a")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            val date = Date(value.toLong())
            val pakistanHoursOffset = 5
            val pakistanOffset = pakistanHoursOffset*60*60*1000
            // getTimezoneOffset() is in minutes and is positive when local time is behind UTC.
            // Adding it cancels the device's zone, and the +5h sets the displayed zone. For a
            // 10:00 UTC point, every device shows "03:00 PM" (the pattern "hh:mm a" uses the
            // 12-hour hour that goes with AM/PM).
            val userOffset = date.timezoneOffset * 60 * 1000  //offset in milliseconds

            val pakistanTime = Date(date.time + pakistanOffset + userOffset)
            return mFromat.format(pakistanTime)
        }

    }

    // One year's stacked bar: the year as x and one value per quarter, used for both EPS and
    // dividends.
    class quarterlyEPSData constructor(
        var xAxisValue_year:Float,
        var q1: Float, var q2: Float, var q3:Float, var q4:Float)


}
