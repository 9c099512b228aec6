/*
 * Holds one inflated news row and, when bound, makes a tap anywhere on the row call itemClick with
 * that row's NewsItem.
 */
package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.activities.NewsItem

class NewsViewHolder(val view: View,val itemClick: (NewsItem) -> Unit) : RecyclerView.ViewHolder(view) {

    fun bindStock(newsItem: NewsItem , p: Int ,context: Context) {

        // Each bind replaces the row's listener, so a recycled row reports the item bound to it
        // last.
        view.setOnClickListener(View.OnClickListener {
            itemClick(newsItem)
        })


    }
}
