package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

object EncourageSignUpDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {

        // Any button index closes the dialog the same way.
        dialogInterface.dismiss()

    }
}
