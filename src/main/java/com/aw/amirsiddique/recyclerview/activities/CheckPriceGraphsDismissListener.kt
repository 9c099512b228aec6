/*
 * Stateless singleton dialog button listener whose only action is dismissing the dialog that was
 * clicked.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface

internal object CheckPriceGraphsDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
