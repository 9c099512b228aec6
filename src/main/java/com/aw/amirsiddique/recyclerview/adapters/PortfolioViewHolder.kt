package com.aw.amirsiddique.recyclerview.adapters

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.activities.PortfolioStocks
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener

class PortfolioViewHolder(val view: View, private val clickListener: ItemClickListener) : RecyclerView.ViewHolder(view), View.OnLongClickListener, View.OnClickListener {

    // Attaches the click and long click listeners to the row
    fun bindStock(stock: PortfolioStocks, position: Int, context: Context) {

        // Listeners are set again on every bind; stock, position and context are not used.
        itemView.setOnLongClickListener(this)
        itemView.setOnClickListener(this)
    }

    override fun onLongClick(v: View): Boolean {
        // Passing the row position to the listener
        clickListener.onItemLongClick(adapterPosition)
        // Returning true consumes the long press, so onClick does not also fire.
        return true
    }

    override fun onClick(v: View?) {
        Log.d("IOJ", "Item Clicked")
        // Passing the row position to the listener
        clickListener.onItemClick(adapterPosition)
    }
}
