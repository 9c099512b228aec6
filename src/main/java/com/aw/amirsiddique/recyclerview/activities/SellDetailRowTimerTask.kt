/*
 * Runs on the Timer thread about 1000 ms after a successful row sale, opens the portfolio detail
 * screen, and leaves the progress bar unchanged.
 */
package com.aw.amirsiddique.recyclerview.activities

import java.util.TimerTask

/**
 * OnComplete Timer Task of SellDetailRowCompleteListener: after a portfolio detail row is sold,
 * opens the portfolio detail activity
 */
internal class SellDetailRowTimerTask(private val listener: SellDetailRowCompleteListener) : TimerTask() {
    override fun run() {
        listener.activity.intentToPortfolioDetailActivity()
        // Stops further 100 ms repeats so the detail screen opens once.
        cancel()
    }

}
