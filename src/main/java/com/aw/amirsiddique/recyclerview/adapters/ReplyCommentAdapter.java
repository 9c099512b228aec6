/*
 * Shows a comment thread in a RecyclerView in which each FirebaseComment chooses its own row type.
 * Header items get the full row with like and dislike controls, and every other item gets a plain
 * reply row. A tap on a vote control updates the model and the icons at once, reports the change
 * to the CommentListener, and then locks both controls until the owner calls setLikeEnabled and
 * setDislikeEnabled. lastPointerPosition records the tapped item, so updateLikes and
 * updateDislikes later write the new counts to that item and refresh its row.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.aw.amirsiddique.recyclerview.models.FirebaseComment;
import com.aw.amirsiddique.recyclerview.util.Constants;

import java.util.ArrayList;

public class ReplyCommentAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<FirebaseComment> replies;
    private CommentListener commentListener;
    /**
     * Both flags start true, and any accepted vote tap clears both of them. Only the public
     * setters set them back.
     */
    private boolean isLikeEnabled = true;
    private boolean isDislikeEnabled = true;
    /**
     * Index into replies of the item most recently voted on. It starts at 0, so calling
     * updateLikes before any tap writes to the first item.
     */
    private int lastPointerPosition = 0;

    public int getLastPointerPosition() {
        return lastPointerPosition;
    }

    public boolean isLikeEnabled() {
        return isLikeEnabled;
    }

    public void setLikeEnabled(boolean enabled) {
        isLikeEnabled = enabled;
    }

    public boolean isDislikeEnabled() {
        return isDislikeEnabled;
    }

    public void setDislikeEnabled(boolean dislikeEnabled) {
        isDislikeEnabled = dislikeEnabled;
    }

    public ReplyCommentAdapter(Context context, ArrayList<FirebaseComment> replies, CommentListener commentListener) {
        this.context = context;
        this.replies = replies;
        this.commentListener = commentListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. HEADER_VIEW inflates header_comment_item, while
        // FOOTER_VIEW and the fallback value 0 both get a FooterCommentViewHolder over reply_item.
        if (viewType == Constants.HEADER_VIEW)
            return new HeaderCommentViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.header_comment_item, parent, false));
        else
            return new FooterCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.reply_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // This branch tests the model's view type again instead of checking the holder's class.
        // The cast works because getItemViewType reads the same field.
        if (replies.get(position).getViewType() == Constants.HEADER_VIEW) {
            final HeaderCommentViewHolder myHolder = (HeaderCommentViewHolder) holder;

            myHolder.name.setText(replies.get(position).getUsername());
            myHolder.symbolText.setText(replies.get(position).getSymbol());
            myHolder.text.setText(replies.get(position).getComment());
            myHolder.time.setText(replies.get(position).getTime());
            // Counts are stored as strings and shown as they are; updateLikes and updateDislikes
            // write them back as decimal text.
            myHolder.likeText.setText(replies.get(position).getLikes_count());
            myHolder.dislikeText.setText(replies.get(position).getDislikes_count());

            // Both branches set an icon because holders are recycled: a row that showed a filled
            // icon must go back to hollow when it is bound to an item that is not liked.
            if (replies.get(position).isLikedByMe()) {
                myHolder.likeImage.setImageResource(R.drawable.ic_like_filled);
            } else
                myHolder.likeImage.setImageResource(R.drawable.ic_like_hollow);

            if (replies.get(position).isDislikedByMe()) {
                myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
            } else
                myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);

            myHolder.likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap counts only while likes are enabled. It then disables both likes and
                    // dislikes, so further taps on either control do nothing until the owner
                    // enables them again.
                    if (isLikeEnabled) {
                        lastPointerPosition = position;
                        Log.d("LIKE_TAG", "LIKE DISABLED");
                        isLikeEnabled = false;
                        isDislikeEnabled = false;

                        // There are three cases. If the item is already liked, the like is
                        // removed. If it is disliked, the dislike is cleared, the like is set and
                        // OnCommentLikeAfterDislike reports both changes. Otherwise a like is
                        // added. In every case the icons change before the listener is called.
                        if (replies.get(position).isLikedByMe()) {
                            myHolder.likeImage.setImageResource(R.drawable.ic_like_hollow);
                            commentListener.OnLikeRemoved(replies.get(position).getCommentId(), replies.get(position).getUid());
                            replies.get(position).setLikedByMe(false);
                        } else if (replies.get(position).isDislikedByMe()) {
                            replies.get(position).setDislikedByMe(false);
                            myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
                            replies.get(position).setLikedByMe(true);
                            myHolder.likeImage.setImageResource(R.drawable.ic_like_filled);
                            commentListener.OnCommentLikeAfterDislike(replies.get(position).getCommentId(), replies.get(position).getUid());
                        } else {
                            replies.get(position).setLikedByMe(true);
                            myHolder.likeImage.setImageResource(R.drawable.ic_like_filled);
                            commentListener.OnCommentLiked(replies.get(position).getCommentId(), replies.get(position).getUid());
                        }
                    }
                }
            });

            myHolder.dislikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Works like the like handler: a tap counts only while dislikes are enabled,
                    // and it disables both controls and records the position for updateDislikes.
                    if (isDislikeEnabled) {
                        lastPointerPosition = position;
                        Log.d("LIKE_TAG", "STATE WHEN CAME IN : " + isDislikeEnabled);
                        Log.d("LIKE_TAG", "DISLIKE DISABLED");
                        isDislikeEnabled = false;
                        isLikeEnabled = false;
                        // If the item is already disliked, the dislike is removed. If it is liked,
                        // the like is cleared, the dislike is set, both icons are refreshed and
                        // OnCommentDislikeAfterLike reports the change. Otherwise a dislike is
                        // added.
                        if (replies.get(position).isDislikedByMe()) {
                            replies.get(position).setDislikedByMe(false);
                            myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
                            commentListener.OnDislikeRemoved(replies.get(position).getCommentId(), replies.get(position).getUid());
                        } else if (replies.get(position).isLikedByMe()) {
                            replies.get(position).setLikedByMe(false);
                            replies.get(position).setDislikedByMe(true);
                            myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
                            myHolder.likeImage.setImageResource(R.drawable.ic_like_hollow);
                            commentListener.OnCommentDislikeAfterLike(replies.get(position).getCommentId(), replies.get(position).getUid());
                        } else {
                            replies.get(position).setDislikedByMe(true);
                            myHolder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
                            commentListener.OnCommentDisliked(replies.get(position).getCommentId(), replies.get(position).getUid());
                        }
                    }
                }
            });

            // The picture is found by name, so the symbol "ABC" looks up the drawable abc;
            // getIdentifier returns 0 when no drawable has that name.
            int imageId = context.getResources().getIdentifier(
                    replies.get(position).getSymbol().toLowerCase(), "drawable", context.getPackageName());
            myHolder.symbolImage.setImageResource(imageId);

        } else {
            FooterCommentViewHolder myHolder = (FooterCommentViewHolder) holder;

            myHolder.name.setText(replies.get(position).getUsername());
            myHolder.symbolText.setText(replies.get(position).getSymbol());
            myHolder.text.setText(replies.get(position).getComment());
            myHolder.time.setText(replies.get(position).getTime());

            int imageId = context.getResources().getIdentifier(
                    replies.get(position).getSymbol().toLowerCase(), "drawable", context.getPackageName());
            myHolder.symbolImage.setImageResource(imageId);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Any view type other than HEADER_VIEW and FOOTER_VIEW maps to 0, which onCreateViewHolder
        // handles as a footer.
        if (replies.get(position).getViewType() == Constants.HEADER_VIEW) {
            return Constants.HEADER_VIEW;
        } else if (replies.get(position).getViewType() == Constants.FOOTER_VIEW) {
            return Constants.FOOTER_VIEW;
        } else return 0;
    }

    /**
     * Applies a count after a vote. For example, after a tap at position 2, updateLikes(5) stores
     * "5" on item 2, and notifyItemChanged(2) rebinds that row so its count and icons are redrawn
     * from the model.
     */
    public void updateLikes(int likes) {
        replies.get(lastPointerPosition).setLikes_count(String.valueOf(likes));
        notifyItemChanged(lastPointerPosition);
    }

    public void updateDislikes(int dislikes) {
        replies.get(lastPointerPosition).setDislikes_count(String.valueOf(dislikes));
        notifyItemChanged(lastPointerPosition);
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }


}
