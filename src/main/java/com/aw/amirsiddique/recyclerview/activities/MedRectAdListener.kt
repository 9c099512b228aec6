/*
 * Reacts to the medium-rectangle ad finishing its load by having the activity enlarge the ad
 * container. It then runs a countdown on the close button, which stays unclickable until the count
 * reaches zero and then shows "x". The timer ticks on its own thread, but each tick posts its work
 * through runOnUiThread, so the captured counter and the button are only touched on the UI thread.
 * The other callbacks do nothing.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.widget.Button
import com.aw.amirsiddique.recyclerview.R
import com.google.android.gms.ads.AdListener
import kotlin.concurrent.scheduleAtFixedRate
import java.util.Timer

class MedRectAdListener(private val activity: WatchlistActivity) : AdListener() {

    override fun onAdLoaded() {
        activity.showMediumRectangleAd()

        activity.findViewById<Button>(R.id.watchlist_MedRectCross).isClickable = false
        var remainingSeconds = 8
        activity.findViewById<Button>(R.id.watchlist_MedRectCross).text = remainingSeconds.toString()
        // Counts down once a second; the close button becomes usable at zero
        val timer = Timer("watchlist_MedRect ad timer", false)
        // The first tick fires at once (delay 0), so the label drops from 8 to 7 straight away and
        // reaches 0 about seven seconds after loading, not eight.
        timer.scheduleAtFixedRate(0, 1000) {
                    activity.runOnUiThread {
                        println("watchlist_MedRect ad timer running")
                        remainingSeconds -= 1
                        activity.findViewById<Button>(R.id.watchlist_MedRectCross).text =
                            remainingSeconds.toString()
                        println("watchlist_MedRect ad timer running remainingSeconds: $remainingSeconds")
                        if (remainingSeconds == 0) {
                            activity.findViewById<Button>(R.id.watchlist_MedRectCross).isClickable = true
                            activity.findViewById<Button>(R.id.watchlist_MedRectCross).text = "x"
                            // Stops the timer and its thread so the label is not changed again after "x".
                            timer.cancel()
                        }
                    }
                }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
    }

    override fun onAdOpened() {
    }

    override fun onAdLeftApplication() {
    }

    override fun onAdClosed() {
    }
}
