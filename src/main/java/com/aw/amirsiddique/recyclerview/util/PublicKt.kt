/*
 * Shared top-level helpers for the app's screens: small UI helpers for dialogs, toasts, button
 * highlighting and the bottom navigation bar, date-string formatters, and Firebase Realtime
 * Database counters. Most database helpers follow one pattern: a single-value read of a node, then
 * in its callback a write of the read number plus one, or of 1 when the node is absent. They share
 * state declared in the activities package, chiefly databaseRef, mAuth, userID, numberOfVisits and
 * mFirebaseAnalytics. signInAnonymously is the entry point: after a successful sign-in it sets
 * userID, then either seeds the first-launch records or calls setNumberOfVisits and
 * uploadPortfolioValue, which read userID in their paths.
 */
package com.aw.amirsiddique.recyclerview.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.BROKER_SATISFACTION_SURVEY
import com.aw.amirsiddique.recyclerview.activities.MainActivity
import com.aw.amirsiddique.recyclerview.activities.WebviewActivity
import com.aw.amirsiddique.recyclerview.activities.databaseRef
import com.aw.amirsiddique.recyclerview.activities.isSubscriptionPurchased
import com.aw.amirsiddique.recyclerview.activities.mAuth
import com.aw.amirsiddique.recyclerview.activities.mFirebaseAnalytics
import com.aw.amirsiddique.recyclerview.activities.numberOfVisits
import com.aw.amirsiddique.recyclerview.activities.userID
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.lang.reflect.Field
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Builds a one-button dialog whose positive button only dismisses it, so nothing is reported back
 * to the caller.
 */
fun setAlertDialog(context: Context, message: String, buttonTitle: String) {
    val alertDialog = AlertDialog.Builder(context).create()
    alertDialog.setMessage(message)

    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonTitle) { dialog, which ->
        dialog.dismiss()
    }

    alertDialog.show()
}

fun setToast(context: Context, toastMessage: String) {
    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
}

/**
 * button gets the selected style first and every entry of buttons gets the unselected style with
 * green text afterwards, so if buttons also contains button, the unselected style is what remains
 * on it.
 */
fun selectOneButtonUnselectOthers(button: Button, buttons: Array<Button>) {
    button.setBackgroundResource(R.drawable.selected_button)
    button.setTextColor(Color.WHITE)

    for (otherButton in buttons) {
        otherButton.setBackgroundResource(R.drawable.unselected_button)
        otherButton.setTextColor(Color.parseColor("#007F00"))
    }
}

/**
 * Bumps three counters for stockSymbol, weekly, monthly and cumulative, each through its own read
 * and then write; the three reads are independent and may finish in any order.
 */
fun setPopularityScores(stockSymbol: String) {

    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    // Keys are plain concatenations with no zero padding, so year 2024 week 5 gives "20245" and
    // week 15 gives "202415".
    val currentWeekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
    // Calendar.MONTH is zero-based (January is 0), so adding 1 gives 1 to 12; March 2024 gives the
    // monthly key "20243".
    var currentMonthOfYear = Calendar.getInstance().get(Calendar.MONTH) + 1

    databaseRef.child("popularity-score/weekly").child("" + currentYear + currentWeekOfYear).
        child(stockSymbol).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()) {

                    // Firebase returns whole numbers as Long
                    val score = (snapshot.value as Long).toInt()
                    // Writes back the read score plus one; a stored 7 becomes 8.
                    databaseRef.child("popularity-score/weekly").child("" + currentYear + currentWeekOfYear).
                        child(stockSymbol).setValue(score + 1)

                } else {
                    // An absent node means the first hit in this period, so the count starts at 1.
                    databaseRef.child("popularity-score/weekly").child("" + currentYear + currentWeekOfYear).
                        child(stockSymbol).setValue(1)

                }
            }

        })


    databaseRef.child("popularity-score/monthly").child("" + currentYear + currentMonthOfYear).
        child(stockSymbol).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()) {
                    // Firebase returns whole numbers as Long
                    val score = (snapshot.value as Long).toInt()
                    databaseRef.child("popularity-score/monthly").child("" + currentYear + currentMonthOfYear).
                        child(stockSymbol).setValue(score + 1)
                } else {
                    databaseRef.child("popularity-score/monthly").child("" + currentYear + currentMonthOfYear).
                        child(stockSymbol).setValue(1)
                }
            }

        })


    // The cumulative counter has no period key, so it grows across all years.
    databaseRef.child("popularity-score/commulative").
        child(stockSymbol).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()) {
                    // Firebase returns whole numbers as Long
                    val score = (snapshot.value as Long).toInt()
                    databaseRef.child("popularity-score/commulative").
                        child(stockSymbol).setValue(score + 1)
                } else {
                    databaseRef.child("popularity-score/commulative").
                        child(stockSymbol).setValue(1)
                }
            }

        })

}

fun formatDecimalNumberToTwoDecimals(inputNumber: Double): String {
    // "#.00" always prints two fraction digits but may print no integer digit: 0.5 gives ".50" and
    // 12.0 gives "12.00"; the default locale's decimal separator is used.
    val df = DecimalFormat("#.00")

    // apply pattern "#.00" on DecimalFormat object
    // and get the result
    return df.format(inputNumber)
}

/**
 * The grouping separator comes from the default locale; in an English locale 1234567 gives
 * "1,234,567".
 */
fun formatIntegerWithCommas(integer: Int) : String {
    // Formatting number using String.format() method
    // with ,(comma) as grouping separator
    return String.format("%,d", integer)
}

fun setTime(): String {
    val time = System.currentTimeMillis()

    // SimpleDateFormat without a locale or time zone uses the device defaults for month and day
    // names and for the clock.
    val dateFormat = SimpleDateFormat("EEE MMM dd, h:mm a")
                            // Fri Oct 25, 7:04 PM

    return dateFormat.format(time)
}

/**
 * Takes epoch milliseconds; SimpleDateFormat.format accepts the boxed Long as a Number and prints
 * it as a day such as "2022-06-22".
 */
fun setTimeInYearMonthDayFormat(time: Long) : String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val dateString = dateFormat.format(time)
    println("pip dateString: " + dateString)
    return dateString
}

fun setTimeDashFormat(): String {
    val time = System.currentTimeMillis()

    val dateFormat = SimpleDateFormat("dd-MMM-yyyy, h:mm a")
    // 22-Jun-2022, 7:04 pm

    return dateFormat.format(time)
}

fun getYearAndMonth(): String {
    val time = System.currentTimeMillis()

    val dateFormat = SimpleDateFormat("yyyyMM")
    // 202204

    return dateFormat.format(time)
}

fun getYearMonthAndDay(): String {
    val time = System.currentTimeMillis()

    val dateFormat = SimpleDateFormat("yyyyMMdd")
    // 20220622

    return dateFormat.format(time)
}

// Property forms of the two functions above, read at each use; the JVM names keep their getters
// apart from those functions.
@get:JvmName("yearAndMonth")
val yearAndMonth: String get() = getYearAndMonth()
@get:JvmName("yearMonthAndDay")
val yearMonthAndDay: String get() = getYearMonthAndDay()

/**
 * Copies two portfolio values into nodes keyed by today's yyyyMMdd and the user id, so repeated
 * calls on one day overwrite that day's entry rather than adding new ones.
 */
fun uploadPortfolioValue() {

    databaseRef.child("users/" + userID + "/portfolioDataCommulative/valueNow")
        .addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }
            override fun onDataChange(snap: DataSnapshot) {

                if (snap.exists()) {


                    // The stored value must be plain whole-number text here, since
                    // toString().toInt() throws on text such as "12.5" or "1,200".
                    println("zed snap!!.value.toString().toInt(): " + snap!!.value.toString().toInt())
                    println("zed snap!!.value: " + snap!!.value)


                    // The path is rebuilt with getYearMonthAndDay() inside the callback, so it
                    // uses the date when the read returns.
                    databaseRef.child("userPortfolios/" + getYearMonthAndDay() + "/" + userID)
                        .setValue(snap!!.value.toString().toInt())


                }

            }
        })


    // The stored value may contain thousands separators, so they are stripped before parsing
    databaseRef.child("users/" + userID + "/portfolio1Data/valueNow")
        .addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }
            override fun onDataChange(snap: DataSnapshot) {

                if (snap.exists()) {


                    // Example: "1,234,567" splits into "1", "234" and "567", joins to "1234567"
                    // and parses to 1234567.
                    val portfolioValue = snap!!.value.toString().split(",").joinToString("").toInt()

                    println("zed snap!!.value: " + portfolioValue)

                    // The same stripping and parsing as portfolioValue is done again here for the
                    // written value.
                    databaseRef.child("userPortfolios1/" + getYearMonthAndDay() + "/" + userID)
                        .setValue(snap!!.value.toString().split(",").joinToString("").toInt())


                }

            }
        })
}

/**
 * Uses reflection to set the private mShiftingMode field of the first child, which is cast to
 * BottomNavigationMenuView, to false.
 */
fun BottomNavigationView.disableShiftMode() {
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        // If the library's menu view has no field with this name, NoSuchFieldException is caught
        // and logged and the bar keeps its default behaviour.
        val shiftingMode: Field = menuView::class.java.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, false)
        shiftingMode.isAccessible = false

        // Each item is given its own checked state again so it redraws with the changed mode.
        repeat (menuView.childCount) { i ->
            val item = menuView.getChildAt(i) as BottomNavigationItemView

            // set once again checked value, so view will be updated

            item.setChecked(item.itemData.isChecked)
        }

    } catch (e: NoSuchFieldException) {
        Log.e("BNVHelper", "Unable to get shift mode field", e)
    } catch (e: IllegalAccessException) {
        Log.e("BNVHelper", "Unable to change value of shift mode", e)

    }

}

/**
 * Sign-in runs asynchronously and all of this work happens in its completion callback, so callers
 * must not expect userID to be set when this returns.
 */
fun signInAnonymously(context: Context, activity: Activity) {
    val prefs = context.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE)

    mAuth.signInAnonymously()
        .addOnCompleteListener {
            if (it.isSuccessful) {
                // The analytics event name is built from the uid, so each user produces a distinct
                // event.
                mFirebaseAnalytics.logEvent("uid_" + mAuth.currentUser!!.uid.toString(), Bundle())

                // userID is assigned before any of the database paths below that read it are
                // built.
                userID = mAuth.currentUser!!.uid

                // Keeps the id in local preferences under "user_id".
                SharedPreferenceManager.addDataToSharedPreferences(
                    context,
                    "user_id",
                    userID
                )


                println("userID: " + userID)

                println("outside if-else" + prefs.getInt("firstLaunch", 0))

                // The "firstLaunch" preference stays 0 until it is set below, so this branch runs
                // once per install. That run writes the visit count directly and skips
                // setNumberOfVisits and the portfolio upload. It writes isSubscribed too, as the
                // billing answer may have come before the id.
                if (prefs.getInt("firstLaunch", 0) == 0) {
                    //this happens only on app's first launch
                    databaseRef.child("users").child(userID).child("isSubscribed").setValue(isSubscriptionPurchased)
                    databaseRef.child("users").child(mAuth.currentUser!!.uid).child("numberOfVisits")
                        .setValue(1)
                    databaseRef.child("users").child(mAuth.currentUser!!.uid).child("firstVisitDate")
                        .setValue(setTimeDashFormat())
                    // Setting the flag to 1 makes every later launch take the else branch.
                    prefs.edit().putInt("firstLaunch", 1).apply()

                    mFirebaseAnalytics.logEvent("first_open_" + getYearAndMonth(), Bundle())

                } else {
                    setNumberOfVisits(context, activity)

                    uploadPortfolioValue()

                    println("inside else" + prefs.getInt("firstLaunch", 0))
                }
            } else {
                // On failure userID is left unchanged and no database writes happen.
                Toast.makeText(context, "Failed to log anonymously", Toast.LENGTH_SHORT).show()
                println("Failed to log anonymously")
            }
        }
}

/**
 * Runs two independent reads: the lifetime visit count, which also drives the rating prompt, and a
 * per-month visit count. It also writes the OS tag immediately.
 */
fun setNumberOfVisits(context: Context, activity: Activity) {
    databaseRef.child("users/" + mAuth.currentUser!!.uid + "/numberOfVisits").
    addListenerForSingleValueEvent(object: ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            TODO("not implemented")
        }

        override fun onDataChange(snap: DataSnapshot) {

            if(snap.exists()) {
                println("snap exists")

                // visit count stored before this visit
                val previousVisits = (snap.value!! as Long).toInt()

                databaseRef.child("users/" + mAuth.currentUser!!.uid + "/numberOfVisits").
                setValue(previousVisits + 1)

                // lastVisitDate is refreshed only when a count already existed; the branch for an
                // absent count writes firstVisitDate instead.
                databaseRef.child("users").child(mAuth.currentUser!!.uid).child("lastVisitDate")
                    .setValue(setTimeDashFormat())

                // numberOfVisits is set only when this read returns, so the home screen's rating
                // prompt checks it here.
                numberOfVisits = previousVisits + 1
                (activity as? MainActivity)?.rateAppDialog()

                println("numberOfVisits: " + numberOfVisits)

                // Buckets use the count before this visit: a stored 10 logs "1_to_10" although
                // this is the 11th visit. A stored 0, or a count above 100000, logs no bucket
                // event.
                if(previousVisits in 1..10) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_1_to_10", Bundle())
                }
                else if(previousVisits in 11..50) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_11_to_50", Bundle())
                }
                else if(previousVisits in 51..100) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_51_to_100", Bundle())
                }
                else if(previousVisits in 101..500) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_101_to_500", Bundle())
                }
                else if(previousVisits in 501..1000) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_501_to_1000", Bundle())
                }
                else if(previousVisits in 1001..5000) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_1001_to_5000", Bundle())
                }
                else if(previousVisits in 5001..100000) {
                    mFirebaseAnalytics.logEvent("numberOfVisits_5001_to_100000", Bundle())
                }

            } else {
                // No stored count is treated as a first visit: the count starts at 1 and
                // firstVisitDate is recorded.
                databaseRef.child("users/" + mAuth.currentUser!!.uid + "/numberOfVisits").
                setValue(1)

                databaseRef.child("users").child(mAuth.currentUser!!.uid).child("firstVisitDate").
                setValue(setTimeDashFormat())

                numberOfVisits = 1
                mFirebaseAnalytics.logEvent("numberOfVisits_not_initialised", Bundle())
            }

            println("numberOfVisits: " + numberOfVisits)
        }
    })


    // The monthly key is yyyyMM, for example "202206"; this path uses userID while the read above
    // uses the current user's uid.
    databaseRef.child("users/" + userID + "/numberOfVisitsCommulative/" + getYearAndMonth())
        .addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }
            override fun onDataChange(snap: DataSnapshot) {

                if (snap.exists()) {
                    // An existing monthly count of 4 becomes 5; the value is parsed through its
                    // text form.
                    databaseRef.child(
                        "users/" + userID + "/numberOfVisitsCommulative/" + getYearAndMonth()
                    )
                        .setValue(snap!!.value.toString().toInt() + 1)

                } else {
                    databaseRef.child("users/" + userID + "/numberOfVisitsCommulative/" + getYearAndMonth())
                        .setValue(1)
                }

            }
        })

    // Written straight away, before either read above returns.
    databaseRef.child("users/" + userID + "/OS").setValue("android")
}

fun showSurvey(context: Context, activity: Activity, isPaid: Boolean) {
    var surveyUrl = ""

    // The URL depends only on isPaid; it is captured by the positive button's listener below.
    surveyUrl = if (isPaid) {
        "https://forms.example/paid-survey"
    } else {
        "https://forms.example/free-survey"
    }
    println("inside showSurvey() numberOfVisits: " + numberOfVisits)

    var exceptionOccurs = false

    val surveyPrefs = context.getSharedPreferences(BROKER_SATISFACTION_SURVEY, Context.MODE_PRIVATE)
    // the survey is offered only until the user has started it once
    if (!surveyPrefs.getBoolean(BROKER_SATISFACTION_SURVEY, false)) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setMessage("We are doing a survey to understand investor satisfaction with thier stock brokers. Please provide two minutes of your time.")

        // The "taken" flag is written only from this button, so dismissing with "Will do later"
        // leaves it false and the dialog is offered again on the next call.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Start Survey") { dialog, which ->

            dialog.dismiss()

            mFirebaseAnalytics.logEvent("BROKER_SATISFACTION_SURVEY_attempted", Bundle())

            val intent = Intent(activity, WebviewActivity::class.java)

            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing WebviewActivity in the task to the
            // front instead of starting a second instance.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // surveyUrl holds the URL chosen above for paid or free users.
            intent.putExtra("url", surveyUrl)
            // The flag is saved before the survey screen starts, so the offer stops even if the
            // survey is later abandoned.
            surveyPrefs.edit().putBoolean(BROKER_SATISFACTION_SURVEY, true).apply()
            activity.startActivity(intent)

        }

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Will do later") { dialog, which ->
            dialog.dismiss()
        }

        // show() can throw, for example when the activity's window is no longer valid; that case
        // is logged as failed instead of crashing.
        try {
            alertDialog.show()
        }
        catch (e: Exception) {
            exceptionOccurs = true
            mFirebaseAnalytics.logEvent("BROKER_SATISFACTION_SURVEY_failed", Bundle())
        }

        // "presented" is logged only when show() did not throw, so exactly one of the two outcome
        // events is logged per call.
        if(!exceptionOccurs) {
            mFirebaseAnalytics.logEvent("BROKER_SATISFACTION_SURVEY_presented", Bundle())
        }

    }
}

/**
 * Truncates toward zero rather than rounding: 3.14159 gives 314.159, then 314, then 3.14; -1.239
 * gives -1.23. toInt() clamps, so values above about 21474836.47 all become 21474836.47.
 */
fun Double.formatDoubleToTwoDecimalDouble() : Double {
    return ((this * 100).toInt()) / 100.0
}
