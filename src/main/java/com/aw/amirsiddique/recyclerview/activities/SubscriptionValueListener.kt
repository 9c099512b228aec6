/*
 * Reacts to a read of this month's count of portfolio additions, but only for a new trade: both
 * detail-row extras must be absent and isSubscriptionPurchased false. It then shows a dialog that
 * back and outside taps cannot close. At 3 or more, a limit notice offers buttons that open
 * SignupActivity or finish the activity. Below 3, a quota notice reports the count.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class SubscriptionValueListener(private val activity: AddPortfolioActivity) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val editableRow = activity.intent.getIntExtra("EDIT_PORTFOLIO_DETAIL_ROW", -1)
        val sellingRow = activity.intent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1)
        if (dataSnapshot.exists() && editableRow == -1 && sellingRow==-1 && !isSubscriptionPurchased) {
            // The value must parse as an Int; with 2 the dialog reports 2 of the 3 used, and 3
            // switches to the limit dialog.
            val numberOfPortfoliosCreatedInThisMonth = dataSnapshot.value.toString().toInt()
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            if (numberOfPortfoliosCreatedInThisMonth >= 3) {
                builder.setTitle("Limit Reached")
                builder.setMessage("You have reached your monthly free portfolio(3) addition limit. Buy Subscription to add unlimited stocks every month in portfolio.")
                builder.setPositiveButton("Buy Subscription") { _, _ ->
                    val intent = Intent(activity, SignupActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                }

                builder.setNegativeButton("Cancel") { _, _ ->
                    activity.finish()
                }
            } else {
                builder.setTitle("Quota Alert")
                builder.setMessage("You have consumed $numberOfPortfoliosCreatedInThisMonth of your " +
                        "monthly free portfolio(3) addition limit. Buy Subscription to add unlimited stocks every month in portfolio.")
                builder.setPositiveButton("Ok") { dialog, _ ->
                    dialog.dismiss()
                }
            }
            // Skipped when the activity is finishing, since the read returns asynchronously.
            if (!activity.isFinishing)
                builder.show()
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

}
