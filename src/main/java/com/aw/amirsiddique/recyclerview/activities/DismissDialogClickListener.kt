/*
 * Click handler that dismisses the AlertDialog it was built with, whichever view it is set on.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(private val dialogRef: AlertDialog) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        dialogRef.dismiss()
    }

}
