/*
 * A shared click listener that dismisses the dialog for any button, whatever its index.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
