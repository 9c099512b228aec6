/*
 * Runs once on the Timer thread, about 1000 ms after BuyFromDetailCompleteListener succeeds, and
 * opens the portfolio detail screen.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.TimerTask

/**
 * OnComplete Timer Task to change view of activity after buy trade completion
 */
internal class BuyFromDetailTimerTask(private val listener: BuyFromDetailCompleteListener) :
        TimerTask() {
    override fun run() {
        // Called from the timer thread, not the main thread.
        listener.activity.intentToPortfolioDetailActivity()
        // Stops further 100 ms repeats so the detail screen opens once. Here the progress bar is
        // left unchanged.
        cancel()
    }

}
