/*
 * Shows the shared notificationsArray list in a RecyclerView, with one notifications_row per entry
 * and every entry counted. Binding fills in a stock image found by name among the app's drawables,
 * a fixed PDF icon, the symbol, the body and the timestamp. NotificationsViewHolder then attaches
 * a click listener that passes the entry to itemClick.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.companyNotifications
import com.aw.amirsiddique.recyclerview.activities.notificationsArray

class NotificationsAdapter(context: Context, val itemClick: (companyNotifications) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context = context

    override fun getItemCount(): Int {

        return notificationsArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notifications_row, parent, false)

        return NotificationsViewHolder(view,itemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only returns NotificationsViewHolder, so rows from this adapter
        // always pass this check.
        if (holder is NotificationsViewHolder) {

            val viewHolder = holder.view


            var resID: Int

            Log.d("OLM", notificationsArray[position].stockSymbol.toLowerCase())
            // getIdentifier looks up a drawable named after the lowercased symbol, so a symbol
            // "XYZ" needs a drawable resource named xyz in this package.
            resID = mContext.resources.getIdentifier(notificationsArray[position].stockSymbol.toLowerCase(), "drawable", mContext.packageName)
            Log.d("OLM",resID.toString())

            if (resID != 786){


                // The null check lets a layout without this view skip the image instead of
                // throwing.
                val stockImage = viewHolder?.findViewById<ImageView>(R.id.image)
                if (stockImage != null) {
                    stockImage.setImageResource(resID)}

            }

            //PDF Image
            println("notificationsArray[position].stockSymbol:" + notificationsArray[position].stockSymbol + "-")
            // resID is reused for the PDF icon, which is looked up by name again on every bind.
            resID = mContext.resources.getIdentifier("pdf_icon", "drawable", mContext.packageName)
            val pdf = viewHolder?.findViewById<ImageView>(R.id.pdfImageview)
            if (pdf != null) {
                pdf.setImageResource(resID)
            }

            //Stock Symbol
            var stockSymbolTextView = viewHolder.findViewById<TextView>(R.id.symbol)

            // The symbol text shows as stored, unlike the lowercased name used for the image
            // lookup.
            stockSymbolTextView.text = notificationsArray[position].stockSymbol


            //Notification Body
            var notificationBodyTextView = viewHolder.findViewById<TextView>(R.id.notificationBody)

            notificationBodyTextView.text = notificationsArray[position].body


            //Time Stamp
            var timestampTextView = viewHolder.findViewById<TextView>(R.id.timeStamp)

            timestampTextView.text = notificationsArray[position].timeStamp

            holder.bindStock(notificationsArray[position],position,mContext)
        }
    }
}
