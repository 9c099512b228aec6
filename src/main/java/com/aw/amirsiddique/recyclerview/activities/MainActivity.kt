/*
 * Drives the home stock list: it loads prices from the Firebase Realtime Database or from the
 * local HistoricalDatabase, filters and sorts them by the three spinners or the search box, and
 * keeps the index and market-status labels live. Prices flow from setCurrentPrices through
 * checkIfToDownloadOrLoadLocally, downloadPriceFromFirebase and lightOrHeavyCheck into one of
 * downloadPriceFromHeavyNode, downloadPriceFromLightNode or loadDataLocally. Each of those refills
 * stocksArray and calls loadDataAsPerSpinner, which rebuilds mainStockArray from it. The top-level
 * variables are process-wide state, such as the signed-in userID, the subscription flag that
 * switches every ad off and the flag that allows one interstitial per process. onCreate must run
 * initialize before anything else, because the analytics instance, the ad objects and the database
 * it creates are used by nearly every later step.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.MainAdapter
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.aw.amirsiddique.recyclerview.entities.StockEntry
import com.aw.amirsiddique.recyclerview.helpers.Helpers
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener
import com.aw.amirsiddique.recyclerview.models.ProfileData
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.NotificationController
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.setPopularityScores
import com.aw.amirsiddique.recyclerview.util.setTime
import com.aw.amirsiddique.recyclerview.util.setNumberOfVisits
import com.aw.amirsiddique.recyclerview.util.setToast
import com.aw.amirsiddique.recyclerview.util.showSurvey
import com.aw.amirsiddique.recyclerview.util.signInAnonymously
import com.aw.amirsiddique.recyclerview.util.uploadPortfolioValue
import com.crashlytics.android.Crashlytics
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import io.fabric.sdk.android.Fabric

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.puder.highlight.HighlightManager

/**
 * Root reference of the Realtime Database; both price downloads read their nodes as children of
 * it.
 */
val databaseRef = FirebaseDatabase.getInstance().reference

/**
 * Assigned in initialize. It is top-level, so any file can reach it, but reading it before
 * initialize has run throws, as it does for any unset lateinit property.
 */
lateinit var mFirebaseAnalytics: FirebaseAnalytics
/**
 * Set when the search view collapses or closes, so that the next onQueryTextChange, the one caused
 * by the cleared query, is skipped once; that callback then resets it to false.
 */
var menuCollapseHappened = false
/**
 * Counts row banners that have finished loading; each load also forces a full adapter refresh.
 */
var rowAdsLoaded = 0
/**
 * When true, showAds hides every ad, setScrollListener registers nothing and
 * presentInterstitialAsPerDay returns at once. A saved-credential sign-in, a queried
 * annual_subscription purchase or onPurchasesUpdated can set it to true.
 */
var isSubscriptionPurchased = false
/**
 * Last raw value read by the market-status listener, kept as received (for example Open or
 * PreOpen), not the translated label shown on screen.
 */
var marketStatus = ""
/**
 * Read once when these top-level values are first initialised, so it keeps the same day if the
 * process stays alive past midnight.
 */
val dayOfTheMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)!!
/**
 * Firebase user id used to build users/<id> paths for the token and subscription writes; email
 * sign-in sets it and caches it under the user_id preference.
 */
var userID: String = ""
/**
 * Estimated server time in epoch milliseconds as a decimal string, set by setCurrentPrices before
 * it picks a load path. While it is empty, both download paths skip every database write, and
 * checkIfToDownloadOrLoadLocally parses it with toLong, so that method must only run after
 * setCurrentPrices has set it.
 */
var timeInPakistan: String = ""
val BROKER_SATISFACTION_SURVEY: String = "brokerSatisfactionSurvey1"

//Stocks arrays
var stocksArray = ArrayList<Stocks>()//stocks (stocks array) is filtered mainStockArray that displays the data.
var mainStockArray = ArrayList<Stocks>()//this is the main stock array. All data streams into mainStockArray and then into stocks

/**
 * Shared FirebaseAuth instance, used for email sign-in and for reading currentUser once sign-in
 * succeeds.
 */
var mAuth = FirebaseAuth.getInstance()

/**
 * Process-wide: once it is true, neither the scroll trigger nor presentInterstitialAsPerDay shows
 * another interstitial. Nothing in this file sets it back to false.
 */
var isInterstitialShown = false
/**
 * Visit count read by rateAppDialog and presentInterstitialAsPerDay; the spinner and tab
 * interstitials need a value above 5.
 */
var numberOfVisits =0

//Global Colors
var redColorForArrow = Color.rgb(242,50,27)
var myBlueColor = Color.rgb(64,130,238)
var myRedColor = Color.rgb(234,67,53)//EA4335
var myYellowColor = Color.rgb(251,188,5)//FBBC05
var myGreenColor = Color.rgb(52,168,83)//34A853
/**
 * A top-level reference to the same Market Status node. The activity listens through its own
 * marketStatusReference, which points at the status child of this node.
 */
var marketStatusRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Market Status")
/**
 * showAds appends five row banners here on each call, each one already loading its ad.
 */
var adViewArray = ArrayList<AdView>() //Array that holds the ad objects

/**
 * Firebase fills this location with the estimated offset, in milliseconds, between the local clock
 * and the server clock; adding it to local time approximates server time.
 */
val offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")

/**
 * Implements PurchasesUpdatedListener for billing results, InterstitialAdListener for the Facebook
 * interstitial, and OnCompleteListener, whose onDownloadComplete switches the view back to all
 * stocks on an all_mode result.
 */
class MainActivity : AppCompatActivity(), PurchasesUpdatedListener, InterstitialAdListener, OnCompleteListener {

    val TAG = "CHECKS"
    private lateinit var mainAdapter : MainAdapter
    lateinit var billingClient: BillingClient
    lateinit var database: HistoricalDatabase
    // Selected sector. The literal Sector, the first spinner entry, means no sector filter in
    // takeCareOfSectorAndKSEAllCase. These three selections are compared as exact strings, so they
    // must match the arrays in setSpinner character for character.
    var sectorSelected = "Sector"
    // One of KSE All, KSE 100 or ALL ISLAMIC. Any other value matches no branch in
    // takeCareOfSectorAndKSEAllCase, which would leave mainStockArray unchanged.
    var indexSelected = "KSE All"
    var sortSelected = "↑ Vol"
    var firebaseNodeForIndex: String = ""
    // No listener is ever added to these initial references; setIndexListener reassigns both
    // before it adds any listener, choosing the node from indexSelected.
    var indexReference: DatabaseReference =
        FirebaseDatabase.getInstance().reference.child("indices").child(firebaseNodeForIndex).child("current")
    var changeReference: DatabaseReference =
        FirebaseDatabase.getInstance().reference.child("indices").child(firebaseNodeForIndex).child("change")
    var marketStatusReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Market Status").child("status")
    // Kept so that each re-registration can detach the previous listener. They stay null until the
    // first registration, which is why the removals check for null first.
    var indexListener: ValueEventListener?= null
    var changeListener: ValueEventListener?= null
    var marketStatusListener: ValueEventListener?= null
    // Both tab views are disabled in postInitialize and enabled again at the end of every
    // price-loading path.
    lateinit var watchlistIcon : View
    lateinit var portfolioIcon : View
    lateinit var sectorsSpinner: Spinner
    lateinit var indicesSpinner: Spinner
    lateinit var sortSpinner: Spinner
    // Set in onCreateOptionsMenu. checkShariahModeStatus tests isInitialized because onResume can
    // run before the menu has been created.
    lateinit var menuItem: MenuItem // share this variable with checkshariah mode
    lateinit var progressBar: ProgressBar
    lateinit var interstitial: InterstitialAd
    lateinit var highlightManager: HighlightManager
    // True from the first search keystroke until the search view collapses. While it is true,
    // loadDataAsPerSpinner skips sorting and onResume does not re-register the market-status
    // listener.
    var isSearchActive = false

    // Called by the billing client when a purchase flow finishes. Any annual_subscription in a
    // successful result switches ads off and refreshes the list; other response codes or SKUs
    // leave the flag unchanged.
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.sku == "annual_subscription"){
                    isSubscriptionPurchased = true
                    Log.d("NOTIFY_CHECK", "SUBSCRIPTION PURCHASED TRUE 1")
                    findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()
                    println("isSubscriptionPurchased: " + isSubscriptionPurchased)
                }
            }
        }
    }

    // Detaches the market-status listener and closes the billing connection while the screen is
    // paused. onResume adds the listener back unless a search is active.
    override fun onPause() {
        super.onPause()
        marketStatusReference.removeEventListener(marketStatusListener!!)
        billingClient.endConnection()

    }

    override fun onStop() {
        super.onStop()
        if (marketStatusListener != null) {
            marketStatusReference.removeEventListener(marketStatusListener!!)

        }

    }
     // Symbol to scroll to after the next list rebuild. loadDataAsPerSpinner fills it from the
     // HIGHLIGHT_SYMBOL extra, and scrollToPosition clears it after use.
     var highlightSymbol : String = ""

    // Each return to the screen re-reads notification extras, re-applies Shariah mode and reloads
    // prices with the progress bar showing. progressBar is always assigned by then, because
    // postInitialize runs in onCreate, which always comes first.
    override fun onResume() {
        super.onResume()
        handleIntentData()
        progressBar.visibility = View.VISIBLE
        checkShariahModeStatus()
        setCurrentPrices()

        if (!isSearchActive) {
            setMarketStatusListener()
        }

    }

    // Acts only when Shariah mode is off: it resets the banner, menu title, list, index listeners
    // and index spinner to the all-stocks view, so a mode switched off while the screen was away
    // shows on return. On the first resume the menu may not exist yet; the guard skips that case,
    // and onCreateOptionsMenu then sets the title itself.
    private fun checkShariahModeStatus() {
        val status = SharedPreferenceManager.getDataFromSharedPreferences(this, "shariah_mode")

        if (status == "true") {
        } else {
            if (::indicesSpinner.isInitialized && ::menuItem.isInitialized) {
                findViewById<TextView>(R.id.shariahMode).visibility = View.GONE
                menuItem.setTitle("Turn Shariah Stocks On")
                loadDataAsPerSpinner()
                setIndexListener()
                indicesSpinner.setSelection(0)

            }
        }
    }

    // The call order matters. initialize creates the analytics, the ad objects and the database
    // that later steps use. checkEmailAndPassword can set isSubscriptionPurchased before showAds
    // reads it. setHighlighter must come before the menu is created, postInitialize assigns
    // progressBar before onResume uses it, and initRecyclerView sets the adapter that later
    // callbacks notify.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initialize()
        // The token and isSubscribed writes can run before a sign-in callback sets userID, so it is
        // restored from "user_id" first, as the other screens do, and nothing goes under users/ with
        // an empty id.
        if (userID == "") userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")
        checkEmailAndPassword()
        savingNotificationToken()
        setUpBillingClient()
        showAds()
        setHighlighter()
        setMarketStatusListener()
        postInitialize()
        setBottomNavAndToolbar()
        setSpinner()

        initRecyclerView()
        setScrollListener()
        launchSurvey()

    }

    private fun launchSurvey() {
        val sharedPreference =  getSharedPreferences("BROKER_SATISFACTION_SURVEY", Context.MODE_PRIVATE)
        sharedPreference.getBoolean("BROKER_SATISFACTION_SURVEY", false)
    }

    // Registers the market-status area as the first walkthrough step. onCreateOptionsMenu and the
    // Shariah toggle handler later add steps to the same manager, so it must exist before the menu
    // is built.
    private fun setHighlighter() {
        highlightManager = HighlightManager(this)

        highlightManager
            .addView(R.id.market_status_constraint_layout)
            .setTitle(R.string.all_markets_title)
            .setDescriptionId(R.string.all_markets_desc)
    }

    // Shows a rate-the-app dialog on visits 51, 101, 151 and so on. numberOfVisits % 50 == 1 also
    // holds for 1, but the > 50 test excludes that case. The analytics event is logged even when
    // the dialog is skipped because the activity is finishing.
    fun rateAppDialog() {
        if (numberOfVisits % 50 == 1 && numberOfVisits > 50 ) {
            val builder: AlertDialog.Builder? = AlertDialog.Builder(this)
            val alertDialog : AlertDialog? = builder!!.create()
            alertDialog!!.setMessage("If you like this app, please go to the Google Play Store and give it a 5-star rating.")
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            if (!isFinishing) {
                alertDialog.show()
            }
            mFirebaseAnalytics.logEvent("alert_please_rate_app", Bundle())
        }
    }

    // The click lambda records a popularity score for the symbol and opens StockDetailActivity
    // with the symbol and the originating screen. FLAG_ACTIVITY_NO_HISTORY keeps the detail screen
    // out of the back stack once the user leaves it.
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView_main).layoutManager = LinearLayoutManager(this)
        mainAdapter = MainAdapter(this) { clicked : Stocks ->
            setPopularityScores(clicked.symbol)
            val intent  = Intent(this, StockDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            intent.putExtra("STOCK_SYMBOL", clicked.symbol)
            intent.putExtra("ORIGINATING_SCREEN", "home_screen")
            mFirebaseAnalytics.logEvent("stockDetail_via_home", Bundle())
            mFirebaseAnalytics.logEvent("stockDetail_via_home_${clicked.symbol}", Bundle())
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.recyclerView_main).adapter = mainAdapter
        // A throwaway LinearLayoutManager is built only to supply the default vertical
        // orientation, so the dividers fall between rows.
        val dividerDecoration  = DividerItemDecoration(findViewById<RecyclerView>(R.id.recyclerView_main).context,
            LinearLayoutManager(this).orientation)
        findViewById<RecyclerView>(R.id.recyclerView_main).addItemDecoration(dividerDecoration)
    }

    // Fills the three spinners and wires their selection handlers. Each handler stores the chosen
    // string, rebuilds the list, may show an interstitial and logs analytics. In Shariah mode the
    // index spinner starts on ALL ISLAMIC; indexSelected is set first, so a rebuild that runs
    // before the handler fires already keeps only compliant stocks.
    private fun setSpinner() {
        sectorsSpinner = findViewById<Spinner>(R.id.sectorsSpinner)
        indicesSpinner = findViewById<Spinner>(R.id.indicesSpinner)
        sortSpinner = findViewById<Spinner>(R.id.sortSpinner)

        val sectors = arrayOf(
            "Sector", "Automobile Assembler", "Automobile Parts & Accessories", "Cable & Electrical Goods",
            "Cement", "Chemical", "Close-End Mutual Fund", "Commercial Banks", "Engineering", "Fertilizer", "Food & Personal Care Products",
            "Glass & Ceramics", "Insurance", "Inv. Banks / Inv. Cos. / Securities Cos.", "Leasing Companies", "Leather and Tanneries"
            , "Miscellaneous", "Modarabas", "Oil & Gas Exploration Companies", "Oil & Gas Marketing Companies", "Paper & Board", "Pharmaceuticals",
            "Power Generation and Distribution", "Refinery", "REIT", "Sugar & Allied Industries", "Technology & Communication", "Textile Composite",
            "Textile Spinning", "Textile Weaving", "Transport"
        )
        // The order matters: the index handler's analytics positions and checkShariahModeStatus
        // and onOptionsItemSelected select these by position, 0 and 2.
        val indices = arrayOf("KSE All", "KSE 100", "ALL ISLAMIC")
        // The order matches setAnalyticsEventForSortSpinner's positions 0 to 7, and the strings
        // themselves are the keys that loadDataAsPerSpinner switches on.
        val sorts = arrayOf("↑ Vol", "↓ Vol", "↑ %", "↓ %", "↑ Price", "↓ Price", "Name", "Symbol")
        val sectorsAdapter =  ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sectors)
        val indicesAdapter =  ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, indices)
        val sortAdapter =  ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sorts)


        sortSpinner.adapter = sortAdapter
        sectorsSpinner.adapter = sectorsAdapter
        indicesSpinner.adapter = indicesAdapter

        if (SharedPreferenceManager.getDataFromSharedPreferences(this, "shariah_mode") == "true") {
            indexSelected = "ALL ISLAMIC"
            indicesSpinner.setSelection(2, true)
        }

        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }

            // Each sort change re-runs the whole filter in loadDataAsPerSpinner and then tries an
            // interstitial on days whose day-of-month mod 5 is 0, for example day 10 or day 25.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sortSelected = sorts[position]
                loadDataAsPerSpinner()

                presentInterstitialAsPerDay(0)
                setAnalyticsEventForSortSpinner(position)
            }
        }

        sectorsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }

            // A sector change tries interstitials for remainders 4 and 1. A given day matches at
            // most one of them (day 14 gives 4, day 11 gives 1), so at most one of the two calls
            // can show an ad.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sectorSelected = sectors[position]
                println("ROBIN: sectorsSpinner.onItemSelectedListener")
                loadDataAsPerSpinner()
                presentInterstitialAsPerDay(4)
                presentInterstitialAsPerDay(1)
                setAnalyticsEventForSectorSpinner(position)
            }
        }

        indicesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }

            // setIndexListener drops the old index and change listeners and subscribes to the
            // nodes for the new index before the list is rebuilt for it.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                indexSelected = indices[position]
                setIndexListener()
                loadDataAsPerSpinner()
                presentInterstitialAsPerDay(3)
                presentInterstitialAsPerDay(5)

                val bundle = Bundle()
                when (position) {
                    // Positions match indices: 0 KSE All, 1 KSE 100, 2 ALL ISLAMIC.
                    1 -> {
                        mFirebaseAnalytics.logEvent("kse_100_index", bundle)
                    }
                    0 -> {
                        mFirebaseAnalytics.logEvent("kse_all_index", bundle)
                    }
                    2 -> {
                        mFirebaseAnalytics.logEvent("all_islamic_index", bundle)
                    }
                }
            }
        }
    }

    // Marks the first bottom tab as current. The handler returns false, which keeps the tapped
    // item from being shown as selected, so that first item stays highlighted.
    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target screen forward
    // instead of stacking a new one.
    private fun setBottomNavAndToolbar() {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(0).isChecked = true
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener (object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.news -> {
                        val intent = Intent(this@MainActivity, NewsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        presentInterstitialAsPerDay(5)

                    }
                    R.id.portfolio -> {
                        val intent = Intent(this@MainActivity, PortfolioActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        presentInterstitialAsPerDay(2)
                        presentInterstitialAsPerDay(4)

                    }
                    R.id.settings -> {
                        val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        presentInterstitialAsPerDay(3)

                    }
                    R.id.watchlist -> {
                        val intent = Intent(this@MainActivity, WatchlistActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        presentInterstitialAsPerDay(1)
                        presentInterstitialAsPerDay(3)
                    }
                }
                return false
            }
        })
        // Set up Toolbar
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        // The title is cleared twice, on the toolbar and again on the action bar after
        // setSupportActionBar, so no title text shows in the bar.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(null)
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip re-measuring itself on updates.
        findViewById<RecyclerView>(R.id.recyclerView_main).setHasFixedSize(true)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

    }

    // Wires the swipe-to-refresh, Shariah banner and index-area actions, and looks up views that
    // later code needs. The swipe spinner is not stopped here; every price-loading path sets
    // isRefreshing to false when it finishes.
    @SuppressLint("SetTextI18n")
    private fun postInitialize() {

        interstitial = createAndLoadInterstitial()

        findViewById<TextView>(R.id.date_textview).text = "Updated at:  " + setTime()


        // Set SwipeRefresh
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener (object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                progressBar.visibility = View.VISIBLE
                setCurrentPrices()
                val bundle = Bundle()
                mFirebaseAnalytics.logEvent("homeScreen_swipe_refreshed", bundle)
            }
        })

        findViewById<TextView>(R.id.shariahMode).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                Helpers.turnOffShariahModeDialog(this@MainActivity, this@MainActivity)
            }
        })

        findViewById<LinearLayout>(R.id.index_layout).setOnClickListener(object :  View.OnClickListener{
            override fun onClick(view: View) {
                Helpers.loadAllMarkets(this@MainActivity)
            }

        })

        // Both tabs stay disabled until a price load enables them.
        watchlistIcon = findViewById<View>(R.id.watchlist)
        portfolioIcon = findViewById<View>(R.id.portfolio)
        watchlistIcon.isEnabled = false
        portfolioIcon.isEnabled = false
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
    }

    // Resets both index labels to the loading text and subscribes to the current value and change
    // of the index chosen by indexSelected. ALL ISLAMIC reads indices/kmiAllSharesIndex under the
    // KMI All label. KSE All and KSE 100 both read the current and change children of Market
    // Status, under the KSE 100 label.
    private fun setIndexListener(){
        // The listeners of the previous call are removed first, so they don't pile up on each resume
        // and spinner change, and the KSE-100 ones don't write under the KMI All label.
        if (indexListener != null) { indexReference.removeEventListener(indexListener!!); changeReference.removeEventListener(changeListener!!) }
        findViewById<TextView>(R.id.kse_index_textview_num).text = getString(R.string.loading)
        findViewById<TextView>(R.id.index_change_textview_num).text = getString(R.string.loading)
        indexListener = object: ValueEventListener{
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()){
                    if (indexSelected == "ALL ISLAMIC") {
                        findViewById<TextView>(R.id.kse_index_textview).text = this@MainActivity.getString(R.string.kmi_all)
                    } else {
                        findViewById<TextView>(R.id.kse_index_textview).text = this@MainActivity.getString(R.string.kse_100)
                    }
                    findViewById<TextView>(R.id.kse_index_textview_num).text = p0.value.toString()
                }
            }

            override fun onCancelled(p0: DatabaseError) {
            }

        }

        changeListener = object: ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
            }

            // The change can arrive as any number type and is shown as its string. The literal
            // string null is displayed but left uncoloured. Otherwise 1.25 turns parrot green,
            // -0.5 turns red and 0 turns blue.
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()){
                    val value = p0.value.toString()
                    findViewById<TextView>(R.id.index_change_textview_num).text = value
                    if (value.toLowerCase(Locale.ROOT) != "null") {
                        if (value.toDouble() > 0)
                            findViewById<TextView>(R.id.index_change_textview_num).setTextColor(getResources().getColor(R.color.parrotColor))
                        else if (value.toDouble() < 0)
                            findViewById<TextView>(R.id.index_change_textview_num).setTextColor(redColorForArrow)
                        else
                            findViewById<TextView>(R.id.index_change_textview_num).setTextColor(Color.BLUE)

                    }

                }

            }
        }
        if (indexSelected == "ALL ISLAMIC") {
            indexReference = FirebaseDatabase.getInstance().reference.child("indices").child("kmiAllSharesIndex").child("current")
            changeReference = FirebaseDatabase.getInstance().reference.child("indices").child("kmiAllSharesIndex").child("change")


        } else {
            indexReference = FirebaseDatabase.getInstance().reference.child("Market Status").child("current")
            changeReference = FirebaseDatabase.getInstance().reference.child("Market Status").child("change")

        }
        indexReference.addValueEventListener(indexListener!!)
        changeReference.addValueEventListener(changeListener!!)
    }

    // Maps the raw status to a label and a colour: Open or Opened shows open in parrot green,
    // Pre-Open or PreOpen shows pre-open in blue, and any other value shows closed in red. It ends
    // by calling setIndexListener, so each status re-registration also re-subscribes the index
    // labels.
    private fun setMarketStatusListener() {
        // onCreate and onResume both call this: the previous listener goes first, as in setIndexListener.
        if (marketStatusListener != null) marketStatusReference.removeEventListener(marketStatusListener!!)
        marketStatusListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    val value = p0.value.toString()
                    marketStatus = value
                    if (value == "Open" || value == "Opened") {
                        findViewById<TextView>(R.id.market_status_textview_num).text = getString(R.string.open)
                        findViewById<TextView>(R.id.market_status_textview_num).setTextColor(getResources().getColor(R.color.parrotColor))

                    } else if (value == "Pre-Open" || value == "PreOpen") {
                        findViewById<TextView>(R.id.market_status_textview_num).setTextColor(Color.BLUE)
                        findViewById<TextView>(R.id.market_status_textview_num).text = getString(R.string.pre_open)

                    } else {
                        findViewById<TextView>(R.id.market_status_textview_num).setTextColor(redColorForArrow)
                        findViewById<TextView>(R.id.market_status_textview_num).text = getString(R.string.close)
                    }

                }

            }

        }

        marketStatusReference.addValueEventListener(marketStatusListener!!)
        setIndexListener()
    }

    // Credentials come from two private preference files, each holding one key. Without both, the
    // user gets the survey with false and an anonymous sign-in. With both, the user gets the
    // survey with true, and isSubscriptionPurchased is set at once, before the sign-in result, so
    // showAds, which runs later in onCreate, already hides ads.
    private fun checkEmailAndPassword() {
        val email = this.getSharedPreferences("email", Context.MODE_PRIVATE).getString("email", "")
        val password = this.getSharedPreferences("password", Context.MODE_PRIVATE).getString("password", "")
        println(("email: $email"))
        if (email == "" || password == "") {
            showSurvey(this, this, false)
            signInAnonymously(this, this)
        } else {
            showSurvey(this, this, true)
            isSubscriptionPurchased = true
            // getString can return null on the platform API, so both values are checked before
            // they are passed to the non-null sign-in parameters.
            if (email != null && password != null) {
                mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            // Sign in success, update UI with the signed-in user's information
                            userID = mAuth.currentUser!!.uid
                            SharedPreferenceManager.addDataToSharedPreferences(this, "user_id", userID)
                            mFirebaseAnalytics.logEvent("signIn_successful", Bundle())
                            println("kim signInWithEmail:success")
                            println("kim mAuth.currentUser userID: ${mAuth.currentUser?.uid}")
                            val user = mAuth.currentUser
                            setNumberOfVisits(this, this)
                            uploadPortfolioValue()

                        } else {
                            mFirebaseAnalytics.logEvent("signIn_failed_homeScreen", Bundle())
                            println("kim signInWithEmail:failure")
                            println("kim mAuth.currentUser: ${mAuth.currentUser?.uid}")
                            Toast.makeText(baseContext, "Authentication failed.", Toast.LENGTH_SHORT).show()
                            Log.d("NOTIFY_CHECK", "SIGN IN FAILED")
                            findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()
                        }
                    }
            }
        }
    }

    // This must run first in onCreate: it creates mFirebaseAnalytics, both Facebook interstitials
    // and the database that almost every other method uses. Only interstitialAd gets this activity
    // as its listener, so onInterstitialDisplayed tracks that ad alone; stockDetailAd is only
    // loaded here.
    private fun initialize() {

        // Set Audience Network Ads
        AudienceNetworkAds.initialize(this)

        // Get an instance of the Firebase Analytics class
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //Make an Interstitial Ad
        interstitialAd = com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_placement_id))
        stockDetailAd =  com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_placement_id))
        interstitialAd.setAdListener(this)
        interstitialAd.loadAd()
        stockDetailAd.loadAd()

        //Initialize Historical Database
        database = HistoricalDatabase.getDatabase(this)

        //Disable BottomNavigation Shift Mode (To allow 4+ icons)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).disableShiftMode()

        // Set Crashes
        Fabric.with(this, Crashlytics())

        val bundle = Bundle()
        mFirebaseAnalytics.logEvent("home_screen", bundle)

        /// Set shariah mode
        Helpers.hideOrShowShariahModeText(this, findViewById<TextView>(R.id.shariahMode) )

    }

    // setIntent makes the new intent the one that handleIntentData reads in the onResume that
    // follows. Without it, a notification or highlight request reaching the running screen would
    // be ignored in favour of the old intent.
    override fun onNewIntent(intent: Intent) {
        Log.d("EXTRAS", "OnNewIntent Triggered")
        setIntent(intent)
        super.onNewIntent(intent)

    }

    // Registered only when no subscription is known during onCreate. It shows a single
    // interstitial when the adapter's position value equals 20. It prefers the Google ad and falls
    // back to the Facebook one, and isInterstitialShown stops any further ones.
    private fun setScrollListener() {
        if (!isSubscriptionPurchased) {
            findViewById<RecyclerView>(R.id.recyclerView_main).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    Log.d("TAG", mainAdapter.position.toString())
                    if (mainAdapter.position == 20) {
                        if (!isInterstitialShown) {
                            if (interstitial.isLoaded) {
                                isInterstitialShown = true
                                Log.d("AD", "Google Shown")
                                interstitial.show()
                            } else if (interstitialAd.isAdLoaded) {
                                isInterstitialShown = true
                                Log.d("AD", "FACEBOOK Shown")
                                interstitialAd.show()
                            } else {
                                Log.d("AD", "No Ad Shown")
                            }

                        }

                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
    }

    // Only one branch runs, and HIGHLIGHT_SYMBOL takes precedence over a notification payload. The
    // type extra is removed after NotificationController receives the extras, so a later onResume
    // with the same intent does not handle the notification again. The highlight extra stays in
    // place for loadDataAsPerSpinner, which consumes it.
    private fun handleIntentData() {
        Log.d("EXTRAS", "Handling intent")

        if (intent!!.hasExtra("HIGHLIGHT_SYMBOL")) {
            highlightSymbol = intent.getStringExtra("HIGHLIGHT_SYMBOL") ?: ""
            Log.d("EXTRAS", "Came with Symbol $highlightSymbol")

        } else if (intent.hasExtra("type")) {
            NotificationController(applicationContext, intent.extras!!)
            val extras = intent.extras
            for (key in extras!!.keySet()) {
                val value = extras.get(key)
                Log.d("EXTRAS", "Key: $key  Data: $value")
            }
            intent.removeExtra("type")
        }
    }

    // Connects the billing client and, once setup succeeds, checks owned subscriptions with the
    // synchronous queryPurchases call. Any annual_subscription marks the user as subscribed and
    // refreshes the list. The flag, true or false, is then written to users/<id>/isSubscribed. Any
    // other setup response leaves the flag unchanged.
    private fun setUpBillingClient() {
        val purchasesUpdatedListener = this

        billingClient = BillingClient.newBuilder(this@MainActivity)
            .setListener(purchasesUpdatedListener).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponse: Int) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    println("SUBS BillingResponse.OK ")


                    val skuList = ArrayList<String>()
                    skuList.add("annual_subscription")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

                    billingClient.querySkuDetailsAsync(params.build()) { p0, p1 ->
                        // Process the result.
                    }

                    val skuInAppList = ArrayList<String>()
                    skuInAppList.add("test_purchase_sample")
                    val inAppParams = SkuDetailsParams.newBuilder()
                    inAppParams.setSkusList(skuInAppList).setType(BillingClient.SkuType.INAPP)

                    billingClient.querySkuDetailsAsync(inAppParams.build()) { p0, p1 ->
                        // Process the result.
                    }


                    val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    for (purchase in result.purchasesList) {
                        println("SUBS purchase.purchaseTime: ${purchase.purchaseTime}")
                        if (purchase.sku == "annual_subscription") {
                            isSubscriptionPurchased = true
                            Log.d("NOTIFY_CHECK", "SUBSCRIPTION PURCHASED TRUE")
                            findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()
                            println("isSubscriptionPurchased: " + isSubscriptionPurchased)
                            println("isSubscriptionPurchased: purchase loaded")
                        }
                    }

                    // Before the first sign-in has an id, signInAnonymously writes it instead.
                    if (userID != "") FirebaseDatabase.getInstance().reference.child("users").child(userID).child("isSubscribed").setValue(isSubscriptionPurchased)

                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })

    }

    // Fetches the Firebase Instance ID token asynchronously, caches it under the token preference
    // and stores it at users/<userID>/notification_token. userID is read when the callback runs,
    // not when this method is called.
    private fun savingNotificationToken() {
        Log.d("DBG1", "SAVING TOKEN")
        // Get token
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(com.google.android.gms.tasks.OnCompleteListener<InstanceIdResult> listener@{ task ->
                if (!task.isSuccessful) {
                    Log.w("DBG1", "getInstanceId failed", task.exception)
                    return@listener
                }

                // Get new Instance ID token
                val token = task.result!!.token
                SharedPreferenceManager.addDataToSharedPreferences(this, "token", token)
                Log.d("DBG1", token)
                mFirebaseAnalytics.logEvent("token_refresh", Bundle())

                val notificationTokenRef = FirebaseDatabase.getInstance().reference
                    .child("users").child(userID).child("notification_token")
                notificationTokenRef.setValue(token)

            })
    }

    // Inflates the menu, adds the Shariah toggle to the walkthrough and titles it from the stored
    // preference. It then wires the search view, whose text filters the list live and whose
    // collapse or close restores the spinner view.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_main_menu, menu)
        highlightManager
            .addMenuItem(menu, R.id.islamic_toggle)
            .setTitle(R.string.shariah_mode_title)
            .setDescriptionId(R.string.shariah_mode_desc)
        val status = SharedPreferenceManager.getDataFromSharedPreferences(this, "shariah_mode")
        menuItem = menu!!.findItem(R.id.islamic_toggle)
        if (status == "true") {
            menuItem.setTitle("Turn Shariah Stocks Off")
        } else {
            menuItem.setTitle("Turn Shariah Stocks On")
        }
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Every search starts from the full stocksArray, not from the spinner-filtered
                // list. It matches name or symbol as a case-insensitive substring, so typing ce
                // matches any name or symbol containing ce, CE or Ce. In Shariah mode only stocks
                // with compliant == 1 survive.
                if (!menuCollapseHappened) {
                    isSearchActive = true
                    mainStockArray = ArrayList(stocksArray.filter { stock ->
                        stock.name.lowercase().contains(newText.lowercase()) || stock.symbol.lowercase().contains(newText.lowercase())} )

                    // Check for Shariah Mode
                    if (SharedPreferenceManager.getDataFromSharedPreferences(this@MainActivity, "shariah_mode") == "true") {
                        Log.d("DEBUG_LOG", "CHECKING SHARIAH")
                        mainStockArray = ArrayList(mainStockArray.filter {stock -> stock.compliant == 1})
                    }

                    findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()


                    // Queries of three or more characters log two events, one of them named after
                    // the query text itself.
                    if (newText.length >= 3) {
                        val bundle = Bundle()
                        mFirebaseAnalytics.logEvent("search_" + newText, bundle)
                        mFirebaseAnalytics.logEvent("search_performed", bundle)
                    }

                } else if (menuCollapseHappened) {
                    menuCollapseHappened = false
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

        })

        // Listens for menu item collapse event and load normal mode and hide search Closed
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Collapsing the action view clears the query, which fires onQueryTextChange with an
            // empty string. The flag makes that callback skip its filter, so the spinner view
            // rebuilt here, with its sort, is what stays shown.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                println("running loadDataAsPerSpinner() from menu collapse: ")
                menuCollapseHappened = true
                isSearchActive = false
                loadDataAsPerSpinner()
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
        })

        // Listen for the search close here
        val closeButton = searchView.findViewById(R.id.search_close_btn) as ImageView
        // The close button only clears the text. The empty query that follows re-filters to every
        // stock, since every string contains the empty string, unless menuCollapseHappened is
        // already set.
        closeButton.setOnClickListener {
            searchView.setQuery("", false)
        }

        // After a close, the flag suppresses the next text-change callback, the list returns to
        // the spinner selection, and an interstitial may show on days with remainder 3.
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Load All Data
                menuCollapseHappened = true
                loadDataAsPerSpinner()
                presentInterstitialAsPerDay(3)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    lateinit var interstitialAd: com.facebook.ads.InterstitialAd
    lateinit var stockDetailAd: com.facebook.ads.InterstitialAd

    // Subscribers get both fixed ad areas hidden, and nothing is loaded for them. Other users get
    // five row banners, a banner that stays invisible until it loads, and, on some days, a medium
    // rectangle that takes the banner's place. The outcome depends on isSubscriptionPurchased at
    // the time of the call, so it must run after checkEmailAndPassword.
    private fun showAds() {
        val adView = findViewById<AdView>(R.id.home_banner)

        if (isSubscriptionPurchased) {
            println("inside isSubscriptionPurchased")
            findViewById<RelativeLayout>(R.id.adMedRectLayout).visibility = View.INVISIBLE

            adView.visibility = View.INVISIBLE
        } else {

            // Create Ad
            for (i in 0..4) {
                val rowAdView = com.google.android.gms.ads.AdView(this)
                rowAdView.adUnitId = "<ADMOB_ROW_BANNER_AD_UNIT_ID>"
                rowAdView.adSize = AdSize.BANNER
                rowAdView.loadAd(AdRequest.Builder().build())
                adViewArray.add(rowAdView)
                rowAdView.adListener = object : com.google.android.gms.ads.AdListener() {
                    override fun onAdLoaded() {
                        rowAdsLoaded += 1
                        findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()

                    }
                }
            }
            adView.visibility = View.INVISIBLE
            adView.loadAd(AdRequest.Builder().build())

            val medRectAdView = findViewById<AdView>(R.id.home_medRect_iinvest_android)
            medRectAdView.visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.adMedRectLayout).visibility = View.INVISIBLE
            // The medium rectangle only loads on days of the month divisible by 3, such as 3, 12
            // or 30. If it fails to load, the banner is shown instead, and closing it with the
            // cross button hides it and reveals the banner.
            if (dayOfTheMonth.rem(3) == 0) {
                medRectAdView.loadAd(
                    AdRequest.Builder()
                        .build()
                )
                medRectAdView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        medRectAdView.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.adMedRectLayout).visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        adView.visibility = View.VISIBLE
                    }
                }
                findViewById<Button>(R.id.adMedRectangleCross).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        medRectAdView.visibility = View.INVISIBLE
                        val adMedRectLayout = findViewById<RelativeLayout>(R.id.adMedRectLayout)
                        adMedRectLayout.visibility = View.INVISIBLE

                        adView.visibility = View.VISIBLE
                    }
                })
            }

            // Show the banner once loaded, hide it if it fails to load
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adView.visibility = View.GONE
                }
            }
        }
    }

    // The Shariah toggle flips the stored preference, the menu title, the banner and the index
    // spinner, then re-subscribes the index labels and re-filters the list. Refresh reloads prices
    // with the progress bar showing. Other items go to the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.islamic_toggle -> {
                val filter = SharedPreferenceManager.getDataFromSharedPreferences(this, "shariah_mode")
                highlightManager
                    .addView(R.id.shariahMode)
                    .setTitle(R.string.turn_off_shariah_mode_title)
                    .setDescriptionId(R.string.turn_off_shariah_mode_desc)
                // An unset preference counts as off, so the first tap turns Shariah mode on.
                if (filter == "" || filter == "false") {
                    item.title = "Turn Shariah Stocks Off"
                    SharedPreferenceManager.addDataToSharedPreferences(this, "shariah_mode", "true")
                    indexSelected = "ALL ISLAMIC"
                    Helpers.hideOrShowShariahModeText(this, findViewById<TextView>(R.id.shariahMode) )
                    indicesSpinner.setSelection(2, true)
                } else {
                    item.title = "Turn Shariah Stocks On"
                    SharedPreferenceManager.addDataToSharedPreferences(this, "shariah_mode", "false")
                    indexSelected = "KSE All"
                    Helpers.hideOrShowShariahModeText(this, findViewById<TextView>(R.id.shariahMode) )
                    indicesSpinner.setSelection(0, true)
                }

                // setIndexListener would remove these listeners itself. Calling it here
                // re-subscribes them for the indexSelected just set.
                indexReference.removeEventListener(indexListener!!)
                changeReference.removeEventListener(changeListener!!)
                setIndexListener()
                // Skipped before any prices have loaded, since there is nothing to filter yet.
                if (stocksArray.isNotEmpty()) {
                    loadDataAsPerSpinner()

                }
                true
            }
            R.id.refresh_main_activity -> {
                setToast(this, "Refreshing Data" )
                progressBar.visibility = View.VISIBLE
                setCurrentPrices()
                println("setCurrentPrices() loaded from refresh menu item")

                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }

    }

    // Positions follow the sorts array in setSpinner: each logs its own event plus the shared
    // sort_homeScreen event. Any other position only prints.
    fun setAnalyticsEventForSortSpinner(position: Int) {
        val bundle = Bundle()
        when (position) {
            0 -> {
                mFirebaseAnalytics.logEvent("high_volume_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            1 -> {
                mFirebaseAnalytics.logEvent("low_volume_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            2 -> {
                mFirebaseAnalytics.logEvent("percent_gain_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            3 -> {
                mFirebaseAnalytics.logEvent("percent_lose_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            4 -> {
                mFirebaseAnalytics.logEvent("high_price_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            5 -> {
                mFirebaseAnalytics.logEvent("low_price_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            6 -> {
                mFirebaseAnalytics.logEvent("name_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            7 -> {
                mFirebaseAnalytics.logEvent("symbol_sort_homeScreen", bundle)
                mFirebaseAnalytics.logEvent("sort_homeScreen", bundle)
            }
            else -> {
                println("otherwise")
            }
        }
    }

    // Positions follow the sectors array in setSpinner. Position 0, the unfiltered Sector entry,
    // logs nothing; the others log their own event plus sector_filter.
    fun setAnalyticsEventForSectorSpinner(position: Int) {
        val bundle = Bundle()
        when (position) {
            0 -> {
            }
            1 -> {
                mFirebaseAnalytics.logEvent("automobile_assembler_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            2 -> {
                mFirebaseAnalytics.logEvent("automobile_parts_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            3 -> {
                mFirebaseAnalytics.logEvent("cable_electrical_goods_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            4 -> {
                mFirebaseAnalytics.logEvent("cement_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            5 -> {
                mFirebaseAnalytics.logEvent("chemical_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            6 -> {
                mFirebaseAnalytics.logEvent("close_end_mutual_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            7 -> {
                mFirebaseAnalytics.logEvent("commercial_banks_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            8 -> {
                mFirebaseAnalytics.logEvent("engineering_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            9 -> {
                mFirebaseAnalytics.logEvent("fertilizer_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            10 -> {
                mFirebaseAnalytics.logEvent("food_and_personalcare_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            11 -> {
                mFirebaseAnalytics.logEvent("glass_and_ceramics_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            12 -> {
                mFirebaseAnalytics.logEvent("insurance_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            13 -> {
                mFirebaseAnalytics.logEvent("inv_banks_securities_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            14 -> {
                mFirebaseAnalytics.logEvent("leasing_companies_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            15 -> {
                mFirebaseAnalytics.logEvent("leather_tanneries_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            16 -> {
                mFirebaseAnalytics.logEvent("miscellaneous_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            17 -> {
                mFirebaseAnalytics.logEvent("modarabas_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            18 -> {
                mFirebaseAnalytics.logEvent("oil_and_gas_exploration_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            19 -> {
                mFirebaseAnalytics.logEvent("oil_and_gas_marketing_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            20 -> {
                mFirebaseAnalytics.logEvent("paper_and_board_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            21 -> {
                mFirebaseAnalytics.logEvent("pharmaceuticals_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            22 -> {
                mFirebaseAnalytics.logEvent("power_gen_distribution_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            23 -> {
                mFirebaseAnalytics.logEvent("refinery_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            24 -> {
                mFirebaseAnalytics.logEvent("reit_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            25 -> {
                mFirebaseAnalytics.logEvent("sugar_and_allied_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            26 -> {
                mFirebaseAnalytics.logEvent("technology_communication_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            27 -> {
                mFirebaseAnalytics.logEvent("textile_composite_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            28 -> {
                mFirebaseAnalytics.logEvent("textile_spinning_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            29 -> {
                mFirebaseAnalytics.logEvent("textile_weaving_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            30 -> {
                mFirebaseAnalytics.logEvent("transport_sector", bundle)
                mFirebaseAnalytics.logEvent("sector_filter", bundle)
            }
            else -> {
                println("otherwise")
            }
        }
    }

    // Rebuilds mainStockArray from stocksArray for the current sector and index, then sorts it by
    // sortSelected. During a search the spinner filter is still applied and only the sort is
    // skipped. Every load path and every spinner, search or mode change ends here.
    fun loadDataAsPerSpinner() {
        takeCareOfSectorAndKSEAllCase()

        if (!isSearchActive) {
            when (sortSelected) {
                "↑ Vol" -> {
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortByDescending { it.volume.toDouble() }
                    }
                }
                "↓ Vol" -> {
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortBy { it.volume.toDouble()}
                    }
                }

                "↑ %" -> {
                    // Sorts by fractional change from LDCP, largest first: LDCP 100 and current
                    // 110 gives 0.10, which comes ahead of 0.05. Unchanged stocks and stocks with
                    // an LDCP of 0 are then moved to the end. filter keeps the sorted order inside
                    // each group.
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortByDescending { ((it.current - it.ldcp) / it.ldcp).toDouble() }
                    }
                    val hasNotChanged = mainStockArray.filter {stock -> stock.current == stock.ldcp || stock.ldcp == 0.0}
                    val hasChanged = mainStockArray.filter {stock -> stock.current != stock.ldcp && stock.ldcp != 0.0}

                    mainStockArray.clear()
                    mainStockArray.addAll(hasChanged)
                    mainStockArray.addAll(hasNotChanged)
                }

                "↓ %" -> {
                    // Same idea with the smallest change first, but only equal current and LDCP
                    // count as unchanged here.
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortBy { ((it.current - it.ldcp) / it.ldcp) }
                    }
                    val hasNotChanged = mainStockArray.filter {stock -> stock.current == stock.ldcp }
                    val hasChanged = mainStockArray.filter {stock -> stock.current != stock.ldcp }

                    mainStockArray.clear()
                    mainStockArray.addAll(hasChanged)
                    mainStockArray.addAll(hasNotChanged)
                }

                "↑ Price" -> {
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortByDescending { it.current }
                    }
                }

                "↓ Price" -> {
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortBy { it.current}
                    }
                }
                "Name" -> {
                    // Name and symbol use plain String comparison, which is case-sensitive, so
                    // every uppercase letter sorts before every lowercase one.
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortBy { it.name }
                    }
                }

                "Symbol" -> {
                    if (mainStockArray.size > 1) {
                        mainStockArray.sortBy { it.symbol }
                    }
                }

                else -> {
                    println("otherwise")
                }
            }
        }

        // Runs at once when already on the main thread, where the Firebase callbacks arrive.
        // Clearing the recycled view pool discards cached row views, so every row is created again
        // after the list changes.
        runOnUiThread {
            Log.d("NOTIFY_CHECK", "LOAD DATA AS PER SPINNER")
            findViewById<RecyclerView>(R.id.recyclerView_main).recycledViewPool.clear()
            findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()


            // The highlight extra is consumed here and removed, so later rebuilds do not scroll to
            // it again.
            if (intent.hasExtra("HIGHLIGHT_SYMBOL")) {
                highlightSymbol = intent.extras!!.getString("HIGHLIGHT_SYMBOL") ?: ""
                intent.removeExtra("HIGHLIGHT_SYMBOL")
            } else {
                highlightSymbol = ""
            }

            if (highlightSymbol != "" ) {
                scrollToPosition()
            }

        }
    }

    // Converts the stock's place in mainStockArray into an adapter row by stepping over ad rows.
    // For example, with rows stock A, stock B, ad, stock C and C highlighted, index starts at 2.
    // Rows 0 and 1 use up the index, row 2 is an ad and is skipped without decrementing, and the
    // loop stops at row 3. If the symbol is not found, index ends as the list size.
    private fun scrollToPosition() {
        // Check & Scroll to the position
        var index = 0

        // The index is counted in mainStockArray, the filtered and sorted list that the rows show
        // (it was counted in the unfiltered stocksArray), and the ad rows before it are skipped.
        for (stock in mainStockArray) {
            if (stock.symbol == highlightSymbol) {
                break
            }
            ++index
        }
        val adapter = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_main).adapter!!
        var row = 0
        while (adapter.getItemViewType(row) == R.layout.ad_row || index-- > 0) ++row

        highlightSymbol = ""
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_main).smoothScrollToPosition(row  )
    }

    // Rebuilds mainStockArray from stocksArray by sector and index. With no sector and KSE All it
    // assigns the same list object, not a copy, so the sorts in loadDataAsPerSpinner then reorder
    // stocksArray itself; every other case builds a new filtered ArrayList. KSE 100 matches the
    // stock's index field exactly, and ALL ISLAMIC keeps compliant == 1.
    private fun takeCareOfSectorAndKSEAllCase() {
        if (sectorSelected == "Sector") {
            if (indexSelected == "KSE All") {
                mainStockArray = stocksArray
            } else if (indexSelected == "KSE 100") {
                mainStockArray = ArrayList(stocksArray.filter { stock -> stock.index == indexSelected })

            } else if (indexSelected == "ALL ISLAMIC") {
                mainStockArray = ArrayList(stocksArray.filter { stock -> stock.compliant == 1 })
            }
        } else {
            if (indexSelected == "KSE All") {
                mainStockArray = ArrayList(stocksArray.filter { stock -> stock.sector == sectorSelected })
            } else if (indexSelected == "KSE 100") {
                mainStockArray = ArrayList(stocksArray.filter { stock -> stock.sector == sectorSelected && stock.index == indexSelected })

            } else if (indexSelected == "ALL ISLAMIC") {
                mainStockArray = ArrayList(stocksArray.filter { stock -> stock.sector == sectorSelected && stock.compliant == 1})
            }
        }
    }

    // Reads the server clock offset once and stores the estimated server time in timeInPakistan,
    // which the load paths need for their freshness checks and database writes. It then chooses
    // between the cached decision tree and a forced full download.
    private fun setCurrentPrices() {

        offsetRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot:  DataSnapshot) {
                val offset = snapshot.getValue(Double::class.java)!!
                val estimatedServerTimeMs = System.currentTimeMillis() + offset
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = estimatedServerTimeMs.toLong()

                timeInPakistan = calendar.timeInMillis.toString()

                val compliantCheck = SharedPreferenceManager.getDataFromSharedPreferences(this@MainActivity,
                    "compliantSync1")
                val forceRefresh = SharedPreferenceManager.getDataFromSharedPreferences(this@MainActivity,
                    "forceRefresh")


                // The cheaper paths are used only when the visit-log check passes and the heavy
                // download has completed at least once, since that download is what writes
                // compliantSync1 as true and forceRefresh as done. Otherwise the visit is logged
                // and the full node is fetched.
                if (Helpers.checkVisitLogDifference(this@MainActivity) && compliantCheck == "true"  && forceRefresh == "done") {
                    checkIfToDownloadOrLoadLocally()
                } else {
                    Helpers.addVisitLog(this@MainActivity)
                    downloadPriceFromHeavyNode()
                }

            }

            override fun onCancelled(error: DatabaseError){
                Log.d("JHAS", "Cancelled")

                System.err.println("Listener was cancelled")
            }

        })


    }

    // Decides from the PSX entry's timestamp whether prices may come from the local table. A
    // missing entry or an empty timestamp always downloads. Dates are compared as dd_MM_yyyy
    // strings, and HOUR_OF_DAY is read in the device's default time zone.
    private fun checkIfToDownloadOrLoadLocally() {
        val stockEntry : StockEntry? = database.getDAO().getStockEntry("PSX")



        if (stockEntry == null) {
            Log.d(TAG, "Last Entry is null, Loading from firebase")
            downloadPriceFromFirebase()
        } else {
            if (stockEntry.lastUpdated != "") {
                // Get the last updated Timestamp of PSX Entry
                val lastEntryTimeCalendar = Calendar.getInstance()
                lastEntryTimeCalendar.timeInMillis = stockEntry.lastUpdated.toLong()

                // Get Current time in Pakistan
                val currentTimeCalendar = Calendar.getInstance()
                currentTimeCalendar.timeInMillis = timeInPakistan.toLong()

                // Get Current and Last Updated Time in Pakistan
                var dateFormat = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault())
                val currentTime = dateFormat.format(currentTimeCalendar.time)
                val lastUpdatedTime = dateFormat.format(lastEntryTimeCalendar.time)

                // Get current hours for Current and Last Updatedd Time in Pakistan
                val hourOfCurrentDay = currentTimeCalendar.get(Calendar.HOUR_OF_DAY)
                val hourOfLastDay = lastEntryTimeCalendar.get(Calendar.HOUR_OF_DAY)

                // Get the name of the current Day in Pakistan
                val nameOfDay = currentTimeCalendar.getDisplayName(
                    Calendar.DAY_OF_WEEK,
                    Calendar.SHORT,
                    Locale.getDefault()
                )
                dateFormat = SimpleDateFormat("dd_MM", Locale.getDefault())
                val currentDayAndMonth = dateFormat.format(currentTimeCalendar.time)




                Log.d(TAG, "Today's Name:  + $nameOfDay")
                Log.d(TAG, "Last Entry Time: " + lastEntryTimeCalendar.time.toString())

                // Example: a last update on a weekday at 16:30 and a visit at 18:00 the same day.
                // Hour 18 falls outside 9..16 and the last hour, 16, is below 17, so it downloads.
                // That download stamps a time at or after 18:00, so a visit at 19:00 loads
                // locally.
                if (currentTime == lastUpdatedTime) {
                    // If Same day
                    Log.d(TAG, "Day is Same, Checking Sat or Sun")
                    // Two fixed day-and-month values always force a download, even on a same-day
                    // visit.
                    if (currentDayAndMonth == "26_03" || currentDayAndMonth == "25_03") {
                        Log.d(TAG, "Special Check Working")
                        downloadPriceFromFirebase()
                    } else {
                        // nameOfDay is formatted in the device's default locale and compared with
                        // the strings Sat and Sun.
                        if (nameOfDay == "Sat" || nameOfDay == "Sun") {
                            // If Day of Week is Saturday or Sunday
                            Log.d(TAG, "Day is Same, It is Sat or Sun")
                            loadDataLocally()
                        } else {
                            // If Day of Week isn't Saturday or Sunday
                            Log.d(TAG, "Day is Same and not sat,sun, Checking hour $hourOfCurrentDay")
                        // If time is befor 17:00 PM
                            if (hourOfCurrentDay in 9..16) {
                                // Day is same, Day is not Sat,Sun, Time is before 17:00 pm/
                                // Download from firebase,
                                // Save to local Storage, But, Display Updated at as intended
                                Log.d(
                                    TAG,
                                    "Hour less than 17 and greater equal to 9, downloading From firebase"
                                )
                                downloadPriceFromFirebase()
                            } else {
                            // If time is after 17:00 PM
                                if (hourOfLastDay < 17) {
                                    // Then check last updated at, if is less than 17, download latest from
                                    // firebase hit again
                                    Log.d(
                                        TAG,
                                        "Last updated not equal to 17, downloading from firebase"
                                    )
                                    downloadPriceFromFirebase()
                                } else {
                                // If after 17:00 PM, and hour last updated is 17
                                // DOWNLOAD LOCALLY
                                    Log.d(TAG, "Hour Greater equal to 17, downloading Locally")
                                    loadDataLocally()
                                }
                            }
                        }
                    }
                } else {
                    // If Time is Not Same refresh the data from firebase
                    Log.d(TAG, "Day Not Same, downloading From firebase")
                    downloadPriceFromFirebase()
                }
            } else {
                downloadPriceFromFirebase()

            }
        }

    }
    // With no recorded stock count it goes straight to the heavy node. Otherwise it reads
    // symbol_count once: an equal count moves on to lightOrHeavyCheck, and a different one
    // downloads the heavy node. If the node is missing or the read is cancelled, no download
    // starts.
    private fun downloadPriceFromFirebase() {
        println("setCurrentPrices() Firebase")
        val lastStockSize = SharedPreferenceManager.getDataFromSharedPreferences(this, "lastStockSize")
        if (lastStockSize.equals("")) {
            downloadPriceFromHeavyNode()
        } else {
            val dbRef = FirebaseDatabase.getInstance().reference.child("symbol_count")
            dbRef.addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(p0: DataSnapshot) {
                    if (p0.exists()) {
                        val size = p0.value.toString()
                        if (size == lastStockSize) {
                            // DO LIGHT NODE CHECK
                            lightOrHeavyCheck()
                        } else {
                            // DOWNLOAD HEAVY NODE
                            downloadPriceFromHeavyNode()
                        }
                    }
                }

                override fun onCancelled(p0: DatabaseError) {
                }
            })



        }


    }

    // Picks the light node only when the stored stock count exists, the PSX entry exists and the
    // local table holds more than 470 rows but no more than that count. For example, with
    // lastStockSize 530, 530 local rows use the light node, while 540 or 400 rows use the heavy
    // node.
    private fun lightOrHeavyCheck() {
        var localStockDataInteger = 0
        val stockEntry : StockEntry? = database.getDAO().getStockEntry("PSX")
        val lastStockSize = SharedPreferenceManager.getDataFromSharedPreferences(this, "lastStockSize")


        if (lastStockSize.equals("") ) {
            downloadPriceFromHeavyNode()
        } else {

            if (stockEntry == null || database.getDAO().getStocksData().size <= 470) {
                downloadPriceFromHeavyNode()
            } else {
                localStockDataInteger = database.getDAO().getStocksData().size
                if (localStockDataInteger <= lastStockSize.toInt()) {
                    downloadPriceFromLightNode()
                } else {
                    downloadPriceFromHeavyNode()
                }

            }



        }
    }
    // Refreshes prices without re-reading names, sectors or compliance: it starts from the local
    // rows, overlays the price fields from current-prices-light, and writes the merged set back to
    // the table and into stocksArray.
    private fun downloadPriceFromLightNode() {
        mFirebaseAnalytics.logEvent("downloading_data_from_firebase_light", Bundle())

        databaseRef.child("current-prices-light").addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    stocksArray.clear()
                    val lightNodeMap : MutableMap<String, Stocks> = mutableMapOf<String, Stocks> ()

                    // Start from the locally stored stocks, keyed by symbol
                    val  listOfStocksLocalStocksData = database.getDAO().getStocksData()

                    // The local rows must be read before clearStocksData below empties the table,
                    // because they are the base that the light node updates.
                    for (i in 0..listOfStocksLocalStocksData.lastIndex) {

                        val stock = Stocks(
                            listOfStocksLocalStocksData[i].ldcp.toDouble(),
                            listOfStocksLocalStocksData[i].open.toDouble(),
                            listOfStocksLocalStocksData[i].current.toDouble(),
                            listOfStocksLocalStocksData[i].high.toDouble(),
                            listOfStocksLocalStocksData[i].low.toDouble(),
                            listOfStocksLocalStocksData[i].volume.toInt(),
                            listOfStocksLocalStocksData[i].volComa,
                            listOfStocksLocalStocksData[i].name,
                            listOfStocksLocalStocksData[i].symbol!!,
                            listOfStocksLocalStocksData[i].compliant,
                            listOfStocksLocalStocksData[i].sector,
                            listOfStocksLocalStocksData[i].index
                        )

                        lightNodeMap[listOfStocksLocalStocksData[i].symbol!!] = stock
                    }

                    Log.d("ANOTHER", "Size of stocks: ${lightNodeMap.size}")

                    if (timeInPakistan != "") {
                        //Insert the Date as PSX entry first in Last_Entry table
                        //Clear StockData Table
                        database.getDAO().resetStockEntry()
                        database.getDAO().clearStocksData()
                        Log.d(TAG, "After Clearing Stock data: " + database.getDAO().getStocksData().size)

                        database.getDAO().insertStockEntry(
                            StockEntry("PSX", timeInPakistan)
                        )

                    }

                    // Fields missing from a light entry default to 0. Only symbols already stored
                    // locally are updated; a light entry for an unknown symbol is dropped, which
                    // is one reason a changed symbol_count sends the flow to the heavy node
                    // instead.
                    for (lightStocksSnapshot in snap.children) {
                        // create stock object
                        var volume = "0"
                        var current = "0"
                        var volumeWithCommas = "0"
                        var high = "0"
                        var low = "0"
                        var ldcp = "0"


                        for (properties in lightStocksSnapshot.children) {
                            when (properties.key) {
                                "volume" -> volume = properties.value.toString()
                                "volumeWithCommas" -> volumeWithCommas = properties.value.toString()
                                "high" -> high = properties.value.toString()
                                "current" -> current = properties.value.toString()
                                "low" -> low = properties.value.toString()
                                "LDCP" -> ldcp = properties.value.toString()

                                else -> println("default in when clause")
                            }

                        }

                        if (lightNodeMap.containsKey(lightStocksSnapshot.key!!)) {
                            val oldStock = lightNodeMap[lightStocksSnapshot.key!!]
                            val newStock = Stocks(
                                ldcp.toDouble(),
                                oldStock!!.open,
                                current.toDouble(),
                                high.toDouble(),
                                low.toDouble(),
                                volume.toInt(),
                                volumeWithCommas,
                                oldStock.name,
                                oldStock.symbol,
                                oldStock.compliant,
                                oldStock.sector,
                                oldStock.index
                            )



                            lightNodeMap[lightStocksSnapshot.key!!] = newStock
                        }


                    }

                    // mutableMapOf keeps insertion order, so stocks come out in the local table's
                    // order. Each one is written back as a fresh row when timeInPakistan is set
                    // and appended to stocksArray.
                    for ((k, v) in lightNodeMap) {
                        val stock = com.aw.amirsiddique.recyclerview.entities.Stocks()
                        stock.setCurrent(v.current.toString())
                        stock.high = v.high.toString()
                        stock.index = v.index
                        stock.ldcp = v.ldcp.toString()
                        stock.open = v.open.toString()
                        stock.low = v.low.toString()
                        stock.volume = v.volume.toString()
                        stock.symbol = v.symbol
                        stock.name = v.name
                        stock.sector = v.sector
                        stock.volComa = v.volumeWithCommas.toString()
                        stock.compliant = v.compliant

                        if (timeInPakistan != "") {
                            database.getDAO().insertStocksData(stock)
                        }
                        stocksArray.add(v)
                    }

                    Log.d("MSRT", "Light NODE: " + stocksArray.size)
                    Log.d("MSRT", "Local Size: " + database.getDAO().getStocksData().size)

                    loadDataAsPerSpinner()
                    findViewById<TextView>(R.id.date_textview)!!.text = "Updated at: " + setTime()
                    progressBar.visibility = View.INVISIBLE
                    progressBar.isEnabled = false
                    watchlistIcon.isEnabled = true
                    portfolioIcon.isEnabled = true
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

            }

            override fun onCancelled(err: DatabaseError) {
            }
        })


        val bundle = Bundle()
        mFirebaseAnalytics.logEvent("market_status_loaded_firebase", bundle)
    }

    // Downloads every stock with all its fields from current-prices, replaces the local table and
    // stocksArray, and records the data that lets later visits use the cheaper paths. open is
    // always stored as 0 on this path.
    private fun downloadPriceFromHeavyNode() {

        mFirebaseAnalytics.logEvent("downloading_data_from_firebase", Bundle())

        databaseRef.child("current-prices").addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    stocksArray.clear()


                    if (timeInPakistan != "") {
                        //Insert the Date as PSX entry first in Last_Entry table
                        //Clear StockData Table
                        database.getDAO().resetStockEntry()
                        database.getDAO().clearStocksData()
                        Log.d(TAG, "After Clearing Stock data: " + database.getDAO().getStocksData().size)

                        database.getDAO().insertStockEntry(
                            StockEntry("PSX", timeInPakistan)
                        )

                    }

                    // Fields missing from an entry keep their defaults: 0 for the numbers, the
                    // literal words sector, name and index for the text fields, and 0 for
                    // compliant, which is treated as non-compliant.
                    for (stock: DataSnapshot? in snap.children) {
                        println(stock)
                        // create stock object
                        var current = "0"
                        var volume = "0"
                        var volumeWithCommas = "0"
                        var high = "0"
                        var low = "0"
                        var ldcp = "0"
                        var sector = "sector"
                        var name = "name"
                        var index = "index"
                        var compliant = 0

                        for (properties in stock!!.children) {
                            when (properties.key) {
                                "volume" -> volume = properties.value.toString()
                                "volumeWithCommas" -> volumeWithCommas = properties.value.toString()
                                "high" -> high = properties.value.toString()
                                "current" -> current = properties.value.toString()
                                "low" -> low = properties.value.toString()
                                "LDCP" -> ldcp = properties.value.toString()
                                "sector" -> sector = properties.value.toString()
                                "name" -> name = properties.value.toString()
                                "index" -> index = properties.value.toString()
                                "compliant" -> compliant = properties.value.toString().toInt()

                                else -> println("default in when clause")
                            }

                        }

                        val newStock = Stocks(
                            ldcp.toDouble(),
                            "0".toDouble(),
                            current.toDouble(),
                            high.toDouble(),
                            low.toDouble(),
                            volume.toInt(),
                            volumeWithCommas,
                            name,
                            stock.key!!,
                            compliant,
                            sector,
                            index
                        )

                        val stockData =  com.aw.amirsiddique.recyclerview.entities.Stocks()
                        stockData.setCurrent(current)
                        stockData.high = high
                        stockData.index = index
                        stockData.ldcp = ldcp
                        stockData.open = "0"
                        stockData.low = low
                        stockData.volume = volume
                        stockData.symbol = stock.key!!
                        stockData.name = name
                        stockData.sector = sector
                        stockData.volComa = volumeWithCommas
                        stockData.compliant = compliant

                        if (timeInPakistan != "") {
                            database.getDAO().insertStocksData(stockData)
                        }

                        stocksArray.add(newStock)



                    }

                    Log.d("MSRT", "HEAVY NODE: " + stocksArray.size)
                    // Saving the count and the two flags lets later visits use the cheaper paths:
                    // setCurrentPrices checks the flags, and downloadPriceFromFirebase compares
                    // the count with symbol_count.
                    SharedPreferenceManager.addDataToSharedPreferences(this@MainActivity, "lastStockSize", stocksArray.size.toString())
                    SharedPreferenceManager.addDataToSharedPreferences(this@MainActivity, "compliantSync1", "true")
                    SharedPreferenceManager.addDataToSharedPreferences(this@MainActivity, "forceRefresh", "done")

                    loadDataAsPerSpinner()
                    findViewById<TextView>(R.id.date_textview)!!.text = getString(R.string.updated_time) + setTime()
                    progressBar.visibility = View.INVISIBLE
                    progressBar.isEnabled = false
                    watchlistIcon.isEnabled = true
                    portfolioIcon.isEnabled = true
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

            }

            override fun onCancelled(err: DatabaseError) {
            }
        })
        val bundle = Bundle()
        mFirebaseAnalytics.logEvent("market_status_loaded_firebase_heavy", bundle)
    }

    // Builds the list from the local table without any network call and swaps it in on the main
    // thread, then runs the same rebuild and UI reset as the download paths.
    private fun loadDataLocally() {
        // Get Data from the Local Storage
        mFirebaseAnalytics.logEvent("loading_data_locally", Bundle())
        Log.d("FIREBASE_MESS", "Getting data locally")
        val listOfStocks = ArrayList<Stocks>()

        val listOfStocksLocalStocksData = database.getDAO().getStocksData()
        for (i in 0 until listOfStocksLocalStocksData.size) {
            val stock = Stocks(
                listOfStocksLocalStocksData[i].ldcp.toDouble(),
                listOfStocksLocalStocksData[i].open.toDouble(),
                listOfStocksLocalStocksData[i].current.toDouble(),
                listOfStocksLocalStocksData[i].high.toDouble(),
                listOfStocksLocalStocksData[i].low.toDouble(),
                listOfStocksLocalStocksData[i].volume.toInt(),
                listOfStocksLocalStocksData[i].volComa,
                listOfStocksLocalStocksData[i].name,
                listOfStocksLocalStocksData[i].symbol!!,
                listOfStocksLocalStocksData[i].compliant,
                listOfStocksLocalStocksData[i].sector,
                listOfStocksLocalStocksData[i].index
            )

            listOfStocks.add(stock)
        }



        runOnUiThread {
            stocksArray.clear()
            // The old list is cleared before the reference is replaced, because mainStockArray may
            // be that same object, shared from takeCareOfSectorAndKSEAllCase. loadDataAsPerSpinner
            // then rebuilds mainStockArray from the new list.
            stocksArray = listOfStocks

            loadDataAsPerSpinner()
            findViewById<TextView>(R.id.date_textview)!!.text = "Updated at: " + setTime()
            progressBar.visibility = View.INVISIBLE
            progressBar.isEnabled = false
            watchlistIcon.isEnabled = true
            portfolioIcon.isEnabled = true
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    // Assigns the interstitial field as well as returning it, so callers can use either.
    private fun createAndLoadInterstitial(): InterstitialAd {
        interstitial = InterstitialAd(this)
        interstitial.adUnitId = "<ADMOB_INTERSTITIAL_AD_UNIT_ID>"
        interstitial.loadAd(AdRequest.Builder().build())
        interstitial.loadAd(AdRequest.Builder().build())
        return interstitial
    }

    // Shows an interstitial only for non-subscribers who have not seen one yet, on days whose
    // day-of-month mod 5 equals the argument, and only after more than 5 visits. For example, day
    // 13 gives 3, so the calls that pass 3 can show an ad that day. The Facebook ad is preferred
    // here, with the Google one as fallback.
    private fun presentInterstitialAsPerDay(dayModuleToFive: Int) {
        if (!isSubscriptionPurchased && !isInterstitialShown) {
            if (dayOfTheMonth.rem(5) == dayModuleToFive) {
                val bundle = Bundle()
                if (numberOfVisits > 5) {
                    if (interstitialAd.isAdLoaded) {
                        mFirebaseAnalytics.logEvent("facebook_interstitial_shown_main", bundle)
                        interstitialAd.show()
                    } else if (interstitial.isLoaded) {
                            mFirebaseAnalytics.logEvent("google_interstitial_shown_stockDetail", bundle)
                            interstitial.show()
                        } else {mFirebaseAnalytics.logEvent("no_interstitial_shown_stockDetail", bundle)}
                    } else if (numberOfVisits > 5) {
                        mFirebaseAnalytics.logEvent("interstitial_was_not_ready", bundle)
                    }
            }
        }
    }

    // Fires only for interstitialAd, the one given this listener. It stops further interstitials
    // in both the scroll path and presentInterstitialAsPerDay.
    override fun onInterstitialDisplayed(ad: Ad?) {
        Log.d("FB_TAG", "Ad Displayed")
        isInterstitialShown = true

    }

    override fun onAdClicked(ad: Ad?) {
        Log.d("FB_TAG", "Ad Clicked")
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        Log.d("FB_TAG", "Ad Clicked")

    }

    override fun onError(ad: Ad?, adError: AdError?) {
        Log.d("FB_TAG", "Ad Error ${adError!!.errorMessage}")
    }

    override fun onAdLoaded(ad: Ad?) {
        Log.d("FB_TAG", "Ad Loaded")

    }

    override fun onLoggingImpression(ad: Ad?) {
        Log.d("FB_TAG", "Ad Impression")
    }

    // On an all_mode result it switches the screen back to all stocks: it updates the banner,
    // selects the first index, rebuilds the list and retitles the toggle.
    override fun onDownloadComplete(result: String?) {
        if (result == "all_mode") {
            Helpers.hideOrShowShariahModeText(this, findViewById<TextView>(R.id.shariahMode))
            indicesSpinner.setSelection(0)
            loadDataAsPerSpinner()
            menuItem.setTitle("Turn Shariah Stocks On")

        }
    }

    override fun onDataLoaded(profileData: ProfileData?) {

    }

}
