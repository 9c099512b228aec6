/*
 * Stateless singleton dialog button listener that only dismisses the dialog it is attached to.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

internal object OnCreateDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
