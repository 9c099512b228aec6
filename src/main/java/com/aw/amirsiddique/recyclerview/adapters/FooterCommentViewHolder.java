/*
 * Holds the views of a plain comment row with no like or dislike controls. They are looked up once
 * so an adapter can fill the name, symbol, text, time and picture directly.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class FooterCommentViewHolder extends RecyclerView.ViewHolder {

    TextView symbolText,time,text,name;
    ImageView symbolImage;

    public FooterCommentViewHolder(@NonNull View itemView) {
        super(itemView);

        // The header and discussion holders read these same ids.
        symbolText = itemView.findViewById(R.id.stockSymbol);
        time = itemView.findViewById(R.id.date);
        text = itemView.findViewById(R.id.commentText);
        name = itemView.findViewById(R.id.userName);
        symbolImage = itemView.findViewById(R.id.stockPicture);

    }
}
