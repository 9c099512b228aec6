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
import com.aw.amirsiddique.recyclerview.interfaces.ItemTouchHelperAdapter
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

class PortfolioActivity : AppCompatActivity(), HistoricalDataListener, ItemClickListener, ListOperations {

    var isStockWiseShowing = true
    var isLineChartShowing = false
    var isPieChartShowing = false
    val s = "PORTFOLIO_STOCK"

    lateinit var toolbar: Toolbar
    private var highlightManager: HighlightManager? = null
    lateinit var adapter: PortfolioAdapter
    lateinit var interstitial: InterstitialAd
    lateinit var toast: Toast
    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 3.14159 gives "3.14" and 2.0 gives
     * "2".
     */
    private val decimalFormat = DecimalFormat("#.##")
    private val linePortfolioData = LineData()
    private val costData = ArrayList<Entry>()
    private val valueData = ArrayList<Entry>()
    private var costDataSet: LineDataSet? = null

    override fun onResume() {

        super.onResume()

        // Reads the stored id only when none is held yet, so an id already set is kept.
        if (userID == "") {

            userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")

        }

        // Clears the row selection each time the screen returns; -1 means no row is selected.
        portfolioRowSymbol = ""
        PortfolioHelper.displayRatingDialog(this)
        loadPortfolioFromFirebase()

        portfolioRowClicked = -1

        // Restyles the buttons to match the stored choice; any value other than 1 or 2 leaves them
        // as they are.
        if (portfolioSelected == 1){

            selectOneButtonUnselectOthers(portfolio1_button,portfolio2_button)

        } else if(portfolioSelected == 2) {

            selectOneButtonUnselectOthers(portfolio2_button,portfolio1_button)

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio)

        numberOfVisits

        setSystemProperties()

        /*Disable Shift Mode for Bottom Navbar*/
        val navigation = findViewById<View>(R.id.bottomNav_Portfolio) as BottomNavigationView
        navigation.disableShiftMode()
        interstitial = createAndLoadInterstitial()

        // The banner is requested only for users without a subscription.
        if (!isSubscriptionPurchased) {

            (portfolio_banner as AdView).loadAd(AdRequest.Builder().build())

        }

        // This empty bundle is shared by every analytics event below.
        val params = Bundle()
        mFirebaseAnalytics.logEvent("portfolio_screen", params)

        viewTradesButton.setOnClickListener {

            val intent = Intent(this@PortfolioActivity, TradesActivity::class.java)
            // Brings an existing instance forward instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            presentInterstitialAsPerDay(0)
            presentInterstitialAsPerDay(2)
        }



        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setTitle(null)


        // Vertical scrolling is switched off, so the list never scrolls on its own and shows every
        // row at full height.
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // The RecyclerView's own size is taken as fixed when its contents change.
        recyclerView_Portfolio.setHasFixedSize(true)
        recyclerView_Portfolio.layoutManager = layoutManager
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

        // INVISIBLE keeps the text's layout space while it stays hidden.
        encourageToAddPortfolio_TV.visibility = TextView.INVISIBLE

        loadPortfolioFromFirebase()

        portfolio1_button.setOnClickListener {

            portfolioSelected = 1
            loadPortfolioFromFirebase()
            mFirebaseAnalytics.logEvent("portfolio_1_summary", params)
            selectOneButtonUnselectOthers(portfolio1_button,portfolio2_button)
            presentInterstitialAsPerDay(2)
            presentInterstitialAsPerDay(4)

        }

        portfolio2_button.setOnClickListener {

            portfolioSelected = 2
            loadPortfolioFromFirebase()
            mFirebaseAnalytics.logEvent("portfolio_2_summary", params)
            selectOneButtonUnselectOthers(portfolio2_button,portfolio1_button)
            presentInterstitialAsPerDay(5)
            presentInterstitialAsPerDay(1)

        }

        // Index 2 is the third menu item, marked checked for this screen.
        navigation.menu.getItem(2).isChecked = true

        adapter = PortfolioAdapter(this, this)
        recyclerView_Portfolio.adapter = adapter

        // The adapter must implement ItemTouchHelperAdapter or this cast throws.
        val callback = PortfolioDragHelper(adapter as ItemTouchHelperAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView_Portfolio)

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

        // System properties are process-wide, so every POI use in the app after this call gets
        // these factories.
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

        // The map must not be null; the !! throws rather than returning 0.
        return if (historicalDataFromFirebase!!.containsKey(date) ){

            Log.d("KSD", "Checking Date: $date Found Data: ${historicalDataFromFirebase[date]!!.price.toFloat()} for $symbol")
            historicalDataFromFirebase[date]!!.price.toFloat()

        } else{

            Log.d("KSD", "No Date: $date Found for $symbol")
            0f

        }

    }

}
