/*
 * Records a buy, a sell or an edit of a stock lot in portfolio 1 or 2 in Firebase Realtime
 * Database, under users/userID/portfolio1 or portfolio2/symbol/lot key. onCreate fills the form
 * from the intent extras, reads the visit and monthly counters, and wires up the symbol list, the
 * date picker and the buttons. A picked date is kept in fields that performBuyAndSell writes as
 * the lot's tradeTimeStampNode. performBuyAndSell branches on the button text to add or update a
 * lot, delete one lot, or sell the oldest lots first through sellingFirstNShares. In that last
 * case it then clears the symbol node and pushes the remaining lots again. Completion listeners
 * given this activity handle each write's outcome.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.aw.amirsiddique.recyclerview.util.formatDecimalNumberToTwoDecimals
import com.aw.amirsiddique.recyclerview.util.setAlertDialog
import com.aw.amirsiddique.recyclerview.util.setPopularityScores
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_add_portfolio.*
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.jvm.internal.Ref

//returns string built from the given date and the current time, including seconds, used as db key. first key is this string itself
//2nd key is long representation. 3rd formatted date as shown in textview
fun dateAsStringAndInt(dateSpecified: Date): Triple<String, Long, String> {
    // The year, month and day come from dateSpecified, while hour, minute and second come from a
    // second Calendar read at call time, so two calls on the same date give keys that differ as
    // the clock moves on.
    val dateSpecifiedAsCalendarObject = Calendar.getInstance()
    dateSpecifiedAsCalendarObject.time = dateSpecified

    val currentTime = Calendar.getInstance()
    val year = dateSpecifiedAsCalendarObject[Calendar.YEAR].toString()
    // Calendar.MONTH counts from 0, so one is added: March reads as 2 and becomes 3.
    val month = dateSpecifiedAsCalendarObject[Calendar.MONTH] + 1
    val monthAsString = month.toString()
    val date = dateSpecifiedAsCalendarObject[Calendar.DAY_OF_MONTH]
    val dateAsString = date.toString()
    val hour = currentTime[Calendar.HOUR_OF_DAY]
    val hourAsString = hour.toString()
    val minute = currentTime[Calendar.MINUTE]
    val minuteAsString = minute.toString()
    val second = currentTime[Calendar.SECOND]
    val secondAsString = second.toString()

    // Each part after the year is zero-padded to two digits, giving fourteen digits in all. Month
    // 3, day 5, hour 9, minute 7 and second 3 give the year followed by 0305090703. That is read
    // as a Long, so later times give larger numbers.
    val dateAsInteger = (year + (if (month <= 9) "0$monthAsString" else monthAsString) +
            (if (date <= 9) "0$dateAsString" else dateAsString) +
            (if (hour <= 9) "0$hourAsString" else hourAsString) +
            (if (minute <= 9) "0$minuteAsString" else minuteAsString) +
            (if (second <= 9) "0$secondAsString" else secondAsString)).toLong()

    // The third element uses the same pattern as the purchase date field, so month 3, day 5
    // formats as "Mar 05" followed by the year in an English locale.
    val simpleDateFormat = SimpleDateFormat("MMM dd, yyyy")
    val formattedDate = simpleDateFormat.format(dateSpecified)
    // The first element repeats the same padded digits as a String, which onCreate keeps as the
    // database node name for the trade.
    return Triple((year + (if (month <= 9) "0$monthAsString" else monthAsString) +
            (if (date <= 9) "0$dateAsString" else dateAsString) +
            (if (hour <= 9) "0$hourAsString" else hourAsString) +
            (if (minute <= 9) "0$minuteAsString" else minuteAsString) +
            (if (second <= 9) "0$secondAsString" else secondAsString)), dateAsInteger, formattedDate)
}

/**
 * Every path that writes a trade starts at performBuyAndSell; onCreate only prepares the form and
 * the date fields that method reads.
 */
class AddPortfolioActivity : AppCompatActivity() {

    /**
     * True once the visit count read in onCreate is 15 or below; while it is true,
     * performBuyAndSell does not bump the monthly counter. It starts false, so a trade made before
     * that read returns is counted.
     */
    var newUser = false
    /**
     * Current year and month as six digits, pattern yyyyMM; the child name of this month's entry
     * under monthly_portfolio_count.
     */
    var identifier = ""

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_portfolio)

        // Set before any read so that showDialogForSubscription, which can run from the visit read
        // below, looks up this month's node.
        val format = SimpleDateFormat("yyyyMM", Locale.getDefault())
        val cal = Calendar.getInstance()
        identifier = format.format(cal.time)

        val database = FirebaseDatabase.getInstance()
        val ref = database.reference
        // Reads numberOfVisits once. Above 15, newUser is cleared and the monthly limit is
        // checked; 15 or below sets newUser; a missing node changes nothing. The stored value must
        // parse as an Int.
        val checkIfNewUserListener = ref.child("users").child(userID).child("numberOfVisits")
        checkIfNewUserListener.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    val numberOfVisits = Integer.parseInt(snap.value.toString())
                    if (numberOfVisits > 15) {
                        newUser = false
                        // Only reached past 15 visits, so users at 15 visits or fewer never see
                        // the monthly limit dialog from here.
                        showDialogForSubscription()
                    } else {
                        newUser = true
                    }
                }
            }
        })


        // On losing focus, the text must equal one of the adapter's "SYMBOL - Name" entries
        // exactly. Anything else, a partial match included, is cleared and an alert is shown.
        autoCompleteTextViewInput.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val input = autoCompleteTextViewInput.text.toString()
                var found = false

                // The range 0..count - 1 is empty when the adapter has no items, so found stays
                // false and the text is cleared.
                for (i in 0..autoCompleteTextViewInput.adapter.count - 1) {
                    if (input.compareTo(autoCompleteTextViewInput.adapter.getItem(i).toString()) == 0)
                        found = true
                }

                if (!found) {
                    autoCompleteTextViewInput.setText("")
                    setAlertDialog(this, "Please only choose stocks from provided options. Try again!", "OK")
                }
            }
        }

        // The trades node name follows the portfolio selected when the screen opens: 2 uses
        // trades2, and any other value uses trades.
        var tradesNumber = "trades"
        if (portfolioSelected == 2) {
            tradesNumber = "trades2"
        }

        portfolioNumberInput.setText("$portfolioSelected")

        // BUY_OR_SELL picks the starting mode; when it is absent, neither setBuyUI nor setSellUI
        // runs here.
        buyOrSell = intent.getStringExtra("BUY_OR_SELL")
        if (buyOrSell != null) {


            // YES prefills the symbol from portfolioRowSymbol and moves focus to the price. A
            // symbol missing from stocksArray leaves a null name, which appears as the text null.
            if (intent.getStringExtra("BUY_OR_SELL_MENU_PDETAIL") == "YES") {

                val stockArray = stocksArray.filter { it -> portfolioRowSymbol == it.symbol }
                var stockSelected: Stocks? = stockArray.getOrNull(0)

                autoCompleteTextViewInput.setText("$portfolioRowSymbol - ${stockSelected?.name}")
                purchasePriceInput.requestFocus()
            } else if (intent.getStringExtra("BUY_OR_SELL_MENU_PDETAIL") == null) {
                autoCompleteTextViewInput.setText("")

            }
            if (buyOrSell == "BUY") {
                setBuyUI()
            } else if (buyOrSell == "SELL") {
                setSellUI()
            }
        }

        //for Edit from Portfolio Detail Activity
        val index = intent.getIntExtra("EDIT_PORTFOLIO_DETAIL_ROW", -1)
        println("position robin: $index")
        // An edit row index prefills all four fields from portfolioDetailStock at that position
        // and switches to edit mode. The same index reaches performBuyAndSell as its position.
        if (intent.getIntExtra("EDIT_PORTFOLIO_DETAIL_ROW", -1) != -1) {
            val stockArray = stocksArray.filter { it ->
                portfolioDetailStock.stockSymbol == it.symbol
            }
            var stock = stockArray.getOrNull(0)
            autoCompleteTextViewInput.setText("${portfolioDetailStock.stockSymbol} - ${stock?.name}")
            // The index must exist in each list; a null list shows the text null in the field.
            purchasePriceInput.setText("${portfolioDetailStock.purchasePrices?.get(index)}")
            numOfSharesInput.setText("${portfolioDetailStock.numOfShares?.get(index)}")
            purchaseDateInput.setText("${portfolioDetailStock.purchaseDates?.get(index)}")
            setEditUI()
        } else if (intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1) != -1) {
            val stockArray = stocksArray.filter { it ->  portfolioDetailStock.stockSymbol == it.symbol }
            var stock = stockArray.getOrNull(0)

            autoCompleteTextViewInput.setText("${portfolioDetailStock.stockSymbol} - ${stock?.name}")
            portfolioDetailRowClicked = intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1)
            numOfSharesInput.setText("${portfolioDetailStock.numOfShares!![portfolioDetailRowClicked]}")
            autoCompleteTextViewInput.isEnabled=false
            numOfSharesInput.isEnabled=false
            purchasePriceInput.requestFocus()
        }


        // Builds the "SYMBOL - Name" strings that both the focus check above and
        // getStockSymbolFromAutoCompleteTextview depend on.
        val stocksList = ArrayList<String>()
        for (i in 0 until stocksArray.size) {
            stocksList.add("${stocksArray[i].symbol} - ${stocksArray[i].name}")
        }

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stocksList)
        autoCompleteTextViewInput.setAdapter(adapter)

        calenderButton.setOnClickListener {

            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            // The picker opens on today's date. mDateSetListener is read when the button is
            // tapped, so assigning it after this click listener still takes effect.
            val dialog = DatePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateSetListener,
                year, month, day
            )
            // Clears the dialog window's background so only the Holo picker is drawn.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

        mDateSetListener = object : DatePickerDialog.OnDateSetListener {

            override fun onDateSet(datePicker: DatePicker, y: Int, m: Int, d: Int) {

                Log.d(
                    TAG,
                    "onDateSet: mm/dd/yyy: $m/$d/$y"
                )

                // m counts from 0, which matches setMonth: 0 gives Jan and 11 gives Dec. The text
                // is parsed back with the same "MMM dd, yyyy" pattern, and dd also accepts a
                // single-digit day such as 5.
                val date = "${setMonth(m)} $d, $y"
                purchaseDateInput.text = date

                val format = SimpleDateFormat("MMM dd, yyyy")
                dateFromPurchaseDateInput = format.parse(purchaseDateInput.text.toString())
                println("date razor:$dateFromPurchaseDateInput")

                // performBuyAndSell writes these three fields, and the first becomes the lot's
                // tradeTimeStampNode. Each call to dateAsStringAndInt reads the clock again, so
                // the three values come from separate calls.
                dateAsStringForFirebaseNode = dateAsStringAndInt(dateFromPurchaseDateInput).first
                dateAsLongForFirebase = dateAsStringAndInt(dateFromPurchaseDateInput).second.toLong()
                formattedDateForFirebase = dateAsStringAndInt(dateFromPurchaseDateInput).third

            }
        }

        // BuySellClickListener checks the form (an empty field or date, a price/shares mix-up) and
        // asks for confirmation before it calls performBuyAndSell.
        val tradesNumberRef = Ref.ObjectRef<String>()
        // The listener gets the trades node name inside a Ref.ObjectRef box, plus index, which
        // stays -1 unless an edit row was passed.
        tradesNumberRef.element = tradesNumber
        buySellButton.setOnClickListener(BuySellClickListener(this, index, tradesNumberRef))

        // Tapping the background hides the soft keyboard when some view has focus; with no focused
        // view there is no window token to pass.
        constraintLayout.setOnClickListener {
            // Hide the keyboard if a view has focus:
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // The radio buttons only restyle the form; the mode itself travels in the button text that
        // performBuyAndSell reads.
        radioButtonBuy.setOnClickListener {
            setBuyUI()
        }

        radioButtonSell.setOnClickListener {
            setSellUI()
        }
    }

    /**
     * Shows the limit dialog when this month's decision count is above 15.
     */
    private fun showDialogForSubscription() {
        // Reads this month's decision count under the six-digit identifier key; a missing node
        // shows nothing.
        val database = FirebaseDatabase.getInstance()
        val ref = database.reference
        val checkIfNewUserListener = ref.child("users").child(userID).child("monthly_portfolio_count").child(identifier)
        checkIfNewUserListener.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    // The value must parse as an Int. The 15 here is the same threshold as the
                    // visit check in onCreate, but it applies to the monthly count.
                    val numberOfVisits = Integer.parseInt(snap.value.toString())
                    println(identifier)
                    println(numberOfVisits)

                    if (numberOfVisits > 15) {
                        val builder = androidx.appcompat.app.AlertDialog.Builder(this@AddPortfolioActivity)
                        builder.setTitle("Monthly Portfolio Decision Limit reached!")
                        builder.setMessage("Since your monthly limit of 15 Portfolio decisions (Buys + Sells + Edits) is reached, you can either:\n\n1. Subscribe to PickSuitUp\n\n2. Wait till the first day of next month when your decisions limit will automatically reset to 15\n\n3. Reach out to our support team on Chat and request us to reset your count")
                        builder.setNeutralButton(
                            "Okay"
                        ) { dialog, which ->
                        }
                        // The read returns asynchronously, so the dialog is skipped if the
                        // activity is already finishing.
                        if (!isFinishing) {
                            val alert = builder.create()
                            alert.show()
                        }
                        return
                    } else {
                        // Under the limit no dialog is shown, and newUser is left as it is, so
                        // each later trade is still counted.
                        return
                    }
                }
            }
        })
    }


    /**
     * Writes the trade held in the form. position is the edit row from onCreate, or -1 for a new
     * trade or a sale; tradesNumber is the trades node name. The steps run in order: bump the
     * monthly counter, read the form, subscribe to the symbol's topics, set portfolioSelected from
     * the form, then branch on the button text. The main writes report through listener objects
     * that are given this activity.
     */
    fun performBuyAndSell(position: Int, tradesNumber: String) {
        // Both extras are read again from the intent rather than from fields; -1 means the extra
        // is absent.
        val incomingIndex = intent.getIntExtra("EDIT_PORTFOLIO_DETAIL_ROW", -1)
        val sellIndex = intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1)
        // The monthly counter is bumped only for a plain new trade by a user who is neither
        // subscribed nor marked newUser; the month node is created at 1.
        if (incomingIndex == -1 && sellIndex == -1 && !isSubscriptionPurchased && !newUser) {
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference
            val checkIfNewUserListener = ref.child("users").child(userID).child("monthly_portfolio_count").child(identifier)
            // The count is read once and then set to that value plus 1, or to 1 when the node does
            // not exist.
            checkIfNewUserListener.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {

                }

                override fun onDataChange(snap: DataSnapshot) {
                    if (snap.exists()) {
                        val numberOfVisits = Integer.parseInt(snap.value.toString())
                        snap.ref.setValue(numberOfVisits + 1)
                    } else snap.ref.setValue(1)
                }
            })
        }
        // The symbol is the text before the first space of the chosen "SYMBOL - Name" entry.
        val stockSymbol = getStockSymbolFromAutoCompleteTextview()

        val purchasePrice = purchasePriceInput.text.toString().toDouble()
        val numOfShares = numOfSharesInput.text.toString().toInt()
        val purchaseDate = purchaseDateInput.text.toString()

        // The four lot fields shared by the writes below; buys and date edits also add
        // tradeTimeStampNode.
        val lotData = mapOf(
            "stockSymbol" to stockSymbol,
            "purchasePrice" to purchasePrice,
            "numOfShares" to numOfShares,
            "purchaseDate" to purchaseDate
        )

        // Topics are subscribed on every trade, sales included. Only the portfolioArray sell path
        // below unsubscribes, and only when the position empties.
        subscribe(stockSymbol)
        // portfolioSelected follows the form's field. setSellUI and setEditUI disable that field,
        // so in those modes it keeps the value prefilled in onCreate.
        portfolioSelected = portfolioNumberInput.text.toString().toInt()

        val tradesPortfolioNumber: String
        // 1 maps to portfolio1, and any other number maps to portfolio2.
        if (portfolioNumberInput.text.toString().toInt() == 1) {
            mFirebaseAnalytics.logEvent("added_to_portfolio_1", Bundle())
            tradesPortfolioNumber = "portfolio1"
        } else {
            mFirebaseAnalytics.logEvent("added_to_portfolio_2", Bundle())
            tradesPortfolioNumber = "portfolio2"
        }

        setPopularityScores(stockSymbol)

        // The button text carries the mode: BUY comes from setBuyUI, DONE from setEditUI and SELL
        // from setSellUI. Any other text skips both branches and writes no lot.
        if (buySellButton.text == "BUY" || buySellButton.text == "DONE") {

            // -1 means a new lot; any other position edits the existing lot at that index of
            // portfolioDetailStock.
            if (position == -1) {
                // BUY

                val newKey = databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol").push().key
                // A BUY records its trade under the trades node of the portfolio picked in the
                // form, keyed by the lot's tradeTimeStampNode.
                val buyTradesNumber = if (portfolioSelected == 2) "trades2" else "trades"
                // portfolioRowClicked picks the listener. At -1, BuyCompleteListener gets a copy
                // of the map with every value turned into a String, so a price of 12.5 arrives as
                // "12.5". At 0 or above, BuyFromDetailCompleteListener gets the map unchanged,
                // plus BuyFailureListener.
                if (portfolioRowClicked == -1) {
                    val lotDataWithTradeNode = lotData.plus(mapOf("tradeTimeStampNode" to dateAsStringForFirebaseNode))
                    databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol/$newKey")
                        .setValue(lotDataWithTradeNode)
                        .addOnCompleteListener(BuyCompleteListener(this, stockSymbol, lotDataWithTradeNode.mapValues { "${it.value}" }, buyTradesNumber))
                } else if (portfolioRowClicked >= 0) {
                    val lotDataWithTradeNode = lotData.plus(mapOf("tradeTimeStampNode" to dateAsStringForFirebaseNode))
                    databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol/$newKey")
                        .setValue(lotDataWithTradeNode)
                        .addOnCompleteListener(BuyFromDetailCompleteListener(this, stockSymbol, lotDataWithTradeNode, buyTradesNumber))
                        .addOnFailureListener(BuyFailureListener)
                }
                // Logged as soon as the write is issued, so these events do not depend on whether
                // the write succeeds.
                mFirebaseAnalytics.logEvent("added_to_portfolio_$stockSymbol", Bundle())
                mFirebaseAnalytics.logEvent("added_to_portfolio", Bundle())
            } else {
                //for Edit PortfolioDetailactivity
                if (portfolioDetailStock.purchaseDates!![position] != lotData["purchaseDate"]) {
                    val lotDataWithTradeNode = lotData.plus(mapOf("tradeTimeStampNode" to dateAsStringForFirebaseNode))
                    databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                        .child(portfolioDetailStock.firebaseKeys[position])
                        .updateChildren(
                            lotDataWithTradeNode
                        // The listeners move the lot's trade record to the new date's node or
                        // update it in place.
                        ).addOnCompleteListener(EditDateCompleteListener(this, position, tradesNumber, stockSymbol, lotData, lotDataWithTradeNode))
                } else {
                    // Same date: only the four lot fields are updated, so the lot keeps its stored
                    // tradeTimeStampNode.
                    databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                        .child(portfolioDetailStock.firebaseKeys[position]).updateChildren(lotData)
                        .addOnCompleteListener(EditCompleteListener(this, position, tradesNumber, lotData))
                        .addOnFailureListener(EditFailureListener)
                }
                mFirebaseAnalytics.logEvent("portfolio_stock_edited_$stockSymbol", Bundle())
                mFirebaseAnalytics.logEvent("portfolio_stock_edited", Bundle())

            }
        } else if (buySellButton.text == "SELL") {

                mFirebaseAnalytics.logEvent("portfolio_stock_sold_$stockSymbol", Bundle())
                mFirebaseAnalytics.logEvent("portfolio_stock_sold", Bundle())

            // Selling from a detail row deletes that single lot node. The share field was
            // prefilled with the lot's count and disabled, so the whole lot goes.
            // SellDetailRowCompleteListener gives the profit, result dialog and trade record.
            if (intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1) != -1) {
                // Shadows the sellIndex read at the top of the method, taking the same extra.
                // setValue(null) removes just that one lot by its stored Firebase key.
                val sellIndex = intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1)
                databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                    .child(portfolioDetailStock.firebaseKeys[sellIndex]).setValue(null)
                    .addOnCompleteListener(SellDetailRowCompleteListener(this, sellIndex, purchasePrice, stockSymbol, numOfShares, tradesNumber))
                    .addOnFailureListener(SellFailureListener)
            } else {

            // Set before either sell branch because sellingFirstNShares uses it to choose which
            // portfolioArray slot to overwrite.
            stockSymbolForSell = getStockSymbolFromAutoCompleteTextview()
                if (portfolioRowClicked == -1) {
                    // A symbol with no entry in portfolioArray stops here with no write: the click
                    // counter goes back to 0, the progress bar is hidden and an alert is shown.
                    val stocksArr = portfolioArray.filter { it -> it.stockSymbol == stockSymbolForSell }
                    val stock = stocksArr.getOrNull(0)
                    if (stock == null) {

                        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this).create()
                        alertDialog.setMessage("Can't sell shares of $stockSymbolForSell because you don't own any in Portfolio$portfolioSelected.")
                        numOfTimesBuySellButtonClicked = 0
                        progressBarAddPortfolio.visibility = View.INVISIBLE
                        alertDialog.setButton(
                                androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE,
                            "FIX"
                        ) { dialog, _ -> dialog.dismiss() }
                        if (!isFinishing) {
                            alertDialog.show()
                        }
                        return
                    } else {
                        // Sums the shares of every lot: lots of 100 and 50 give 150, so selling
                        // 200 is refused while 150 passes. A negative count is refused too; zero
                        // passes.
                        val allShares = portfolioArray.filter { it.stockSymbol == getStockSymbolFromAutoCompleteTextview() }[0]
                        var countOfShares = 0
                        for (count in 0 until allShares.numberOfEntries!!) {
                            countOfShares += allShares.numOfShares!![count]
                        }

                        // getting stock from array and checking if stock is there to be sold from Portfolio
                        if (countOfShares < numOfShares || numOfShares < 0) {

                            val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this).create()
                            alertDialog.setMessage("Can't sell $numOfShares shares of ${getStockSymbolFromAutoCompleteTextview()}. You own only $countOfShares shares of ${getStockSymbolFromAutoCompleteTextview()} in Portfolio$portfolioSelected")
                            numOfTimesBuySellButtonClicked = 0
                            progressBarAddPortfolio.visibility = View.INVISIBLE
                            alertDialog.setButton(
                                androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE,
                                "FIX"
                            ) { dialog, _ -> dialog.dismiss() }
                            if (!isFinishing) {
                                alertDialog.show()
                            }
                            return
                        }

                        // sellingFirstNShares changes stock's lists in place, dropping emptied
                        // lots. It returns the element stored in portfolioArray together with the
                        // sale's profit or loss.
                        val sellResult = sellingFirstNShares(stock, numOfShares, purchasePrice)

                        val soldStock = sellResult.component1()
                        val profitOrLoss = sellResult.component2()

                        // The whole symbol node is deleted, and the remaining lots are pushed
                        // under new keys. The pushes are issued straight after the delete, without
                        // waiting for it to complete.
                        databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                            .setValue(null).addOnCompleteListener(SellCompleteListener(this, profitOrLoss, soldStock, purchasePrice, numOfShares, stockSymbol, tradesNumber))

                        // Zero entries means the position is fully closed; only then are the topics
                        // dropped. SellCompleteListener gives the result dialog and the SELL record
                        // for every sale.
                        if (soldStock.numberOfEntries == 0) {
                            unSubscribe(stockSymbol)
                        }

                        // Rewrites each remaining lot, keeping the node of its own trade record
                        // (not the sale's node); SellCompleteListener navigates.
                        for (i in 0 until soldStock.numOfShares!!.size) {
                            // Each remaining lot is rebuilt from the parallel lists at index i.
                            // These stay aligned because sellingFirstNShares removes entries from
                            // all five lists together.
                            val lotData = mapOf(
                                "stockSymbol" to soldStock.stockSymbol!!,
                                "purchasePrice" to soldStock.purchasePrices!![i],
                                "numOfShares" to soldStock.numOfShares!![i],
                                "purchaseDate" to soldStock.purchaseDates!![i]
                            )

                            // Only the last push logs a failure.
                            if (i == soldStock.numOfShares!!.size - 1) {
                                val lotDataWithTradeNode = lotData.plus(mapOf("tradeTimeStampNode" to soldStock.tradeTimeStampNode!![i]))
                                databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                                    .push()
                                    .setValue(lotDataWithTradeNode)
                                    .addOnFailureListener { e -> println(e) }
                            } else {
                                val lotDataWithTradeNode =
                                    lotData.plus(mapOf("tradeTimeStampNode" to soldStock.tradeTimeStampNode!![i]))
                                databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                                    .push()
                                    .setValue(lotDataWithTradeNode)
                            }
                        }

                    }

                } else {
                    var countTotalShares = 0
                    // With zero entries the sum stays 0, so any positive sale is refused below.
                    if (portfolioDetailStock.numberOfEntries!! - 1 >= 0) {
                        for (counter in 0 until portfolioDetailStock.numberOfEntries!!) {
                            countTotalShares += portfolioDetailStock.numOfShares!![counter]
                        }
                    }
                    // The same limits as the other path, but counted from portfolioDetailStock
                    // instead of portfolioArray.
                    if (countTotalShares < numOfShares || numOfShares < 0) {

                        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this).create()
                        alertDialog.setMessage("Can't sell $numOfShares shares of ${getStockSymbolFromAutoCompleteTextview()}. You own only $countTotalShares shares of ${portfolioDetailStock.stockSymbol} in Portfolio$portfolioSelected")
                        numOfTimesBuySellButtonClicked = 0
                        progressBarAddPortfolio.visibility = View.INVISIBLE
                        alertDialog.setButton(
                            androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE,
                            "FIX"
                        ) { dialog, _ -> dialog.dismiss() }
                        if (!isFinishing) {
                            alertDialog.show()
                        }
                        return
                    }

                    println("portfolioRowStockToSell: ${portfolioDetailStock.stockSymbol}")
                    println("numOfShares BEFORE selling mama: ${portfolioDetailStock.numOfShares}")
                    println("purchaseDates BEFORE selling mama: ${portfolioDetailStock.purchaseDates}")
                    println("purchasePrice BEFORE function call return home: $purchasePrice")

                    var profitOrLoss = 0.0

                    // Sells from portfolioDetailStock. sellingFirstNShares then stores it in
                    // portfolioArray at the last slot whose symbol matches stockSymbolForSell, or
                    // at slot 0 when none matches.
                    val sellResult = sellingFirstNShares(portfolioDetailStock, numOfShares, purchasePrice)

                    val stock = sellResult.component1()
                    profitOrLoss += sellResult.component2()

                    println("purchasePrice AFTER function call return home: $purchasePrice")
                    println("numOfShares AFTER selling mama: ${portfolioDetailStock.numOfShares}")
                    println("purchaseDates AFTER selling mama: ${portfolioDetailStock.purchaseDates}")


                    // As in the other path, the symbol node is deleted and the remaining lots are
                    // pushed again; SellFromDetailFailureListener handles a failed delete.
                    databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                        .setValue(null).addOnCompleteListener(SellFromDetailCompleteListener(this, profitOrLoss, stock, purchasePrice, numOfShares, stockSymbol, tradesNumber))
                        .addOnFailureListener(SellFromDetailFailureListener)


                    // SellFromDetailCompleteListener makes the dialog, the SELL record and the move
                    // back for every sale, whether or not the position closed.

                    for (i in 0 until stock.numOfShares!!.size) {
                        val lotData = mapOf(
                            "stockSymbol" to stock.stockSymbol!!,
                            "purchasePrice" to stock.purchasePrices!![i],
                            "numOfShares" to stock.numOfShares!![i],
                            "purchaseDate" to stock.purchaseDates!![i]
                        )

                        if (i == stock.numOfShares!!.size - 1) {
                            val lotDataWithTradeNode = lotData.plus(mapOf("tradeTimeStampNode" to stock.tradeTimeStampNode!![i]))
                            databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                                .push()
                                .setValue(lotDataWithTradeNode)
                                .addOnFailureListener { e -> println(e) }
                        } else {
                            val lotDataWithTradeNode =
                                lotData.plus(mapOf("tradeTimeStampNode" to stock.tradeTimeStampNode!![i]))
                            databaseRef.child("users/$userID/$tradesPortfolioNumber").child("$stockSymbol")
                                .push()
                                .setValue(lotDataWithTradeNode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribes this device to six messaging topics named from the symbol. It then reads
     * users/userID/subscribed-topics/symbol once and creates the preferences record only if none
     * exists, so saved choices are never overwritten.
     */
    private fun subscribe (stockSymbol: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(stockSymbol)
        FirebaseMessaging.getInstance().subscribeToTopic("$stockSymbol-psx-notifications")
        FirebaseMessaging.getInstance().subscribeToTopic("$stockSymbol-user-comments")
        FirebaseMessaging.getInstance().subscribeToTopic("$stockSymbol-volume-5M")
        FirebaseMessaging.getInstance().subscribeToTopic("$stockSymbol-price-3%")
        FirebaseMessaging.getInstance().subscribeToTopic("$stockSymbol-price-5%")

        val topicRef = databaseRef.child("users/$userID/subscribed-topics/$stockSymbol")
        topicRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snap: DataSnapshot) {
                if (!snap.exists()) {
                    // The arguments match the constructor defaults: price_3, price_5,
                    // user_comments and volume_10M are true, and the other four are false.
                    val topic = Topic(
                        true,
                        true,
                        false,
                        true,
                        true,
                        false,
                        false,
                        false
                    )
                    topicRef.setValue(topic)
                }
            }
        })
    }

    /**
     * Drops the same six topics. If a preferences record exists, only its isSignedUp child is set
     * to false, and the other flags stay as they were.
     */
    private fun unSubscribe (stockSymbol: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(stockSymbol)
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$stockSymbol-psx-notifications")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$stockSymbol-user-comments")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$stockSymbol-volume-5M")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$stockSymbol-price-3%")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("$stockSymbol-price-5%")

        val topicRef = databaseRef.child("users/$userID/subscribed-topics/$stockSymbol")
        topicRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.exists()) {
                    val updates = HashMap<String, Any>()
                    updates.put("isSignedUp", false)
                    topicRef.updateChildren(updates)
                }
            }
        })
    }

    /**
     * Preferences record written by subscribe; the database stores it under these property names,
     * one Boolean each.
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
     * Assigned in onCreate after the calendar button's listener, which reads it at tap time.
     */
    private var mDateSetListener : DatePickerDialog.OnDateSetListener? = null
    /**
     * Date parsed from the picked text; it holds the current time until a date is picked.
     */
    var dateFromPurchaseDateInput = Calendar.getInstance().time
    /**
     * Node name from dateAsStringAndInt. It stays "" until a date is picked, and performBuyAndSell
     * writes it as tradeTimeStampNode either way.
     */
    var dateAsStringForFirebaseNode = ""
    /**
     * The detail row being sold, taken from SELL_PORTFOLIO_DETAIL_ROW; -1 otherwise.
     */
    var portfolioDetailRowClicked = -1

    /**
     * Returns null when formatting throws, after printing the exception.
     */
    fun convertDateToString(indate: Date): String? {
        var dateString: String? = null
        val sdfr = SimpleDateFormat("MMM dd, yyyy")
        try {
            dateString = sdfr.format(indate);
        } catch (ex: Exception) {
            println(ex)
        }
        return dateString
    }

    /**
     * Returns null when the text does not match "MMM dd, yyyy". sellingFirstNShares asserts the
     * result is non-null, so every stored purchase date must parse.
     */
    fun convertStringToDate(dateString: String): Date? {
        var date: Date? = null
        val sdf = SimpleDateFormat("MMM dd, yyyy")
        try {
            date = sdf.parse(dateString);
        } catch (e: Exception) {
            println(e)
        }
        return date
    }

    /**
     * Takes the text before the first space: "ABC - Name" gives "ABC". Text without a space makes
     * indexOf return -1, and subSequence then throws, so the field must hold an adapter entry.
     */
    fun getStockSymbolFromAutoCompleteTextview() : String {
        val indexTill = autoCompleteTextViewInput.text.toString().indexOf(" ", 0, false)
        println("indexTill: $indexTill")
        var stockSymbol =
            autoCompleteTextViewInput.text.toString().subSequence(
                0,
                indexTill
            )
        println("stockSymbol: $stockSymbol")
        return stockSymbol.toString()
    }

    var dateAsLongForFirebase = 0L
    var formattedDateForFirebase = ""
    /**
     * Reset to 0 on each refused sale, alongside hiding the progress bar.
     */
    var numOfTimesBuySellButtonClicked = 0
    var buyOrSell : String? = null
    private val TAG = "AddPortfolioActivity"
    /**
     * The symbol being sold; sellingFirstNShares uses it to choose which portfolioArray slot to
     * replace.
     */
    var stockSymbolForSell = ""
    var purchasePriceVsNumOfSharesAlertCount = 0

    /**
     * Maps a zero-based month index to its abbreviation: 0 gives Jan through the else branch and
     * 11 gives Dec. Any value outside 1 to 11 also gives Jan.
     */
    private fun setMonth(month: Int): String {

        return when (month) {
            1 -> "Feb"
            2 -> "Mar"
            3 -> "Apr"
            4 -> "May"
            5 -> "Jun"
            6 -> "Jul"
            7 -> "Aug"
            8 -> "Sep"
            9 -> "Oct"
            10 -> "Nov"
            11 -> "Dec"
            else -> "Jan"
        }
    }

    /**
     * Buy mode: the button text becomes BUY, which performBuyAndSell reads, and the portfolio
     * field is enabled so a buy can target either portfolio.
     */
    fun setBuyUI() {
        editStock = false
        buyOrSell = "BUY"
        buySellButton.text = buyOrSell

        radioButtonBuy.isChecked = true
        buySellButton.setBackgroundResource(R.drawable.buy_button)
        constraintLayout.setBackgroundColor(Color.parseColor("#b2d8b7"))
        purchasePriceLbl.text = "Purchase Price (PKR):"
        numOfSharesLbl.text = "No. of Shares Bought:"
        purchaseDateLbl.text = "Purchase Date:"

        portfolioNumberInput.isEnabled = true
    }

    /**
     * Sell mode: the button text becomes SELL and the labels are reworded for a sale. The
     * portfolio field is disabled, so the sale uses the portfolio already selected.
     */
    fun setSellUI() {
        editStock = false
        buyOrSell = "SELL"
        buySellButton.text = buyOrSell

        radioButtonSell.isChecked = true
        buySellButton.setBackgroundResource(R.drawable.sell_button)
        constraintLayout.setBackgroundColor(Color.parseColor("#ffcccc"))
        purchasePriceLbl.text = "Sale Price (PKR):"
        numOfSharesLbl.text = "No. of Shares Sold:"
        purchaseDateLbl.text = "Sale Date:"

        portfolioNumberInput.isEnabled = false
    }

    /**
     * True only in edit mode; setBuyUI and setSellUI clear it.
     */
    var editStock = false

    /**
     * Edit mode: the text DONE sends performBuyAndSell to the update branch, and the radio buttons
     * are hidden so the mode cannot change. Symbol and portfolio are locked, while price, shares
     * and date stay editable.
     */
    fun setEditUI() {
        editStock = true
        radioButtonBuy.visibility = View.INVISIBLE
        radioButtonSell.visibility = View.INVISIBLE
        buySellButton.setBackgroundColor(Color.parseColor("#6495ED"))
        constraintLayout.setBackgroundColor(Color.parseColor("#ADD8E6"))
        buySellButton.text = "DONE"
        purchaseDateInput.isEnabled = true
        calenderButton.isEnabled = true
        portfolioNumberInput.isEnabled = false
        autoCompleteTextViewInput.isEnabled = false
        purchasePriceInput.requestFocus()
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the screen forward instead of
     * starting another one.
     */
    fun intentToPortfolioActivity ()  {
        val intent = Intent(this, PortfolioActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    fun intentToPortfolioDetailActivity () {
        val intent = Intent(this, PortfolioDetailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    /**
     * Shown by the trade listeners when the write failed, as the detail screen shows a failed
     * delete.
     */
    fun showOperationFailed(operation: String) {
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this).create()
        alertDialog.setMessage("$operation operation FAILED. Check your internet connectivity and try again.")
        if (!isFinishing) {
            alertDialog.show()
        }
    }

    /**
     * Sells nSharesToSell from the oldest lots first, by purchase date, and returns the updated
     * position with the profit or loss. Example: lot 0 has 100 shares bought at 10 on the later
     * date, and lot 1 has 50 bought at 8 on the earlier date. Selling 120 at 12 takes all of lot 1
     * for 50 × (12 − 8) = 200, then 70 of lot 0 for 70 × (12 − 10) = 140. That totals 340 and
     * leaves one entry of 30 shares. The object passed in is changed in place and must not be
     * null.
     */
    fun sellingFirstNShares(portfolioStocks: PortfolioStocks?, nSharesToSell: Int, sellingPrice: Double): Pair<PortfolioStocks, Double> {

        var sharesToSell = nSharesToSell

        var profitOrLoss = 0.0
        println("profitOrLoss right after definition return home: $profitOrLoss")

        println("1numOfShares: ${portfolioStocks?.numOfShares} purchasePrices: ${portfolioStocks?.purchasePrices }" +
                " purchaseDates: ${portfolioStocks?.purchaseDates} firebaseKeys: ${portfolioStocks?.firebaseKeys} " +
                "numOfEntries ${portfolioStocks?.numberOfEntries}")

        var indexArray = arrayListOf<Int>()
        var purchaseDatesList = arrayListOf<String>()

        // Only the first numberOfEntries dates are copied, so every list must hold at least that
        // many items.
        for (i in 0 until portfolioStocks!!.numberOfEntries!!) {
            purchaseDatesList.add(portfolioStocks.purchaseDates!![i])
        }

        // This is the same list object, not a copy, so sorting it also reorders purchaseDatesList;
        // later code uses only that list's size.
        val dummyDatesList = purchaseDatesList

        //creating a dummy index array to be sorted based on purchase dates
        for (i in 0 until dummyDatesList.size) {
            indexArray.add(i)
        }

        println("intArray before selling mama: $indexArray")
        if (dummyDatesList.size>=2) {
            // Bubble sort: n − 1 passes of adjacent swaps by parsed date, with indexArray swapped
            // in step. indexArray[k] ends as the stored position of the k-th oldest lot. Equal
            // dates are never swapped, so they keep their stored order.
            for (i in 1..dummyDatesList.size - 1) {

                println("j-loop $i numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                        " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                        "numOfEntries ${portfolioStocks.numberOfEntries}")

                for (j in 1..dummyDatesList.size - 1) {
                    if (convertStringToDate(dummyDatesList[j])!! < convertStringToDate(dummyDatesList[j - 1])!!) {
                        val tempPurchaseDate = dummyDatesList[j - 1]
                        dummyDatesList[j - 1] = dummyDatesList[j]
                        dummyDatesList[j] = tempPurchaseDate

                        val tempIndex = indexArray[j - 1]
                        indexArray[j - 1] = indexArray[j]
                        indexArray[j] = tempIndex
                    }
                }
            }
        }

        println("2numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                "numOfEntries ${portfolioStocks.numberOfEntries}")

        println("intArray after re-ordering mama: $indexArray")

        println("sharesToSell before for-loop mama: $sharesToSell")

        for (i in indexArray.indices) {
            println("i-loop at the end $i numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                    " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                    "numOfEntries ${portfolioStocks.numberOfEntries}")

            // indexArray maps sorted order back to the stored lists, so shares are taken from the
            // lots' stored positions.
            val dummyNumOfShares = portfolioStocks.numOfShares!![indexArray[i]]
            val dummyPurchasePrice = portfolioStocks.purchasePrices!![indexArray[i]]
            // A lot smaller than what remains is emptied; otherwise only the remainder comes off
            // it. A lot exactly equal to the remainder goes to the second branch, leaving 0 shares
            // in the lot and 0 left to sell.
            if (dummyNumOfShares < sharesToSell) {
                sharesToSell -= dummyNumOfShares
                profitOrLoss += (dummyNumOfShares * (sellingPrice - dummyPurchasePrice))
                portfolioStocks.numOfShares!![indexArray[i]] = 0
            } else if (dummyNumOfShares >= sharesToSell) {

                portfolioStocks.numOfShares!![indexArray[i]] = portfolioStocks.numOfShares!![indexArray[i]] - sharesToSell
                profitOrLoss += (sharesToSell * (sellingPrice - dummyPurchasePrice))
                sharesToSell = 0
            }
            println("profitOrLoss in the loop return home: $profitOrLoss")
            println("profitOrLoss casey: $profitOrLoss")
            println("sharesToSell in the for-loop mama: $sharesToSell")
            println("dummyCopyOfPortfolioRowClicked in the for-loop mama: ${portfolioStocks.numOfShares}")
            // Stops once nothing is left to sell; at the last index the loop would end anyway.
            if (sharesToSell <= 0 || i == indexArray.size - 1)
                break
        }

        println("profitOrLoss AFTER the loop return home: $profitOrLoss")

        for (i in 0 until purchaseDatesList.size) {
            if (portfolioStocks.numOfShares!![i] != 0) {
                portfolioStocks.numOfShares!![i] = portfolioStocks.numOfShares!![i]
                println("i inside upper for-loop mama: $i")
            }
        }

        println("3numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                "numOfEntries ${portfolioStocks.numberOfEntries}")

        // The entry count becomes the number of lots with shares left. 0 means the position is
        // closed, which the portfolioArray sell path checks before unsubscribing.
        portfolioStocks.numberOfEntries = portfolioStocks.numOfShares!!.filter { it -> it != 0 }.size

        println("numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                "numOfEntries ${portfolioStocks.numberOfEntries}")

        // Runs backwards so each removeAt does not shift the indices still to be visited; the five
        // lists are removed together to stay aligned.
        for (i in purchaseDatesList.size-1 downTo 0) {
            println("for-loop downTo $i numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                    " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                    "numOfEntries ${portfolioStocks.numberOfEntries}")
            println("print i mama: $i")
            // Emptied lots are removed, and lots with shares left keep their order.
            if (portfolioStocks.numOfShares!![i] == 0) {
                println("removed portfolioStocks.numOfShares!![i]: ${portfolioStocks.numOfShares!![i]}")
                println("removed portfolioStocks.purchaseDates!![i]: ${portfolioStocks.purchaseDates!![i]}")
                println("removed portfolioStocks.purchasePrices!![i]: ${portfolioStocks.purchasePrices!![i]}")
                println("removed portfolioStocks.firebaseKeys!![i]: ${portfolioStocks.firebaseKeys[i]}")
                portfolioStocks.numOfShares!!.removeAt(i)
                portfolioStocks.purchaseDates!!.removeAt(i)
                portfolioStocks.purchasePrices!!.removeAt(i)
                portfolioStocks.firebaseKeys.removeAt(i)
                portfolioStocks.tradeTimeStampNode!!.removeAt(i) // kept aligned with the other lists
                println("i inside removing reverse for-loop mama: $i")

            }
        }

        println("portfolioStocks.numOfShares after the loop inside function mama: ${portfolioStocks.numOfShares}")

        // The last slot whose symbol equals stockSymbolForSell is replaced; with no match the
        // index stays 0 and slot 0 is overwritten.
        var indexToReplace = 0
        for (i in 0 until portfolioArray.size) {
            if (portfolioArray[i].stockSymbol == stockSymbolForSell) {
                indexToReplace = i
            }
        }

        println("4numOfShares: ${portfolioStocks.numOfShares} purchasePrices: ${portfolioStocks.purchasePrices }" +
                " purchaseDates: ${portfolioStocks.purchaseDates} firebaseKeys: ${portfolioStocks.firebaseKeys} " +
                "numOfEntries ${portfolioStocks.numberOfEntries}")

        portfolioArray.set(indexToReplace, portfolioStocks)

        println("profitOrLoss right before function ends return home: $profitOrLoss")
        // Returns the element just stored, which is the object that was passed in.
        return Pair<PortfolioStocks, Double>(portfolioArray.get(indexToReplace), profitOrLoss)
    }




}
