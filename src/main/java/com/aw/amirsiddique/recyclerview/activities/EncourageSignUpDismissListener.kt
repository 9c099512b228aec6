/*
 * A single shared click handler that dismisses the dialog, whichever button was pressed.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

object EncourageSignUpDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
