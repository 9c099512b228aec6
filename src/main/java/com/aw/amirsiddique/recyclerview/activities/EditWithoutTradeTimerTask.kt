/*
 * Fires on the Timer thread that EditWithoutTradeCompleteListener starts, about 1000 ms after
 * success. It opens the portfolio detail screen and then shows the progress bar on the main
 * thread.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.ProgressBar
import com.aw.amirsiddique.recyclerview.R
import java.util.TimerTask

/**
 * OnComplete Timer Task to change view of activity after edit trade completion
 */
internal class EditWithoutTradeTimerTask(private val listener: EditWithoutTradeCompleteListener) :
        TimerTask() {
    override fun run() {
        // Called from the timer thread, not the main thread.
        listener.activity.intentToPortfolioDetailActivity()
        // Cancelling inside run ends the 100 ms fixed-rate schedule after its first execution.
        cancel()
        // The view is touched on the main thread; touching it on the timer thread throws.
        listener.activity.runOnUiThread { listener.activity.findViewById<ProgressBar>(R.id.progressBarAddPortfolio).visibility = View.VISIBLE }
    }

}
