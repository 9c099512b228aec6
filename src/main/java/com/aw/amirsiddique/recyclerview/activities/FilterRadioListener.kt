/*
 * Shows the filter dialog's two text inputs according to the checked radio button: the symbol
 * field for symbolFilter, the username field for usernameFilter, and neither for any other button,
 * so at most one is visible.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import com.aw.amirsiddique.recyclerview.R

internal class FilterRadioListener(
    private val stockSymbolEdit: AutoCompleteTextView,
    private val usernameEdit: EditText
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // When nothing is checked the id is -1, which falls to the else branch and hides both
        // inputs.
        when (group.checkedRadioButtonId) {
            R.id.symbolFilter -> {
                stockSymbolEdit.visibility = View.VISIBLE
                usernameEdit.visibility = View.GONE
            }
            R.id.usernameFilter -> {
                stockSymbolEdit.visibility = View.GONE
                usernameEdit.visibility = View.VISIBLE
            }
            else -> {
                stockSymbolEdit.visibility = View.GONE
                usernameEdit.visibility = View.GONE
            }
        }
    }
}
