/*
 * Holds the views of one stock row: its picture, its title, and a remove icon that StocksAdapter
 * makes visible when its mode is "edit" and uses to delete the row.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class StockViewHolder extends RecyclerView.ViewHolder {

    ImageView closeImage,stockImage;
    TextView stockTitle;

    public StockViewHolder(@NonNull View itemView) {
        super(itemView);

        closeImage = itemView.findViewById(R.id.removeImage);
        stockImage = itemView.findViewById(R.id.itemImage);
        stockTitle = itemView.findViewById(R.id.itemTitle);
    }
}
