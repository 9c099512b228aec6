package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.aw.amirsiddique.recyclerview.models.Stocks

/**
 * Bind stock dataa to view holder
 */
class CustomViewHolder(val view: View, val itemClick: (Stocks) -> Unit) : RecyclerView.ViewHolder(view) {
    /* Bind stock data to view */
    fun bindStock(stock: Stocks, position: Int, context: Context){view.setOnClickListener{itemClick(stock)}}
}
