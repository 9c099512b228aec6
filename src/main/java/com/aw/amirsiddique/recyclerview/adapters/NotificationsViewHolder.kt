/*
 * Holds one inflated notification row and, when bound, makes a tap on the row call itemClick with
 * that row's companyNotifications entry.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.activities.companyNotifications

class NotificationsViewHolder(val view: View,val itemClick: (companyNotifications) -> Unit) : RecyclerView.ViewHolder(view) {

    fun bindStock(companyNotif : companyNotifications , p: Int ,context: Context) {

        // The listener is replaced on each bind, so a reused row reports its latest entry.
        view.setOnClickListener(View.OnClickListener {
            itemClick(companyNotif)
        })


    }
}
