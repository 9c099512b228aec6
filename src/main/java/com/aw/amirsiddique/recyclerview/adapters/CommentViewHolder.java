/*
 * Looks up the comment_item child views once, when the holder is created, so binding can set text,
 * icons and click listeners without searching the view tree again. Its package-private fields are
 * read and wired directly by CommentAdapter. Each field maps to one view id in that layout.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class CommentViewHolder extends RecyclerView.ViewHolder {

    TextView symbolText;
    TextView time;
    TextView text;
    TextView name;
    ImageView symbolImage;
    RelativeLayout replyContainer;
    RelativeLayout likeContainer;
    RelativeLayout dislikeContainer;
    TextView reply;
    ImageView likeImage;
    ImageView dislikeImage;
    TextView likeText;
    TextView dislikeText;

    /**
     * Any id missing from the inflated layout leaves its field null.
     */
    CommentViewHolder(View view) {
        super(view);
        symbolText = view.findViewById(R.id.stockSymbol);
        time = view.findViewById(R.id.date);
        text = view.findViewById(R.id.commentText);
        name = view.findViewById(R.id.userName);
        symbolImage = view.findViewById(R.id.stockPicture);
        reply = view.findViewById(R.id.replyText);
        likeImage = view.findViewById(R.id.likeImage);
        dislikeImage = view.findViewById(R.id.dislikeImage);
        likeText = view.findViewById(R.id.likesText);
        dislikeText = view.findViewById(R.id.dislikesText);
        likeContainer = view.findViewById(R.id.likeContainer);
        dislikeContainer = view.findViewById(R.id.dislikeContainer);
        replyContainer = view.findViewById(R.id.replyContainer);
    }
}
