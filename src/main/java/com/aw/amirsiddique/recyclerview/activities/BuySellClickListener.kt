/*
 * Handles taps on the buy/sell button of the add-portfolio screen. It reads the form fields from
 * the activity and checks them, then shows either an error dialog or a confirmation dialog whose
 * button calls performBuyAndSell on the activity. Two counters on the activity carry state between
 * taps. numOfTimesBuySellButtonClicked stops a second pass and is reset to 0 on every path that
 * shows a dialog, while purchasePriceVsNumOfSharesAlertCount lets the price-versus-shares warning
 * appear only once. The progress bar turns visible at the start of a tap and is hidden by each
 * error path or by the confirmation dialog's edit button.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.aw.amirsiddique.recyclerview.R

import kotlin.jvm.internal.Ref

/**
 * position and tradesNumber are only passed on to performBuyAndSell; because tradesNumber is a
 * Ref, its element is read when the confirm button is tapped, not when this listener is built.
 */
internal class BuySellClickListener(private val activity: AddPortfolioActivity,
                                    private val position: Int,
                                    private val tradesNumber: Ref.ObjectRef<String>) : View.OnClickListener {
    override fun onClick(view: View?) {

        val progressBarAddPortfolio = activity.findViewById<ProgressBar>(R.id.progressBarAddPortfolio)
        val autoCompleteTextViewInput = activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextViewInput)
        val purchasePriceInput = activity.findViewById<EditText>(R.id.purchasePriceInput)
        val numOfSharesInput = activity.findViewById<EditText>(R.id.numOfSharesInput)
        val purchaseDateInput = activity.findViewById<TextView>(R.id.purchaseDateInput)
        val portfolioNumberInput = activity.findViewById<EditText>(R.id.portfolioNumberInput)

        // A tap here takes no focus, so the symbol field gives its focus up first and its check
        // runs; a symbol that the check clears (its dialog says why) ends the tap.
        if (autoCompleteTextViewInput.hasFocus()) {
            autoCompleteTextViewInput.clearFocus()
            if (autoCompleteTextViewInput.text.toString() == "") return
        }

        // The bar turns visible even when the guard below then stops the tap.
        progressBarAddPortfolio.visibility = View.VISIBLE

        // A value of 1 or more means an earlier tap got past this point and has not yet reached a
        // dialog that resets the counter, so this tap does nothing more.
        if (activity.numOfTimesBuySellButtonClicked >= 1) {
            return
        }

        activity.numOfTimesBuySellButtonClicked += 1

        val convertedDateText = "Valancia" + activity.convertStringToDate("Mar 08, 2018")
        println(convertedDateText)

        val timeForIntradayStockValue =
                "Valancia" + activity.convertDateToString(activity.convertStringToDate("Jan 01, 2018")!!)

        println(timeForIntradayStockValue)

        if (!(autoCompleteTextViewInput.text.toString() == "" ||
                        purchasePriceInput.text.toString() == "" ||
                        numOfSharesInput.text.toString() == "" ||
                        purchaseDateInput.text.toString() == "" ||
                        purchasePriceInput.text.toString().toDouble() == 0.0 ||
                        numOfSharesInput.text.toString().toInt() == 0)) {

            // Only portfolios 1 and 2 are accepted; empty or non-integer text gets the dialog below
            // (toIntOrNull gives null for it instead of throwing).
            if (portfolioNumberInput.text.toString().toIntOrNull() == 1 || portfolioNumberInput.text.toString().toIntOrNull() == 2) {

                // Example: price 100 with 15 shares gives 100 % 10 == 0.0, so the warning shows on
                // the first pass; price 12.5 with 100 shares gives 2.5 and 0, so it is skipped.
                if (activity.purchasePriceVsNumOfSharesAlertCount != 0 ||
                        (purchasePriceInput.text.toString().toDouble() % 10 != 0.0 &&
                        numOfSharesInput.text.toString().toInt() % 10 == 0)) {
                    // Warning already shown once, or the values look plausible
                } else {
                    val alertDialog = AlertDialog.Builder(activity).create()
                    alertDialog.setMessage("Looks like you have entered price where number of shares needed to be added.\n" +
                            "Please review:\n\nYou added:\n\n" +
                            " Price: ${purchasePriceInput.text}" +
                            "\n Number of shares: ${numOfSharesInput.text}")
                    // The counter is reset and the alert count raised so that the next tap passes
                    // the guard above and skips this warning, whichever dialog button was pressed.
                    activity.numOfTimesBuySellButtonClicked = 0
                    progressBarAddPortfolio.visibility = View.INVISIBLE
                    activity.purchasePriceVsNumOfSharesAlertCount += 1
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            "Let me fix", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "No, everything is OK!",
                            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

                    alertDialog.show()
                    return
                }

                val builder = AlertDialog.Builder(activity)
                val dialogView = activity.layoutInflater.
                        inflate(R.layout.dialog_add_portfolio, null)

                val confirmText = dialogView.findViewById<TextView>(R.id.confirmTextview)
                val cancelButton = dialogView.findViewById<Button>(R.id.edit_button)
                val buyOrSellButton = dialogView.findViewById<Button>(R.id.buyOrSell_button)
                buyOrSellButton.text = activity.buyOrSell

                // In edit mode the trade is described as a BUY and the button reads Confirm;
                // buyOrSell is overwritten on the activity itself, not only in this dialog.
                if (activity.editStock) {
                    activity.buyOrSell = "BUY"
                    buyOrSellButton.text = "Confirm"
                }

                // Built after the edit-mode override, so in edit mode the text names BUY.
                confirmText.text = "You are entering a ${activity.buyOrSell} trade of " +
                        "${numOfSharesInput.text} shares " +
                        "of ${activity.getStockSymbolFromAutoCompleteTextview()} at ${purchasePriceInput.text} PKR per share.\n" +
                        "\nIf correct, then click on ${activity.buyOrSell} button, otherwise click EDIT."

                // This empty listener is replaced in the show listener below, where the created
                // dialog exists and can be dismissed.
                cancelButton.setOnClickListener {
                }

                buyOrSellButton.setOnClickListener {
                    activity.performBuyAndSell(position, tradesNumber.element)
                }

                builder.setView(dialogView)

                val dialog = builder.create()

                dialog.setOnShowListener {

                    cancelButton.setOnClickListener { _ ->
                        progressBarAddPortfolio.visibility = View.INVISIBLE
                        dialog.dismiss()
                    }
                }

                // Reset before showing, so while this dialog is up a new tap on buy/sell is let
                // through again.
                activity.numOfTimesBuySellButtonClicked = 0
                dialog.show()

            } else {

                // Reached when the portfolio text is empty, not an integer, or any integer other
                // than 1 or 2.
                val alertDialog = AlertDialog.Builder(activity).create()
                alertDialog.setMessage("Portfolio should either be 1 or 2")
                activity.numOfTimesBuySellButtonClicked = 0
                progressBarAddPortfolio.visibility = View.INVISIBLE
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "FIX", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                })

                alertDialog.show()
            }

        } else {

            // Repeats the emptiness tests of the outer check to choose between the two error
            // messages.
            if (autoCompleteTextViewInput.text.toString() != "" &&
                    purchasePriceInput.text.toString() != "" &&
                    numOfSharesInput.text.toString() != "" &&
                    purchaseDateInput.text.toString() != "") {
                // All fields are filled, so price or number of shares is zero
                val alertDialog = AlertDialog.Builder(activity).create()
                alertDialog.setMessage("Price and Number of Shares should be greater than zero!")
                activity.numOfTimesBuySellButtonClicked = 0
                progressBarAddPortfolio.visibility = View.INVISIBLE
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "FIX", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                })

                alertDialog.show()
            } else {
                // Reached when at least one of the four required fields is empty; the portfolio
                // number is not looked at on this path.
                val alertDialog = AlertDialog.Builder(activity).create()
                alertDialog.setMessage("Oops, some required fields are empty.")
                activity.numOfTimesBuySellButtonClicked = 0
                progressBarAddPortfolio.visibility = View.INVISIBLE
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "FIX", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                })

                alertDialog.show()
            }
        }
    }
}
