/*
 * One shared instance can serve as the button listener of any dialog and closes it whichever
 * button is pressed.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

/**
 * Dialog listener that dismisses the dialog
 */
internal object TradeDialogDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Throws NullPointerException if called with a null dialog, whichever button.
        dialog!!.dismiss()
    }

}
