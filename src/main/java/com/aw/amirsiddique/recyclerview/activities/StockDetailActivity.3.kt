package com.aw.amirsiddique.recyclerview.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.selectOneButtonUnselectOthers
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Screen for one stock's charts and profile. It is also the chart-selection and interstitial-ad
 * listener, so those callbacks come to this instance.
 */
class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {

    /**
     * Compared against FREE_STOCK_DETAIL_QUOTA and tested for multiples of 5 by the range-button
     * handlers and by the gate at the end of onCreate.
     */
    var timesOpenedStockDetailActivity: Int = 0
    private val FREE_STOCK_DETAIL_QUOTA: Int
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    lateinit var database: HistoricalDatabase
    /**
     * Set by every range button's handler before its quota check, so it holds the last range
     * tapped even when that tap was gated. The profile handler reads it to restore the highlighted
     * range.
     */
    lateinit var lastOpenedButton: Button

    lateinit var stockSymbol: String
    lateinit var lineChart: LineChart
    lateinit var barChart: BarChart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_detail)
        // Called before the ad check and all quota checks below, so any state it sets is in place
        // before they read it.
        setTimesStockDetailPreferences()
        // Ads are requested only when there is no subscription and no interstitial has been shown
        // yet.
        if (!isSubscriptionPurchased && !isInterstitialShown) {
            loadAndShowAds()
        }
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation_stockDetail)
        disableShiftMode(bottomNavigation)
        val adView = findViewById<AdView>(R.id.adView)

        val adRequest = AdRequest.Builder()
                .build()
        adView.loadAd(adRequest)

        // The `!!` makes a missing STOCK_SYMBOL extra fail here at once. The symbol keys the
        // drawable, title, analytics events and all data loads below.
        stockSymbol = intent.getStringExtra("STOCK_SYMBOL")!!
        database = HistoricalDatabase.getDatabase(this)

        // Null when the caller passes no origin. Null matches neither screen name tested below, so
        // the home tab stays checked and both home and watchlist taps navigate.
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

        // The drawable is looked up by the lower-cased symbol, e.g. "ABC" -> R.drawable.abc.
        // getIdentifier returns 0 when there is no such drawable.
        val resID = resources.getIdentifier(stockSymbol.toLowerCase(), "drawable", packageName)
        val imageGraph = findViewById<ImageView>(R.id.stockImage_profile)
        // With resID 0 the view is left without an image instead of failing.
        imageGraph.setImageResource(resID)

        val textView = findViewById<TextView>(R.id.titleTextView)
        textView.setText("$stockSymbol: ${getStockFromSymbol(stockSymbol).name}")


        // Each open logs two events: one per symbol, e.g. "stockDetail_screen_ABC", and one shared
        // total.
        mFirebaseAnalytics.logEvent("stockDetail_screen_$stockSymbol", Bundle())
        mFirebaseAnalytics.logEvent("stockDetail_screen", Bundle())

        // Initial tab and data-type highlight, matching the chart view set up below.
        selectOneButtonUnselectOthers(findViewById(R.id.profile_button), arrayOf(findViewById(R.id.charts_button)))
        selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
        // Both "Open" and "Opened" count as an open market. An open market preselects the one-day
        // range, otherwise three months.
        if (marketStatus == "Open" || marketStatus == "Opened") {
            selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
        } else {
            selectOneButtonUnselectOthers(findViewById(R.id.M3_button), arrayOf(findViewById(R.id.D1_button), findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
        }
        // The chart view is shown and the dashboard hidden, matching the profile_button highlight
        // above.
        setCharts()
        showLineChart()
        findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.INVISIBLE)

        // Going by the code, this button shows the dashboard layout and loads the profile, hiding
        // both chart button rows. profile_button below switches back to the charts.
        findViewById<Button>(R.id.charts_button).setOnClickListener {
            selectOneButtonUnselectOthers(findViewById(R.id.charts_button), arrayOf(findViewById(R.id.profile_button)))
            findViewById<LinearLayout>(R.id.chart_buttons_layout).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(R.id.price_buttons_linearLayout).setVisibility(View.INVISIBLE)
            findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.VISIBLE)
            loadProfile()
        }

        // Restores the chart view and resets the data type to historical price, then re-highlights
        // the range saved in lastOpenedButton.
        findViewById<Button>(R.id.profile_button).setOnClickListener {
            selectOneButtonUnselectOthers(findViewById(R.id.profile_button), arrayOf(findViewById(R.id.charts_button)))
            findViewById<LinearLayout>(R.id.chart_buttons_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.price_buttons_linearLayout).setVisibility(View.VISIBLE)
            setCharts()
            showLineChart()
            findViewById<LinearLayout>(R.id.dashboard_view_layout).setVisibility(View.INVISIBLE)

            selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            Log.d(TAG, "LAST SELECTED: $lastOpenedButton")
            // View equality is identity, so this matches the very button instance found by id.
            // Only D1, M1, M3, M6, Y1 and Y5 are tested, so for any other value no range is
            // re-highlighted.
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

        findViewById<Button>(R.id.yearlyEPS_button).setOnClickListener {
            setDefault(false)
            mFirebaseAnalytics.logEvent("yearlyEPS_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("yearlyEPS_loaded", Bundle())
            // Only historicalPrice and D1 set the daily flag to true. Every other data type and
            // range clears it.
            isDailyLineChartOpen = false
            println("yearlyEPS button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.yearlyEPS_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            // Cleared before refilling so repeated taps do not append duplicate entries.
            dataList4yearlyEPS.clear()
            setYearlyEPSData(dataList4yearlyEPS)
            loadYearlyEPS()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Yearly EPS")
            hideLineChart()
        }

        findViewById<Button>(R.id.quarterlyEPS_button).setOnClickListener {
            setDefault(false)
            mFirebaseAnalytics.logEvent("quarterlyEPS_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("quarterlyEPS_loaded", Bundle())
            isDailyLineChartOpen = false
            println("quarterlyEPS button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.quarterlyEPS_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.yearlyEPS_button), findViewById(R.id.dividend_button)))
            dataList4quarterlyEPS.clear()
            setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly EPS")
            loadQuarterlyEPS()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Quarterly EPS")
            hideLineChart()
        }

        findViewById<Button>(R.id.dividend_button).setOnClickListener {
            setDefault(false)
            mFirebaseAnalytics.logEvent("dividend_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("dividend_loaded", Bundle())
            isDailyLineChartOpen = false
            println("dividend button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.dividend_button), arrayOf(findViewById(R.id.historicalPrice_button), findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button)))
            // Dividends reuse the quarterly EPS list and setup with a different label, so that
            // same list is cleared here.
            dataList4quarterlyEPS.clear()
            setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly Dividend")
            loadQuarterlyDividend()
            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Dividends")
            hideLineChart()
        }

        findViewById<Button>(R.id.historicalPrice_button).setOnClickListener {
            setDefault(true)
            mFirebaseAnalytics.logEvent("historicalPrice_loaded_$stockSymbol", Bundle())
            mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
            isDailyLineChartOpen = true
            println("historicalPrice button clicked")
            selectOneButtonUnselectOthers(findViewById(R.id.historicalPrice_button), arrayOf(findViewById(R.id.yearlyEPS_button), findViewById(R.id.quarterlyEPS_button), findViewById(R.id.dividend_button)))
            loadHistoricalStockPricesDaily()
            if (barChart.getData() != null) {
                // Check is necessary because without it, exception is thrown when going from history to barchart. since getData() is null.
                barChart.getBarData().setDrawValues(false);
            }

            val textView = findViewById<TextView>(R.id.titleTextView)
            textView.setText("$stockSymbol: Price Graph")

            // The line chart is made visible with "Loading..." text in the green colour, which
            // stays shown until the daily data arrives.
            barChart.setVisibility(View.INVISIBLE)
            lineChart.setVisibility(View.VISIBLE)
            lineChart.setNoDataText("Loading...")
            lineChart.setNoDataTextColor(myGreenColor)
            showLineChart()
            setCharts()
        }

        // Chart view historical price events
        findViewById<Button>(R.id.D1_button).setOnClickListener {
            println("201903 isSubscriptionPurchased: $isSubscriptionPurchased")
            println("201903 timesOpenedStockDetailActivity: $timesOpenedStockDetailActivity")
            println("201903 numberOfVisits: $numberOfVisits")
            // Taps do nothing while the button is disabled, so the range buttons can be switched
            // off elsewhere.
            if (findViewById<Button>(R.id.D1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.D1_button)
                // Unsubscribed users with more than 10 visits who are over the quota do not get
                // the graph loaded here. checkIfAllowedToSeePriceGraphs handles the tap instead.
                // Subscribers, and users with 10 or fewer visits, always reach the else branch.
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    isDailyLineChartOpen = true
                    loadHistoricalStockPricesDaily()
                    selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                } else {
                    isDailyLineChartOpen = true
                    loadHistoricalStockPricesDaily()
                    selectOneButtonUnselectOthers(findViewById(R.id.D1_button), arrayOf(findViewById(R.id.W1_button), findViewById(R.id.M1_button), findViewById(R.id.M3_button), findViewById(R.id.M6_button), findViewById(R.id.Y1_button), findViewById(R.id.Y5_button)))
                }
            }

        }

        findViewById<Button>(R.id.W1_button).setOnClickListener {
            if (findViewById<Button>(R.id.W1_button).isEnabled()) {
                lastOpenedButton = findViewById(R.id.W1_button)
                if (!isSubscriptionPurchased && numberOfVisits > 10 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
                    checkIfAllowedToSeePriceGraphs()
                } else if (!isSubscriptionPurchased && numberOfVisits > 10 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
                    // Three events per range tap: per symbol and range, per range, and the shared
                    // historicalPrice_loaded total.
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W_" + stockSymbol, Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1W", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())
                    // Every range other than D1 clears the daily flag, so only the one-day range
                    // uses the daily chart mode.
                    isDailyLineChartOpen = false
                    // The range is given as a count passed to checkIfDataDownloaded: 7 here, then
                    // 22, 66, 132, 264 and 1320 for the longer ranges.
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
                    // The longer ranges scale from this value: 66 = 3×22, 132 = 6×22, 264 = 12×22,
                    // 1320 = 5×264.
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

        // Shows the full profile text in a dialog with a single OK button that dismisses it.
        findViewById<TextView>(R.id.profileTextview).setOnClickListener {
            mFirebaseAnalytics.logEvent("profile_textview_clicked_" + stockSymbol, Bundle())
            val dialog = AlertDialog.Builder(this).create()
            dialog.setMessage(findViewById<TextView>(R.id.profileTextview).text.toString())
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK") { dialogInterface, _ -> dialogInterface.dismiss() }
            // Showing a dialog while the activity is finishing can fail with a window token error,
            // so the dialog is skipped then.
            if (!isFinishing) {
                dialog.show()
            }
        }

        // The checked tab reflects where the user came from. Home is checked by default and for an
        // unknown or null origin. Only "watchlist_screen" checks the second item.
        val menu = bottomNavigation.getMenu()
        var menuItem = menu.getItem(0)
        if(originatingScreen == "home_screen"){
            menuItem = menu.getItem(0)
        }
        else if(originatingScreen == "watchlist_screen"){
            menuItem = menu.getItem(1)
        }
        menuItem.setChecked(true)
        // The listener always returns false, so the tapped item is never shown as selected and the
        // origin tab stays checked.
        findViewById<BottomNavigationView>(R.id.bottomNavigation_stockDetail).setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.news -> {
                    val newsActivity = Intent(this, NewsActivity::class.java)
                    // REORDER_TO_FRONT brings an existing instance of the screen forward instead
                    // of stacking a new one.
                    newsActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    startActivity(newsActivity)
                }
                R.id.home -> {
                    // When this screen was opened from home, the home tap starts nothing. The same
                    // applies to watchlist below.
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
        // Check on opening the screen, with a higher visit threshold (more than 25) than the
        // button handlers. Both branches make the same call. For unsubscribed users it runs when
        // the count is above the quota, a multiple of 5, or above the quota minus 5.
        if (!isSubscriptionPurchased && numberOfVisits > 25 && timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA) {
            checkIfAllowedToSeePriceGraphs()
        } else if (!isSubscriptionPurchased && numberOfVisits > 25 && (timesOpenedStockDetailActivity % 5 == 0 || timesOpenedStockDetailActivity > FREE_STOCK_DETAIL_QUOTA - 5)) {
            checkIfAllowedToSeePriceGraphs()
        }
    }


}
