/*
 * Shows one of two stored watchlists of stocks in a RecyclerView and keeps it sorted, searchable
 * and refreshable. The lists are top-level mutable globals: wlFirebaseArray holds a loaded
 * watchlist, watchlistArray is the list that every sort, search and reload rewrites before
 * notifying the adapter, and sortSelectionId remembers the chosen sort across dialogs and reloads.
 * A refresh rebuilds stocksArray from current-prices and then starts a watchlist read, and
 * thingsToDoAfterWatchlistLoadFromFirebase re-sorts and redraws after a load. Searching swaps in
 * matches from stocksArray, and collapsing the search restores the loaded list. Ads, interstitials
 * and the sign-up prompt are skipped once a subscription is purchased.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.WatchlistAdapter
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.selectOneButtonUnselectOthers
import com.aw.amirsiddique.recyclerview.util.setToast
import com.aw.amirsiddique.recyclerview.util.signInAnonymously
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_watchlist.*

import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Top-level, so its contents survive across instances of this activity within the same process.
 */
var watchlistArray: ArrayList<Stocks> = ArrayList()
/**
 * Read by thingsToDoAfterWatchlistLoadFromFirebase and by the search collapse, which both point
 * watchlistArray at this very list rather than at a copy.
 */
var wlFirebaseArray : ArrayList<Stocks> = ArrayList()
var spinnerSelectionWatchlist: String = "Sort by % Gain"
/**
 * Id of the radio button last checked in the sort dialog; 0 means no choice yet, which skips
 * pre-checking in the dialog and matches no branch in sortWatchlistAsPerSpinner, so the loaded
 * order is kept.
 */
var sortSelectionId: Int = 0

@SuppressLint("RestrictedApi")
class WatchlistActivity : AppCompatActivity() {
    /**
     * lateinit, so reading isLoaded in presentInterstitialAsPerDay before
     * createAndLoadInterstitial has run throws UninitializedPropertyAccessException.
     */
    lateinit var interstitial: InterstitialAd
    /**
     * Set true on every search text change and back to false by the first text change after a
     * collapse or close.
     */
    var isAddingToWatchlist = false
    /**
     * Replaced on each loadWatchlistFromFirebase call so the post-load step can cancel the
     * "loading" toast; it must be assigned before that cancel runs.
     */
    lateinit var toast: Toast
    /**
     * Any value other than 1 makes loadWatchlistFromFirebase read the second list.
     */
    var watchlistSelected = 1 //  1 for Watchlist 1   2 for watchlist 2


    /**
     * Restores userID from shared preferences only while it is empty, so an id already held in
     * memory is never overwritten.
     */
    override fun onResume() {
        if (userID == "") {
            userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")
        }
        super.onResume()
    }

    /**
     * The initial load starts before the adapter is attached further down; Firebase delivers
     * single-value results in a later main-thread callback, so by then onCreate has finished and
     * the adapter is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watchlist)
        mFirebaseAnalytics.logEvent("watchlist_screen", Bundle())
        // Must run before the presentInterstitialAsPerDay calls below, which read
        // interstitial.isLoaded.
        interstitial = createAndLoadInterstitial()
        println("isSubscriptionPurchased: $isSubscriptionPurchased")

        // Two tries with different remainders: on a date whose value mod 5 is 0 or 4 an
        // interstitial may show on opening, e.g. the 14th gives 14 % 5 = 4, which matches the
        // second call.
        presentInterstitialAsPerDay(0)
        presentInterstitialAsPerDay(4)
        showAds()

        val bottomNavigationView: BottomNavigationView = bottomNav_Watchlist
        bottomNavigationView.disableShiftMode()  // disable shift mode of menu items

        swipeRefreshWatchlist.setOnRefreshListener {
            // reload current prices; the watchlist reload stops the refresh indicator when it's finished
            setCurrentPrices()
            mFirebaseAnalytics.logEvent("swipe_refreshed_watchlist", Bundle())
            presentInterstitialAsPerDay(3)
        }


        // Highlights the first button to match watchlistSelected's starting value of 1.
        selectOneButtonUnselectOthers(watchlist1_button, arrayOf(watchlist2_button))

        // The first load runs before onResume, so the stored uid is restored here as well (it was
        // restored only in onResume, after this load had read users/<empty uid>).
        if (userID == "") userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")
        loadWatchlistFromFirebase()

        // watchlistSelected is set before loading because loadWatchlistFromFirebase picks the node
        // from it; the two interstitial tries cover dates with remainder 1 and 3 mod 5.
        watchlist1_button.setOnClickListener {
            watchlistSelected = 1
            loadWatchlistFromFirebase()
            mFirebaseAnalytics.logEvent("watchlist_1_selected", Bundle())
            selectOneButtonUnselectOthers(watchlist1_button, arrayOf(watchlist2_button))
            presentInterstitialAsPerDay(1)
            presentInterstitialAsPerDay(3)
        }

        // Same steps as the first button, for list 2, with interstitial tries on remainders 2 and
        // 4.
        watchlist2_button.setOnClickListener {
            watchlistSelected = 2
            loadWatchlistFromFirebase()
            mFirebaseAnalytics.logEvent("watchlist_2_selected", Bundle())
            selectOneButtonUnselectOthers(watchlist2_button, arrayOf(watchlist1_button))
            presentInterstitialAsPerDay(2)
            presentInterstitialAsPerDay(4)

        }


        println("inside watchlist onCreate")

        // INVISIBLE, unlike GONE, still keeps the view's layout space; the show and hide helpers
        // below change its height separately.
        encourageToAddWatchlist_TV.visibility = View.INVISIBLE

        // The synthetic view is cast to the AndroidX Toolbar before it becomes the action bar;
        // clearing both titles keeps the app name off the bar.
        val toolbar = toolbar as androidx.appcompat.widget.Toolbar
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.title = null


        //to improve performance on a RecyclerView if the size of the content does not change
        recyclerView_watchlist.setHasFixedSize(true)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white)) // white
        // use the apply extension function
        recyclerView_watchlist.apply {
            layoutManager = LinearLayoutManager(this@WatchlistActivity)
            // The lambda hides the empty-watchlist hint whenever the adapter invokes it, then hands the
            // tapped stock to StockTapHandler (never created before, so a tap could neither add from
            // the search nor open the delete / historical data dialog).
            adapter = WatchlistAdapter(this@WatchlistActivity) { hideEncourageToAddTextView(); StockTapHandler(this@WatchlistActivity)(it) }
        }
        // This LinearLayoutManager is made only to read its default vertical orientation for the
        // divider; it is never attached to the list.
        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(
                recyclerView_watchlist.context,
                layoutManager.orientation
        )
        recyclerView_watchlist.addItemDecoration(dividerItemDecoration)


        // bottom navigation bar selection, highlight second option
        val menu = bottomNav_Watchlist.menu
        menu.getItem(1).isChecked = true
        // Each tab brings its activity forward with FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses
        // an existing instance instead of stacking a new one.
        bottomNav_Watchlist.setOnNavigationItemSelectedListener { menuItem ->

            when (menuItem.itemId) {
                R.id.home -> {

                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                R.id.news -> {
                    val intent = Intent(this, NewsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    presentInterstitialAsPerDay(5)

                }
                R.id.portfolio -> {

                    val intent = Intent(this, PortfolioActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }

                R.id.settings -> {
                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    presentInterstitialAsPerDay(3)

                }

            }


            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so the checked item stays the one set on entry.
            false
        }
    }

    /**
     * For non-subscribers, loads the banner on every call and the medium rectangle only when
     * dayOfTheMonth % 3 == 1, that is on the 1st, 4th, 7th and so on up to the 31st.
     */
    private fun showAds() {
        if (!isSubscriptionPurchased) {


            if (!isSubscriptionPurchased) {
                val watchlistBanner = findViewById<View>(R.id.watchlist_banner) as AdView
                watchlistBanner.loadAd(AdRequest.Builder().build())
            }
            val watchlistMedRectangle = findViewById<View>(R.id.watchlist_MedRect) as AdView

            if (dayOfTheMonth % 3 == 1) {
                watchlistMedRectangle.loadAd(AdRequest.Builder().build())
            }


            // setOnClickListener also makes the button clickable; MedRectAdListener later turns
            // that off for its countdown once an ad loads. A tap hides the ad and its container
            // and collapses the container's height to zero, so no empty gap remains.
            watchlist_MedRectCross.setOnClickListener {

                watchlist_MedRect.visibility = View.INVISIBLE
                watchlist_MedRect_Layout.visibility = View.INVISIBLE
                hideMediumRectangleAd()
            }
            // MedRectAdListener (never created before; an anonymous listener only grew the container)
            // also runs the close button's countdown.
            watchlist_MedRect.adListener = MedRectAdListener(this)

        }
    }

    /**
     * Assigns the field itself and also returns it, so the assignment in onCreate stores the same
     * object; loading starts at once so the ad has time to become ready before a later
     * presentInterstitialAsPerDay call.
     */
    private fun createAndLoadInterstitial(): InterstitialAd {
        interstitial = InterstitialAd(this)
        interstitial.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"


        interstitial.loadAd(AdRequest.Builder().build())
        return interstitial
    }

    /**
     * Shows the interstitial only when today's date mod 5 equals the argument, the ad is loaded,
     * numberOfVisits exceeds 5 and no subscription is purchased. Example: on the 23rd, 23 % 5 = 3,
     * so only calls passing 3 can show it. When the day matches and visits exceed 5 but the ad is
     * not loaded yet, only an analytics event is logged.
     */
    fun presentInterstitialAsPerDay(dayModuleToFive: Int) {
        val calendar = Calendar.getInstance()
        val dayOfTheMonth = calendar.get(Calendar.DATE)
        if (!isSubscriptionPurchased) {
            if (dayOfTheMonth % 5 == dayModuleToFive) {
                if (interstitial.isLoaded && numberOfVisits > 5) {
                    interstitial.show()
                    mFirebaseAnalytics.logEvent("interstitial_shown", Bundle())
                } else if (numberOfVisits > 5) {
                    mFirebaseAnalytics.logEvent("interstitial_was_not_ready", Bundle())
                }
            }
        }
    }

    /**
     * Turns the add item's action view into a live search over every stock: typing replaces
     * watchlistArray with matches, collapsing shows the loaded list again, and the first text
     * change after a collapse or close clears the list and reloads it from the database.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Add menu items to the app bar.
        menuInflater.inflate(R.menu.activity_watchlist_menu, menu)

        // APP BAR SEARCH
        val searchItem: MenuItem? = menu?.findItem(R.id.action_add)
        val searchView: SearchView = searchItem?.actionView as SearchView


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Set on every text change, including the one after a collapse, whose branch below
                // sets it back to false.
                isAddingToWatchlist = true
                // menuCollapseHappened is set by the collapse and close listeners below; until one
                // of them runs, each text change filters the list.
                if (!menuCollapseHappened) {
                    // while typing, filter all stocks by name or symbol
                    val filteredList =
                            stocksArray.filter {
                                // Case-insensitive substring match on name or symbol, e.g. typing
                                // "ab" keeps a stock named "Cab Co".
                                it.name.toLowerCase().contains(
                                        newText!!.toLowerCase()
                                )
                                        || it.symbol.toLowerCase().contains(
                                        newText.toLowerCase()
                                )
                            }
                    // A new list, so wlFirebaseArray, which watchlistArray may have pointed to,
                    // keeps the loaded watchlist while searching.
                    watchlistArray = filteredList.toCollection(ArrayList())
                    recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                    println("AMIR: running onQueryTextChange: inside if (menuCollapseHappened == false)")
                    presentInterstitialAsPerDay(2)
                } else if (menuCollapseHappened == true) {
                    menuCollapseHappened = false
                    isAddingToWatchlist = false
                    watchlistArray.clear()
                    recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                    loadWatchlistFromFirebase()
                    println("AMIR: running onQueryTextChange: inside if (menuCollapseHappened == true)")
                }
                return false
            }
        })
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(p0: MenuItem?): Boolean {
                println("AMIR: running loadDataAsPerSpinner() from menu collapse: ")
                // set the menuCollapse flag to true
                menuCollapseHappened = true
                // ends set the menuCollapse flag to true
                // reset the company data
                watchlistArray = wlFirebaseArray
                // Filtering built new lists and left wlFirebaseArray untouched, so this shows the
                // last loaded watchlist again; from here on both names refer to the same list
                // object.
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

                // reset the company data ends

                return true
            }

            // Returning true from both callbacks lets the expand and collapse go ahead; false
            // would block them.
            override fun onMenuItemActionExpand(p0: MenuItem?): Boolean {

                return true
            }
        })
        // Closing also sets the collapse flag so the next text change reloads; returning false
        // lets SearchView run its default close handling.
        searchView.setOnCloseListener {

            println("running loadDataAsPerSpinner() from searchView onCloseListner")
            menuCollapseHappened = true


            presentInterstitialAsPerDay(3)
            false
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.refresh_watchlist_activity -> {
                // when refresh is selected reload current prices
                setToast(this, "Refreshing Data")
                setCurrentPrices()
                println("setCurrentPrices() loaded from refresh menu item")
                true
            }
            // Builds the sort dialog from sort_layout each time and pre-checks the last choice;
            // picking an option sorts watchlistArray in place, redraws the list and dismisses the
            // dialog.
            R.id.action_spinner -> {
                val builder = AlertDialog.Builder(this)
                var rootView: View? = null
                val factory = LayoutInflater.from(this@WatchlistActivity)
                rootView = factory.inflate(R.layout.sort_layout, null, false)
                val  alertDialog = builder.create()
                alertDialog.setTitle("Sort")
                alertDialog.setView(rootView)

                val group: RadioGroup = rootView.findViewById(R.id.sortGroup)

                // The saved id is checked before the change listener is attached, so restoring it
                // does not run a sort again.
                if (sortSelectionId!=0){
                    group.check(sortSelectionId!!)
                }

                group.setOnCheckedChangeListener { radioGroup, checkedId ->

                    val selectedId = radioGroup.checkedRadioButtonId
                    // Saved in the global so sortWatchlistAsPerSpinner reapplies the same order
                    // after reloads and the next dialog opens with it checked.
                    sortSelectionId = selectedId
                    when (selectedId) {
                        R.id.gain -> {
                            // Respond to button selection
                            setToast(this,"Sorting by Gain")

                            // Sorts by percentage change, highest first: (current - ldcp) / ldcp,
                            // e.g. 110 against 100 gives 0.10, which comes ahead of 95 against 100
                            // at -0.05.
                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareByDescending<Stocks> { (it.current - it.ldcp) / it.ldcp })
                            }
                            // Splits the sorted list into changed and unchanged rows, keeping the
                            // sorted order inside each group. A row counts as unchanged when
                            // current equals ldcp or ldcp is 0, and those rows go last. Example:
                            // [A +5%, B 0%, C -2%] becomes [A, C, B].
                            val stocksWithNoChangeInPrice = ArrayList<Stocks>()
                            for (company in watchlistArray) {

                                if (!(company.current!! != company.ldcp && company.ldcp != 0.0)) {
                                    stocksWithNoChangeInPrice.add(company)
                                }
                            }
                            val unchanged = stocksWithNoChangeInPrice.toCollection(ArrayList())
                            val stocksWithChangeInPrice = ArrayList<Stocks>()
                            for (company in watchlistArray) {
                                if (company.current!! != company.ldcp && company.ldcp != 0.0) {
                                    stocksWithChangeInPrice.add(company)
                                }
                            }
                            val changed = stocksWithChangeInPrice.toCollection(ArrayList())
                            // The list is rebuilt in place, so any other reference to this object,
                            // such as wlFirebaseArray after a load, sees the new order.
                            watchlistArray.clear()
                            watchlistArray.addAll(changed)
                            watchlistArray.addAll(unchanged)
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                        // Same steps as gain but ascending, so the largest fall comes first;
                        // unchanged rows again move to the end.
                        R.id.looser -> {
                            setToast(this,"Sorting by Looser")

                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareBy<Stocks> { (it.current - it.ldcp) / it.ldcp })
                            }
                            val stocksWithNoChangeInPrice = ArrayList<Stocks>()
                            for (company in watchlistArray) {

                                if (!(company.current!! != company.ldcp && company.ldcp != 0.0)) {
                                    stocksWithNoChangeInPrice.add(company)
                                }
                            }
                            val unchanged = stocksWithNoChangeInPrice.toCollection(ArrayList())
                            val stocksWithChangeInPrice = ArrayList<Stocks>()
                            for (company in watchlistArray) {
                                if (company.current!! != company.ldcp && company.ldcp != 0.0) {
                                    stocksWithChangeInPrice.add(company)
                                }
                            }
                            val changed = stocksWithChangeInPrice.toCollection(ArrayList())
                            watchlistArray.clear()
                            watchlistArray.addAll(changed)
                            watchlistArray.addAll(unchanged)
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                        // Orders by current price as a Double, lowest first.
                        R.id.price -> {
                            setToast(this,"Sorting by Price")

                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareBy<Stocks> { it.current })
                            }
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                        R.id.name -> {
                            setToast(this,"Sorting by Name")

                            // String order is case-sensitive, so names starting with an uppercase
                            // letter come before those starting with a lowercase one.
                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareBy<Stocks> { it.name })
                            }
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                        R.id.sector -> {
                            setToast(this,"Sorting by Sector")

                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareBy<Stocks> { it.sector })
                            }
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                        R.id.volume -> {
                            setToast(this,"Sorting by Volume")

                            // volume is compared as a number, smallest first; the display string
                            // volumeWithCommas plays no part here.
                            if (watchlistArray.size > 1) {
                                watchlistArray.sortWith(compareBy<Stocks> { it.volume })
                            }
                            recyclerView_watchlist.adapter!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                    }
                }
                alertDialog.show()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }


    }

    /**
     * Starts one asynchronous read of the selected list under users/<userID>. Its result goes to
     * WatchlistLoadListener, so watchlistArray has not changed yet when this method returns.
     */
    fun loadWatchlistFromFirebase() {

        // Kept in the field so thingsToDoAfterWatchlistLoadFromFirebase can cancel it once the
        // data has arrived.
        toast = Toast.makeText(this, "Watchlist loading...", Toast.LENGTH_SHORT)
        toast.show()

        var watchlistToLoad = ""


        // Any watchlistSelected other than 1 reads the second node.
        if (watchlistSelected == 1) {
            watchlistToLoad = "watchlistStocks"
        } else {
            watchlistToLoad = "watchlist2Stocks"
        }

        // Signs in anonymously when there is no current user or its uid is empty; the read below
        // uses userID as it stands once that call has returned.
        if (mAuth.currentUser?.uid != null) {
            if (mAuth.currentUser?.uid == "") {
                signInAnonymously(this, this)
            }
        } else {
            signInAnonymously(this, this)
        }

        // WatchlistLoadListener (never created before) takes the read: it moves a list still kept
        // under the old node name into users/<uid>/watchlist1|2, else reads watchlist1|2, whose
        // values are the symbols that adding and deleting write. The read here matched the keys of
        // watchlistStocks / watchlist2Stocks, which nothing writes, so an added stock never showed.
        // Only symbols found in stocksArray are kept.
        databaseRef.child("users/$userID/$watchlistToLoad").addListenerForSingleValueEvent(
                WatchlistLoadListener(this, Ref.ObjectRef<String>().apply { element = watchlistToLoad }))


    }


    /**
     * Runs after a load. It points watchlistArray at the loaded list, reapplies the saved sort,
     * stops the swipe spinner, redraws the list, may show the sign-up prompt and cancels the
     * loading toast. toast must already hold the one made by loadWatchlistFromFirebase.
     */
    fun thingsToDoAfterWatchlistLoadFromFirebase() {


        // An alias, not a copy: the sort below reorders wlFirebaseArray too.
        watchlistArray = wlFirebaseArray
        sortWatchlistAsPerSpinner()


        // Ends a swipe-to-refresh started in onCreate; setting false when no refresh is running
        // has no effect.
        swipeRefreshWatchlist.isRefreshing = false
        recyclerView_watchlist.adapter!!.notifyDataSetChanged()

        showEncourageSignUp()

        toast.cancel()
    }


    /**
     * Gives the hint a 50dp height and shows it; applyDimension scales by screen density, e.g.
     * 50dp is 150px at density 3. hideEncourageToAddTextView shrinks it back to 1dp.
     */
    @SuppressLint("RestrictedApi")
    fun showEncourageToAddTextView() {
        val layoutParams: ViewGroup.LayoutParams = encourageToAddWatchlist_TV.layoutParams
        layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        encourageToAddWatchlist_TV.layoutParams = layoutParams
        encourageToAddWatchlist_TV.visibility = View.VISIBLE
    }

    /**
     * Grows the ad container to 250dp, the standard medium-rectangle height (750px at density 3);
     * MedRectAdListener calls this once an ad has loaded.
     */
    @SuppressLint("RestrictedApi")
    fun showMediumRectangleAd() {
        val layoutParams: ViewGroup.LayoutParams = watchlist_MedRect_Layout.layoutParams
        layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, resources.displayMetrics).toInt()
        watchlist_MedRect_Layout.layoutParams = layoutParams
    }


    /**
     * Collapses the container to 0px so the closed ad leaves no gap; 0dp converts to 0 at any
     * density.
     */
    @SuppressLint("RestrictedApi")
    private fun hideMediumRectangleAd() {
        val layoutParams: ViewGroup.LayoutParams = watchlist_MedRect_Layout.layoutParams

        layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
        watchlist_MedRect_Layout.layoutParams = layoutParams
    }

    /**
     * Shrinks the hint to 1dp rather than 0 and hides it. The adapter's tap lambda calls this
     * before each tap reaches StockTapHandler, and it also tries an interstitial on dates with
     * remainder 4 mod 5.
     */
    @SuppressLint("RestrictedApi")
    fun hideEncourageToAddTextView() {
        val layoutParams: ViewGroup.LayoutParams = encourageToAddWatchlist_TV.layoutParams

        layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt()
        encourageToAddWatchlist_TV.layoutParams = layoutParams
        encourageToAddWatchlist_TV.visibility = View.INVISIBLE

        presentInterstitialAsPerDay(4)
    }

    /**
     * Reapplies the order last chosen in the sort dialog, with the same keys and directions, but
     * without a toast or a dismiss. sortSelectionId 0, or any id that matches no branch, keeps the
     * loaded order. Each branch calls notifyDataSetChanged, and
     * thingsToDoAfterWatchlistLoadFromFirebase calls it again afterwards.
     */
    private fun sortWatchlistAsPerSpinner() {
        when (sortSelectionId) {
            // Highest percentage change first, then the same changed-before-unchanged split as in
            // the dialog's gain option.
            R.id.gain -> {
                if (watchlistArray.size > 1) {
                    watchlistArray.sortWith(compareByDescending<Stocks> { (it.current - it.ldcp) / it.ldcp })
                }
                val stocksWithNoChangeInPrice = ArrayList<Stocks>()
                for (company in watchlistArray) {

                    if (!(company.current!! != company.ldcp && company.ldcp != 0.0)) {
                        stocksWithNoChangeInPrice.add(company)
                    }
                }
                val unchanged = stocksWithNoChangeInPrice.toCollection(ArrayList())
                val stocksWithChangeInPrice = ArrayList<Stocks>()
                for (company in watchlistArray) {
                    if (company.current!! != company.ldcp && company.ldcp != 0.0) {
                        stocksWithChangeInPrice.add(company)
                    }
                }
                val changed = stocksWithChangeInPrice.toCollection(ArrayList())
                watchlistArray.clear()
                watchlistArray.addAll(changed)
                watchlistArray.addAll(unchanged)
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }
            // Lowest percentage change first, so the largest fall leads; unchanged rows and rows
            // with ldcp 0 move to the end.
            R.id.looser -> {

                if (watchlistArray.size > 1) {
                    watchlistArray.sortWith(compareBy<Stocks> { (it.current - it.ldcp) / it.ldcp })
                }
                val stocksWithNoChangeInPrice = ArrayList<Stocks>()
                for (company in watchlistArray) {

                    if (!(company.current!! != company.ldcp && company.ldcp != 0.0)) {
                        stocksWithNoChangeInPrice.add(company)
                    }
                }
                val unchanged = stocksWithNoChangeInPrice.toCollection(ArrayList())
                val stocksWithChangeInPrice = ArrayList<Stocks>()
                for (company in watchlistArray) {
                    if (company.current!! != company.ldcp && company.ldcp != 0.0) {
                        stocksWithChangeInPrice.add(company)
                    }
                }
                val changed = stocksWithChangeInPrice.toCollection(ArrayList())
                watchlistArray.clear()
                watchlistArray.addAll(changed)
                watchlistArray.addAll(unchanged)
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }
            R.id.price -> {

                if (watchlistArray.size > 1) {
                    // Lowest price first, as the dialog sorts (this re-sort was descending, so the
                    // order chosen flipped on every reload).
                    watchlistArray.sortWith(compareBy<Stocks> { it.current })
                }
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }
            R.id.name -> {

                if (watchlistArray.size > 1) {
                    watchlistArray.sortWith(compareBy<Stocks> { it.name })
                }
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }
            R.id.sector -> {

                if (watchlistArray.size > 1) {
                    watchlistArray.sortWith(compareBy<Stocks> { it.sector })
                }
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }
            R.id.volume -> {
                if (watchlistArray.size > 1) {
                    // Lowest volume first, as the dialog sorts (this re-sort was descending).
                    watchlistArray.sortWith(compareBy<Stocks> { it.volume })
                }
                recyclerView_watchlist.adapter!!.notifyDataSetChanged()

            }


        }
    }


    /**
     * Every property has a default value, so Kotlin also generates a no-argument constructor for
     * this class on the JVM.
     */
    data class Topic(
            var price_3: Boolean? = true,
            var price_5: Boolean? = true,
            var psx_notifications: Boolean? = false,
            var user_comments: Boolean? = true,
            var volume_10M: Boolean? = true,
            var volume_1M: Boolean? = false,
            var volume_500K: Boolean? = false,
            var volume_5M: Boolean? = false
    )

    /**
     * Reads current-prices once, rebuilds the global stocksArray from it and then reloads the
     * watchlist, so the watchlist is matched against fresh prices. The analytics event at the end
     * is logged as soon as the read starts, not when the data arrives.
     */
    private fun setCurrentPrices() {
        println("setCurrentPrices()")
        databaseRef.child("current-prices").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {

                if (snap.exists()) {
                    // Cleared only after the data has arrived, so search keeps matching the old
                    // stocks until then.
                    stocksArray.clear()
                    for (data in snap.children) {
                        println(data)
                        val symbol = data.key
                        var LDCP: String = "0"
                        var sector: String = "sector"
                        var volume: String = "0"
                        var high: String = "0"
                        var low: String = "0"
                        var index: String = "index"
                        var volumeWithCommas: String = "0"
                        var current: String = "0"
                        var name: String = "name"
                        var isCompliantValue: Int = 0


                        // Each child is one field of the stock, keyed by field name; keys not
                        // listed are only logged.
                        for (data_child in data.children) {

                            when (data_child.key) {
                                "name" -> name = data_child.value.toString()
                                "LDCP" -> LDCP = data_child.value.toString()
                                "sector" -> sector = data_child.value.toString()
                                "volume" -> volume = data_child.value.toString()
                                "high" -> high = data_child.value.toString()
                                "low" -> low = data_child.value.toString()
                                "index" -> index = data_child.value.toString()
                                "volumeWithCommas" -> volumeWithCommas = data_child.value.toString()
                                "current" -> current = data_child.value.toString()
                                "compliant" -> isCompliantValue = data_child.value.toString().toInt()

                                else -> {
                                    println("default in when clause")
                                }
                            }

                        }

                        // open is always 0.0 here because no child is read for it, and the node's
                        // key becomes the symbol.
                        val allStocksObject = Stocks(
                                ldcp = LDCP.toDouble(),
                                open = "0".toDouble(),
                                current = current.toDouble(),
                                high = high.toDouble(),
                                low = low.toDouble(),
                                volume = volume.toInt(),
                                volumeWithCommas = volumeWithCommas,
                                name = name,
                                symbol = symbol!!,
                                compliant = isCompliantValue,
                                sector = sector,
                                index = index
                        )
                        stocksArray.add(allStocksObject)

                    }
                    // Reloads only after stocksArray holds every stock from the snapshot.
                    loadWatchlistFromFirebase()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }
        })
        /**
         * Runs right after the read is started, before onDataChange.
         */
        mFirebaseAnalytics.logEvent("market_status_loaded", Bundle())
    }//setCurrentPrices()

    /**
     * Shows a sign-up prompt to non-subscribers the first time a load gives more than 3 stocks,
     * and again whenever numberOfVisits % 50 == 5 (visits 5, 55, 105 and so on). && binds tighter
     * than ||, so the visit rule ignores the stored flag.
     */
    private fun showEncourageSignUp() {

        //check if encourage to signup has been shown to the user or not
        val sharedPref = getSharedPreferences("encourageSignUp_watchlist", Context.MODE_PRIVATE)
        val encourageSignUpLoaded = sharedPref.getBoolean("encourageSignUp_watchlist", false)

        if (!isSubscriptionPurchased) {
            if (!encourageSignUpLoaded && watchlistArray.size > 3 || numberOfVisits % 50 == 5) {


                // The flag is stored before the dialog is shown, so the first rule fires only once
                // even if showing then fails.
                sharedPref.edit().putBoolean("encourageSignUp_watchlist", true).apply()

                val dialog = AlertDialog.Builder(this@WatchlistActivity).create()
                dialog.setMessage("Keep a backup of your watchlist and other data by signing up to the app in in the Settings tab. Then access your account from any device.")
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sign UP", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)

                })
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "IGNORE", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })

                // show() throws if the activity's window is no longer valid; the catch logs a
                // failure event in place of the success event.
                var activityNotFinishingBoolean = true
                try {
                    if (!isFinishing) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    activityNotFinishingBoolean = false
                    mFirebaseAnalytics.logEvent("encourageSignUp_watchlist_failed", Bundle())
                }
                if (activityNotFinishingBoolean) {
                    mFirebaseAnalytics.logEvent("encourageSignUp_watchlist", Bundle())

                }
            }
        }
    }

    //save string to shared preferences, key and value

    fun addToSharedPref(key: String, value: String) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        val editor = getSharedPreferences("iinvest", Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }

    //Reading data from SharedPreferences
    fun getSharedPrefData(key: String): String {
        val preferences = getSharedPreferences("iinvest", Context.MODE_PRIVATE)
        // A key that was never stored returns the empty default.
        return preferences.getString(key, "")!!

    }
}
