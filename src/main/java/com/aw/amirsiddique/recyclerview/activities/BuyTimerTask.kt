/*
 * Fires on the Timer thread that BuyCompleteListener starts, about 1000 ms after a successful buy.
 * It opens the portfolio screen, stops its own repeat, and then shows the progress bar.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.ProgressBar
import com.aw.amirsiddique.recyclerview.R
import java.util.TimerTask

/**
 * OnComplete Timer Task to change view of activity after buy trade completion
 * after buy trade operation, opens the portfolio activity
 */
internal class BuyTimerTask(private val listener: BuyCompleteListener) :
        TimerTask() {
    override fun run() {
        // Called from the timer thread, not the main thread.
        listener.activity.intentToPortfolioActivity()
        // Cancelling after the portfolio screen starts keeps the 100 ms repeating schedule from
        // navigating more than once.
        cancel()
        // The view is touched on the main thread; touching it on the timer thread throws.
        listener.activity.runOnUiThread { listener.activity.findViewById<ProgressBar>(R.id.progressBarAddPortfolio).visibility = View.VISIBLE }
    }

}
