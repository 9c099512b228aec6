package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

/**
 * Dialog listener that dismisses the dialog
 */
internal object AddPortfolioActivityPerformBuyAndSell13: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Throws NullPointerException if called with a null dialog, whichever button.
        di!!.dismiss()
    }

}
