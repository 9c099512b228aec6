/*
 * Shows the shared newsArray list in a RecyclerView, filling each news_row with a heading, an
 * excerpt cut to 120 characters, an optional image and an alternating background. The row count
 * depends on the shared userID as well as on newsArray. Each bound row gets a click listener
 * through NewsViewHolder that hands its NewsItem to itemClick.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.activities.NewsItem
import com.aw.amirsiddique.recyclerview.activities.newsArray
import com.aw.amirsiddique.recyclerview.activities.userID
import com.squareup.picasso.Picasso

class NewsAdapter(context: Context, val itemClick: (NewsItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context = context

    override fun getItemCount(): Int {
        return if (userID == "VtVXByhdANVaFZlKSfo5ve7tqa93"){
            // This account sees the full list
            newsArray.size
        } else{
            // Any other user is capped at 20 rows: 35 items show 20, and 12 items show all 12.
            if (newsArray.size > 20)
                20
            else
                newsArray.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.news_row, parent, false)

        return NewsViewHolder(view,itemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) {

            val viewHolder = holder.view
            val headingTextView = viewHolder.findViewById<TextView>(R.id.heading_textview)

            headingTextView.text = newsArray[position].heading


            // A 150-character excerpt shows its first 120 characters plus "...", 123 in all; an
            // excerpt of exactly 120 characters is shown whole.
            if (newsArray[position].excerpt.length > 120) {
                val shortExcerpt = holder.view.findViewById<TextView>(R.id.excerpt_textview)
                // Main text
                shortExcerpt.text = (newsArray[position].excerpt.substring(0, 120) + "...")
            } else {
                val longExcerpt = holder.view.findViewById<TextView>(R.id.excerpt_textview)
                // Main text
                longExcerpt.text = newsArray[position].excerpt
            }


            if (newsArray[position].imageURL != ""){

                // Picasso scales the image to 200 by 135 and crops from the centre to fill the
                // view.
                Picasso.get().load(newsArray[position].imageURL).resize(200,135).centerCrop().into(viewHolder.findViewById<ImageView>(R.id.newsImage))
            }


            // Both branches set a colour because rows are recycled; without the white branch, an
            // even row could keep the grey of an odd row it was reused from.
            if(position % 2 == 1) {
                viewHolder.setBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            else {
                viewHolder.setBackgroundColor(Color.WHITE)
            }


            holder.bindStock(newsArray[position],position,mContext)
        }
    }
}
