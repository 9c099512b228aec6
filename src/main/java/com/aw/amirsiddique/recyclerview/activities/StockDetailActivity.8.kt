package com.aw.amirsiddique.recyclerview.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.util.setTime
import com.aw.amirsiddique.recyclerview.util.yearAndMonth
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener,
    InterstitialAdListener {

    private val FREE_STOCK_DETAIL_QUOTA = 5

    lateinit var interstitialAd:InterstitialAd
    private var timesOpenedStockDetailActivity = 0
    private fun checkIfAllowedToSeePriceGraphs(){
        // The count is read before this visit's increment, and the comparison is strict. Stored
        // counts 0 to 5 get the reminder, and 6 or more get the expired alert.
        if(timesOpenedStockDetailActivity>FREE_STOCK_DETAIL_QUOTA){
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setMessage("You have used up your free quota of graphs this month ($FREE_STOCK_DETAIL_QUOTA out of $FREE_STOCK_DETAIL_QUOTA). Only paid subscribers get unlimited access to all features.")
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "Buy Subscription"
            ) { dialog, which ->
                dialog.dismiss()
                val intent = Intent(this, SignupActivity::class.java)
                // REORDER_TO_FRONT brings an existing SignupActivity instance forward instead of
                // stacking a new one.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEUTRAL, "IGNORE"
            ) { dialog, which ->
                dialog.dismiss()
            }
            // Showing a dialog on a finishing activity can throw, so the dialog is skipped there
            // while the event is still logged.
            if(!isFinishing)alertDialog.show()
            mFirebaseAnalytics.logEvent("alert_stockDetailQuota_expired", Bundle())
            // push() creates a new unique child for each alert, so earlier alert records are never
            // overwritten.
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
            // The event name carries the count, for example "alert_stockDetailQuota_reminder_3".
            mFirebaseAnalytics.logEvent("alert_stockDetailQuota_reminder_"+timesOpenedStockDetailActivity, Bundle())
            databaseRef.child("users/" + userID + "/stockDetailsData/quotaAlerts").push().setValue(
                mapOf("type" to "alert_stockDetailQuota_reminder_"+timesOpenedStockDetailActivity,"date" to setTime()))
        }
    }


    private fun setTimesStockDetailPreferences() {
        val visitPrefs = this@StockDetailActivity.getSharedPreferences(
            "visitsToStockDetailActivity",
            MODE_PRIVATE
        )
        // The key is the year-and-month string, so each new month starts a fresh counter at the
        // default of 0.
        timesOpenedStockDetailActivity =
            visitPrefs.getInt(yearAndMonth.toString(), 0) //if no entry, then 0
        println("timesOpenedStockDetailActivity: $timesOpenedStockDetailActivity")

        // Both branches store the previous count plus one, so a first open writes 1. The field
        // keeps the previous value, so a stored 3 leaves the field at 3 and writes 4. commit()
        // writes synchronously before the Firebase update starts.
        if (timesOpenedStockDetailActivity != 0) {
            visitPrefs.edit().putInt(yearAndMonth.toString(), timesOpenedStockDetailActivity + 1)
                .commit()
        } else visitPrefs.edit().putInt(yearAndMonth.toString(), 1).commit()

        // Keeps the monthly open counter stored in Firebase up to date
        databaseRef.child("users/" + userID + "/stockDetailsData/" + yearAndMonth)
            .addListenerForSingleValueEvent(
                object : ValueEventListener {
                    // This is a single-value listener, so it fires once per open and does not keep
                    // listening for later changes.
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val hasTimePass = snapshot.hasChild("timesOpened")
                        if (hasTimePass) {
                            // Firebase returns whole numbers as Long, so the cast matches the type
                            // it delivers.
                            val timesOpened = snapshot.child("timesOpened").value as Long
                            databaseRef.child("users/" + userID + "/stockDetailsData/" + yearAndMonth)
                                .child("timesOpened").setValue(timesOpened + 1)
                        } else {
                            databaseRef.child("users/" + userID + "/stockDetailsData/" + yearAndMonth)
                                .child("timesOpened").setValue(1)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("StockDetailActivity", "Error: ${error.toException()}")
                    }
                })
    }

    override fun onAdClicked(ad: Ad?) {
        Log.d("FB_TAG", "CLICKED")
        mFirebaseAnalytics.logEvent("ad_clicked_stockDetail", Bundle())

    }

    override fun onInterstitialDismissed(ad: Ad?) {
        Log.d("FB_TAG", "DISMISSED")
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        val params2 = Bundle()
        params2.putString("error", adError!!.errorMessage)
        Log.d("FB_TAG", "ERROR:  "+ adError.errorMessage)
        mFirebaseAnalytics.logEvent(
            "ad_error_stockDetail",
            params2
        )

    }

    override fun onInterstitialDisplayed(ad: Ad?) {

    }

    /**
     * The interstitial is shown as soon as it loads. interstitialShown is set before show() is
     * called.
     */
    override fun onAdLoaded(ad: Ad?) {
        Log.d("FB_TAG", "LOADED")

        interstitialShown = true
        mFirebaseAnalytics.logEvent("facebook_ad_displayed_stockDetail", Bundle())
        interstitialAd.show()
    }

    override fun onLoggingImpression(ad: Ad?) {
        Log.d("FB_TAG", "IMPRESSION")
        mFirebaseAnalytics.logEvent("ad_impression_stockDetail", Bundle())
    }

    private class ValueFormatter_YealyEPS : IValueFormatter {
        /**
         * This always prints two decimals, so 1.5 becomes "1.50".
         */
        var mFromat: DecimalFormat = DecimalFormat("####0.00")
        fun ValueFormatter() {
            mFromat = DecimalFormat("####0.00")
        }
        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return  mFromat.format(value)
        }
    }
    private class XValueFormatter_YearlyEPS : IAxisValueFormatter {
        /**
         * No decimals are printed, so a year value of 2019.0 becomes "2019".
         */
        var mFromat: DecimalFormat = DecimalFormat("#####")
        fun ValueFormatter() {
            mFromat = DecimalFormat("#####")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)
        }

    }
    private class YValueFormatter_YearlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0M")
        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0M")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {

            // Values are scaled to millions with a literal "M" suffix, so 2,500,000 becomes
            // "2.5M".
            return mFromat.format(value/1000000 )
        }

    }

    private class YValueFormatter_YearlyEPS_belowMillion : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0K")
        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0K")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // Values are scaled to thousands with a literal "K" suffix, so 12,345 becomes "12.3K".
            return mFromat.format(value/1000 )
        }

    }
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
    private class XValueFormatter_QuarterlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("#####")
        fun ValueFormatter() {
            mFromat = DecimalFormat("#####")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)
        }

    }
    private class XValueFormatter_PriceGraph : IAxisValueFormatter {
        var mFromat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        fun ValueFormatter() {
            mFromat = SimpleDateFormat("yyyy-MM-dd")
        }
       override fun getFormattedValue(value: Float, axis: AxisBase?): String {
           // The float is formatted as epoch milliseconds.
           return mFromat.format(value)
       }

    }
    private class XValueFormatter_PriceGraphDaily : IAxisValueFormatter {
        var currentHelsinkiHoursOffset = 5
        var date: Date = Date(1270544790922L)
        var helsenkiOffset = currentHelsinkiHoursOffset*60*60*1000
        var userOffset = date.timezoneOffset * 60 * 1000
        var helsenkiTime: Date = Date(date.time + helsenkiOffset + userOffset)
        var mFromat: SimpleDateFormat = SimpleDateFormat("HH:mm a")
        fun ValueFormatter() {
            mFromat = SimpleDateFormat("HH:mm a")
        }
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            val date = Date(value.toLong())
            val currentHelsinkiHoursOffset = 5
            val helsenkiOffset = currentHelsinkiHoursOffset*60*60*1000
            // getTimezoneOffset() is in minutes and is positive when local time is behind UTC.
            // Adding it cancels the device's zone, and the +5h sets the displayed zone. For a
            // 10:00 UTC point, every device shows "15:00 PM".
            val userOffset = date.timezoneOffset * 60 * 1000  //offset in milliseconds

            val helsenkiTime = Date(date.time + helsenkiOffset + userOffset)
            return mFromat.format(helsenkiTime)
        }

    }

    /**
     * These are plain chart point holders: x is the axis position and y is the plotted value.
     */
    class yearlyEPSData constructor(var xValue:Float, var yValue: Float )
    /**
     * Holds one year's x position with a value for each of its four quarters.
     */
    class quarterlyEPSData constructor(
        var xAxisValue_year:Float,
        var Q1: Float, var Q2: Float, var Q3:Float, var Q4:Float)

    class priceGraphData constructor(var xValue:Float, var yValue: Float )

}
