/*
 * Holds the views of one discussion row, looked up once when the holder is built so an adapter
 * binding the row can set text, images and click listeners without searching the layout again. The
 * fields are package-private, so adapters in this package read them directly; nothing here binds
 * data or attaches listeners.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class DiscussionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each field holds whatever findViewById returned for its id in the inflated layout; an id the
     * layout lacks leaves that field null.
     */
    TextView symbolText,time,text,name,reply;
    ImageView symbolImage;
    ImageView likeImage,dislikeImage;
    TextView likeText,dislikeText;
    RelativeLayout item,likeContainer,dislikeContainer,replyContainer;


    public DiscussionViewHolder(@NonNull View itemView) {
        super(itemView);

        symbolText = itemView.findViewById(R.id.stockSymbol);
        time = itemView.findViewById(R.id.date);
        text = itemView.findViewById(R.id.commentText);
        name = itemView.findViewById(R.id.userName);
        symbolImage = itemView.findViewById(R.id.stockPicture);
        reply = itemView.findViewById(R.id.replyText);
        likeImage = itemView.findViewById(R.id.likeImage);
        dislikeImage = itemView.findViewById(R.id.dislikeImage);
        likeText = itemView.findViewById(R.id.likesText);
        dislikeText = itemView.findViewById(R.id.dislikesText);
        likeContainer = itemView.findViewById(R.id.likeContainer);
        dislikeContainer = itemView.findViewById(R.id.dislikeContainer);
        replyContainer = itemView.findViewById(R.id.replyContainer);
    }
}
