/*
 * Attached to a view, it dismisses the PopupWindow given at construction whenever that view is
 * clicked.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.PopupWindow

/**
 * Closes the given popup on any click, whichever view was clicked.
 */
class SectorValuePopupCloseListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
    }
}
