package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

internal object EncourageSignUpDismissListener : DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed; every button just closes the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }  }
