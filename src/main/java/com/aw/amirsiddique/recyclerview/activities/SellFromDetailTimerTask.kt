/*
 * Fires on the Timer thread that SellFromDetailCompleteListener starts, about 2000 ms after a
 * successful sale. It opens the portfolio detail screen and then shows the progress bar.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.ProgressBar
import com.aw.amirsiddique.recyclerview.R
import java.util.TimerTask

/**
 * OnComplete Timer Task to change view of activity after sell trade completion
 */
internal class SellFromDetailTimerTask(private val listener: SellFromDetailCompleteListener) :
        TimerTask() {
    override fun run() {
        // Called from the timer thread, not the main thread.
        listener.activity.intentToPortfolioDetailActivity()
        // Cancelling inside run stops the 100 ms fixed-rate repeat, so the detail screen opens
        // once.
        cancel()
        // The view is touched on the main thread; touching it on the timer thread throws.
        listener.activity.runOnUiThread { listener.activity.findViewById<ProgressBar>(R.id.progressBarAddPortfolio).visibility = View.VISIBLE }
    }

}
