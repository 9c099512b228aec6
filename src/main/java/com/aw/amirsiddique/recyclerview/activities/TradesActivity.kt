/*
 * Shows the user's trades from the Firebase Realtime Database in a list and lets the user reorder
 * them by one of seven columns. Each time the screen resumes, the shared tradesArray is emptied
 * and refilled by a single-value query, newest tradeTime first, after which the adapter redraws
 * and a sign-up prompt may appear. Seven sort buttons, each with a text label that forwards its
 * tap, keep their state in two places: a selected flag per button, and the button's background
 * drawable, which also records the current direction. Every sort tap calls
 * setDefaultSortBackgroundOnAllOthers first and setSortButtonState last, so exactly one flag is
 * true once a tap finishes. The bottom bar and the back key open other activities, moving an
 * instance already in the task to the front.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.TradesAdapter
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_trades.*
import java.util.Collections
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements ItemClickListener so the activity itself can be handed to TradesAdapter. The list
 * rows, the sort strip and the load all work on tradesArray, which is declared outside this class
 * and changed in place.
 */
class TradesActivity : AppCompatActivity(), ItemClickListener {


    /**
     * Selection flags, one per sort button. A tap on the button whose flag is true flips that
     * column's direction. A tap on any other button starts that column in descending order.
     */
    var isSortButton1Selected = false
    /**
     * Starts true because the first load arrives ordered by tradeTime, which is the key
     * sortButton2 sorts by. The first tap on that button is therefore treated as a repeat tap, and
     * it flips direction according to the button's drawable.
     */
    var isSortButton2Selected = true
    var isSortButton3Selected = false
    var isSortButton4Selected = false
    var isSortButton5Selected = false
    var isSortButton6Selected = false
    var isSortButton7Selected = false

    /**
     * Assigned in onCreate and hidden when a load finishes. It is set before the load callback can
     * run, because onResume, which starts the load, comes after onCreate.
     */
    lateinit var progressBarTrades : ProgressBar

    override fun onItemClick(position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemLongClick(position: Int): Boolean {
        TODO("Not yet implemented")
    }


    /**
     * Reloads on every return to the screen, not only on the first start, so trades added
     * elsewhere show up when the user comes back.
     */
    override fun onResume() {
        super.onResume()

        println("tradesArray.count BEFORE clear() in onResume() winter is coming: ${tradesArray.size}")

        // The list is emptied before the query is sent. The adapter is only notified once the
        // result arrives in onDataChange.
        tradesArray.clear()

        println("tradesArray.count AFTER clear() in onResume() winter is coming: ${tradesArray.size}")

        loadTradeDataFromFirebase()
    }

    /**
     * super.onBackPressed finishes this activity, and the intent then brings PortfolioActivity
     * forward. With FLAG_ACTIVITY_REORDER_TO_FRONT, an instance already in the task is moved to
     * the top instead of a new one being created.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this, PortfolioActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    /**
     * Builds the screen once: the list, toolbar, analytics event, heading, the handlers for the
     * seven sort buttons and their labels, and the bottom bar. Data loading is left to onResume,
     * which the lifecycle calls after this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trades)

        val navigationView = findViewById<BottomNavigationView>(R.id.bottomNav_Trades)
        navigationView.disableShiftMode()

        // The adapter is created only here. Later loads and sorts change tradesArray in place and
        // call notifyDataSetChanged, so they never replace the adapter.
        recyclerView_Trades.layoutManager = LinearLayoutManager(this)
        recyclerView_Trades.adapter = TradesAdapter(this, this)

        progressBarTrades = findViewById(R.id.progressBarTrades)

        val toolbarObject = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar title is blanked here, and the action bar title is set to null below, so no
        // title text shows above the custom heading.
        toolbarObject.title = ""

        setSupportActionBar(toolbarObject)

        val actionBar = supportActionBar
        // The !! cannot fail here, because setSupportActionBar has just installed the toolbar as
        // the action bar.
        actionBar!!.title = null

        var bundle: Bundle = Bundle()
        // Logs the screen event with an empty parameter bundle once per creation, not on each
        // resume.
        mFirebaseAnalytics.logEvent("trades_screen", bundle)

        val stockNameHeading = findViewById<TextView>(R.id.stockNameHeadingTV)
        stockNameHeading.setText("Last 100 Trades")


        // START: CODE FOR HANDLING BUTTONS USED TO SORT THROUGH RECYCLER VIEW ITEMS
        findViewById<Button>(R.id.sortButton1).setOnClickListener(object: View.OnClickListener {
            // Sorts by date. The button's background holds its direction: up-checked means the
            // list is currently newest date first, and down-checked means oldest first. A repeat
            // tap flips the direction. A first tap always shows up-checked and sorts descending.
            override fun onClick(v: View?) {

                // Resets every other button to the neutral arrow but leaves this button's
                // background alone, because the branches below read it to choose the direction.
                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton1))

                // If this button's flag is set but its background is neither checked icon, neither
                // inner branch runs. Nothing is sorted or redrawn, and only the flags change
                // below.
                if (isSortButton1Selected == true) {
                    // The drawables are compared through getConstantState because each getDrawable
                    // call returns a new Drawable object. Drawables inflated from the same
                    // resource share a constant state, so this comparison tells which icon is
                    // showing.
                    if (findViewById<Button>(R.id.sortButton1).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        // Up becomes down, and the list goes to ascending date order. Any trade
                        // whose date text fails to parse gets a null key from tradeDate. A null
                        // key sorts before every date, so such trades come first here and last in
                        // the descending branches.
                        findViewById<Button>(R.id.sortButton1).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // Sorting is stable, so trades on the same date keep their previous
                            // relative order. For example, trades already in descending tradeTime
                            // order stay that way within each date.
                            tradesArray.sortBy { Trades -> tradeDate(Trades) }
                        }

                        // The sort ran in place on tradesArray, so a full redraw is enough for the
                        // existing adapter to show the new order.
                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton1).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton1).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> tradeDate(Trades) }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    // First tap on this column: the result is always descending, whatever
                    // direction the column showed before. The neutral arrow that an earlier reset
                    // put on this button matches neither checked icon anyway.
                    findViewById<Button>(R.id.sortButton1).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> tradeDate(Trades) }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                // Runs after the sort, so the flag check at the top saw the state from before this
                // tap. The next tap on this button takes the repeat branch.
                setSortButtonState(findViewById<Button>(R.id.sortButton1))
            }
        })

        // The label forwards to the button's listener, so tapping the text behaves exactly like
        // tapping the arrow, including the direction flip.
        findViewById<TextView>(R.id.TV1).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton1).callOnClick()
            }
        })

        // Same toggle as sortButton1, keyed on tradeTime, which is also the order the list arrives
        // in after a load.
        findViewById<Button>(R.id.sortButton2).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton2))

                if (isSortButton2Selected == true) {
                    if (findViewById<Button>(R.id.sortButton2).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton2).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // tradeTime is compared as a number, so ascending puts the smallest
                            // tradeTime first. The load leaves the list in the opposite order.
                            tradesArray.sortBy { Trades -> Trades.tradeTime }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton2).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton2).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.tradeTime }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton2).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.tradeTime }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton2))
            }
        })

        findViewById<TextView>(R.id.TV2).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton2).callOnClick()
            }
        })

        // Same toggle, keyed on purchaseOrSellingPrice. The load fills that field from either
        // purchasePrice or sellingPrice, so buys and sells are ranked on one scale.
        findViewById<Button>(R.id.sortButton3).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton3))

                if (isSortButton3Selected == true) {
                    if (findViewById<Button>(R.id.sortButton3).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton3).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortBy { Trades -> Trades.purchaseOrSellingPrice }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton3).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton3).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.purchaseOrSellingPrice }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton3).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.purchaseOrSellingPrice }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton3))
            }
        })

        findViewById<TextView>(R.id.TV3).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton3).callOnClick()
            }
        })

        findViewById<Button>(R.id.sortButton4).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton4))

                if (isSortButton4Selected == true) {
                    if (findViewById<Button>(R.id.sortButton4).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton4).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // tradeType strings compare lexicographically and case-sensitively.
                            // Rows with the same type end up next to each other and keep their
                            // prior relative order inside each group.
                            tradesArray.sortBy { Trades -> Trades.tradeType }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton4).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton4).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.tradeType }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton4).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.tradeType }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton4))
            }
        })

        findViewById<TextView>(R.id.TV4).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton4).callOnClick()
            }
        })

        findViewById<Button>(R.id.sortButton5).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton5))

                if (isSortButton5Selected == true) {
                    if (findViewById<Button>(R.id.sortButton5).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton5).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // numOfShares compares as a whole number, so ascending puts the fewest
                            // shares first, for example 5, 20, 100.
                            tradesArray.sortBy { Trades -> Trades.numOfShares }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton5).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton5).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.numOfShares }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton5).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.numOfShares }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton5))
            }
        })

        findViewById<TextView>(R.id.TV5).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton5).callOnClick()
            }
        })

        findViewById<Button>(R.id.sortButton6).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton6))

                if (isSortButton6Selected == true) {
                    if (findViewById<Button>(R.id.sortButton6).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton6).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // Symbols compare as plain strings, case-sensitive. Every uppercase
                            // letter sorts before any lowercase one, so "ZZ" comes before "aa" in
                            // ascending order.
                            tradesArray.sortBy { Trades -> Trades.stockSymbol }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton6).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton6).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.stockSymbol }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton6).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.stockSymbol }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton6))
            }
        })

        findViewById<TextView>(R.id.TV6).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton6).callOnClick()
            }
        })

        findViewById<Button>(R.id.sortButton7).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                setDefaultSortBackgroundOnAllOthers(findViewById<Button>(R.id.sortButton7))

                if (isSortButton7Selected == true) {
                    if (findViewById<Button>(R.id.sortButton7).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_up_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton7).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_down_checked)

                        if (tradesArray.size > 1) {
                            // profitOrLoss compares numerically, so ascending puts the largest
                            // loss first, for example -40.0, -3.0, 0.0, 12.5. A null key would
                            // sort before all numbers.
                            tradesArray.sortBy { Trades -> Trades.profitOrLoss }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    } else if (findViewById<Button>(R.id.sortButton7).getBackground().getConstantState() == ResourcesCompat.getDrawable(resources, R.drawable.ic_noun_arrow_chevron_down_checked, null)?.getConstantState()) {

                        findViewById<Button>(R.id.sortButton7).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                        if (tradesArray.size > 1) {
                            tradesArray.sortByDescending { Trades -> Trades.profitOrLoss }
                        }

                        recyclerView_Trades.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    findViewById<Button>(R.id.sortButton7).setBackgroundResource(R.drawable.ic_noun_arrow_chevron_up_checked)

                    if (tradesArray.size > 1) {
                        tradesArray.sortByDescending { Trades -> Trades.profitOrLoss }
                    }

                    recyclerView_Trades.adapter!!.notifyDataSetChanged()
                }

                setSortButtonState(findViewById<Button>(R.id.sortButton7))
            }
        })

        findViewById<TextView>(R.id.TV7).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                findViewById<Button>(R.id.sortButton7).callOnClick()
            }
        })
        // END: CODE FOR HANDLING BUTTONS USED TO SORT THROUGH RECYCLER VIEW ITEMS



        // START: CODE FOR HANDLING ITEMS IN BOTTOM NAVIGATION BAR AT BOTTOM OF SCREEN
        val bottomNav = bottomNav_Trades
        // Item index 2 is checked so that the bar highlights this screen's entry on open. The
        // index depends on the order of items in the menu resource.
        var menu: Menu  = bottomNav.getMenu()
        var menuItem: MenuItem 

        menuItem = menu.getItem(2)
        menuItem.setChecked(true)

        // Each of the four known items starts its activity with FLAG_ACTIVITY_REORDER_TO_FRONT,
        // reusing an instance already in the task. Any other item id matches no branch and does
        // nothing.
        bottomNav_Trades.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(@NonNull item: MenuItem): Boolean {

                when (item.getItemId()) {
                    R.id.home -> {
                        val intent = Intent(this@TradesActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.watchlist -> {
                        val intent = Intent(this@TradesActivity, WatchlistActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.news -> {
                        val intent = Intent(this@TradesActivity, NewsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.settings -> {
                        val intent = Intent(this@TradesActivity, SettingsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }

                }
                // Returning false tells BottomNavigationView not to mark the tapped item as
                // selected, so the highlight stays on item 2 while the other screen comes forward.
                return false
            }
        })
        // END: CODE FOR HANDLING ITEMS IN BOTTOM NAVIGATION BAR AT BOTTOM OF SCREEN

    }


    // The date column sorts by the date itself, parsed here, not by its "MMM d, yyyy" text.
    private fun tradeDate(trade: Trades): Date? =
        try { SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).parse(trade.purchaseOrSellingDate) } catch (e: ParseException) { null }

    /**
     * Clears all seven flags, then sets the one whose view id matches the given button. Each id is
     * compared against a fresh findViewById lookup. A button that matches none of the seven leaves
     * every flag false.
     */
    fun setSortButtonState(button: Button) {

        //set all other button to false to prevent showing them as selected to user
        isSortButton1Selected = false
        isSortButton2Selected = false
        isSortButton3Selected = false
        isSortButton4Selected = false
        isSortButton5Selected = false
        isSortButton6Selected = false
        isSortButton7Selected = false

        println("button.id.toString(): ${button.id == findViewById<Button>(R.id.sortButton1).id}")

        if (button.id == findViewById<Button>(R.id.sortButton1).id) {
            isSortButton1Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton2).id) {
            isSortButton2Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton3).id) {
            isSortButton3Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton4).id) {
            isSortButton4Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton5).id) {
            isSortButton5Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton6).id) {
            isSortButton6Selected = true
        } else if (button.id == findViewById<Button>(R.id.sortButton7).id) {
            isSortButton7Selected = true
        }
    }


    /**
     * Puts the neutral up-down arrow on every sort button except the one passed in. The passed
     * button keeps its background so that its click handler can read the current direction. For
     * example, passing sortButton3 resets buttons 1, 2, 4, 5, 6 and 7.
     */
    fun setDefaultSortBackgroundOnAllOthers(button: Button) {

        if (button.id != findViewById<Button>(R.id.sortButton1).id) {
            findViewById<Button>(R.id.sortButton1).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }
        if (button.id != findViewById<Button>(R.id.sortButton2).id) {
            findViewById<Button>(R.id.sortButton2).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }
        if (button.id != findViewById<Button>(R.id.sortButton3).id) {
            findViewById<Button>(R.id.sortButton3).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }

        if (button.id != findViewById<Button>(R.id.sortButton4).id) {
            findViewById<Button>(R.id.sortButton4).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }
        if (button.id != findViewById<Button>(R.id.sortButton5).id) {
            findViewById<Button>(R.id.sortButton5).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }
        if (button.id != findViewById<Button>(R.id.sortButton6).id) {
            findViewById<Button>(R.id.sortButton6).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }
        if (button.id != findViewById<Button>(R.id.sortButton7).id) {
            findViewById<Button>(R.id.sortButton7).setBackgroundResource(R.drawable.noun_up_down_arrow)
        }

    }


    /**
     * Fetches the current portfolio's trades once and rebuilds tradesArray from them. The query
     * reads users/<userID>/trades, ordered by the tradeTime child. It keeps only children whose
     * tradeTime lies between 1.975e13 and 2.050e13 inclusive, and of those, the 1000 with the
     * largest tradeTime. The callback runs later on the main thread, so this method returns before
     * the list is filled.
     */
    fun loadTradeDataFromFirebase() {

        var tradePath = "trades"

        // Any value other than 2 falls back to the first portfolio's path.
        if (portfolioSelected == 2) {
            tradePath = "trades2"
        }

        // Running totals over SELL trades. They start at zero on each call and are filled inside
        // the callback.
        var profitRealized = 0.0
        var lossRealized = 0.0

        databaseRef.child("users/${userID}/${tradePath}")
            .orderByChild("tradeTime")
            .startAt(1.975e13)
            .endAt(2.050e13)
            .limitToLast(1000)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {

                    println("return home: ${snap.value}")

                    // Cleared again here, not only in onResume. If two loads overlap, each result
                    // replaces the list rather than adding to what the other wrote.
                    tradesArray.clear()

                    // Children come in the query's order, ascending by tradeTime. The reverse
                    // below turns this into newest first.
                    for (member in snap.getChildren()) {

                        println("member return home: ${member}")

                        // A new Trades object is built for each child. Any key missing from the
                        // child leaves the value passed to the constructor in place.
                        var trade = Trades(0, "", 0.0, "", 0, "", null)

                        for (field in member.getChildren()) {

                            // Keys are matched by exact name. purchaseDate and sellingDate both
                            // write purchaseOrSellingDate, and purchasePrice and sellingPrice both
                            // write purchaseOrSellingPrice. If a child holds both keys of a pair,
                            // the one read last wins. Unknown keys are only logged.
                            when (field.key) {
                                "purchaseDate" -> {
                                    trade.purchaseOrSellingDate = field.value.toString()
                                }
                                "purchasePrice" -> {
                                    trade.purchaseOrSellingPrice = field.value.toString().toDouble()
                                }
                                "stockSymbol" -> {
                                    trade.stockSymbol = field.value.toString()
                                }
                                "profitOrLoss" -> {
                                    trade.profitOrLoss = field.value.toString().toDouble()
                                }
                                "sellingPrice" -> {
                                    trade.purchaseOrSellingPrice = field.value.toString().toDouble()
                                }
                                "sellingDate" -> {
                                    trade.purchaseOrSellingDate = field.value.toString()
                                }
                                "tradeTime" -> {
                                    trade.tradeTime = field.value.toString().toLong()
                                }
                                "tradeType" -> {
                                    trade.tradeType = field.value.toString()
                                }
                                "numOfShares" -> {
                                    trade.numOfShares = field.value.toString().toInt()
                                }
                                else -> {
                                    println("default in when clause")
                                }
                            }
                        }

                        println("trade return home: ${trade}")

                        tradesArray.add(trade)

                    } //end for-loop, which goes through one trade at a time

                    println("tradesArray.count() return home: ${tradesArray.size}")

                    // Reversal turns ascending tradeTime into descending, so the newest trade
                    // becomes row 0. For example, tradeTimes 100, 200 and 300 arrive in that order
                    // and end up as 300, 200, 100, matching sortButton2's descending branch.
                    Collections.reverse(tradesArray)

                    for (i in 0 until tradesArray.size) {

                        println("hajj: purchaseOrSellingDate ${tradesArray[i].purchaseOrSellingDate} profitOrLoss ${tradesArray[i].profitOrLoss} tradeType ${tradesArray[i].tradeType}purchaseOrSellingPrice ${tradesArray[i].purchaseOrSellingPrice} stockSymbol ${tradesArray[i].stockSymbol} numOfShares ${tradesArray[i].numOfShares} tradeTime ${tradesArray[i].tradeTime}")

                        println("inside for-loop profitRealized return home: ${tradesArray[i].profitOrLoss}")

                        // Only SELL rows count, matched exactly and case-sensitively. A strictly
                        // positive profitOrLoss adds to profitRealized, and zero or a negative
                        // value adds to lossRealized. For example, SELL rows with 12.5, -3.0 and
                        // 0.0 give profitRealized 12.5 and lossRealized -3.0. A null profitOrLoss
                        // on a SELL row throws at the !!.
                        if (tradesArray[i].tradeType == "SELL") {
                            if (tradesArray[i].profitOrLoss!! > 0.00) {
                                println(" profitLoss > 0 return home: ${tradesArray[i].profitOrLoss!!}")
                                profitRealized += tradesArray[i].profitOrLoss!!
                            } else {
                                println(" profitLoss > 0 return home: ${tradesArray[i].profitOrLoss!!}")
                                lossRealized += tradesArray[i].profitOrLoss!!
                            }
                        }
                    }

                    println("return home: profitRealized ${profitRealized.toString()} -- lossRealized ${lossRealized.toString()}")

                    // The redraw happens only after the list is fully rebuilt and reversed.
                    recyclerView_Trades.adapter!!.notifyDataSetChanged()

                    // The prompt check uses the size of the freshly loaded tradesArray, so it has
                    // to come after the list is filled.
                    showEncourageSignUp()
                    // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
                    progressBarTrades.visibility = View.INVISIBLE
                }

                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }

            })

    }

    /**
     * Decides whether to show a prompt that sends the user to SettingsActivity to sign up, and
     * records in shared preferences that the prompt was shown.
     */
    fun showEncourageSignUp() {
        val prefs = getSharedPreferences("encourageSignUp_trades", Context.MODE_PRIVATE)

        val wasEncouragementShown = prefs.getBoolean("encourageSignUp_trades", false)

        // There are two ways in, both only for users without a subscription. The first needs a
        // prompt never shown before, more than three trades, and numberOfVisits a multiple of 4.
        // The second needs only numberOfVisits a multiple of 20, and ignores the saved flag and
        // the trade count. For example, visit 8 with 5 trades shows the prompt, a later visit 12
        // does not, and visit 40 shows it again. Visit 0 passes both modulo checks.
        if ((isSubscriptionPurchased == false && wasEncouragementShown == false && tradesArray.size > 3 && numberOfVisits%4 == 0) || (isSubscriptionPurchased == false && numberOfVisits%20 == 0)) {

            //save in shared preference that message has been shown
            prefs.edit().putBoolean("encourageSignUp_trades", true).apply()

            // The dialog is built anew on each qualifying call. The flag above is saved before
            // this point, so it stays set even when the dialog is never shown.
            var alertDialog: AlertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("Keep a backup of your trades and other app data by signing up to the app in in the Settings tab.")
            // Dismisses the dialog first, then moves to SettingsActivity, reusing an instance
            // already in the task.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sign UP", object: DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {

                    dialogInterface!!.dismiss()

                    val intent = Intent(this@TradesActivity, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
            })

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "IGNORE", object: DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    dialogInterface!!.dismiss()
                }
            })

            // This code runs from the database callback, which can arrive after the user has left
            // the screen. Checking isFinishing keeps the dialog from being attached to an activity
            // that is going away. The analytics event below is still logged in that case.
            if (!isFinishing) {
                alertDialog.show()
            }

            mFirebaseAnalytics.logEvent("encourageSignUp_trades", Bundle())
        }
    }
}
