@file:JvmName("PortfolioAdapterKt")

package com.aw.amirsiddique.recyclerview.adapters

import android.widget.TextView
import com.aw.amirsiddique.recyclerview.activities.myBlueColor
import com.aw.amirsiddique.recyclerview.activities.myGreenColor
import com.aw.amirsiddique.recyclerview.activities.redColorForArrow

/**
 * NaN matches none of the comparisons, so the text colour is left as it was.
 */
fun applyColorToTextview(textview: TextView, value: Double) {
    if (value > 0) {
        textview.setTextColor(myGreenColor)
    } else if (value == 0.0) {
        textview.setTextColor(myBlueColor)
    } else if (value < 0) {
        textview.setTextColor(redColorForArrow)
    }
}
