/*
 * Holds the views of a comment row that has like and dislike controls: the comment fields, plus an
 * icon and a count for each vote and the containers that take the taps. ReplyCommentAdapter
 * switches the icons between filled and hollow and sets its click listeners on the containers.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class HeaderCommentViewHolder extends RecyclerView.ViewHolder {

    TextView symbolText,time,text,name;
    ImageView symbolImage;
    ImageView likeImage,dislikeImage;
    TextView likeText,dislikeText;
    RelativeLayout likeContainer,dislikeContainer;

    public HeaderCommentViewHolder(@NonNull View itemView) {
        super(itemView);

        symbolText = itemView.findViewById(R.id.stockSymbol);
        time = itemView.findViewById(R.id.date);
        text = itemView.findViewById(R.id.commentText);
        name = itemView.findViewById(R.id.userName);
        symbolImage = itemView.findViewById(R.id.stockPicture);
        likeImage = itemView.findViewById(R.id.likeImage);
        dislikeImage = itemView.findViewById(R.id.dislikeImage);
        likeText = itemView.findViewById(R.id.likesText);
        dislikeText = itemView.findViewById(R.id.dislikesText);
        // Clicks are set on these containers rather than on the icons, so a tap anywhere in a
        // container counts as a vote.
        likeContainer = itemView.findViewById(R.id.likeContainer);
        dislikeContainer = itemView.findViewById(R.id.dislikeContainer);
    }
}
