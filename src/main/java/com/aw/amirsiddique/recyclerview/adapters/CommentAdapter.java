/*
 * Feeds a RecyclerView of stock comments. Every fifth position becomes a banner ad row unless a
 * subscription is held, and all other positions bind to the comment_item layout. A like or dislike
 * tap changes the Comment model and icons at once, reports through CommentListener and closes both
 * vote gates. The caller later pushes counts back with updateLikes or updateDislikes, which target
 * lastPointerPosition, and reopens voting through setLikeEnabled and setDislikeEnabled. Name and
 * reply taps open ProfileActivity or ReplyActivity with the comment's data as extras, and banner
 * events are logged to Firebase Analytics.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.Comment;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.activities.ProfileActivity;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Left untyped because it returns two holder kinds; it is also its own AdListener, so every banner
 * it creates reports to the callbacks at the end of the class.
 */
public class CommentAdapter extends RecyclerView.Adapter implements AdListener {

    /**
     * Used to inflate rows, build AdViews, resolve drawables, start activities and obtain the
     * FirebaseAnalytics instance.
     */
    private Context context;
    /**
     * Held by reference, not copied: the caller's list is what getItemCount and binding read, so
     * after changing it the caller must call a notify method for rows to rebind.
     */
    private ArrayList<Comment> comments;
    /**
     * Receives one callback per accepted vote tap, always with the comment id first and the author
     * id from getId second.
     */
    private CommentListener commentListener;
    /**
     * Row of the last like, dislike or reply tap. updateLikes and updateDislikes write counts back
     * to this row; a reply tap while a vote is in flight leaves it alone.
     */
    private int lastPointerPosition = 0;

    public CommentAdapter(Context context, ArrayList<Comment> comments, CommentListener commentListener) {
        this.context = context;
        this.comments = comments;
        this.commentListener = commentListener;
    }

    /**
     * Together with setLikeEnabled, setDislikeEnabled(true) is the only way in this class to
     * reopen voting after a tap has closed both gates.
     */
    public boolean isDislikeEnabled() {
        return isDislikeEnabled;
    }

    public void setDislikeEnabled(boolean dislikeEnabled) {
        isDislikeEnabled = dislikeEnabled;
    }

    private void setGoingToReply(boolean goingToReply){
    }

    public boolean isLikeEnabled() {
        return isLikeEnabled;
    }

    public void setLikeEnabled(boolean likeEnabled) {
        isLikeEnabled = likeEnabled;
    }

    /**
     * Vote gates: a like or dislike tap runs only when its own gate is true, and any accepted tap
     * clears both, so any further vote on any row is ignored until the setters restore them. Reply
     * taps read isLikeEnabled to tell whether a vote is still in flight.
     */
    private boolean isDislikeEnabled = true;
    private boolean isLikeEnabled = true;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType means a banner row; any other type gets a fresh comment_item
        // view.
        if(viewType==0){
            return showAd();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Builds a new AdView for each ad holder created and starts loading it here rather than in
     * onBindViewHolder, so a recycled ad holder keeps its banner. The height converts the banner
     * size to pixels: at density 2.0 a size height of 50 gives 100 px, while the width fills the
     * parent.
     */
    private RecyclerView.ViewHolder showAd() {
        AdView adView;
        adView = new AdView(context,context.getString(R.string.banner_placement_id),AdSize.BANNER_HEIGHT_50);
        float density = context.getResources().getDisplayMetrics().density;
        int height = Math.round(AdSize.BANNER_HEIGHT_50.getHeight() * density);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        adView.setLayoutParams(layoutParams);
        // Routes error, load, click and impression events to this adapter's callbacks below.
        adView.setAdListener(this);
        adView.loadAd();
        return new CommentAdViewHolder(adView);
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // Ad rows have nothing to bind, so the Comment stored at a banner position is not
        // displayed. The click listeners below capture this bind-time position and act on that
        // index until the row is bound again.
        if(getItemViewType(position)!=0){
            final CommentViewHolder holder = (CommentViewHolder) h;
            holder.name.setText(comments.get(position).getUsername());
            holder.symbolText.setText(comments.get(position).getStockSymbol());
            holder.likeText.setText(String.valueOf(comments.get(position).getNumOfLikes()));
            holder.dislikeText.setText(String.valueOf(comments.get(position).getNumOfDislikes()));
            holder.text.setText(comments.get(position).getCommentText().trim());
            holder.time.setText(comments.get(position).getDate());

            // Opens the author's profile, passing getId as user_id alongside the username.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("HGS", "CLICK REGISTERED");
                    Intent i = new Intent(context, ProfileActivity.class);
                    i.putExtra("user_id", comments.get(position).getId());
                    i.putExtra("user_name", comments.get(position).getUsername());
                    context.startActivity(i);
                }
            });

            if (comments.get(position).getLikedByMe()) {
                holder.likeImage.setImageResource(R.drawable.ic_like_filled);
            } else {
                holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
            }

            if (comments.get(position).getDislikedByMe()) {
                holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
            } else {
                holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
            }

            // Zero replies shows the reply_text string; 1 gives "1 reply" and 3 gives "3 replies",
            // with digits formatted in the device locale.
            if (comments.get(position).getNumOfReplies() == 0) {
                holder.reply.setText(R.string.reply_text);
            } else if (comments.get(position).getNumOfReplies() == 1) {
                holder.reply.setText(String.format(Locale.getDefault(),"%d reply",comments.get(position).getNumOfReplies()));
            } else {
                holder.reply.setText(String.format(Locale.getDefault(),"%d replies",comments.get(position).getNumOfReplies()));
            }

            // Three cases are checked in order. An existing like is removed; a dislike switches to
            // a like with a single OnCommentLikeAfterDislike call; otherwise a plain like is
            // added. Flags and icons change at once, but the count text changes only when
            // updateLikes or updateDislikes rebinds the row.
            holder.likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLikeEnabled) {
                        // Recorded before the listener call so that counts sent back for this vote
                        // land on this row.
                        lastPointerPosition = position;
                        Log.d("LIKE_TAG", "LIKE DISABLED" + comments.get(position).getCommentId());
                        isLikeEnabled = false;
                        isDislikeEnabled = false;
                        if (comments.get(position).getLikedByMe()) {
                            holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
                            // The listener runs before likedByMe is cleared, so during the call
                            // the model still reads as liked.
                            commentListener.OnLikeRemoved(comments.get(position).getCommentId(),comments.get(position).getId());
                            comments.get(position).setLikedByMe(false);
                        } else if (comments.get(position).getDislikedByMe()) {
                            comments.get(position).setDislikedByMe(false);
                            holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
                            comments.get(position).setLikedByMe(true);
                            holder.likeImage.setImageResource(R.drawable.ic_like_filled);
                            commentListener.OnCommentLikeAfterDislike(comments.get(position).getCommentId(),comments.get(position).getId());
                        } else {
                            comments.get(position).setLikedByMe(true);
                            holder.likeImage.setImageResource(R.drawable.ic_like_filled);
                            commentListener.OnCommentLiked(comments.get(position).getCommentId(),comments.get(position).getId());
                        }
                    }
                }
            });

            // Mirrors the like handler with both gates closed first: an existing dislike is
            // removed, a like switches with one OnCommentDislikeAfterLike call, or a plain dislike
            // is added.
            holder.dislikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDislikeEnabled) {
                        lastPointerPosition = position;
                        Log.d("LIKE_TAG", "STATE WHEN CAME IN : " + isDislikeEnabled);
                        Log.d("LIKE_TAG", "DISLIKE DISABLED");
                        isDislikeEnabled = false;
                        isLikeEnabled = false;
                        if (comments.get(position).getDislikedByMe()) {
                            comments.get(position).setDislikedByMe(false);
                            holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
                            commentListener.OnDislikeRemoved(comments.get(position).getCommentId(),comments.get(position).getId());
                        } else if (comments.get(position).getLikedByMe()) {
                            comments.get(position).setLikedByMe(false);
                            comments.get(position).setDislikedByMe(true);
                            holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
                            holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
                            commentListener.OnCommentDislikeAfterLike(comments.get(position).getCommentId(),comments.get(position).getId());
                        } else {
                            comments.get(position).setDislikedByMe(true);
                            holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
                            commentListener.OnCommentDisliked(comments.get(position).getCommentId(),comments.get(position).getId());
                        }
                    }
                }
            });

            holder.replyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded so that counts sent back after the reply screen land on this row;
                    // a vote still in flight (gates down) keeps its row, so its counts land there.
                    if (isLikeEnabled) lastPointerPosition = position;
                    setGoingToReply(true);
                    // Extras take a snapshot of the comment at tap time; counts go out as strings
                    // via String.valueOf and the vote flags as booleans.
                    Comment comment = comments.get(position);
                    Intent i = new Intent(context, ReplyActivity.class);
                    i.putExtra("name", comment.getUsername());
                    i.putExtra("commentId", comment.getCommentId());
                    i.putExtra("uId", comment.getId());
                    i.putExtra("comment", comment.getCommentText().trim());
                    i.putExtra("date", comment.getDate());
                    i.putExtra("symbol", comment.getStockSymbol());
                    i.putExtra("likes_count", String.valueOf(comment.getNumOfLikes()));
                    i.putExtra("dislikes_count", String.valueOf(comment.getNumOfDislikes()));
                    i.putExtra("likedByMe", comment.getLikedByMe());
                    i.putExtra("dislikedByMe", comment.getDislikedByMe());
                    context.startActivity(i);

                }
            });

            // Looks up a drawable named after the lowercased symbol, so symbol "XYZ" resolves a
            // drawable named xyz; getIdentifier returns 0 when no such drawable exists.
            int imageId = context.getResources().getIdentifier(comments.get(position).getStockSymbol().toLowerCase(), "drawable", context.getPackageName());
            holder.symbolImage.setImageResource(imageId);
        }
    }

    /**
     * Writes the count to the row of the last accepted vote or reply tap and rebinds only that
     * row; before any tap that row is 0. The vote gates are not reopened here.
     */
    public void updateLikes(int likes) {
        comments.get(lastPointerPosition).setNumOfLikes(likes);
        notifyItemChanged(lastPointerPosition);
    }

    /**
     * Dislike counterpart of updateLikes, with the same target row and the same gate behaviour.
     */
    public void updateDislikes(int dislikes) {
        comments.get(lastPointerPosition).setNumOfDislikes(dislikes);
        notifyItemChanged(lastPointerPosition);
    }
    // Every fifth position is a banner ad (type 0) unless the user has a subscription
    @Override
    public int getItemViewType(int position) {
        // For example, positions 0, 5 and 10 are type 0 and position 3 is type 1; when
        // isSubscriptionPurchased returns true, every position is type 1.
        if(position%5==0){
            if(MainActivityKt.isSubscriptionPurchased())return 1;
            return  0;
        }
        return 1;
    }


    @Override
    public int getItemCount() {
        // Counts every list element, banner positions included, because ads replace entries at
        // their index rather than being inserted between them.
        return comments.size();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Logs the SDK's error message to logcat and sends it as the "value" parameter of an
        // analytics event.
        Log.d("FB_TAG_COMMENT","Error: "+adError.getErrorMessage());
        Bundle b = new Bundle();
        b.putString("value",adError.getErrorMessage());
        FirebaseAnalytics.getInstance(context).logEvent("facebook_banner_ad_comment_error",b);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // This and the two callbacks after it each log one fixed analytics event with an empty
        // bundle.
        Log.d("FB_TAG_COMMENT","AD LOADED");
        FirebaseAnalytics.getInstance(context).logEvent("facebook_banner_ad_comment_loaded",new Bundle());

    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("FB_TAG_COMMENT","CLICKED");
        FirebaseAnalytics.getInstance(context).logEvent("facebook_banner_ad_comment_clicked",new Bundle());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("FB_TAG_COMMENT","IMPRESSION");
        FirebaseAnalytics.getInstance(context).logEvent("facebook_banner_ad_comment_impression",new Bundle());
    }
}
