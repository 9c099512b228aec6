/*
 * Shows three tabs on one RecyclerView (news, notifications and a filterable comments feed) under
 * a market index header that a Firebase listener updates between onResume and onStop. Tab buttons
 * and onResume choose a loader through the top-level lastSelected. Each loader reads Firebase
 * once, refills a shared top-level list and refreshes the adapter. Comment loaders share one
 * pipeline: parse, order, keep only Shariah-compliant symbols when status is "true", insert
 * placeholders, then rebuild or merely notify the adapter. Votes pass from the adapter through
 * commentListener into read-then-write updates of counts and of the popularity_score under the
 * given uid.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.adapters.CommentAdapter
import com.aw.amirsiddique.recyclerview.adapters.NewsAdapter
import com.aw.amirsiddique.recyclerview.adapters.NotificationsAdapter
import com.aw.amirsiddique.recyclerview.helpers.Helpers
import com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener
import com.aw.amirsiddique.recyclerview.models.ProfileData
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.getYearMonthAndDay
import com.aw.amirsiddique.recyclerview.util.selectOneButtonUnselectOthers
import com.aw.amirsiddique.recyclerview.util.setAlertDialog
import com.aw.amirsiddique.recyclerview.util.setTime
import com.aw.amirsiddique.recyclerview.util.setTimeInYearMonthDayFormat
import com.aw.amirsiddique.recyclerview.util.setToast
import com.facebook.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.text.DecimalFormat
import java.util.Collections

import kotlinx.android.synthetic.main.activity_news.*

import org.puder.highlight.HighlightManager

var commentAdded = false
/**
 * Set when the filter dialog's Apply succeeds. The next comment loader that reaches its rebuild
 * step builds a new adapter and clears this flag.
 */
var filterApplied =false

/**
 * Set when the user leaves the comments tab through the news or notifications button, or when
 * onStop runs while another tab is current. It forces the next comment load to build a fresh
 * adapter and swipe helper, and that load clears it again.
 */
var wasTabChangedFromComments = false
/**
 * Top-level lists outlive this activity instance. loadNews clears and refills this one, then
 * notifies whatever adapter the list holds at that moment.
 */
var newsArray = ArrayList<NewsItem>()
/**
 * Current tab: "news", "notifications" or "comments". It stays "" until a tab button is pressed,
 * and while it is "" onResume reloads nothing.
 */
var lastSelected = ""
/**
 * Refilled by loadNotifications. With Shariah mode on, it is replaced by a new filtered ArrayList
 * rather than changed in place.
 */
var notificationsArray = ArrayList<companyNotifications>()
/**
 * Shared comment list. Every comment loader clears and refills it, CommentAdapter and
 * MySwipeHelper are built with it, and the vote handlers use its size for their range refreshes.
 */
var commentsArray = ArrayList<Comment>()

/**
 * Passed as the OnCompleteListener to Helpers.turnOffShariahModeDialog, and onDownloadComplete
 * reacts to its "all_mode" result.
 */
class NewsActivity : AppCompatActivity(), OnCompleteListener {
    // Created by the first comment load. Each loader checks isInitialized to decide whether it
    // must build a new one.
    lateinit var commentAdapter: CommentAdapter
    // Market status listener: built in onCreate, added in onResume and removed in onStop, so each
    // registration is paired with one removal.
    private lateinit var eventListnerNews: ValueEventListener
    private lateinit var interstitialAd: InterstitialAd
    // Radio button id of the last applied filter. 0 means none yet, which makes checkFilter fall
    // back to loadComments.
    private var lastSelectedFilter = 0;
    // Holds the full dropdown text as chosen, e.g. "XYZ - Some Name"; filterByStockSymbol later
    // cuts it down to the part before the hyphen.
    private var lastSelectedStockSymbol = ""
    private var lastSelectedUsername = ""
    private var addComment = false
    private lateinit var highlightManager: HighlightManager
    // Copy of the shariah_mode preference, re-read in onResume and onDownloadComplete. The value
    // "true" makes every loader keep only compliant symbols.
    lateinit var status: String
    lateinit var toolbar: Toolbar
    private var swipeHelper: ItemTouchHelper? = null

    /**
     * Keeps at most one comment swipe helper on the shared list; null detaches it for the news and
     * notifications tabs.
     */
    private fun attachSwipeHelper(helper: ItemTouchHelper?) {
        // Detach before swapping the reference, because after the assignment the old helper can no
        // longer be reached to detach it.
        swipeHelper?.attachToRecyclerView(null)
        swipeHelper = helper
        helper?.attachToRecyclerView(recyclerView_news)
    }

    // Only the filter item, which checkFilter inflates, gets handled here. Every item, that one
    // included, still goes on to the superclass, whose result is returned.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filter) {
            mFirebaseAnalytics.logEvent("comment_filter_clicked", Bundle())
            showFilterOptionsDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    // Builds a new filter dialog on every open and restores the last applied choice. On Apply it
    // validates the input, stores it in the lastSelected fields and reloads the list through
    // checkFilter.
    private fun showFilterOptionsDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Select Filter")
        val inflater = LayoutInflater.from(this)
        // Inflated with a null parent because the dialog, not an existing view, becomes its
        // container through setView.
        val view = inflater.inflate(R.layout.comment_filter_layout, null, false)
        val usernameEdit = view.findViewById<EditText>(R.id.usernameFilterEdit)
        val dialogApply = view.findViewById<TextView>(R.id.applyFilterBtn)
        val dialogCancel = view.findViewById<TextView>(R.id.cancelFilterBtn)
        val stockSymbolEdit = view.findViewById<AutoCompleteTextView>(R.id.stockFilterEdit)
        builder.setView(view)
        val dialog = builder.create()
        val radioGroup = view.findViewById<RadioGroup>(R.id.filterGroup)
        val stockSymbols = arrayListOf<String>()
        // Dropdown entries take the form "symbol - name". Apply later compares against exactly
        // this text, and filterByStockSymbol splits it on the hyphen.
        for (i in stocksArray.indices) {
            val symbol = stocksArray[i].symbol + " - " + stocksArray[i].name
            stockSymbols.add(symbol)
        }
        stockSymbolEdit.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, stockSymbols)
        )
        // Restore the previous choice. check() runs before the change listener is set further
        // down, so the matching input is made visible and filled by hand here.
        if (lastSelectedFilter != 0) {
            radioGroup.check(lastSelectedFilter)
            if (lastSelectedFilter == R.id.usernameFilter) {
                usernameEdit.visibility = View.VISIBLE
                usernameEdit.setText(lastSelectedUsername)
            }
            if (lastSelectedFilter == R.id.symbolFilter) {
                stockSymbolEdit.visibility = View.VISIBLE
                stockSymbolEdit.setText(lastSelectedStockSymbol)
            }
        }
        // lastSelectedFilter takes the checked id before any validation, so a rejected Apply still
        // leaves the new id stored. With nothing checked the id is -1, and checkFilter then loads
        // all comments.
        dialogApply.setOnClickListener {
            lastSelectedFilter = radioGroup.checkedRadioButtonId
            if (lastSelectedFilter == R.id.symbolFilter) {
                val name = stockSymbolEdit.text.toString()
                var found = false
                val adapter = stockSymbolEdit.adapter
                // The typed text must equal one dropdown entry exactly, e.g. "XYZ - Some Name"
                // passes while a bare "XYZ" does not.
                for (i in 0 until adapter.count) {
                    if (name.compareTo(adapter.getItem(i).toString()) == 0) {
                        found = true
                    }
                }
                // On a mismatch the field is cleared and an alert is shown. Returning from the
                // lambda keeps the dialog open for another try.
                if (!found) {
                    stockSymbolEdit.setText("")
                    setAlertDialog(
                        this,
                        "Please only choose stocks from provided options. Try again!",
                        "OK"
                    )
                    return@setOnClickListener
                }
                if (name.isEmpty()) {
                    stockSymbolEdit.error = "Select any symbol"
                    stockSymbolEdit.requestFocus()
                    return@setOnClickListener
                } else
                    lastSelectedStockSymbol = name
            } else if (lastSelectedFilter == R.id.usernameFilter) {
                // The username is stored as typed, without trimming, and filterByUsername queries
                // it as an exact match.
                val name = usernameEdit.text.toString()
                if (name.isEmpty()) {
                    usernameEdit.error = "Enter any username"
                    usernameEdit.requestFocus()
                    return@setOnClickListener
                } else {
                    lastSelectedUsername = name
                }
            }
            // The list hides behind the progress bar until the filter loader answers, and each
            // filter loader shows it again whether or not rows were found.
            dialog.dismiss()
            recyclerView_news.visibility = View.INVISIBLE
            progressBarNewsActivity.visibility = View.VISIBLE
            // Forces the loader that checkFilter picks to build a new adapter and swipe helper for
            // the filtered rows.
            filterApplied = true
            checkFilter()
        }
        dialogCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Shows only the input that the chosen filter needs: the symbol field for symbolFilter,
        // the username field for usernameFilter, and neither for the other four filters.
        radioGroup.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.mostLikesFilter -> {
                    stockSymbolEdit.visibility = View.GONE
                    usernameEdit.visibility = View.GONE
                }
                R.id.mostDislikesFilter -> {
                    stockSymbolEdit.visibility = View.GONE
                    usernameEdit.visibility = View.GONE
                }
                R.id.symbolFilter -> {
                    stockSymbolEdit.visibility = View.VISIBLE
                    usernameEdit.visibility = View.GONE
                }
                R.id.latestRepliedFilter -> {
                    stockSymbolEdit.visibility = View.GONE
                    usernameEdit.visibility = View.GONE
                }
                R.id.usernameFilter -> {
                    usernameEdit.visibility = View.VISIBLE
                    stockSymbolEdit.visibility = View.GONE
                }
                R.id.myCommentsFilter -> {
                    usernameEdit.visibility = View.GONE
                    stockSymbolEdit.visibility = View.GONE
                }
            }
        }
        // The dialog's own buttons do the work, since none are set on the builder; the cancel
        // button only dismisses and keeps the previous filter.
        dialog.show()
    }

    override fun onStop() {
        super.onStop()
        Log.d("GHQ", "onStop")
        // Pairs with the registration in onResume, so header updates stop while the screen is not
        // visible.
        marketStatusRef.removeEventListener(eventListnerNews)
        // Leaving from news or notifications marks a tab change, so the next comments load starts
        // with a fresh adapter.
        if (lastSelected != "comments") {
            Log.d("COMMENT_TEST", "Tab changed on stop")
            wasTabChangedFromComments = true
        }
    }

    override fun onResume() {
        super.onResume()
        // userID is shared top-level state. It is read from preferences only while it is still
        // empty.
        if (userID == "")
            userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")
        Helpers.hideOrShowShariahModeText(this, shariahMode)
        // Re-read on every resume, so a Shariah mode change made on another screen applies to the
        // reload below.
        status = SharedPreferenceManager.getDataFromSharedPreferences(
            this,
            "shariah_mode"
        )
        // Reloads the tab that was showing. The news and notifications branches install their
        // adapter around the load, and the comments branch relies on checkFilter.
        when (lastSelected) {
            "news" -> {
                loadNews(System.currentTimeMillis())
                setClickListenerNewsItem()
                selectOneButtonUnselectOthers(
                    news_button,
                    arrayOf(discussion_button, notifications_button)
                )
            }
            "notifications" -> {
                loadNotifications()
                setClickListenerCompanyNotifications()
                selectOneButtonUnselectOthers(
                    notifications_button,
                    arrayOf(news_button, discussion_button)
                )
            }
            "comments" -> {
                // checkFilter re-runs the last applied filter rather than always loading the full
                // feed.
                checkFilter()
                selectOneButtonUnselectOthers(
                    discussion_button,
                    arrayOf(news_button, notifications_button)
                )
            }
        }
        marketStatusRef.addValueEventListener(eventListnerNews)
    }

    override fun onPause() {
        Log.d("GHQ", "onPause")
        super.onPause()
    }

    // Wires the tab buttons, the market listener and the bottom navigation. Notifications are the
    // initial content, loaded before the first onResume.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        // init must run before anything below, because it sets the lateinit toolbar,
        // interstitialAd and highlightManager that these handlers and loaders use.
        init()
        index_layout.setOnClickListener {
            Helpers.loadAllMarkets(this)
        }
        newCommentsCard.setOnClickListener {
            newCommentsCard.visibility = View.GONE
        }
        shariahMode.setOnClickListener {
            Helpers.turnOffShariahModeDialog(this, this)
        }
        // Opens the add-comment screen. Returning here runs onResume, which reloads the current
        // tab.
        addCommentMain.setOnClickListener {
            addComment = true
            startActivity(Intent(this, AddCommentActivity::class.java))
        }
        // Notifications load first, but lastSelected keeps its current value, so an onResume that
        // follows does not reload them.
        loadNotifications()
        setClickListenerCompanyNotifications()
        recyclerView_news.layoutManager = LinearLayoutManager(this)
        discussion_button.setOnClickListener {
            // Shows the interstitial only when it has loaded, no subscription was bought and
            // isInterstitialShown is still false. In that branch no comments load here, but
            // lastSelected becomes "comments", so onResume's comments branch loads them when the
            // activity resumes.
            if (!isInterstitialShown && interstitialAd.isAdLoaded && !isSubscriptionPurchased) {
                mFirebaseAnalytics.logEvent(
                    "facebook_interstitial_discussion_display",
                    Bundle()
                )
                isInterstitialShown = true
                interstitialAd.show()
            } else {
                checkFilter()
            }
            lastSelected = "comments"
            selectOneButtonUnselectOthers(discussion_button, arrayOf(news_button, notifications_button))

        }
        // The notifications adapter is installed before the load, so the notify call in
        // loadNotifications's callback reaches it.
        notifications_button.setOnClickListener {
            setClickListenerCompanyNotifications()
            Log.d("COMMENT_TEST", "Tab changed true inside Notification")
            wasTabChangedFromComments = true
            loadNotifications()
            lastSelected = "notifications"
            selectOneButtonUnselectOthers(notifications_button, arrayOf(news_button, discussion_button))
        }
        // Same order as notifications: the news adapter goes on first, then loadNews, whose
        // callback notifies the adapter the list holds at that time.
        news_button.setOnClickListener {
            Log.d("COMMENT_TEST", "Tab changed true inside News")
            wasTabChangedFromComments = true
            lastSelected = "news"
            setClickListenerNewsItem()
            loadNews(System.currentTimeMillis())
            selectOneButtonUnselectOthers(news_button, arrayOf(notifications_button, discussion_button))
        }
        // Each update stamps the header time, then walks the market node's children and updates
        // one header field per key. Unknown keys are only logged.
        eventListnerNews = object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {
                println("Market Status loaded")
                date_textview_newsActivity.text = "Updated at: " + setTime()
                for (snapshot in snap.children) {
                    when (snapshot.key) {
                        "current" -> {
                            // Grouped thousands with two decimals, e.g. 45123.5 shows as
                            // "45,123.50".
                            val df = DecimalFormat("#,###.00")
                            kse_index.text = (df.format("${snapshot.value}".toDouble()))
                            kse_index.setTextColor(Color.BLACK)
                        }
                        "change" -> {
                            // The raw string is shown, and its numeric sign picks the colour:
                            // parrotColor above zero, redColorForArrow below zero and blue at
                            // exactly zero.
                            index_change.text = snapshot.value as String
                            if ("${snapshot.value}".toDouble() > 0.0) {
                                index_change.setTextColor(
                                    resources.getColor(
                                        R.color.parrotColor
                                    )
                                )
                            } else if ("${snapshot.value}".toDouble() < 0.0) {
                                index_change.setTextColor(redColorForArrow)
                            } else {
                                index_change.setTextColor(Color.BLUE)
                            }

                        }
                        "status" -> {
                            // The top-level marketStatus keeps the raw value, while the label is
                            // reduced to Open, Pre-Open or Close. Any value other than the four
                            // listed spellings shows as Close.
                            marketStatus = "${snapshot.value}"
                            when {
                                ("${snapshot.value}" == "Open" || "${snapshot.value}" == "Opened") -> {
                                    market_status.text = "Open"
                                    market_status.setTextColor(resources.getColor(R.color.parrotColor))
                                }
                                ("${snapshot.value}" == "Pre-Open" || "${snapshot.value}" == "PreOpen") -> {
                                    market_status.setTextColor(Color.BLUE)
                                    market_status.text = "Pre-Open"
                                }
                                else -> {
                                    market_status.setTextColor(redColorForArrow)
                                    market_status.text = "Close"
                                }
                            }
                        }
                        else -> {
                            println("default in when clause in market status")
                        }
                    }
                }
            }
        }
        // The market listener is added in onResume only, as onStop removes one registration.
        // Menu index 3 is this screen's item.
        bottomNav_News.menu.getItem(3).isChecked = true
        // Each other tab brings an existing instance to the front instead of stacking a new one.
        // Returning false tells the view not to select the tapped item, so this screen's item
        // keeps its check.
        bottomNav_News.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.home -> {
                        val intent = Intent(this@NewsActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.portfolio -> {
                        val intent = Intent(this@NewsActivity, PortfolioActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.watchlist -> {
                        val intent = Intent(this@NewsActivity, WatchlistActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.settings -> {
                        val intent = Intent(this@NewsActivity, SettingsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                }
                return false
            }
        })
    }

    // Runs once from onCreate right after setContentView, and creates the lateinit objects the
    // rest of the screen depends on.
    private fun init() {
        val bundle = Bundle()
        mFirebaseAnalytics.logEvent("news_screen", bundle)
        interstitialAd = InterstitialAd(this, getString(R.string.facebook_placement_id))
        // The ad loads in the background, and the discussion button shows it only once isAdLoaded
        // reports true.
        interstitialAd.loadAd()
        highlightManager = HighlightManager(this)
        // disableShiftMode is a local extension called on the bottom navigation view before its
        // items are checked in onCreate.
        bottomNav_News.disableShiftMode()
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "News"
        setSupportActionBar(toolbar)
        supportActionBar!!.title = null
    }

    // Links CommentAdapter and MySwipeHelper, which both receive this object, to this screen. Each
    // vote callback logs an analytics event and runs the matching Firebase update, and a removed
    // comment reloads the current filter.
    val commentListener = object : CommentListener {
        override fun OnCommentRemoved() {
            // Reloading through checkFilter keeps the active filter instead of falling back to the
            // full feed.
            checkFilter()
        }

        override fun OnLikeRemoved(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_like_removed", Bundle())
            removeLike(commentId, uid)
        }

        override fun OnDislikeRemoved(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_dislike_removed", Bundle())
            removeDislike(commentId, uid)

        }

        override fun OnCommentLiked(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_liked", Bundle())
            likeComment(commentId, uid)
        }

        override fun OnCommentDisliked(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_disliked", Bundle())
            dislikeComment(commentId, uid)

        }

        override fun OnCommentLikeAfterDislike(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_liked_after_dislike", Bundle())
            commentLikeAfterDislike(commentId, uid)
        }

        override fun OnCommentDislikeAfterLike(commentId: String, uid: String) {
            mFirebaseAnalytics.logEvent("comment_disliked_after_liked", Bundle())
            commentDislikeAfterLike(commentId, uid)
        }
    }

    // Puts a fresh NotificationsAdapter on the list and detaches the comment swipe helper. Its
    // click lambda opens the notification and then raises two daily counters.
    private fun setClickListenerCompanyNotifications() {
        attachSwipeHelper(null)
        recyclerView_news.adapter = NotificationsAdapter(this, {
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("notification_opened", bundle)
            println("notification_opened")
            println("react native: " + it.url)
            // URLs ending in ".gif" open in WebviewActivity. Everything else opens in
            // PDFViewActivity with CLEAR_TOP, which removes activities stacked above an existing
            // instance of that screen.
            if (it.url.takeLast(4) == ".gif") {
                println("react native: it was a gif")
                val intent = Intent(this, WebviewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.putExtra("url", it.url)
                intent.putExtra("notification_id", it.notification_id)
                Log.d("PDF_VIEW", it.body + " " + it.stockSymbol)
                intent.putExtra("notification_symbol", it.stockSymbol)
                startActivity(intent)
            } else {
                val intent = Intent(this, PDFViewActivity::class.java)
                intent.putExtra("url", it.url)
                intent.putExtra("notification_id", it.notification_id)
                intent.putExtra("notification_symbol", it.stockSymbol)
                intent.putExtra("from", "news")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            // Two counters per day, both keyed by getYearMonthAndDay(). Each is read once and
            // written back as value + 1, an absent node counting as 0, e.g. 12 becomes 13.
            databaseRef.child("psxNotifications/count").child(getYearMonthAndDay())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val count = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                        snapshot.ref.setValue(count + 1)
                    }

                    override fun onCancelled(error: DatabaseError) {}
                })
            databaseRef.child("psxNotifications/count-android").child(getYearMonthAndDay())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val count = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                        snapshot.ref.setValue(count + 1)
                    }

                    override fun onCancelled(error: DatabaseError) {}
                })
        })
    }

    // Installs a new NewsAdapter with no swipe helper. A click opens the article in
    // WebviewActivity and raises that article's score.
    private fun setClickListenerNewsItem() {
        attachSwipeHelper(null)
        recyclerView_news.adapter = NewsAdapter(this, {
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("news_article_opened", bundle)
            println("news_article_opened")
            val intent = Intent(this, WebviewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.putExtra(
                "url", it.newsURL)
            intent.putExtra(
                "from", "news")
            startActivity(intent)
            // Writes the score held in the item plus one to the article's own node, e.g. 7 stores
            // 8. The stored value is not re-read first, and this line does not change it.score.
            it.databaseRef.child("score").setValue(it.score + 1)
        })
    }

    // Loads the article node for the day of date, and if that day is missing tries the previous
    // day once.
    fun loadNews(date: Long) {
        // The filter menu and the add button belong to the comments tab, so both are removed here.
        toolbar.menu.clear()
        addCommentMain.visibility = View.INVISIBLE
        databaseRef.child("news-articles").child(setTimeInYearMonthDayFormat(date))
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Cleared before the exists check, so a missing day shows an empty list until
                    // the fallback answers.
                    newsArray.clear()
                    if (snapshot.exists()) {
                        println("bublu news-article snapshot exists")
                        println("bublu" + snapshot.value)
                        for (articleSnapshot in snapshot.children) {
                            // Each article keeps its own reference so that a later click can
                            // update its score node.
                            val databaseRef = articleSnapshot.ref
                            // Fields absent from a node stay "" and an absent score stays 0.
                            var url = ""
                            var heading = ""
                            var excerpt = ""
                            var imageUrl = ""
                            var source = ""
                            var score = 0
                            for (snippet in articleSnapshot.children) {
                                when (snippet.key) {
                                    "url" -> {
                                        url = "${snippet.value}"
                                    }
                                    "heading" -> {
                                        heading = "${snippet.value}"
                                    }
                                    "excerpt" -> {
                                        excerpt = "${snippet.value}"
                                    }
                                    "imageUrl" -> {
                                        imageUrl = "${snippet.value}"
                                    }
                                    "source" -> {
                                        source = "${snippet.value}"
                                    }
                                    "score" -> {
                                        score = "${snippet.value}".toInt()
                                    }
                                }
                            }
                            newsArray.add(
                                NewsItem(
                                    url, heading, excerpt, imageUrl,
                                    source, score, databaseRef
                                )
                            )
                        }
                    } else {
                        println("bublu news-article snapshot doesn't exists")
                        // The requested day is compared with yesterday's. A call for today retries
                        // with now minus 86400000, and that retry finds the two days equal and
                        // stops, so the fallback goes back one step at most.
                        if (setTimeInYearMonthDayFormat(date) != setTimeInYearMonthDayFormat(
                                System.currentTimeMillis() - 86400000
                            )
                        ) {
                            loadNews(System.currentTimeMillis() - 86400000) // 1 day in millis
                        }
                    }
                    // Highest score first, e.g. scores 2, 9, 5 become 9, 5, 2.
                    if (newsArray.size > 1)
                        newsArray.sortWith(compareByDescending { it.score })
                    // Runs on every path, the missing-day path included, so the empty list is
                    // drawn before the fallback answers.
                    recyclerView_news.adapter!!.notifyDataSetChanged()
                }
            })
    }

    // Reads the newest 200 notification nodes, drops repeats, orders them latest first and applies
    // the Shariah filter when status is "true".
    fun loadNotifications() {
        toolbar.menu.clear()
        addCommentMain.visibility = View.INVISIBLE
        // Without an orderBy, children come in key order, so limitToLast(200) keeps the 200
        // highest keys.
        databaseRef.child("psxNotifications/commulative")
            .limitToLast(200)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(snap: DataSnapshot) {
                    // Cleared at the start of every reply, so a second reply rebuilds the list
                    // instead of appending to it.
                    notificationsArray.clear()
                    for (snapshot in snap.children) {
                        print("g6 member: " + snapshot)
                        snapshot.value
                        // The node key is stored as the notification's first field.
                        val memberKey = "${snapshot.key}"
                        var individualSymbol = ""
                        var individualDate = ""
                        var body = ""
                        var url = ""

                        for (subMember in snapshot.children) {
                            print("subMember: " + subMember)
                            when (subMember.key) {
                                "individualSymbol" -> {
                                    print("individualSymbol:" + subMember.value + ")")
                                    individualSymbol = "${subMember.value}"
                                }
                                "individualDate" -> {
                                    print("individualDate: " + subMember.value + ")")
                                    individualDate = "${subMember.value}"
                                }
                                "body" -> {
                                    print("body: " + subMember.value)
                                    body = "${subMember.value}"
                                }
                                "url" -> {
                                    print("url: " + subMember.value)
                                    url = "${subMember.value}"
                                }
                            }
                        }
                        // A node that repeats the date, symbol and body of one already kept is
                        // dropped, so the first one in key order wins.
                        var contains = false
                        // The duplicate scan is linear over the kept list, so its cost grows with
                        // the square of the node count, up to 200 × 200 comparisons.
                        for (notification in notificationsArray) {
                            if (notification.timeStamp == individualDate &&
                                notification.stockSymbol == individualSymbol && notification.body == body) {
                                contains = true
                            }
                        }
                        if (contains == false) {
                            notificationsArray.add(
                                companyNotifications(
                                    memberKey,
                                    individualSymbol,
                                    individualDate,
                                    body,
                                    url
                                )
                            )
                        }
                    }
                    if (notificationsArray.size > 1)
                        // Orders by timeStamp as text, descending. With dates written in the same
                        // width, the later date sorts first.
                        notificationsArray.sortWith(compareByDescending { it.timeStamp })
                    // Shariah mode builds a new filtered list and assigns it to the top-level
                    // variable, instead of changing the old list.
                    if (status == "true") {
                        notificationsArray =
                            ArrayList(notificationsArray.filter { Helpers.checkIfShariahCompliant(it.stockSymbol) })
                    }
                    recyclerView_news.adapter!!.notifyDataSetChanged()
                }
            })
    }

    // Default comments view: the newest 100 nodes of comments-all, highest key first.
    fun loadComments() {
        mFirebaseAnalytics.logEvent("comments_all_loaded", Bundle())
        // Children come in key order here, so limitToLast(100) takes the 100 highest keys, and the
        // reverse() below puts the highest key first.
        databaseRef.child("comments-all").limitToLast(100)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(snap: DataSnapshot) {
                    commentsArray.clear()
                    for (snapshot in snap.children) {
                        // A missing text field becomes the string "null" through toString(), and
                        // usernames are trimmed.
                        val symbol = snapshot.child("symbol").value.toString()
                        val time = snapshot.child("time").value.toString()
                        val comment = snapshot.child("comment").value.toString()
                        val user_name = snapshot.child("username").value.toString().trim()
                        val user_id = snapshot.child("uid").value.toString()
                        val commentAdditionTime = snapshot.key.toString()
                        // Missing counters default to "0" before the toInt conversions below.
                        val replyCount = if (snapshot.child("reply_count").exists()) {
                            snapshot.child("reply_count").value.toString()
                        } else {
                            "0"
                        }
                        val likesCount = if (snapshot.child("likes_count").exists()) {
                            snapshot.child("likes_count").value.toString()
                        } else {
                            "0"
                        }
                        val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                            snapshot.child("dislikes_count").value.toString()
                        } else {
                            "0"
                        }
                        // Per-user vote state: whether a child named after the current userID
                        // exists under liked_by or disliked_by.
                        val likedByMe = snapshot.child("liked_by").child(userID).exists()
                        val dislikedByMe = snapshot.child("disliked_by").child(userID).exists()
                        // last_replied_time is the number ReplyActivity writes, empty when there
                        // is no reply.
                        val lastRepliedTime =
                            if (snapshot.child("last_replied_time").exists()) {
                                snapshot.child("last_replied_time").value.toString()
                            } else {
                                ""
                            }
                        commentsArray.add(
                            Comment(
                                symbol,
                                time,
                                comment,
                                user_name,
                                user_id,
                                commentAdditionTime,
                                replyCount.toInt(),
                                likesCount.toInt(),
                                dislikesCount.toInt(),
                                likedByMe,
                                dislikedByMe, lastRepliedTime
                            )
                        )
                    }
                    commentsArray.reverse()
                    if (status == "true") {
                        commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                    }
                    // Placeholders go in after the Shariah filter, so they land at fixed slots of
                    // the list that is shown. The filter works in place, because the adapter and
                    // its swipe helper keep this list.
                    commentsArray = addNullEntries(commentsArray)
                    // Showing the list here ends the progress state that the filter dialog's Apply
                    // started.
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    // The adapter and its swipe helper are rebuilt only on first load, after
                    // leaving the comments tab, or after a filter was applied. Otherwise the
                    // existing adapter is told that the data set changed. Each rebuild replaces
                    // the one swipe helper.
                    if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                        // Both flags are consumed only on this path, so a pending tab change or
                        // filter forces exactly one rebuild.
                        filterApplied = false
                        commentAdapter =
                            CommentAdapter(
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        recyclerView_news.adapter = commentAdapter
                        wasTabChangedFromComments = false
                        attachSwipeHelper(ItemTouchHelper(
                            MySwipeHelper(
                                commentAdapter,
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        ))
                    }
                    // Runs on both paths. addNullEntries returns the same list object, so a reused
                    // adapter sees the new rows through this refresh.
                    commentAdapter.notifyDataSetChanged()
                }
            })
    }

    // Without a subscription, an empty placeholder entry is inserted at every fifth position.
    private fun addNullEntries(commentsArray: ArrayList<Comment>): ArrayList<Comment> {

        // Subscribers get the list back unchanged. On both paths the same list object is returned,
        // changed in place.
        if (!isSubscriptionPurchased) {
            var i = 0

            while (i < commentsArray.size) {
                // Trace for 7 comments: a placeholder goes in at 0 and i jumps to 2, the next goes
                // in at 5, giving 9 rows with placeholders at 0 and 5 and four comments between
                // them. An empty list gets none.
                if (i % 5 == 0) {
                    commentsArray.add(
                        i,
                        Comment(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0,
                            0,
                            0,
                            false,
                            false,
                            ""
                        )
                    )
                    // Together with the i++ below, this skips the placeholder and the comment it
                    // pushed down, so the loop resumes at i + 2.
                    i++
                }
                i++
            }
            return commentsArray
        }
        return commentsArray
    }

    // First like on a comment: adds 1 to popularity_score under uid, raises likes_count and marks
    // liked_by/<userID>.
    private fun likeComment(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        // Read once, then written back as score + 1. A missing score counts as 0, so the first
        // like stores 1.
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                popularityRef.setValue(score + 1)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        // Reads the comment node, then writes the new count. The number sent to the adapter is the
        // one computed here, e.g. likes_count 4 becomes 5 and an absent count becomes 1.
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    val currentLikes = if (snap.child("likes_count").exists()) {
                        snap.child("likes_count").value.toString().toInt() + 1
                    } else {
                        1
                    }
                    // The voter key comes from the top-level userID, while the popularity change
                    // above goes to uid.
                    databaseRef.child("liked_by").child(userID).setValue(true)
                    databaseRef.child("likes_count").setValue(currentLikes)
                    // Both vote buttons are enabled again once the writes are issued. Every row is
                    // then refreshed, because no row position is passed in.
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateLikes(currentLikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                } else {
                    // The comment is gone: open the vote gates again.
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Undo of a like: subtracts 1 from popularity_score, lowers likes_count with a floor of 0 and
    // deletes the liked_by entry.
    private fun removeLike(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                // Unlike likes_count below, this value has no floor, e.g. 0 becomes -1.
                popularityRef.setValue(score - 1)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    var currentLikes = if (snap.child("likes_count").exists()) {
                        snap.child("likes_count").value.toString().toInt() - 1
                    } else {
                        0
                    }
                    // Floor at 0: a count of 0 and an absent count both end at 0.
                    if (currentLikes < 0) {
                        currentLikes = 0
                    }
                    // setValue(null) deletes the user's key under liked_by, so likedByMe
                    // reads false on the next load.
                    databaseRef.child("liked_by").child(userID).setValue(null)
                    databaseRef.child("likes_count").setValue(currentLikes)
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateLikes(currentLikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                    Log.d("LIKES_TAG", "Like Removal Completed  With setting to $currentLikes")
                } else {
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // First dislike on a comment: subtracts 1 from popularity_score under uid, raises
    // dislikes_count and marks disliked_by/<userID>.
    private fun dislikeComment(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                popularityRef.setValue(score - 1)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    // e.g. dislikes_count 2 becomes 3, and an absent count becomes 1.
                    val currentDislikes = if (snap.child("dislikes_count").exists()) {
                        snap.child("dislikes_count").value.toString().toInt() + 1
                    } else {
                        1
                    }
                    databaseRef.child("disliked_by").child(userID).setValue(true)
                    databaseRef.child("dislikes_count").setValue(currentDislikes)
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateDislikes(currentDislikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                    Log.d("LIKES_TAG", "DisLike Completed With setting to $currentDislikes")
                } else {
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Undo of a dislike: gives 1 back to popularity_score, lowers dislikes_count with a floor of 0
    // and deletes the disliked_by entry.
    private fun removeDislike(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                popularityRef.setValue(score + 1)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    var currentDislikes = if (snap.child("dislikes_count").exists()) {
                        snap.child("dislikes_count").value.toString().toInt() - 1
                    } else {
                        0
                    }
                    if (currentDislikes < 0) {
                        currentDislikes = 0
                    }
                    // Deleting the key makes dislikedByMe read false on the next load.
                    databaseRef.child("disliked_by").child(userID).setValue(null)
                    databaseRef.child("dislikes_count").setValue(currentDislikes)
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateDislikes(currentDislikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                    Log.d("LIKES_TAG", "DisLike Removal Completed With setting to $currentDislikes")
                } else {
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Switches a dislike to a like in one step. popularity_score gains 2 (one for dropping the
    // dislike, one for the like), dislikes_count drops with a floor of 0, likes_count rises by
    // one, and the voter's key moves from disliked_by to liked_by.
    private fun commentLikeAfterDislike(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                popularityRef.setValue(score + 2)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    // e.g. likes 3 with dislikes 1 become 4 and 0. With both counts absent they
                    // become 1 and 0.
                    val currentLikes = if (snap.child("likes_count").exists()) {
                        snap.child("likes_count").value.toString().toInt() + 1
                    } else {
                        1
                    }
                    var currentDislikes = if (snap.child("dislikes_count").exists()) {
                        snap.child("dislikes_count").value.toString().toInt() - 1
                    } else {
                        0
                    }
                    if (currentDislikes < 0) {
                        currentDislikes = 0
                    }
                    // Four separate writes, each applied on its own. The adapter then receives
                    // both new counts.
                    databaseRef.child("dislikes_count").setValue(currentDislikes)
                    databaseRef.child("disliked_by").child(userID).setValue(null)
                    databaseRef.child("liked_by").child(userID).setValue(true)
                    databaseRef.child("likes_count").setValue(currentLikes)
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateLikes(currentLikes)
                    commentAdapter.updateDislikes(currentDislikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                    Log.d("LIKES_TAG", "Like Completed With setting to $currentLikes")
                } else {
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Mirror of commentLikeAfterDislike: popularity_score loses 2, likes_count drops with a floor
    // of 0, dislikes_count rises by one, and the voter's key moves from liked_by to disliked_by.
    private fun commentDislikeAfterLike(commentId: String, uid: String) {
        val databaseRef = FirebaseDatabase.getInstance().reference.child("comments-all")
            .child(commentId)
        val popularityRef = FirebaseDatabase.getInstance().reference.child("users")
            .child(uid)
            .child("popularity_score")
        popularityRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val score = if (snapshot.exists()) "${snapshot.value}".toInt() else 0
                popularityRef.setValue(score - 2)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        databaseRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    // e.g. likes 1 with dislikes 0 become 0 and 1. With both counts absent they
                    // become 0 and 1.
                    var currentLikes = if (snap.child("likes_count").exists()) {
                        snap.child("likes_count").value.toString().toInt() - 1
                    } else {
                        0
                    }
                    val currentDislikes = if (snap.child("dislikes_count").exists()) {
                        snap.child("dislikes_count").value.toString().toInt() + 1
                    } else {
                        1
                    }
                    if (currentLikes < 0) {
                        currentLikes = 0
                    }
                    databaseRef.child("dislikes_count").setValue(currentDislikes)
                    databaseRef.child("disliked_by").child(userID).setValue(true)
                    databaseRef.child("liked_by").child(userID).setValue(null)
                    databaseRef.child("likes_count").setValue(currentLikes)
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                    commentAdapter.updateLikes(currentLikes)
                    commentAdapter.updateDislikes(currentDislikes)
                    commentAdapter.notifyItemRangeChanged(0, commentsArray.size)
                    Log.d("LIKES_TAG", "DisLike Completed With setting to $currentLikes")
                } else {
                    commentAdapter.setDislikeEnabled(true)
                    commentAdapter.setLikeEnabled(true)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    // Entry point of the comments tab. It prepares the toolbar and highlights, then dispatches on
    // lastSelectedFilter; 0, -1 and any unknown id load the unfiltered feed.
    private fun checkFilter() {
        // Clears the recycled view cache, so no cached row view is reused for the reloaded list.
        recyclerView_news.recycledViewPool.clear()
        addCommentMain.visibility = View.VISIBLE
        toolbar.menu.clear()
        // The other tabs' loaders clear this menu, so it is inflated again on every comments load.
        // onOptionsItemSelected handles its filter item.
        toolbar.inflateMenu(R.menu.comment_filter_menu)
        // Registers the filter item and the add button as HighlightManager targets. This runs on
        // every call.
        highlightManager.addMenuItem(toolbar.menu, R.id.filter)
            .setTitle(R.string.comment_filter_title)
            .setDescriptionId(R.string.comment_filter_desc)
        highlightManager.addView(R.id.addCommentMain)
            .setTitle(R.string.add_comment_title)
            .setDescriptionId(R.string.add_comment_desc)
        when (lastSelectedFilter) {
            R.id.mostLikesFilter -> {
                filterByMostLiked()
            }
            R.id.mostDislikesFilter -> {
                filterByMostDisliked()
            }
            R.id.latestRepliedFilter -> {
                filterByLatestReplied()
            }
            R.id.usernameFilter -> {
                filterByUsername(lastSelectedUsername)
            }
            R.id.symbolFilter -> {
                filterByStockSymbol(lastSelectedStockSymbol)
            }
            R.id.myCommentsFilter -> {
                filterByMyComments()
            }
            else -> {
                loadComments()
            }
        }
    }

    // Loads the newest 25 comments whose uid equals the current userID, highest key first.
    private fun filterByMyComments() {
        val bundle = Bundle()
        bundle.putString("content", userID)
        mFirebaseAnalytics.logEvent("user_comments_loaded", Bundle())
        // Nodes with equal uid are ordered by key, so limitToLast(25) keeps the 25 highest keys
        // among the matches.
        FirebaseDatabase.getInstance().reference.child("comments-all").orderByChild("uid").equalTo(
            userID
        ).limitToLast(25).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    commentsArray.clear()
                    for (snapshot in snap.children) {
                        val symbol = snapshot.child("symbol").value.toString()
                        val time = snapshot.child("time").value.toString()
                        val comment = snapshot.child("comment").value.toString()
                        val user_name = snapshot.child("username").value.toString().trim()
                        val user_id = snapshot.child("uid").value.toString()
                        val commentAdditionTime = snapshot.key.toString()
                        val replyCount = if (snapshot.child("reply_count").exists()) {
                            snapshot.child("reply_count").value.toString()
                        } else {
                            "0"
                        }
                        val likesCount = if (snapshot.child("likes_count").exists()) {
                            snapshot.child("likes_count").value.toString()
                        } else {
                            "0"
                        }
                        val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                            snapshot.child("dislikes_count").value.toString()
                        } else {
                            "0"
                        }
                        val likedByMe = snapshot.child("liked_by").child(userID).exists()
                        val dislikedByMe = snapshot.child("disliked_by").child(userID).exists()
                        val lastRepliedTime =
                            if (snapshot.child("last_replied_time").exists()) {
                                snapshot.child("last_replied_time").value.toString()
                            } else {
                                ""
                            }
                        commentsArray.add(
                            Comment(
                                symbol,
                                time,
                                comment,
                                user_name,
                                user_id,
                                commentAdditionTime,
                                replyCount.toInt(),
                                likesCount.toInt(),
                                dislikesCount.toInt(),
                                likedByMe,
                                dislikedByMe, lastRepliedTime
                            )
                        )
                    }
                    // Highest key first, the same order loadComments uses.
                    commentsArray.reverse()
                    if (status == "true") {
                        commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                    }
                    commentsArray = addNullEntries(commentsArray)
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    // Same rebuild rule as in loadComments: a first load, a pending tab change or
                    // an applied filter forces a new adapter.
                    if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                        filterApplied = false
                        commentAdapter =
                            CommentAdapter(
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        recyclerView_news.adapter = commentAdapter
                        wasTabChangedFromComments = false
                        attachSwipeHelper(ItemTouchHelper(
                            MySwipeHelper(
                                commentAdapter,
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        ))
                    }
                    commentAdapter.notifyDataSetChanged()
                } else {
                    // When nothing is found, the toast tells so and the previous list shows again.
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    setToast(this@NewsActivity, "No comments found against your ID")
                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })
    }

    // Loads the newest 25 comments for one stock symbol.
    private fun filterByStockSymbol(stockSymbolFilter: String) {
        var stockSymbol: String = stockSymbolFilter
        // Only the text before the first hyphen is kept, then trimmed, e.g. "XYZ - Some Name"
        // becomes "XYZ".
        stockSymbol = stockSymbol.split("-")[0]
        stockSymbol = stockSymbol.trim()
        val bundle = Bundle()
        bundle.putString("content", stockSymbolFilter)
        mFirebaseAnalytics.logEvent("stock_comments_loaded", bundle)
        // Exact match on the symbol field. Among the matches, the 25 highest keys are kept.
        FirebaseDatabase.getInstance().reference.child("comments-all").orderByChild("symbol").equalTo(
            stockSymbol
        ).limitToLast(25).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    commentsArray.clear()
                    for (snapshot in snap.children) {
                        Log.d("KKL", "${snapshot.child("time").value}")
                        val symbol = snapshot.child("symbol").value.toString()
                        val time = snapshot.child("time").value.toString()
                        val comment = snapshot.child("comment").value.toString()
                        val user_name = snapshot.child("username").value.toString().trim()
                        val user_id = snapshot.child("uid").value.toString()
                        val commentAdditionTime = snapshot.key.toString()
                        val replyCount = if (snapshot.child("reply_count").exists()) {
                            snapshot.child("reply_count").value.toString()
                        } else {
                            "0"
                        }
                        val likesCount = if (snapshot.child("likes_count").exists()) {
                            snapshot.child("likes_count").value.toString()
                        } else {
                            "0"
                        }
                        val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                            snapshot.child("dislikes_count").value.toString()
                        } else {
                            "0"
                        }
                        val likedByMe = snapshot.child("liked_by").child(userID).exists()
                        val dislikedByMe = snapshot.child("disliked_by").child(userID).exists()
                        val lastRepliedTime =
                            if (snapshot.child("last_replied_time").exists()) {
                                snapshot.child("last_replied_time").value.toString()
                            } else {
                                ""
                            }
                        commentsArray.add(
                            Comment(
                                symbol,
                                time,
                                comment,
                                user_name,
                                user_id,
                                commentAdditionTime,
                                replyCount.toInt(),
                                likesCount.toInt(),
                                dislikesCount.toInt(),
                                likedByMe,
                                dislikedByMe, lastRepliedTime
                            )
                        )
                    }
                    // The list is shown before the reorder and filtering below, all of which
                    // finish before any refresh is drawn.
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    commentsArray.reverse()
                    if (status == "true") {
                        commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                    }
                    commentsArray = addNullEntries(commentsArray)
                    if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                        filterApplied = false
                        commentAdapter =
                            CommentAdapter(
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        recyclerView_news.adapter = commentAdapter
                        wasTabChangedFromComments = false
                        attachSwipeHelper(ItemTouchHelper(
                            MySwipeHelper(
                                commentAdapter,
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        ))
                    }
                    commentAdapter.notifyDataSetChanged()
                } else {
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    setToast(this@NewsActivity, "No Comments Found")
                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })
    }

    // Loads every comment whose stored username equals the typed text, highest key first. Unlike
    // the other filters, this query has no limit.
    private fun filterByUsername(usernameFilter: String) {
        val bundle = Bundle()
        bundle.putString("content", usernameFilter)
        mFirebaseAnalytics.logEvent("username_comments_loaded", bundle)
        // Matching is exact against the stored value, so the trim applied while parsing has no
        // effect on which nodes match.
        FirebaseDatabase.getInstance().reference.child("comments-all").orderByChild("username").equalTo(
            usernameFilter
        ).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    commentsArray.clear()
                    for (snapshot in snap.children) {
                        Log.d("KKL", "${snapshot.child("time").value}")
                        val symbol = snapshot.child("symbol").value.toString()
                        val time = snapshot.child("time").value.toString()
                        val comment = snapshot.child("comment").value.toString()
                        val user_name = snapshot.child("username").value.toString().trim()
                        val user_id = snapshot.child("uid").value.toString()
                        val commentAdditionTime = snapshot.key.toString()
                        val replyCount = if (snapshot.child("reply_count").exists()) {
                            snapshot.child("reply_count").value.toString()
                        } else {
                            "0"
                        }
                        val likesCount = if (snapshot.child("likes_count").exists()) {
                            snapshot.child("likes_count").value.toString()
                        } else {
                            "0"
                        }
                        val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                            snapshot.child("dislikes_count").value.toString()
                        } else {
                            "0"
                        }
                        val likedByMe = snapshot.child("liked_by").child(userID).exists()
                        val dislikedByMe = snapshot.child("disliked_by").child(userID).exists()
                        val lastRepliedTime =
                            if (snapshot.child("last_replied_time").exists()) {
                                snapshot.child("last_replied_time").value.toString()
                            } else {
                                ""
                            }
                        commentsArray.add(
                            Comment(
                                symbol,
                                time,
                                comment,
                                user_name,
                                user_id,
                                commentAdditionTime,
                                replyCount.toInt(),
                                likesCount.toInt(),
                                dislikesCount.toInt(),
                                likedByMe,
                                dislikedByMe, lastRepliedTime
                            )
                        )
                    }
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    commentsArray.reverse()
                    if (status == "true") {
                        commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                    }
                    commentsArray = addNullEntries(commentsArray)
                    if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                        filterApplied = false
                        commentAdapter =
                            CommentAdapter(
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        recyclerView_news.adapter = commentAdapter
                        wasTabChangedFromComments = false
                        attachSwipeHelper(ItemTouchHelper(
                            MySwipeHelper(
                                commentAdapter,
                                this@NewsActivity,
                                commentsArray,
                                commentListener
                            )
                        ))
                    }
                    commentAdapter.notifyDataSetChanged()
                } else {
                    recyclerView_news.visibility = View.VISIBLE
                    progressBarNewsActivity.visibility = View.INVISIBLE
                    // A username with no comments gets an alert dialog, and the previous rows stay
                    // on screen.
                    setAlertDialog(
                        this@NewsActivity,
                        "No comments found for this username, Try with a new name",
                        "Ok"
                    )
                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })
    }

    // Ranks the newest 100 comments by likes, most first.
    private fun filterByMostLiked() {
        mFirebaseAnalytics.logEvent("most_liked_comments_loaded", Bundle())
        FirebaseDatabase.getInstance().reference.child("comments-all")
            .limitToLast(100).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {
                    if (snap.exists()) {
                        commentsArray.clear()
                        for (snapshot in snap.children) {
                            Log.d("KKL", "${snapshot.child("time").value}")
                            val symbol = snapshot.child("symbol").value.toString()
                            val time = snapshot.child("time").value.toString()
                            val comment = snapshot.child("comment").value.toString()
                            val user_name = snapshot.child("username").value.toString().trim()
                            val user_id = snapshot.child("uid").value.toString()
                            val commentAdditionTime = snapshot.key.toString()
                            val replyCount = if (snapshot.child("reply_count").exists()) {
                                snapshot.child("reply_count").value.toString()
                            } else {
                                "0"
                            }
                            val likesCount = if (snapshot.child("likes_count").exists()) {
                                snapshot.child("likes_count").value.toString()
                            } else {
                                "0"
                            }
                            val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                                snapshot.child("dislikes_count").value.toString()
                            } else {
                                "0"
                            }
                            val likedByMe = snapshot.child("liked_by").child(userID).exists()
                            val dislikedByMe =
                                snapshot.child("disliked_by").child(userID).exists()
                            val lastRepliedTime =
                                if (snapshot.child("last_replied_time").exists()) {
                                    snapshot.child("last_replied_time").value.toString()
                                } else {
                                    ""
                                }
                            commentsArray.add(
                                Comment(
                                    symbol,
                                    time,
                                    comment,
                                    user_name,
                                    user_id,
                                    commentAdditionTime,
                                    replyCount.toInt(),
                                    likesCount.toInt(),
                                    dislikesCount.toInt(),
                                    likedByMe,
                                    dislikedByMe, lastRepliedTime
                                )
                            )
                        }
                        // Descending by numOfLikes. Collections.sort is stable, so equal counts
                        // keep key order, e.g. likes 3, 0, 7 become 7, 3, 0.
                        Collections.sort(commentsArray, Comparator { first, second ->
                            second.numOfLikes.compareTo(first.numOfLikes)
                        })
                        // Filtering after sorting keeps the ranking, and placeholders then take
                        // slots 0, 5, 10 of the ranked list.
                        if (status == "true") {
                            commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                        }
                        commentsArray = addNullEntries(commentsArray)
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                        if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                            filterApplied = false
                            commentAdapter =
                                CommentAdapter(
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            recyclerView_news.adapter = commentAdapter
                            wasTabChangedFromComments = false
                            attachSwipeHelper(ItemTouchHelper(
                                MySwipeHelper(
                                    commentAdapter,
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            ))
                        }
                        commentAdapter.notifyDataSetChanged()
                    } else {
                        // An empty comments-all shows the previous list again.
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    // Ranks the newest 25 comments by dislikes, most first; this filter reads 25 nodes where the
    // most-liked filter reads 100.
    private fun filterByMostDisliked() {
        mFirebaseAnalytics.logEvent("most_disliked_comments_loaded", Bundle())
        FirebaseDatabase.getInstance().reference.child("comments-all")
            .limitToLast(25).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {
                    if (snap.exists()) {
                        commentsArray.clear()
                        for (snapshot in snap.children) {
                            Log.d("KKL", "${snapshot.child("time").value}")
                            val symbol = snapshot.child("symbol").value.toString()
                            val time = snapshot.child("time").value.toString()
                            val comment = snapshot.child("comment").value.toString()
                            val user_name = snapshot.child("username").value.toString().trim()
                            val user_id = snapshot.child("uid").value.toString()
                            val commentAdditionTime = snapshot.key.toString()
                            val replyCount = if (snapshot.child("reply_count").exists()) {
                                snapshot.child("reply_count").value.toString()
                            } else {
                                "0"
                            }
                            val likesCount = if (snapshot.child("likes_count").exists()) {
                                snapshot.child("likes_count").value.toString()
                            } else {
                                "0"
                            }
                            val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                                snapshot.child("dislikes_count").value.toString()
                            } else {
                                "0"
                            }
                            val likedByMe = snapshot.child("liked_by").child(userID).exists()
                            val dislikedByMe =
                                snapshot.child("disliked_by").child(userID).exists()
                            val lastRepliedTime =
                                if (snapshot.child("last_replied_time").exists()) {
                                    snapshot.child("last_replied_time").value.toString()
                                } else {
                                    ""
                                }
                            commentsArray.add(
                                Comment(
                                    symbol,
                                    time,
                                    comment,
                                    user_name,
                                    user_id,
                                    commentAdditionTime,
                                    replyCount.toInt(),
                                    likesCount.toInt(),
                                    dislikesCount.toInt(),
                                    likedByMe,
                                    dislikedByMe, lastRepliedTime
                                )
                            )
                        }
                        // Descending by numOfDislikes, with equal counts left in key order.
                        Collections.sort(commentsArray, Comparator { first, second ->
                            second.numOfDislikes.compareTo(first.numOfDislikes)
                        })
                        if (status == "true") {
                            commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                        }
                        commentsArray = addNullEntries(commentsArray)
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                        if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                            filterApplied = false
                            commentAdapter =
                                CommentAdapter(
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            recyclerView_news.adapter = commentAdapter
                            wasTabChangedFromComments = false
                            attachSwipeHelper(ItemTouchHelper(
                                MySwipeHelper(
                                    commentAdapter,
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            ))
                        }
                        commentAdapter.notifyDataSetChanged()
                    } else {
                        // An empty comments-all shows the previous list again.
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    // Orders the newest 100 comments by last_replied_time, latest first.
    private fun filterByLatestReplied() {
        mFirebaseAnalytics.logEvent("latest_replied_comments_loaded", Bundle())
        FirebaseDatabase.getInstance().reference.child("comments-all")
            .limitToLast(100).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {
                    if (snap.exists()) {
                        commentsArray.clear()
                        for (snapshot in snap.children) {
                            val symbol = snapshot.child("symbol").value.toString()
                            val time = snapshot.child("time").value.toString()
                            val comment = snapshot.child("comment").value.toString()
                            val user_name = snapshot.child("username").value.toString().trim()
                            val user_id = snapshot.child("uid").value.toString()
                            val commentAdditionTime = snapshot.key.toString()
                            val replyCount = if (snapshot.child("reply_count").exists()) {
                                snapshot.child("reply_count").value.toString()
                            } else {
                                "0"
                            }
                            val likesCount = if (snapshot.child("likes_count").exists()) {
                                snapshot.child("likes_count").value.toString()
                            } else {
                                "0"
                            }
                            val dislikesCount = if (snapshot.child("dislikes_count").exists()) {
                                snapshot.child("dislikes_count").value.toString()
                            } else {
                                "0"
                            }
                            val likedByMe = snapshot.child("liked_by").child(userID).exists()
                            val dislikedByMe =
                                snapshot.child("disliked_by").child(userID).exists()
                            val lastRepliedTime =
                                if (snapshot.child("last_replied_time").exists()) {
                                    snapshot.child("last_replied_time").value.toString()
                                } else {
                                    ""
                                }
                            commentsArray.add(
                                Comment(
                                    symbol,
                                    time,
                                    comment,
                                    user_name,
                                    user_id,
                                    commentAdditionTime,
                                    replyCount.toInt(),
                                    likesCount.toInt(),
                                    dislikesCount.toInt(),
                                    likedByMe,
                                    dislikedByMe, lastRepliedTime
                                )
                            )
                        }
                        // Compares lastRepliedTime as text, descending, so comments with no reply
                        // ("") come last, e.g. "305", "", "120" become "305", "120", "".
                        Collections.sort(commentsArray, Comparator { first, second ->
                            second.lastRepliedTime.compareTo(first.lastRepliedTime)
                        })
                        if (status == "true") {
                            commentsArray.retainAll { Helpers.checkIfShariahCompliant(it.stockSymbol) }
                        }
                        commentsArray = addNullEntries(commentsArray)
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                        if (!this@NewsActivity::commentAdapter.isInitialized || wasTabChangedFromComments || filterApplied) {
                            filterApplied = false
                            commentAdapter =
                                CommentAdapter(
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            recyclerView_news.adapter = commentAdapter
                            wasTabChangedFromComments = false
                            attachSwipeHelper(ItemTouchHelper(
                                MySwipeHelper(
                                    commentAdapter,
                                    this@NewsActivity,
                                    commentsArray,
                                    commentListener
                                )
                            ))
                        }
                        commentAdapter.notifyDataSetChanged()
                    } else {
                        // An empty comments-all shows the previous list again.
                        recyclerView_news.visibility = View.VISIBLE
                        progressBarNewsActivity.visibility = View.INVISIBLE
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    // Handles only "all_mode": it hides the Shariah label and reloads the current tab without the
    // Shariah filter. Any other uri does nothing.
    override fun onDownloadComplete(uri: String?) {
        if (uri == "all_mode") {
            shariahMode.visibility = View.GONE
            // The sheet has just saved "false"; re-read it so the reload is unfiltered.
            status = SharedPreferenceManager.getDataFromSharedPreferences(this, "shariah_mode")
            // No rebuild flag is set here, so the comments adapter is rebuilt only if a tab change
            // or filter was already pending.
            when (lastSelected) {
                "comments" -> checkFilter()
                "news" -> {
                    loadNews(System.currentTimeMillis())
                    setClickListenerNewsItem()
                }
                "notifications" -> {
                    loadNotifications()
                    setClickListenerCompanyNotifications()
                }
            }
        }
    }

    override fun onDataLoaded(data: ProfileData?) {
        TODO("Not yet implemented")
    }
}
