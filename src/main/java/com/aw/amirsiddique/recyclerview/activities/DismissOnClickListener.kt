/*
 * A shared dialog button listener that dismisses the dialog it belongs to.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
