/*
 * Drives the portfolio screen: it reads the selected portfolio's purchase lots from Firebase into
 * the shared portfolioArray, works out per-stock totals and profit figures from the quotes cached
 * in stocksArray, and fills the list, the summary header, the stock-wise and sector-wise pie
 * charts and a two-year cost and value line chart. Each load runs loadPortfolioFromFirebase and
 * then thingsToDoAfterPortfolioLoadFromFirebase, which builds valueCostList and valueNowList and
 * then calls setSummary, setCharts and loadTradeDataFromFirebase in that order. The line chart is
 * built in two stages: setLineChartData makes the daily cost series and starts a historical price
 * download, and OnDataDownloaded hands the prices to prepareValueLineChartData, which makes the
 * daily value series and either draws both or exports them. The top-level variables at the end
 * hold state outside any activity instance, so it lasts as long as the process, such as which
 * portfolio is selected and which row was opened.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.PortfolioAdapter
import com.aw.amirsiddique.recyclerview.helpers.PortfolioHelper
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.models.HistoricalDataModel
import com.aw.amirsiddique.recyclerview.util.PortfolioDragHelper
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.selectOneButtonUnselectOthers
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_portfolio.*

import org.puder.highlight.HighlightManager
import android.widget.ProgressBar
import com.aw.amirsiddique.recyclerview.util.DateValueFormatter
import com.aw.amirsiddique.recyclerview.util.PortfolioChartMarker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.helpers.Helpers
import com.aw.amirsiddique.recyclerview.util.DownloadHistoricalData
import com.aw.amirsiddique.recyclerview.util.setToast
import com.aw.amirsiddique.recyclerview.util.signInAnonymously
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.formatDoubleToTwoDecimalDouble
import android.content.DialogInterface
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView

/**
 * Acts as its own HistoricalDataListener for the price download, ItemClickListener for the list
 * rows and ListOperations for sort results, so all three kinds of callback come back into this
 * activity and work on the shared portfolioArray.
 */
class PortfolioActivity : AppCompatActivity(), HistoricalDataListener, ItemClickListener, ListOperations {

    /**
     * True while the line chart container is open. setLineChartData reads it: when true it does
     * not rebuild costDataSet, so an export started while the chart is open keeps the cost series
     * already drawn.
     */
    var isLineChartShowing = false
    /**
     * True while the pie charts are shown. Opening either chart panel sets its own flag and clears
     * the other, so after any click at most one of the two flags is true.
     */
    var isPieChartShowing = false
    // Prefix for log tags
    val TAG = "PORTFOLIO_STOCK"

    lateinit var toolbar: Toolbar
    lateinit var adapter: PortfolioAdapter
    /**
     * Assigned in onCreate by createAndLoadInterstitial, before any click handler can reach
     * presentInterstitialAsPerDay, which reads it.
     */
    lateinit var interstitial: InterstitialAd
    /**
     * Holds the latest "Portfolio loading..." toast; each load replaces it, and
     * thingsToDoAfterPortfolioLoadFromFirebase cancels it once the data is on screen.
     */
    lateinit var toast: Toast
    private val decimalFormat = DecimalFormat("#.##")
    /**
     * One LineData reused by every draw of the line chart; setValueLineChart clears its data sets
     * first, so a redraw does not stack the old series under the new ones.
     */
    private val linePortfolioData = LineData()
    /**
     * Cumulative purchase cost, one entry per day from two years back up to today plus one for the
     * current moment; x is epoch milliseconds as a Float. Filled by setLineChartData, which clears
     * it first.
     */
    private val costData = ArrayList<Entry>()
    /**
     * Daily portfolio value on the same x axis as costData, filled by prepareValueLineChartData
     * after the historical prices arrive. Its last entry comes from the current value shown in the
     * summary header.
     */
    private val valueData = ArrayList<Entry>()

    /**
     * Runs on every return to the screen, and on first start right after onCreate, so the
     * portfolio is reloaded from the database each time the screen comes forward.
     */
    override fun onResume() {

        super.onResume()

        // userID lives outside this activity; when it is still empty it is restored from the saved
        // "user_id" preference before the Firebase paths below are built from it.
        if (userID == "") {

            userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")

        }

        // Clears the row markers set by onItemClick (symbol here, index below to -1): coming back
        // to this screen means no row detail is open.
        portfolioRowSymbol = ""
        PortfolioHelper.displayRatingDialog(this)
        loadPortfolioFromFirebase()

        portfolioRowClicked = -1

        // portfolioSelected outlives the activity, so the button highlight is re-applied to match
        // the portfolio that is being loaded.
        if (portfolioSelected == 1){

            selectOneButtonUnselectOthers(portfolio1_button,arrayOf(portfolio2_button))

        } else if(portfolioSelected == 2) {

            selectOneButtonUnselectOthers(portfolio2_button,arrayOf(portfolio1_button))

        }

    }


    /**
     * Sets up the toolbar, list, drag support, ads and all click handlers, then starts the first
     * portfolio load. The portfolio buttons change portfolioSelected before reloading, because
     * loadPortfolioFromFirebase builds its database path from that value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio)

        numberOfVisits

        setSystemProperties()

        /*Disable Shift Mode for Bottom Navbar*/
        val navigation = findViewById<View>(R.id.bottomNav_Portfolio) as BottomNavigationView
        navigation.disableShiftMode()
        interstitial = createAndLoadInterstitial()

        // The banner is requested only when no subscription has been bought; subscribers get no ad
        // request at all.
        if (!isSubscriptionPurchased) {

            (portfolio_banner as AdView).loadAd(AdRequest.Builder().build())

        }

        // One empty Bundle shared by the analytics events logged from the handlers below.
        val params = Bundle()
        mFirebaseAnalytics.logEvent("portfolio_screen", params)

        // Opens the trades screen, bringing an existing instance forward if the task has one. The
        // two interstitial calls cover the day-of-month remainders 0 and 2.
        viewTradesButton.setOnClickListener {

            val intent = Intent(this@PortfolioActivity, TradesActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            presentInterstitialAsPerDay(0)
            presentInterstitialAsPerDay(2)
        }


        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(null)


        // The list refuses vertical scrolling itself, so a drag on it does not scroll it and
        // scrolling is left to the views that contain it.
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        recyclerView_Portfolio.setHasFixedSize(true)
        recyclerView_Portfolio.layoutManager = layoutManager
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

        // Hidden until a load finds no portfolio node; showEncourageToAddTextView and
        // hideEncourageToAddTextView switch it after each load.
        encourageToAddPortfolio_TV.visibility = TextView.INVISIBLE

        loadPortfolioFromFirebase()

        // portfolioSelected must change before loadPortfolioFromFirebase runs, since that method
        // reads it to pick the portfolio1 or portfolio2 node and, later, the matching trades node
        // and summary record.
        portfolio1_button.setOnClickListener {

            portfolioSelected = 1
            loadPortfolioFromFirebase()
            mFirebaseAnalytics.logEvent("portfolio_1_summary", params)
            selectOneButtonUnselectOthers(portfolio1_button,arrayOf(portfolio2_button))
            presentInterstitialAsPerDay(2)
            presentInterstitialAsPerDay(4)

        }

        portfolio2_button.setOnClickListener {

            portfolioSelected = 2
            loadPortfolioFromFirebase()
            mFirebaseAnalytics.logEvent("portfolio_2_summary", params)
            selectOneButtonUnselectOthers(portfolio2_button,arrayOf(portfolio1_button))
            presentInterstitialAsPerDay(5)
            presentInterstitialAsPerDay(1)

        }

        // Marks the third bottom-bar item, index 2, as the current screen.
        navigation.menu.getItem(2).isChecked = true

        adapter = PortfolioAdapter(this, this)
        recyclerView_Portfolio.adapter = adapter

        // PortfolioAdapter implements ItemTouchHelperAdapter, so the drag helper reports moves to it.
        val callback = PortfolioDragHelper(adapter)
        // Attaches drag-to-reorder to the list. The new order is written only when the save item
        // of the drag menu calls PortfolioHelper.savePortfolioPositions.
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView_Portfolio)

        // Each item brings its screen forward with REORDER_TO_FRONT. Returning false keeps the
        // tapped item from being shown as selected, so the portfolio item stays marked.
        bottomNav_Portfolio.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.watchlist -> {
                    val intent = Intent(this@PortfolioActivity, WatchlistActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.home -> {
                    val intent = Intent(this@PortfolioActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.news -> {
                    val intent = Intent(this@PortfolioActivity, NewsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    presentInterstitialAsPerDay(5)
                }
                R.id.settings -> {
                    val intent = Intent(this@PortfolioActivity, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
            }

            false

        }

    }


    // Points POI's StAX factories at the Aalto implementation
    private fun setSystemProperties() {

        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLOutputFactory",
            "com.fasterxml.aalto.stax.OutputFactoryImpl"
        )
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLEventFactory",
            "com.fasterxml.aalto.stax.EventFactoryImpl"
        )

    }


    // Price stored for the given date, or 0 when the date is missing
    private fun searchStockForDate(date: String, historicalDataFromFirebase: Map<String, HistoricalDataModel>?, symbol: String): Float {

        // Keys are date strings in the unpadded "MMM d, yyyy" form that prepareValueLineChartData
        // passes in. The map must not be null; a date with no entry yields 0, so that symbol adds
        // nothing to that day's total.
        return if (historicalDataFromFirebase!!.containsKey(date) ){

            Log.d("KSD", "Checking Date: $date Found Data: ${historicalDataFromFirebase[date]!!.price.toFloat()} for $symbol")
            historicalDataFromFirebase[date]!!.price.toFloat()

        } else{

            Log.d("KSD", "No Date: $date Found for $symbol")
            0f

        }

    }


    private val label: String = ""

    /**
     * The cost series as styled by setCostLineChart. setValueLineChart reads it, so
     * setCostLineChart must have run at least once before a value series is drawn.
     */
    private lateinit var costDataSet: LineDataSet

    /**
     * Builds the daily portfolio value over the two years before today. It starts from the shares
     * held before that window, then walks one day at a time, adding each day's purchases to the
     * running share counts and pricing all held shares at that day's price from dataMap. One entry
     * is added per day, and a last entry for now uses the value shown in the summary.
     */
    private fun prepareValueLineChartData(dataMap: Map<String, Map<String, HistoricalDataModel>>) {
        val dateToStart = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        // Symbol to share count, with counts kept as Strings and parsed back to Int on each
        // update.
        val stockTillDate = checkStockBeforeStartDate() //Stocks and their Shares till start date

        // Purchase dates may be stored with or without a zero-padded day
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        val dateFormatPadded = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

        // Both spellings follow the same Calendar: a day of 5 formats as "5" in the first and "05"
        // in the second, and a stored purchase date matches when it equals either one.
        var dateToStartString = dateFormat.format(dateToStart.time)
        var dateToStartPadded = dateFormatPadded.format(dateToStart.time)

        val currentDateString = dateFormat.format(currentDate.time)

        // The loop ends when the day reaches today's date string, so today is not priced here;
        // today's point is the one added after the loop from the summary text.
        while (dateToStartString != currentDateString) {
            Log.d("LINE_VAL_CHART", "Stocks till date $dateToStartString are ${stockTillDate.size}")
            for (counter in portfolioArray.indices) {
                    for (i in portfolioArray[counter].purchaseDates!!.indices) {
                        // A purchase on this day raises the running count from here on, e.g. 10
                        // shares held and a lot of 5 bought today gives "15" for this and every
                        // later day.
                        if (portfolioArray[counter].purchaseDates!![i] == dateToStartString || portfolioArray[counter].purchaseDates!![i] == dateToStartPadded) {
                            val stockSymbol = portfolioArray[counter].stockSymbol

                            if (stockTillDate.containsKey(stockSymbol)) {
                                val totalShares =
                                    (stockTillDate[portfolioArray[counter].stockSymbol]!!.toInt() + portfolioArray[counter].numOfShares!![i]).toString()
                                stockTillDate[portfolioArray[counter].stockSymbol!!] = totalShares
                            } else {
                                stockTillDate[portfolioArray[counter].stockSymbol!!] =
                                    portfolioArray[counter].numOfShares!![i].toString()
                            }
                        }
                    }
            }
            // Add the total value to list
            val totalValue = calculateTotalValueOfDate(
                dateToStartString,
                stockTillDate,
                dataMap
            )
            // x is the day's epoch milliseconds at the time of day this method started, since
            // dateToStart only moves in whole days; the y value is that day's total.
            valueData.add(Entry(dateToStart.timeInMillis.toFloat(), totalValue.toFloat()))

            if (totalValue != 0.0)
                Log.d(
                    "LINE_VAL_CHART",
                    "Total Value For $dateToStartString $totalValue"
                )

            // Increase date by one
            dateToStart.add(Calendar.DAY_OF_MONTH, 1)

            dateToStartString = dateFormat.format(dateToStart.time)
            dateToStartPadded = dateFormatPadded.format(dateToStart.time)
        }

        // The summary text has the form "PKR 1,234", written by setSummary; the part after the
        // first space is the number with grouping commas.
        val currentValueText = findViewById<TextView>(R.id.portfolioCurrentValue).text.split(" ")[1]

        // Remove thousands separators from the displayed value
        var valueText: String
        // e.g. "1,234,567" splits into "1", "234" and "567" and joins back to "1234567", which
        // parseFloat accepts.
        if (currentValueText.contains(",")) {
            val list = currentValueText.split(",")
            valueText = list.joinToString("")
        } else
            valueText = currentValueText

        valueData.add(Entry(currentDate.timeInMillis.toFloat(), java.lang.Float.parseFloat(valueText)))

        // The same series feeds either the chart or the exported sheet. An export asked for makes
        // the sheet even while the chart is open (that drew the chart and left the progress dialog
        // up), and a chart opened on an empty portfolio is drawn, not exported.
        if (!isExportRequested)
            setValueLineChart(valueData)
        else {
            isExportRequested = false
            PortfolioHelper.createExcelSheetAndShare(this, costData, valueData)
        }
    }

    // Set by the export menu item until its sheet is made
    private var isExportRequested = false


    /**
     * Maps an English three-letter month abbreviation to the zero-based Calendar.MONTH value; any
     * other text gives 0, the same as January.
     */
    private fun getMonthNumber(name: String): Int {
        return when (name) {
            "Jan" -> 0
            "Feb" -> 1
            "Mar" -> 2
            "Apr" -> 3
            "May" -> 4
            "Jun" -> 5
            "Jul" -> 6
            "Aug" -> 7
            "Sep" -> 8
            "Oct" -> 9
            "Nov" -> 10
            "Dec" -> 11
            else -> 0
        }
    }

    /**
     *
     * @return Map of stock symbols and their share count available at start date
     */
    private fun checkStockBeforeStartDate(): MutableMap<String, String> {

        // Each purchase date is expected as "Mon d, yyyy": splitting on the comma gives "Mon d"
        // and " yyyy", and splitting the first part on a space gives month and day. A date without
        // the comma or the space makes the indexing throw.
        val stockTillDate = mutableMapOf<String, String>()
        // dateToStart is created before purchaseDate, so on the same calendar day purchaseDate
        // keeps a slightly later time and is not before the start. Purchases on the start day are
        // therefore left to the daily loop, which counts them on its first pass, so none is
        // counted twice.
        val dateToStart = Calendar.getInstance()
        val purchaseDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        for (stocks in portfolioArray) {
            // i walks alongside purchaseDates, so numOfShares[i] is the lot that belongs to this
            // date.
            var i = 0
            for (dateString in stocks.purchaseDates!!) {
                val list = dateString.split(",")

                val monthText = list[0].split(" ")[0]
                val monthNumber = getMonthNumber(monthText.trim())
                val dayText = list[0].split(" ")[1]
                val dayNumber = dayText.trim().toInt()
                val yearText = list[1]
                val yearNumber = yearText.trim().toInt()
                Log.d("HJK", "Extracted Date: $dayNumber $monthNumber $yearNumber")
                // Only year, month and day are set; the time of day stays at this method's start,
                // which is what the before() check below compares.
                purchaseDate.set(Calendar.YEAR, yearNumber)
                purchaseDate.set(Calendar.MONTH, monthNumber)
                purchaseDate.set(Calendar.DAY_OF_MONTH, dayNumber)

                if (purchaseDate.before(dateToStart)) {
                    Log.d( "HJK", "Purchase Before Start Date: ${stocks.stockSymbol} on date ${purchaseDate.time} of ${stocks.numOfShares!![i]} Shares")
                    if (stockTillDate.containsKey(stocks.stockSymbol!!)) {
                        val totalShares = stockTillDate[stocks.stockSymbol!!]!!.toInt() + stocks.numOfShares!![i]
                        stockTillDate[stocks.stockSymbol!!] = totalShares.toString()
                    } else {
                        stockTillDate[stocks.stockSymbol!!] = stocks.numOfShares!![i].toString()
                    }
                }
                i++
            }
        }

        return stockTillDate
    }

    /**
     * Go through all the stocks in list and check if stock was available on that date and its value.
     * @param dateToStartString Date for which value is required
     * @return Total value of the Stocks provided
     */
    private fun calculateTotalValueOfDate(
        dateToStartString: String,
        stockTillDate: MutableMap<String, String>,
        dataMap: Map<String, Map<String, HistoricalDataModel>>?
    ): Double {
        var totalValue = 0.0

        // Sums shares × that day's price over every symbol held, e.g. 21 shares at 150 plus 10
        // shares at 40 gives 3150 + 400 = 3550. dataMap needs a price map for every symbol in
        // stockTillDate, since both lookups use !!.
        stockTillDate.forEach {
            Log.d("LINE_HQ", "Adding: $dateToStartString for ${it.key} with shares ${it.value}") //it.key is for example AAPL, it.value is for example 21 shares

            // Go through the list and search if that stock is available at that date or not
            val priceOfDay = searchStockForDate(dateToStartString, dataMap!![it.key]!!, it.key)
            totalValue += (priceOfDay * it.value.toDouble())
        }

        Log.d("LINE_HG", "Value of day: $dateToStartString is ${totalValue}")

        return totalValue
    }

    /**
     * Hides the progress bar, shows the chart and draws the value series in blue together with
     * costDataSet in green. The value set is added first and the cost set second into the shared
     * linePortfolioData, and invalidate() redraws with the new data.
     */
    private fun setValueLineChart(valueData: ArrayList<Entry>) {
        findViewById<ProgressBar>(R.id.lineChartProgress).visibility = View.INVISIBLE
        findViewById<LineChart>(R.id.stockWiseLineChart).visibility = View.VISIBLE

        linePortfolioData.clearValues() //To clear old data

        val valueDataSet = LineDataSet(valueData, "Value Now")
        valueDataSet.setDrawValues(false)
        valueDataSet.lineWidth = 1f
        valueDataSet.setDrawFilled(true)
        valueDataSet.color = myBlueColor
        valueDataSet.fillColor = myBlueColor
        valueDataSet.setDrawCircles(false)

        linePortfolioData.addDataSet(valueDataSet)

        // costDataSet was built by setCostLineChart; its styling is applied again here before it
        // joins the value set.
        costDataSet.setDrawValues(false)
        costDataSet.lineWidth = 1f
        costDataSet.setDrawFilled(true)
        costDataSet.color = myGreenColor
        costDataSet.fillColor = myGreenColor

        linePortfolioData.addDataSet(costDataSet)

        findViewById<LineChart>(R.id.stockWiseLineChart).data = linePortfolioData
        findViewById<LineChart>(R.id.stockWiseLineChart).description.isEnabled = false
        findViewById<LineChart>(R.id.stockWiseLineChart).axisLeft.isEnabled = false
        // x values are epoch milliseconds, so DateValueFormatter prints them as dates, with about
        // four labels along the bottom.
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.valueFormatter = DateValueFormatter()
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.labelCount = 4
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        findViewById<LineChart>(R.id.stockWiseLineChart).setDrawMarkers(true)
        findViewById<LineChart>(R.id.stockWiseLineChart).setPinchZoom(false)
        findViewById<LineChart>(R.id.stockWiseLineChart).marker = PortfolioChartMarker(this, R.layout.custom_marker)

        findViewById<LineChart>(R.id.stockWiseLineChart).invalidate()
    }

    /**
     *
     * @return Total Cost of the Shares before start date , i.e 2 years previous to current date.
     */
    private fun calculateCostBeforeStartDate(): Float {
        var totalCost = 0f
        // Same date parsing and same-day rule as checkStockBeforeStartDate: a lot bought on the
        // start day is left to the daily loop in setLineChartData, so its cost is not counted
        // twice.
        val dateToStart = Calendar.getInstance()
        val purchaseDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        for (stocks in portfolioArray) {
            var i = 0
            for (dateString in stocks.purchaseDates!!) {
                val list = dateString.split(",")

                val monthText = list[0].split(" ")[0]
                val monthNumber = getMonthNumber(monthText.trim())
                val dayText = list[0].split(" ")[1]
                val dayNumber = dayText.trim().toInt()
                val yearText = list[1]
                val yearNumber = yearText.trim().toInt()
                Log.d("KJK", "Extracted Date: $dayNumber $monthNumber $yearNumber")
                purchaseDate.set(Calendar.YEAR, yearNumber)
                purchaseDate.set(Calendar.MONTH, monthNumber)
                purchaseDate.set(Calendar.DAY_OF_MONTH, dayNumber)

                if (purchaseDate.before(dateToStart)) {
                    Log.d(
                        "KJK",
                        "Purchase Before Start Date: ${stocks.stockSymbol} on date ${purchaseDate.time} of ${stocks.numOfShares!![i]} Shares"
                    )
                    // A lot's cost is its purchase price times its share count, e.g. 100 shares at
                    // 12.5 add 1250.
                    totalCost += (stocks.purchasePrices!![i] * stocks.numOfShares!![i]).toFloat()
                }
                i++
            }
        }
        Log.d("KJK", "Total Cost Before Start Date: $totalCost")

        return totalCost
    }

    /**
     * Builds the cumulative cost series for the two-year window and then starts the historical
     * price download that leads to prepareValueLineChartData. Each point is the money put in up to
     * that day: the total of lots bought before the window plus every purchase since. Called when
     * the line chart is opened and when an export is asked for.
     */
    private fun setLineChartData() {

        // The progress bar replaces the chart only when no series has ever been built and the
        // chart is open; both series are emptied just below in any case.
        if (costData.size == 0 && valueData.size == 0 && isLineChartShowing) {
            findViewById<ProgressBar>(R.id.lineChartProgress).visibility = View.VISIBLE
            findViewById<LineChart>(R.id.stockWiseLineChart).visibility = View.INVISIBLE
        }

        costData.clear()
        valueData.clear()

        // Symbols in portfolioArray order, the input of the download started at the end.
        val stocks = ArrayList<String>()
        for (i in portfolioArray) {
            stocks.add(i.stockSymbol.toString())
        }
        var dateToStart = Calendar.getInstance()
        var currentDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        // Purchase dates may be stored with or without a zero-padded day, so both forms are matched
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        val dateFormatZero = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        var currentIndex = dateFormat.format(dateToStart.time)
        var currentIndexZero = dateFormatZero.format(dateToStart.time)

        val endIndex = dateFormat.format(currentDate.time)

        // Starting level of the cost line, e.g. 2000 when lots worth 2000 were bought before the
        // window; a lot of 500 bought on some later day lifts that day's point and every later one
        // to 2500.
        var costFromPreviousData = calculateCostBeforeStartDate()

        while (currentIndex != endIndex) {

            var costForCurrentIndex = 0.00
            for (count in 0 until portfolioArray.size) {
                for (counter in 0 until portfolioArray[count].purchaseDates!!.size) {
                    if (portfolioArray[count].purchaseDates!![counter] != currentIndex && portfolioArray[count].purchaseDates!![counter] != currentIndexZero) continue
                    val purchasePrice = portfolioArray[count].purchasePrices!![counter]
                    val purchasedShares = portfolioArray[count].numOfShares!![counter]
                    val cost = purchasePrice * purchasedShares
                    costForCurrentIndex += cost
                    Log.d("LIND_CHART", "Purchase Found For $currentIndex for ${portfolioArray[count].stockSymbol} with price $costForCurrentIndex")

                }
            }

            costFromPreviousData += costForCurrentIndex.toFloat()
            // One point per day at the day's epoch milliseconds; costFromPreviousData carries
            // every earlier day's purchases forward.
            costData.add(Entry(dateToStart.timeInMillis.toFloat(), costFromPreviousData))
            if(costForCurrentIndex != 0.0)
                Log.d("LIND_CHART","Total Cost For $currentIndex $costForCurrentIndex")

            dateToStart.add(Calendar.DATE, 1)
            currentIndex = dateFormat.format(dateToStart.time)
            currentIndexZero = dateFormatZero.format(dateToStart.time)
        }

        // After the loop dateToStart is on today's date; lastDate is its zero-padded spelling and
        // endIndex the unpadded one, so purchases dated today match in either form and go into the
        // final point at the current time.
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
        val totalPortfolioCost = costFromPreviousData + lastDateCostForCurrentIndex.toFloat()
        costData.add(Entry(currentDate.timeInMillis.toFloat(), totalPortfolioCost))

        if(lastDateCostForCurrentIndex != 0.0)
            Log.d("LIND_CHART","Cost for $endIndex is $lastDateCostForCurrentIndex")
        Log.d("LIND_CHART","Total Portfolio Cost $totalPortfolioCost")


        // Skipped while the chart is open, which happens on an export, so the costDataSet already
        // drawn is kept.
        if(!isLineChartShowing)
            setCostLineChart(costData)

        // Symbols are passed in portfolioArray order. This activity is the listener, so results
        // arrive through HistoricalDataListener. The download starts once the cost series is
        // built: with no symbols it calls back at once, which crashed on the unset costDataSet.
        DownloadHistoricalData(stocks, this)
    }

    /**
     * Wraps the cost series in a green, filled LineDataSet with no point circles or value labels
     * and keeps it in costDataSet, where setValueLineChart picks it up.
     */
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


    /**
     * Creates the interstitial ad, sets its unit id and requests an ad, so
     * presentInterstitialAsPerDay can later find it loaded.
     */
    private fun createAndLoadInterstitial(): InterstitialAd {
        interstitial = InterstitialAd(this).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            loadAd(AdRequest.Builder().build())

        }
        interstitial.loadAd(AdRequest.Builder().build())
        return interstitial
    }

    /**
     * Shows the interstitial only for users without a subscription, only on days whose day of
     * month leaves the given remainder when divided by 5, and only after more than 5 visits. E.g.
     * on day 17, 17 % 5 = 2, so only calls passing 2 can show it; callers pass several remainders
     * to cover several days. When the ad is not loaded yet the miss is logged instead.
     */
    fun presentInterstitialAsPerDay(dayModuleToFive: Int) {
        if (!isSubscriptionPurchased && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 5 == dayModuleToFive) {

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

    /**
     * Handles the toolbar actions. Add and sell both open AddPortfolioActivity and tell it which
     * one through the BUY_OR_SELL extra. The drag menu shown after a long press has save, which
     * writes the current order, and cancel, which only swaps the normal menu back.
     */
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
                    // Export goes through the same pipeline as the line chart: setLineChartData
                    // builds the cost series and starts the download, and
                    // prepareValueLineChartData checks isExportRequested to make the sheet instead
                    // of drawing.
                    Helpers.displayProgressDialog("", "Downloading Portfolio Data", this, "")
                    isExportRequested = true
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
                // Refresh reloads the quote table; setCurrentPrices then reloads the portfolio
                // itself, so every total is recomputed with the new prices.
                setCurrentPrices()

                println("setCurrentPrices() loaded from refresh menu item")
                true
            }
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
        // Signs in anonymously when there is no current user or its uid is empty; the read below
        // still starts right away with the current userID.
        if (mAuth.currentUser?.uid != null) {
            if (mAuth.currentUser?.uid == "")
                signInAnonymously(this, this)
        } else {
            signInAnonymously(this, this)
        }

        toast = Toast.makeText(this, "Portfolio loading...", Toast.LENGTH_SHORT)
        toast.show()

        // Reads once, not continuously. Under each symbol child, every purchase lot is a child
        // holding numOfShares, purchasePrice and purchaseDate; e.g. portfolioSelected 2 reads
        // users/<userID>/portfolio2.
        databaseRef.child("users/$userID/portfolio$portfolioSelected")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        TODO("not implemented")
                    }

                    override fun onDataChange(snap: DataSnapshot) {

                        if (snap.exists()) {

                            // The adapter is told about the clear at once, so it does not keep
                            // item positions from the old list while the new one is filled.
                            portfolioArray.clear()
                            findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()

                            var counter = 0
                            numOfRowsInPortfolio = snap.childrenCount.toInt()

                            for (i in snap.children) {
                                // A placeholder stock is added and its fields then replaced;
                                // totals, sector and P/L fields keep placeholder values until
                                // thingsToDoAfterPortfolioLoadFromFirebase fills them.
                                portfolioArray.add(PortfolioStocks("", 0, arrayListOf(0.0), arrayListOf(0), arrayListOf(""), arrayListOf(""), 0.0, 0.0, "", 0, 0, arrayListOf("")))
                                portfolioArray[counter].stockSymbol = i.key
                                val numOfSharesArray = ArrayList<Int>()
                                val purchasePriceArray = ArrayList<Double>()
                                val purchasePricesDate = ArrayList<String>()
                                val firebaseKeys = ArrayList<String>()
                                var numberOfEntries = 0
                                // Unknown field names are ignored and each known one is appended
                                // to its own list, so index j across the three lists refers to the
                                // j-th lot only when every lot has all three fields.
                                for (j in i.children) {

                                    firebaseKeys.add(j.key!!)
                                    Log.d(TAG, "SUB NAME" + j.key)
                                    for (k in j.children) {
                                        when (k.key) {
                                            "numOfShares" -> numOfSharesArray.add(k.value.toString().toInt())
                                            "purchasePrice" -> purchasePriceArray.add(k.value.toString().toDouble())
                                            "purchaseDate" -> purchasePricesDate.add(k.value.toString())
                                            else -> println("default in when clause")
                                        }
                                    }
                                    numberOfEntries++
                                }
                                portfolioArray[counter].numOfShares = numOfSharesArray
                                portfolioArray[counter].purchasePrices = purchasePriceArray
                                portfolioArray[counter].purchaseDates = purchasePricesDate
                                portfolioArray[counter].firebaseKeys = firebaseKeys
                                // Each lot's trade record node is read too, so a sale can keep it.
                                portfolioArray[counter].tradeTimeStampNode = ArrayList(i.children.map { "${it.child("tradeTimeStampNode").value ?: ""}" })
                                // numberOfEntries counts purchase entries, including any that lacked
                                // fields.
                                portfolioArray[counter].numberOfEntries = numberOfEntries
                                counter++
                            }
                            thingsToDoAfterPortfolioLoadFromFirebase()
                            hideEncourageToAddTextView()

                        } else {
                            // A missing node leaves the portfolio empty, with no trades of the
                            // other portfolio kept, and shows the prompt to add stocks.
                            portfolioArray.clear()
                            tradesArray.clear()
                            showEncourageToAddTextView()
                        }
                    }

                })
    }


    //declare variable
    var isStockWiseShowing: Boolean = false

    /**
     * Wires the two dropdown cards and the swap button, then draws the pies in the current
     * stock-wise or sector-wise mode. It runs after every portfolio load, so listeners are
     * replaced each time and the pies always use the latest valueCostList and valueNowList.
     */
    private fun setCharts() {
        findViewById<CardView>(R.id.chartsDropDown).setOnClickListener {

            // Closing hides both pies and their layout; opening shows them and also closes the
            // line chart, so only one chart panel is open at a time.
            if (isPieChartShowing) {
                mFirebaseAnalytics.logEvent("pie_chart_hidden", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.pie_chart_text)
                findViewById<PieChart>(R.id.stockWiseCostChart).visibility = View.INVISIBLE
                findViewById<PieChart>(R.id.stockWiseCostNowChart).visibility = View.INVISIBLE
                isPieChartShowing = false
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            } else {
                mFirebaseAnalytics.logEvent("pie_chart_shown", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.VISIBLE
                findViewById<PieChart>(R.id.stockWiseCostChart).visibility = View.VISIBLE
                findViewById<PieChart>(R.id.stockWiseCostNowChart).visibility = View.VISIBLE
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.hide_text)
                isPieChartShowing = true
                isLineChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.line_chart_text)
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.VISIBLE
            }
        }
        findViewById<CardView>(R.id.lineChartDropDown).setOnClickListener {

            if (isLineChartShowing) {
                mFirebaseAnalytics.logEvent("line_chart_hidden", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.line_chart_text)
                findViewById<TextView>(R.id.visibilityText).text
                isLineChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            } else {
                // The cost series is built before isLineChartShowing turns true, so
                // setLineChartData still creates costDataSet; the value series follows when the
                // download returns.
                setLineChartData()
                mFirebaseAnalytics.logEvent("line_chart_shown", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.hide_text)
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.pie_chart_text)
                isLineChartShowing = true
                isPieChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.swapChartBtn).setOnClickListener {
            // Flips between stock-wise and sector-wise pies, and the label names the mode just
            // chosen.
            isStockWiseShowing = !isStockWiseShowing
            if (isStockWiseShowing) {
                findViewById<TextView>(R.id.stockWiseText).text =
                    getString(R.string.stock_wise_text)
                setStockWiseChart()
            } else {
                findViewById<TextView>(R.id.stockWiseText).text =
                    getString(R.string.sector_wise_text)
                setSectorWiseChart()
            }
        }
        // Both pies are cleared and reset before the current mode's data is set on them.
        initiateChart()
        if (isStockWiseShowing)
            setStockWiseChart()
        else
            setSectorWiseChart()
    }

    /**
     * Fills the popup pie with each stock's cost from valueCostList, in portfolioArray order.
     * Tapping a slice shows its symbol, its cost and its share of the total: costs 300 and 700
     * give a centre of 1000 PKR, and tapping 300 shows 30.00 %.
     */
    private fun initiatePopUpChartStockCost(
        popUpView: View
    ) {
        mFirebaseAnalytics.logEvent("Stockwise_cost_chart_clicked", Bundle())
        val mChart = popUpView.findViewById<PieChart>(R.id.pieChart)
        val symbolText = popUpView.findViewById<TextView>(R.id.symbolText)
        val symbolValue = popUpView.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = popUpView.findViewById<TextView>(R.id.symbolPercentage)
        popUpView.findViewById<TextView>(R.id.popUpTitle).text =
            getString(R.string.stockwise_chart)
        symbolText.text = getString(R.string.tap_me)
        symbolValue.text = getString(R.string.tap_me)
        symbolPercentage.text = getString(R.string.tap_me)
        var totalValue = 0

        val entriesPortfolio: MutableList<PieEntry> = mutableListOf()
        mChart.legend.setCustom(mutableListOf<LegendEntry>())
        mChart.legend.setCustom(mutableListOf<LegendEntry>())
        mChart.setDrawEntryLabels(true)
        mChart.description = null
        var i = 0

        // Loops over portfolioArray's indices but reads valueCostList; both have the same length
        // because thingsToDoAfterPortfolioLoadFromFirebase adds one cost entry per stock.
        for (position in portfolioArray.indices) {
            totalValue += valueCostList[position].valueNow
            Log.d(
                TAG + "_SHIT",
                valueCostList[position].stockSymbol + " " + valueCostList[position].valueNow.toFloat() + " " + i
            )
            entriesPortfolio.add(
                PieEntry(
                    valueCostList[position].valueNow.toFloat(),
                    valueCostList[position].stockSymbol,
                    i
                )
            )
            // i always equals position here. It is stored as the entry's data so the selection
            // listener can find the entry.
            i++
        }

        mChart.setCenterText("$totalValue PKR")
        mChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Shows the tapped slice's symbol, value and share of the total in the popup
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                val entry = entriesPortfolio[e.data as Int]
                popUpView.findViewById<TextView>(R.id.symbolText).text = entry.label
                popUpView.findViewById<TextView>(R.id.symbolValue).text =
                    "${entry.value.toInt()} PKR"
                popUpView.findViewById<TextView>(R.id.symbolPercentage).text =
                    "%.2f %%".format(entry.value * 100 / totalValue)
            }

            override fun onNothingSelected() {
            }
        })
        val dataSet = PieDataSet(entriesPortfolio, "")
        dataSet.valueTextSize = 12F
        dataSet.valueTextColor = Color.WHITE
        dataSet.xValuePosition =
            PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.yValuePosition =
            PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()

        // Colours from five palettes plus holo blue; the chart library starts the list again from
        // the beginning when there are more slices than colours.
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        dataSet.colors = colors
        val pieData = PieData(dataSet)
        mChart.data = pieData
        mChart.animateXY(3000, 3000)
    }

    /**
     * Clears both dashboard pies and resets their shared settings: empty custom legends, black
     * entry labels at size 5 and no description.
     */
    private fun initiateChart() {
        findViewById<PieChart>(R.id.stockWiseCostChart).clear()
        findViewById<PieChart>(R.id.stockWiseCostNowChart).clear()
        findViewById<PieChart>(R.id.stockWiseCostNowChart).legend.setCustom(
            mutableListOf<LegendEntry>()
        )
        findViewById<PieChart>(R.id.stockWiseCostChart).legend.setCustom(
            mutableListOf<LegendEntry>()
        )
        findViewById<PieChart>(R.id.stockWiseCostChart).setDrawEntryLabels(true)
        findViewById<PieChart>(R.id.stockWiseCostChart).setEntryLabelColor(Color.BLACK)
        findViewById<PieChart>(R.id.stockWiseCostChart).setEntryLabelTextSize(5F)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setDrawEntryLabels(true)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setEntryLabelColor(Color.BLACK)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setEntryLabelTextSize(5F)
        findViewById<PieChart>(R.id.stockWiseCostChart).description = null
        findViewById<PieChart>(R.id.stockWiseCostNowChart).description = null
    }


    /**
     * Groups each stock's cost and current value by sector and draws one slice per sector on each
     * dashboard pie. Sector totals appear in the order each sector is first met, e.g. stocks in
     * sectors A, B, A with costs 100, 50 and 200 give A = 300 and B = 50. Tapping a slice opens a
     * full-screen popup with the same sector data.
     */
    private fun setSectorWiseChart() {

        val pieEntries = ArrayList<PieEntry>()
        val pieEntriesNow = ArrayList<PieEntry>()
        val sectorList: ArrayList<String> = ArrayList()

        valueListForSector.clear()
        valueNowListForSector.clear()

        for (i in valueCostList.indices) {
            Log.d("SAME_SECTOR", "Searching for Sector: ${valueCostList[i].sector}")
            // sectorList stops a sector from being summed twice; it is cleared before the
            // value-now pass so that pass starts fresh.
            if (!sectorList.contains(valueCostList[i].sector)) {
                findSameSector(valueCostList[i].sector)
                sectorList.add(valueCostList[i].sector)
            }
        }

        sectorList.clear()

        for (i in valueNowList.indices) {
            Log.d("SAME_SECTOR", "Searching for Sector: ${valueNowList[i].sector}")
            if (!sectorList.contains(valueNowList[i].sector)) {
                findSameSectorNow(valueNowList[i].sector)
                sectorList.add(valueNowList[i].sector)
            }
        }

        // Totals are Int, so the centre texts show whole PKR.
        var totalCostAllSectors = 0
        var iCost = 0
        var t1 = 0F

        // Each entry carries its index as data, which the popup listeners compare together with
        // the value to find the tapped slice.
        for (i in valueListForSector.indices) {
            totalCostAllSectors += valueListForSector[i].valueNow
            t1 = valueListForSector[i].valueNow.toFloat()
            Log.d("${TAG}_SHIT", "${valueListForSector[i].sector} ${t1} ${iCost}")
            pieEntries.add(PieEntry(t1, valueListForSector[i].sector, iCost))
            iCost++
        }

        var totalValueNowAllSectors = 0
        var iNow = 0
        for (i in valueNowListForSector.indices) {
            totalValueNowAllSectors += valueNowListForSector[i].valueNow
            Log.d("${TAG}_SHIT", "${valueNowListForSector[i].sector} ${valueNowListForSector[i].valueNow} ${iNow}")
            pieEntriesNow.add(PieEntry(valueNowListForSector[i].valueNow.toFloat(), valueNowListForSector[i].sector, iNow))
            iNow++
        }
        // ---------------- DRAWING PIE CHART FOR COST--------------------------------------------
        val dataSetCost = PieDataSet(pieEntries, "")
        dataSetCost.valueTextSize = 6F
        dataSetCost.valueTextColor = Color.BLACK
        dataSetCost.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetCost.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetCost.valueLinePart1OffsetPercentage = 80F
        dataSetCost.valueLinePart1Length = 0.2f
        dataSetCost.valueLinePart2Length = 0.4f

        // ---------------- DRAWING PIE CHART FOR VALUE NOW--------------------------------------
        val dataSetNow = PieDataSet(pieEntriesNow, "")
        dataSetNow.valueTextSize = 6F
        dataSetNow.valueTextColor = Color.BLACK
        dataSetNow.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetNow.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        Log.d("${TAG}_L", "${dataSetNow.entryCount}")

        val dataVNow =  PieData(dataSetNow)
        val dataCost =  PieData(dataSetCost)

        findViewById<PieChart>(R.id.stockWiseCostChart).data = dataCost
        findViewById<PieChart>(R.id.stockWiseCostNowChart).data = dataVNow

        // ---------------- DRAWING PIE CHART FOR COST--------------------------------------------
        findViewById<PieChart>(R.id.stockWiseCostChart).centerText = "$totalCostAllSectors PKR"

        // ---------------- DRAWING PIE CHART FOR VALUE NOW--------------------------------------
        findViewById<PieChart>(R.id.stockWiseCostNowChart).centerText = "$totalValueNowAllSectors PKR"


        // ------------------------------CLICK LISTENER FOR COST CHART------------------------------
        findViewById<PieChart>(R.id.stockWiseCostChart).setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                Log.d("CHART_VALUE", "${e}${h}")

                // A new popup is made on each tap; its content is the shared pie layout, filled by
                // initiatePopUpChartSectorCost before it is shown.
                val popUp = PopupWindow(this@PortfolioActivity)

                val layout = LayoutInflater.from(this@PortfolioActivity)
                val screenView = layout.inflate(R.layout.activity_pie_chart, null)

                // ---------------------- INITIATING POPUP CHART-------------------------------------
                initiatePopUpChartSectorCost(screenView)

                popUp.contentView = screenView

                // Shown centred, then resized to the full display width and height in pixels from
                // the window manager's metrics, offset by 50 on each axis.
                popUp.showAtLocation(screenView, Gravity.CENTER, 50, 50)

                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val display = wm.defaultDisplay

                val size = DisplayMetrics()

                display.getMetrics(size)

                popUp.update(50, 50, size.widthPixels, size.heightPixels)

                // ----------- CLOSE BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })

                // ----------- CANCEL BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<TextView>(R.id.cancelText).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })
            }

            override fun onNothingSelected() {
            }
        })

        // ------------------------------CLICK LISTENER FOR VALUE CHART------------------------------
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                Log.d("CHART_VALUE", "${e}${h}")

                val popUp = PopupWindow(this@PortfolioActivity)

                val layout = LayoutInflater.from(this@PortfolioActivity)
                val screenView = layout.inflate(R.layout.activity_pie_chart, null)

                // ---------------------- INITIATING POPUP CHART-------------------------------------
                initiatePopUpChartSectorVal(screenView)

                popUp.contentView = screenView

                popUp.showAtLocation(screenView, Gravity.CENTER, 50, 50)

                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val display = wm.defaultDisplay

                val size = DisplayMetrics()

                display.getMetrics(size)

                popUp.update(50, 50, size.widthPixels, size.heightPixels)

                // ----------- CLOSE BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })

                // ----------- CANCEL BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<TextView>(R.id.cancelText).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })
            }
            override fun onNothingSelected() {
            }
        })

            // ---------------- FILLING COLOR IN COST PIE CHART-----------------------------------
        val colors = ArrayList<Int>()

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        // Both pies share one colour list. Both sector lists come from portfolioArray in the same
        // order, so a sector gets the same colour on the cost pie and the value-now pie.
        dataSetCost.colors = colors
        dataSetNow.colors = dataSetCost.colors

        findViewById<PieChart>(R.id.stockWiseCostChart).animateXY(3000, 3000)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).animateXY(3000, 3000)
    }

    /**
     * Fills the popup pie with one slice per sector from valueListForSector, so setSectorWiseChart
     * must have built that list first.
     */
    private fun initiatePopUpChartSectorCost(view: View) {

        mFirebaseAnalytics.logEvent("Sectorkwise_cost_chart_clicked", Bundle())

        val chart = view.findViewById<PieChart>(R.id.pieChart)
        val symbolName = view.findViewById<TextView>(R.id.symbolText)
        val symbolValue = view.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = view.findViewById<TextView>(R.id.symbolPercentage)
        val title = view.findViewById<TextView>(R.id.popUpTitle)

        title.text = "Sector Wise Cost Chart"
        symbolName.text = "Tap On Any Pie"
        symbolValue.text = "Tap On Any Pie"
        symbolPercentage.text = "Tap On Any Pie"

        chart.legend.setCustom(ArrayList())
        chart.legend.setCustom(ArrayList())
        chart.setDrawEntryLabels(true)

        chart.description = null

        // ----------------------------------DRAW ON POPUP CHART-------------------------------------
        var total = 0
        val pieEntries = ArrayList<PieEntry>()

        var i = 0
        var t : Float
        for (j in valueListForSector.indices) {
            total += valueListForSector[j].valueNow
            t = valueListForSector[j].valueNow.toFloat()
            Log.d("${TAG}_SHIT", "${valueListForSector[j].stockSymbol} ${t} ${i}")
            pieEntries.add(PieEntry(t, valueListForSector[j].stockSymbol, i))
            i++
        }

        // --------------------------------- CENTER TEXT ON PIE CHART ----------------------------------------------
        chart.centerText = "$total PKR"


        chart.setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                // A slice is found by its y value together with its index data; e.g. sector totals
                // 250 and 750 give 1000, and tapping 250 shows "250.0 PKR" and "25.00%".
                pieEntries.forEach{
                    if (e!!.y == it.value && e.data == it.data) {
                        // The sector's name; it.data is only the slice's index
                        symbolName.text = it.label
                        symbolValue.text = it.value.toString() + " PKR"
                        val d = "%.2f".format(((it.value/total)*100))+"%"
                        symbolPercentage.text = d
                    }

                }
            }

            override fun onNothingSelected() {
            }
        })
        val set1 = PieDataSet(pieEntries, "")
        set1.valueTextSize = 12F
        set1.valueTextColor = Color.WHITE
        set1.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        set1.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        set1.colors = colors

        val data = PieData(set1)

        chart.data = data

        chart.animateXY(3000, 3000)
    }

    /**
     * Same as the sector cost popup, but built from valueNowListForSector, the sector totals of
     * current value.
     */
    private fun initiatePopUpChartSectorVal(view: View) {

        mFirebaseAnalytics.logEvent("Sectorwise_value_now_chart_clicked", Bundle())

        val chart = view.findViewById<PieChart>(R.id.pieChart)
        val symbolName = view.findViewById<TextView>(R.id.symbolText)
        val symbolValue = view.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = view.findViewById<TextView>(R.id.symbolPercentage)
        val title = view.findViewById<TextView>(R.id.popUpTitle)

        title.text = "Sector Wise Value Now Chart"
        symbolName.text = "Tap On Any Pie"
        symbolValue.text = "Tap On Any Pie"
        symbolPercentage.text = "Tap On Any Pie"

        chart.legend.setCustom(ArrayList())
        chart.legend.setCustom(ArrayList())
        chart.setDrawEntryLabels(true)

        chart.description = null

        // ----------------------------------DRAW ON POPUP CHART-------------------------------------
        var total = 0
        val pieEntries = ArrayList<PieEntry>()

        var i = 0
        var t : Float
        for (j in valueNowListForSector.indices) {
            total += valueNowListForSector[j].valueNow
            t = valueNowListForSector[j].valueNow.toFloat()
            Log.d("${TAG}_SHIT", "${valueNowListForSector[j].stockSymbol} ${t} ${i}")
            pieEntries.add(PieEntry(t, valueNowListForSector[j].stockSymbol, i))
            i++
        }

        // --------------------------------- CENTER TEXT ON PIE CHART ----------------------------------------------
        chart.centerText = "$total PKR"


        chart.setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                pieEntries.forEach{
                    if (e!!.y == it.value && e.data == it.data) {
                        // The sector's name; it.data is only the slice's index
                        symbolName.text = it.label
                        symbolValue.text = it.value.toString() + " PKR"
                        val d = "%.2f".format(((it.value/total)*100))+"%"
                        symbolPercentage.text = d
                    }

                }
            }

            override fun onNothingSelected() {
            }
        })
        val set1 = PieDataSet(pieEntries, "")
        set1.valueTextSize = 12F
        set1.valueTextColor = Color.WHITE
        set1.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        set1.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        set1.colors = colors

        val data = PieData(set1)

        chart.data = data

        chart.animateXY(3000, 3000)
    }

    /**
     * Appends one sector total to valueListForSector by summing the value slot of every
     * valueCostList entry in that sector; in that list the slot holds each stock's total cost.
     */
    private fun findSameSector(sector: String) {

        var total = 0

        for (i in valueCostList.indices) {

            if (valueCostList[i].sector == sector) {
                Log.d("SAME_SECTOR", "Found Same Sector with rev: ${valueCostList[i].valueNow}")
                total += valueCostList[i].valueNow
            }
        }

        Log.d("SAME_SECTOR", "Total Rev of Sector: $total")
        // The sector name fills both the first and the third argument, the slots that hold symbol
        // and sector in the per-stock lists, so popups that label slices by stockSymbol show the
        // sector.
        valueListForSector.add(StockCurrentValue(sector, total, sector))

    }

    /**
     * Counterpart of findSameSector over valueNowList, whose value slot is each stock's shares
     * times its current price.
     */
    private fun findSameSectorNow(sector: String) {

        Log.d("SAME_SECTOR", "Searching for Sector: $sector")

        var total = 0

        for (i in valueNowList.indices) {

            if (valueNowList[i].sector == sector) {
                Log.d("SAME_SECTOR", "Found Same Sector with rev: ${valueNowList[i].valueNow}")
                total += valueNowList[i].valueNow
            }
        }

        Log.d("SAME_SECTOR", "Total Rev of Sector: $total")
        valueNowListForSector.add(StockCurrentValue(sector, total, sector))
    }



    /**
     * Draws one slice per stock on each dashboard pie, cost from valueCostList and current value
     * from valueNowList, with the totals in the centre. Tapping a slice opens a full-screen popup
     * filled by initiatePopUpChartStockCost or initiatePopUpChartStockVal.
     */
    private fun setStockWiseChart(){
        val costEntries = ArrayList<PieEntry>()
        val valueNow = ArrayList<PieEntry>()
        var totalCost = 0
        var totalValueNow = 0

        // Each entry carries its list index as data
        for(i in 0 until portfolioArray.size){
            totalCost += valueCostList[i].valueNow
            Log.d("${TAG}_SHIT", "${valueCostList[i].stockSymbol} ${valueCostList[i].valueNow.toFloat()} $i")
            costEntries.add(PieEntry(valueCostList[i].valueNow.toFloat(), valueCostList[i].stockSymbol, i))
        }

        for(i in valueNowList.indices){
            totalValueNow += valueNowList[i].valueNow
            Log.d("${TAG}_SHIT", "${valueNowList[i].stockSymbol} ${valueNowList[i].valueNow} $i")
            valueNow.add(PieEntry(valueNowList[i].valueNow.toFloat(), valueNowList[i].stockSymbol, i))
        }

        findViewById<PieChart>(R.id.stockWiseCostChart).centerText = "$totalCost PKR"
        findViewById<PieChart>(R.id.stockWiseCostNowChart).centerText = "$totalValueNow PKR"

        findViewById<PieChart>(R.id.stockWiseCostChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                Log.d("CHART_VALUE", "$e$h")
                val popUpWindow = PopupWindow(this@PortfolioActivity)
                val viewInflated = LayoutInflater.from(this@PortfolioActivity).inflate(R.layout.activity_pie_chart, null, false)
                initiatePopUpChartStockCost(viewInflated)
                popUpWindow.contentView = viewInflated
                popUpWindow.showAtLocation(viewInflated, Gravity.CENTER, 50, 50)
                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                popUpWindow.update(50, 50, metrics.widthPixels, metrics.heightPixels)
                viewInflated.findViewById<ImageView>(R.id.closeButton).setOnClickListener { popUpWindow.dismiss() }
                viewInflated.findViewById<TextView>(R.id.cancelText).setOnClickListener { popUpWindow.dismiss() }
            }
        })


        findViewById<PieChart>(R.id.stockWiseCostNowChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                Log.d("CHART_VALUE", "$e$h")
                val popUpWindow = PopupWindow(this@PortfolioActivity)
                val viewInflated = LayoutInflater.from(this@PortfolioActivity).inflate(R.layout.activity_pie_chart, null, false)
                initiatePopUpChartStockVal(viewInflated)
                popUpWindow.contentView = viewInflated
                popUpWindow.showAtLocation(viewInflated, Gravity.CENTER, 50, 50)
                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                popUpWindow.update(50, 50, metrics.widthPixels, metrics.heightPixels)
                viewInflated.findViewById<ImageView>(R.id.closeButton).setOnClickListener { popUpWindow.dismiss() }
                viewInflated.findViewById<TextView>(R.id.cancelText).setOnClickListener { popUpWindow.dismiss() }

            }
        })

        findViewById<PieChart>(R.id.stockWiseCostChart).description = null
        findViewById<PieChart>(R.id.stockWiseCostNowChart).description = null

        val pieDataSet = PieDataSet(costEntries, "")
        pieDataSet.valueTextSize = 8F
        pieDataSet.setValueTextColor(Color.BLACK)
        pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        pieDataSet.colors = colors

        val pieDataSet2 = PieDataSet(valueNow, "")
        pieDataSet2.valueTextSize = 8F
        pieDataSet2.setValueTextColor(Color.BLACK)
        pieDataSet2.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet2.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        Log.d("${TAG}_L", "${pieDataSet2.entryCount}")

        val pieData2 = PieData(pieDataSet2)

        val pieData = PieData(pieDataSet)
        findViewById<PieChart>(R.id.stockWiseCostChart).data = pieData
        findViewById<PieChart>(R.id.stockWiseCostNowChart).data = pieData2

        // Colours are copied after the data is attached; stock i gets the same colour on both
        // pies, since both lists are in portfolioArray order.
        pieDataSet2.colors = pieDataSet.colors
        findViewById<PieChart>(R.id.stockWiseCostChart).animateXY(3000,3000)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).animateXY(3000,3000)
    }

    /**
     * Fills the popup pie with each stock's current value from valueNowList, in portfolioArray
     * order, with the total in the centre.
     */
    private fun initiatePopUpChartStockVal(viewInflated: View){
        val mPieChart = viewInflated.findViewById<PieChart>(R.id.pieChart)
        val symb = viewInflated.findViewById<TextView>(R.id.symbolText)
        val valueCost = viewInflated.findViewById<TextView>(R.id.symbolValue)
        val perc = viewInflated.findViewById<TextView>(R.id.symbolPercentage)

        mFirebaseAnalytics.logEvent("Stockwise_val_now_chart_clicked", Bundle())
        viewInflated.findViewById<TextView>(R.id.popUpTitle).text = "Stock Wise Value Now Chart"
        symb.text = "Tap On Any Pie"
        valueCost.text = "Tap On Any Pie"
        perc.text = "Tap On Any Pie"
        mPieChart.legend.setCustom(ArrayList())
        mPieChart.legend.setCustom(ArrayList())
        mPieChart.setDrawEntryLabels(true)
        mPieChart.description = null
        var valueNowAll = 0

        val pieEntries = ArrayList<PieEntry>()
        var listId = 0

        for(i in valueNowList.indices){
            valueNowAll += valueNowList[i].valueNow
            Log.d("${TAG}_SHIT", "${valueNowList[i].stockSymbol} ${valueNowList[i].valueNow} $listId")
            pieEntries.add(PieEntry(valueNowList[i].valueNow.toFloat(), valueNowList[i].stockSymbol, listId))
            listId ++
        }

        mPieChart.centerText = "$valueNowAll PKR"
        mPieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Entries without Int data are ignored. The share is shown unrounded, e.g. 250 of
                // 1000 shows "25.0%".
                val index = e?.data as? Int ?: return
                val entry = pieEntries[index]
                viewInflated.findViewById<TextView>(R.id.symbolText).text = entry.label
                viewInflated.findViewById<TextView>(R.id.symbolValue).text = "${entry.value} PKR"
                viewInflated.findViewById<TextView>(R.id.symbolPercentage).text = "${entry.value * 100 / valueNowAll}%"
            }
        })

        val pieDataSet = PieDataSet(pieEntries, "")
        pieDataSet.valueTextSize = 12F
        pieDataSet.setValueTextColor(Color.WHITE)
        pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        pieDataSet.colors = colors
        mPieChart.data = PieData(pieDataSet)
        mPieChart.animateXY(3000,3000)
    }


    private lateinit var highlightManager: HighlightManager


    /**
     * Works out the per-stock figures after each load and then refreshes the screen. For each
     * stock it sums shares and lot costs, looks up its quote in stocksArray, adds one entry to
     * valueCostList and one to valueNowList, and sets sector and P/L percentages. Every later
     * chart indexes these two lists by portfolioArray position, so they are rebuilt here from
     * scratch.
     */
    fun thingsToDoAfterPortfolioLoadFromFirebase() {
        valueNowList.clear()
        valueCostList.clear()
        for (i in portfolioArray.indices) {
            println("portfolioArray[$i]" + portfolioArray[i])
            println("portfolioArray[$i].stockSymbol" + portfolioArray[i].stockSymbol)
            println("portfolioArray[$i].numOfEntries" + portfolioArray[i].numberOfEntries)
            println("portfolioArray[$i].numOfShares" + portfolioArray[i].numOfShares)
            println("portfolioArray[$i].purchasePrices" + portfolioArray[i].purchasePrices)
            println("portfolioArray[$i].purchaseDates" + portfolioArray[i].purchaseDates)
            println("portfolioArray[$i].firebaseKeys" + portfolioArray[i].firebaseKeys)
        }

        for (i in portfolioArray.indices) {
            val noOfEntries = portfolioArray[i].numberOfEntries!!
            var costPrice = 0.0
            var noOfShares = 0
            // Sum shares and cost over all purchase entries of this stock
            for (j in 0..(noOfEntries - 1)) {
                noOfShares += portfolioArray[i].numOfShares!![j]
                costPrice += portfolioArray[i].purchasePrices!![j] * portfolioArray[i].numOfShares!![j]
            }
            portfolioArray[i].numOfSharesTotal = noOfShares
            costPrice = (costPrice / noOfShares)
            costPrice *= noOfShares
            // Stored as Int, so any fraction of the cost is dropped.
            portfolioArray[i].totalCost = costPrice.toInt()

            val quoteDetails = stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }
            // A stock with no quote keeps this placeholder: zero prices and empty symbol and
            // sector, so its current value counts as 0.
            var stocks = Stocks(0.0, 0.0, 0.0, 0.0, 0.0, 0, "", "", "", 0, "", "")
            if (quoteDetails.isNotEmpty()) {
                stocks = stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0)
            }
            valueCostList.add(StockCurrentValue(stocks.symbol, portfolioArray[i].totalCost!!, stocks.sector))
            // Shares × current price, truncated to Int, e.g. 15 shares at 72.4 gives 1086.
            valueNowList.add(StockCurrentValue(stocks.symbol, (stocks.current * noOfShares).toInt(), stocks.sector))
            portfolioArray[i].sector = stocks.sector
            // e.g. current 110 and ldcp 100 give 10.0; when ldcp is 0 daysPLpercent is left
            // unchanged.
            val dayPlPercent = ((stocks.current - stocks.ldcp) * 100 / stocks.ldcp)
            // The result is stored only when ldcp is non-zero, which avoids dividing by zero.
            // The formatted text is parsed back with the same format, so a decimal comma, grouping
            // or "∞" (cost 0) reads back instead of throwing in toDouble.
            if (stocks.ldcp != 0.0) portfolioArray[i].daysPLpercent = decimalFormat.parse(decimalFormat.format(dayPlPercent))!!.toDouble()
            // e.g. 15 shares at 72 make 1080 against a cost of 900, which gives 20.0.
            val totalPLpercent = (((stocks.current * noOfShares) - costPrice) * 100 / costPrice)
            portfolioArray[i].totalPLpercent = decimalFormat.parse(decimalFormat.format(totalPLpercent))!!.toDouble()

        }
        // Applies the choice saved from the sort dialog; a single stock needs no sorting.
        if (portfolioArray.size > 1) {
            sortPortfolioAsPerSpinner()
        }
        if (!portfolioArray.isEmpty()){

            highlightManager = HighlightManager(this)
            highlightManager.addView(R.id.performance_barChart)
                    .setTitle(R.string.line_chart_title)
                    .setDescriptionId(R.string.line_chart_desc)

        }

        findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()


        // Order matters: setSummary writes the current value text that prepareValueLineChartData
        // later parses, and setCharts reads the lists built above.
        setSummary()
        setCharts()
        loadTradeDataFromFirebase()
        toast.cancel()

    }

    /**
     * Shows realized profit, loss and their sum with grouping separators. Losses arrive as zero or
     * negative numbers, so the sum is the net result: 5000 and -2000 show 5,000, -2,000 and 3,000.
     * Each is truncated to Int before the sum.
     */
    fun setProfitLossRealizationUI(profitRealized: Double, lossRealized: Double) {
        findViewById<TextView>(R.id.profitValue).text = String.format("%,d", profitRealized.toInt())
        findViewById<TextView>(R.id.lossValue).text = String.format("%,d", lossRealized.toInt())
        findViewById<TextView>(R.id.netValue).text = String.format("%,d", profitRealized.toInt() + lossRealized.toInt())
        presentInterstitialAsPerDay(1)
        presentInterstitialAsPerDay(3)
        presentInterstitialAsPerDay(5)
    }


    /**
     * Computes total cost, current value, overall gain and today's gain, shows them in the header
     * and writes the totals under the selected portfolio's node in Firebase. A stock without a
     * quote in stocksArray adds its cost but no current value. When portfolio 2 is shown it also
     * combines both portfolios' last totals into the cumulative summary.
     */
    private fun setSummary() {

        val overallGainView = findViewById<TextView>(R.id.overallGain)
        val totalCostView = findViewById<TextView>(R.id.totalCost)
        val currentValueView = findViewById<TextView>(R.id.portfolioCurrentValue)
        val todayGainView = findViewById<TextView>(R.id.todayGain)
        val iconTodayView = findViewById<ImageView>(R.id.statusIconToday)
        val iconOverallView = findViewById<ImageView>(R.id.statusIconOverall)

        var portfolioArraySize = portfolioArray.size - 1

        var overallGainPercent: String = ""

        var totalCost = 0.0
        var currentValue = 0.0

            // Per stock, shares are summed over numOfShares and cost over purchasePrices ×
            // numOfShares, e.g. lots of 10 at 50 and 5 at 80 add 900 to totalCost.
            for( i in 0..portfolioArraySize) {
                var numOfSharesRow: Int = 0
                var purchasePriceRow:Double =0.0
                for ( j in 0..portfolioArray[i].numOfShares!!.size-1){


                    numOfSharesRow += portfolioArray[i].numOfShares!![j]

                    println("ARSLAN i: $i, j:$j")

                }

                println("ARSLAN numOfSharesRow: $numOfSharesRow")
                for ( k in 0..portfolioArray[i].purchasePrices!!.size-1){


                    purchasePriceRow += portfolioArray[i].purchasePrices!![k] * portfolioArray[i].numOfShares!![k]

                    println("ARSLAN i: $i, k:$k")

                }
                println("ARSLAN purchasePriceRow: $purchasePriceRow")

                totalCost += purchasePriceRow


                if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.size > 0) {
                    currentValue += numOfSharesRow * stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).current
                }
            }


        totalCostView.text = "Total Cost: " + "%,d".format(totalCost.toInt())
        // prepareValueLineChartData reads this "PKR n" text back as the last point of the value
        // line, so it must stay a prefix, one space and the number.
        currentValueView.text = "PKR " + "%,d".format(currentValue.toInt())

        var portfolioKey = if(portfolioSelected==1) "portfolio1Data" else "portfolio2Data"

        // store the totals under the selected portfolio and clear the portfolioData entry
        databaseRef.child("users/" + userID + "/" + portfolioKey + "/totalCost").setValue(totalCost.toInt())
        databaseRef.child("users/" + userID + "/" + portfolioKey + "/valueNow").setValue(currentValue.toInt())

        databaseRef.child("users/" + userID + "/" + "portfolioData" + "/valueNow").setValue(null)


        var overallGainInt = (currentValue - totalCost).toInt()

        // A gain of exactly 0 shows the down arrow in red.
        if (overallGainInt > 0) {

            iconOverallView.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
            overallGainView.setTextColor(resources.getColor(R.color.colorPrimary))

        } else {

            iconOverallView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            overallGainView.setTextColor(resources.getColor(R.color.red))

        }

        // e.g. cost 1000 and value 1250 give "25"; with zero cost the percent is replaced by
        // "0.0".
        overallGainPercent = decimalFormat.format((100 * (currentValue - totalCost)) / totalCost)
        if (totalCost == 0.0){
            overallGainPercent = 0.0.toString()

        }
        overallGainView.text = "%,d".format(overallGainInt) + " (" + overallGainPercent + "%)"


        // Parsed with the format that made it (a decimal comma or grouping threw in toDouble)
        databaseRef.child("users/" + userID + "/" + portfolioKey + "/totalPL%").setValue(decimalFormat.parse(overallGainPercent)!!.toDouble())
        databaseRef.child("users/" + userID + "/" + "portfolioData" + "/totalPL%").setValue(null)

        // portfolio1Data and portfolio2Data keep each portfolio's last totals while the process
        // lives. The cumulative figures are recomputed only when portfolio 2 is loaded, from
        // whatever portfolio1Data held last.
        if(portfolioSelected == 1){

            portfolio1Data.totalCost = totalCost.toInt()
            portfolio1Data.valueNow = currentValue.toInt()
            portfolio1Data.totalPLPercent = decimalFormat.parse(overallGainPercent)!!.toDouble().formatDoubleToTwoDecimalDouble()


        }  else{

            portfolio2Data.totalCost = totalCost.toInt()
            portfolio2Data.valueNow = currentValue.toInt()
            portfolio2Data.totalPLPercent = decimalFormat.parse(overallGainPercent)!!.toDouble().formatDoubleToTwoDecimalDouble()

            // the cumulative summary combines both portfolios
            portfolioDataCommulative.totalCost = portfolio1Data.totalCost + portfolio2Data.totalCost
            portfolioDataCommulative.valueNow = portfolio1Data.valueNow + portfolio2Data.valueNow

            // e.g. costs 1000 and 500 with values 1100 and 600 give 1500 and 1700, and (1700 -
            // 1500) × 100 / 1500 ≈ 13.33 before formatDoubleToTwoDecimalDouble.
            if(portfolioDataCommulative.totalCost == 0){
                portfolioDataCommulative.totalPLPercent = 0.0
            }else{
                portfolioDataCommulative.totalPLPercent = (((portfolioDataCommulative.valueNow.toDouble()-portfolioDataCommulative.totalCost)*100)/portfolioDataCommulative.totalCost).formatDoubleToTwoDecimalDouble()
            }


            databaseRef.child("users/" + userID + "/portfolioDataCommulative/totalCost").setValue(portfolioDataCommulative.totalCost)
            databaseRef.child("users/" + userID + "/portfolioDataCommulative/valueNow").setValue(portfolioDataCommulative.valueNow)

            databaseRef.child("users/" + userID + "/portfolioDataCommulative/totalPLPercent").setValue(portfolioDataCommulative.totalPLPercent)

        }


        portfolioArraySize = portfolioArray.size - 1
        var totalTodayGain = 0.0
        for (i in 0..portfolioArraySize) {


            var todayGain: Double = 0.0
            // Today's move per share is the current price minus the last close, or 0 when there is
            // no quote or ldcp is 0; e.g. 100 shares moving from 50 to 52 add 200.
            todayGain = if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.size > 0) {
                if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).ldcp != 0.0) {

                    stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).current - stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).ldcp


                } else 0.0
            } else
                0.0

            var totalNumOfShares = 0
            for (j in 0..portfolioArray[i].numOfShares!!.size-1){

                totalNumOfShares += portfolioArray[i].numOfShares!![j]


            }


            totalTodayGain += todayGain * (totalNumOfShares)


        }


        // Before the market opens the text shows N/A; the arrow and colour below are still set
        // from the numbers.
        if (marketStatus == "Pre-Open" || marketStatus == "PreOpen"){
            todayGainView.text = "N/A"
        }else{

        val todayGainPercent = (if (totalCost == 0.0) 0.0.toString() else decimalFormat.format(totalTodayGain/totalCost * 100)) + "%"

        todayGainView.text = "%,d".format(totalTodayGain.toInt()) + " (" + todayGainPercent + ")"
        }


        // A day gain of 0 changes neither icon nor colour, so they stay as last set.
        if ((totalTodayGain/totalCost * 100) > 0) {

            iconTodayView.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
            todayGainView.setTextColor(resources.getColor(R.color.colorPrimary))

        } else if ((totalTodayGain/totalCost * 100) < 0) {

            iconTodayView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            todayGainView.setTextColor(resources.getColor(R.color.red))

        }


    }

    /**
     * Reads the selected portfolio's trades, from trades for portfolio 1 and trades2 for portfolio
     * 2, ordered by tradeTime between the two bounds and keeping at most the last 1000. It
     * rebuilds tradesArray, totals realized profit and loss from SELL trades and shows them
     * through setProfitLossRealizationUI inside the listener, after which the sign-up prompt may
     * appear.
     */
    private fun loadTradeDataFromFirebase(): Pair<Double, Double> {

        var profitRealized = 0.0
        var lossRealized = 0.0
        var tradesKey = if(portfolioSelected == 2) "trades2" else "trades"
        var trades: Trades

        val query = databaseRef.child("users/" + userID + "/" + tradesKey).orderByChild("tradeTime").startAt(19750000000000.0).endAt(20500000000000.0).limitToLast(1000)

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {

                println("return home: " + snap.value)
                tradesArray.clear()

                    for (member in snap.children) {
                        println("member return home: " + member)

                        // Each record starts from default values; fields are then set by key, and
                        // unknown keys are ignored.
                        trades = Trades(0, "", 0.0, "", 0, "",null)
                        for (field in member.children) {

                            when (field.key) {
                                "tradeType" -> {
                                    trades.tradeType = "${field.value}"
                                }
                                "stockSymbol" -> {
                                    trades.stockSymbol = "${field.value}"

                                }
                                "profitOrLoss" -> {
                                    trades.profitOrLoss = "${field.value}".toDouble()

                                }
                                "numOfShares" -> {
                                    trades.numOfShares =
                                        "${field.value}".toInt()

                                }
                                "sellingDate" -> {


                                    // Selling and purchase dates share one field, as do selling
                                    // and purchase prices, so a record keeps whichever of each it
                                    // carries.
                                    trades.purchaseOrSellingDate = "${field.value}"

                                }
                                "purchaseDate" -> {

                                    trades.purchaseOrSellingDate = "${field.value}"

                                }
                                "sellingPrice" -> {


                                    trades.purchaseOrSellingPrice =
                                        "${field.value}".toDouble()


                                }
                                "purchasePrice" -> {

                                    trades.purchaseOrSellingPrice =
                                        "${field.value}".toDouble()

                                }
                                "tradeTime" -> {
                                    trades.tradeTime =
                                            "${field.value}".toLong()
                                }
                                else -> {
                                    println("default in when clause")
                                }
                            }


                        }
                        println("trade return home: " + trades)

                        tradesArray.add(trades)


                    }

                println("tradesArray.count() return home: " + tradesArray.size)


                // only sell trades carry a realized profit or loss
                for (i in 0..tradesArray.size - 1){

                    println("inside for-loop profitRealized return home: "+tradesArray[i].profitOrLoss)

                    // Only SELL trades count: a positive result goes to profit, zero or negative
                    // to loss, e.g. +300 and -120 give profit 300 and loss -120.
                    if(                tradesArray[i].tradeType == "SELL") {
                        if (tradesArray[i].profitOrLoss!! > 0) {


                                println(" profitLoss > 0 return home: "+ tradesArray[i].profitOrLoss!!)
                            profitRealized += tradesArray[i].profitOrLoss!!

                        } else {

                            println(" profitLoss > 0 return home: "+ tradesArray[i].profitOrLoss!!)

                            lossRealized += tradesArray[i].profitOrLoss!!
                        }

                    }

                }


                println("return home: profitRealized $profitRealized -- lossRealized $lossRealized")

                setProfitLossRealizationUI(profitRealized, lossRealized)


                showEncourageSignUp()


            }
        })

        return Pair(profitRealized, lossRealized)
    }


    private val index : String = ""


    /**
     * Used when the selected portfolio has no data: hides the scroll content and gives the prompt
     * a 65 dp height, converted to pixels, e.g. 130 px at density 2.
     */
    fun showEncourageToAddTextView() {
        findViewById<NestedScrollView>(R.id.sample).visibility = View.GONE

        // Set TextView height to 65dp
        val textView: TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        val layoutParams = textView.layoutParams
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, resources.displayMetrics)
        layoutParams.height = height.toInt()
        textView.layoutParams = layoutParams

        val encourageTv : TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        encourageTv.visibility = View.VISIBLE
    }
    /**
     * Reverse of showEncourageToAddTextView: the content is shown again and the prompt shrinks to
     * 1 dp and turns invisible, so it takes almost no space.
     */
    fun hideEncourageToAddTextView() {
        findViewById<NestedScrollView>(R.id.sample).visibility = View.VISIBLE

        // Set TextView height to 1dp
        val textView: TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        val layoutParams = textView.layoutParams
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        layoutParams.height = height.toInt()
        textView.layoutParams = layoutParams

        val encourageTv : TextView = findViewById(R.id.encourageToAddPortfolio_TV)
        encourageTv.visibility = View.INVISIBLE
    }

    /**
     * Reapplies the sort last chosen in the sort dialog, saved as a view id string under
     * lastSortId. An empty value becomes 0, which matches no option and falls through to sorting
     * by symbol. Manual order is left to PortfolioHelper.checkIfManualArrangementSaved; every
     * other option sorts in place and notifies the adapter.
     */
    private fun sortPortfolioAsPerSpinner() {
        val id: String = SharedPreferenceManager.getDataFromSharedPreferences(this, "lastSortId")

        val sort = if (id != "") id.toInt() else 0

        // Every option sorts ascending, as the sort dialog does; these sorted descending, so a
        // reload reversed the order the user had picked.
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
                    portfolioArray.sortBy { it.totalCost }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.totalProfitLoss -> {
                Log.d("IOK", "Sorting By Total PL")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.totalPLpercent }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.todayProfitLoss -> {
                Log.d("IOK", "Sorting By Today PL")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.daysPLpercent }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.numberOfShares -> {
                Log.d("IOK", "Sorting By Number of Shares")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.numOfSharesTotal }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.sector -> {
                Log.d("IOK", "Sorting By Sector")
                if (portfolioArray.size > 1)
                    portfolioArray.sortBy { it.sector }
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_Portfolio)
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            R.id.loadManual -> {
                Log.d("IOK", "Sorting By Manual")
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

    /**
     * Reloads the current-prices table into stocksArray and then reloads the portfolio, so every
     * figure is recomputed with the new quotes. Each child is keyed by its symbol; a field missing
     * from a child keeps its default, "0" for numbers, which parses to zero.
     */
    private fun setCurrentPrices() {
        println("setCurrentPrices()")
        databaseRef.child("current-prices").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {
                    // stocksArray is cleared only when the node exists, so a missing node keeps
                    // the old quotes.
                    stocksArray.clear()
                    for (snapshot: DataSnapshot in dataSnapshot.children) {
                        System.out.println(snapshot)
                        val key = snapshot.key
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
                        // The second price argument is always 0.0 here. Each numeric field must
                        // parse, and volume and compliant as Int, or the parse throws.
                        val stocks: Stocks = Stocks(ldcp.toDouble(), "0".toDouble(), current.toDouble(),
                                high.toDouble(), low.toDouble(), volume.toInt(), volumeWithCommas, name,
                                key!!, compliant, sector, index)
                        stocksArray.add(stocks)
                    }
                    loadPortfolioFromFirebase()
                }
            }
        })
        // Logs an app event.
        val bundle = Bundle()
        // Logged as soon as the read is requested, not when it returns.
        mFirebaseAnalytics.logEvent("market_status_loaded", bundle)
    }

    /**
     * Shows the sign-up prompt at most once, as recorded in the encourageSignUp_portfolio
     * preferences: only without a subscription and only when the portfolio has more than one
     * stock. The flag is stored before the dialog is built, so later loads skip it.
     */
    fun showEncourageSignUp() {
        val sharedPrefsEncourageSignUp = getSharedPreferences("encourageSignUp_portfolio", 0)
        val encourage = sharedPrefsEncourageSignUp.getBoolean("encourageSignUp_portfolio", false)

        if (!isSubscriptionPurchased && !encourage && (portfolioArray.size > 1)) {
            sharedPrefsEncourageSignUp.edit().putBoolean("encourageSignUp_portfolio", true).apply()
            val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("Keep a backup of your portfolio and trades by signing up to the app in in the Settings tab. Do you know that once you uninstall this app, your data will be lost forever, unless you sign up?")
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "Sign UP", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                val intent = Intent(this, SettingsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            })
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "IGNORE",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            // Skipped when the activity is finishing at the time the trades load returns.
            if (!isFinishing) alertDialog.show()
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("encourageSignUp_portfolio", bundle)
        }
    }

    /**
     * Download callback; dataMap maps each symbol to its prices keyed by date string. All chart or
     * export work continues in prepareValueLineChartData.
     */
    override fun OnDataDownloaded(dataMap: MutableMap<String, MutableMap<String, HistoricalDataModel>>) {
        prepareValueLineChartData(dataMap)
    }

    /**
     * Opens the detail screen for the tapped stock, passing its symbol under STOCK_, and records
     * the row and symbol in the shared variables; onResume clears them on return.
     */
    override fun onItemClick(position: Int) {
        val intent = Intent(this, PortfolioDetailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("STOCK_", portfolioArray.get(position).stockSymbol)
        portfolioRowClicked = position
        portfolioRowSymbol = portfolioArray.get(position).stockSymbol!!
        startActivity(intent)
    }
    /**
     * Switches the toolbar to the drag menu, whose save and cancel items restore the normal menu;
     * returning true consumes the press.
     */
    override fun onItemLongClick(position: Int): Boolean {
        Log.d("IOJ", "LONG CLICKED")
        setToast(this, "Drag UP or DOWN")
        toolbar.menu.clear()
        this.toolbar.inflateMenu(R.menu.portfolio_item_drag_menu)

        return true
    }

    /**
     * Takes the sorted list from the sort dialog as the new portfolioArray and redraws the list
     * when an adapter is attached.
     */
    override fun onSortComplete(stocks: java.util.ArrayList<PortfolioStocks>) {
        portfolioArray = stocks

        if (findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter != null)
            findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()
    }


}

/**
 * Number of symbol children in the last loaded portfolio node.
 */
var numOfRowsInPortfolio = 0
/**
 * Stocks of the selected portfolio, one per symbol, rebuilt by every load and reordered by sorting
 * or onSortComplete; valueCostList and valueNowList are indexed in this same order.
 */
var portfolioArray: ArrayList<PortfolioStocks> = ArrayList<PortfolioStocks>()
/**
 * Trades of the selected portfolio, rebuilt by loadTradeDataFromFirebase and emptied when the
 * portfolio node is missing.
 */
var tradesArray: ArrayList<Trades> = ArrayList<Trades>()
/**
 * Index of the row opened by onItemClick, or -1 when none; onResume resets it.
 */
var portfolioRowClicked = -1
var portfolioRowSymbol = ""
/**
 * 1 or 2; picks portfolio1 or portfolio2, trades or trades2, and which summary record setSummary
 * updates.
 */
var portfolioSelected = 1
/**
 * Last totals of each portfolio and of both combined, updated by setSummary.
 */
var portfolio1Data  = portfolioData(0,0,0.0)
var portfolio2Data = portfolioData(0,0,0.0)
var portfolioDataCommulative = portfolioData(0,0,0.0)
/**
 * Per stock, shares × current price as an Int, in portfolioArray order.
 */
var valueNowList = ArrayList<StockCurrentValue>()
/**
 * Per stock, total cost held in the value slot, in portfolioArray order.
 */
var valueCostList = ArrayList<StockCurrentValue>()
/**
 * Sector totals built by setSectorWiseChart, one entry per sector in first-seen order; this one
 * from costs, the next from current values.
 */
var valueListForSector = ArrayList<StockCurrentValue>()
var valueNowListForSector = ArrayList<StockCurrentValue>()
