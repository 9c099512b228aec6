/*
 * Binds a plain list of stock comments to comment_item rows with no ad rows, so every position
 * shows the Comment at the same index. Voting follows a gated flow: a tap updates the model and
 * icons, calls CommentListener and closes both gates until the caller reopens them with the
 * setters. updateLikes and updateDislikes then apply the returned counts to lastPointerPosition.
 * Reply taps open ReplyActivity with the comment's identity and text but without counts or vote
 * flags.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.Comment;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;

import java.util.ArrayList;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionViewHolder> {

    private Context context;
    /**
     * Public and shared by reference with the caller, which may read or change it directly; a
     * notify call is needed afterwards for rows to rebind.
     */
    public ArrayList<Comment> comments;
    private CommentListener commentListener;
    /**
     * Row of the last like, dislike or reply tap (a reply tap counts only while no vote is in
     * flight). updateLikes and updateDislikes apply returned counts to this row.
     */
    private int lastPointerPosition = 0;
    /**
     * Vote gates: each handler runs only when its own gate is true and closes both on entry; only
     * the setters below reopen them.
     */
    private boolean isLikeEnabled = true;
    private boolean isDislikeEnabled = true;

    public boolean isLikeEnabled() {
        return isLikeEnabled;
    }

    public void setLikeEnabled(boolean likeEnabled) {
        isLikeEnabled = likeEnabled;
    }

    public boolean isDislikeEnabled() {
        return isDislikeEnabled;
    }

    public void setDislikeEnabled(boolean dislikeEnabled) {
        isDislikeEnabled = dislikeEnabled;
    }
public DiscussionAdapter(Context context, ArrayList<Comment> comments, CommentListener commentListener){
        this.context=context;
        this.comments=comments;
        this.commentListener=commentListener;

        }


/**
 * viewType is ignored, so every row uses comment_item.
 */
@Override
public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view=LayoutInflater.from(context).inflate(R.layout.comment_item,parent,false);
        return new DiscussionViewHolder(view);
        }

@Override
public void onBindViewHolder(final DiscussionViewHolder holder,final int position){
        holder.name.setText(comments.get(position).getUsername());
        holder.symbolText.setText(comments.get(position).getStockSymbol());
        holder.likeText.setText(String.valueOf(comments.get(position).getNumOfLikes()));
        holder.dislikeText.setText(String.valueOf(comments.get(position).getNumOfDislikes()));
        holder.text.setText(comments.get(position).getCommentText().trim());
        holder.time.setText(comments.get(position).getDate());

        if(comments.get(position).getLikedByMe()){
        holder.likeImage.setImageResource(R.drawable.ic_like_filled);
        }
        else{
        holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
        }

        if(comments.get(position).getDislikedByMe()){
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
        }
        else{
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
        }

        // Zero replies shows the literal "Reply"; 1 gives "1 reply" and 2 gives "2 replies", built
        // by string concatenation.
        if(comments.get(position).getNumOfReplies()==0){
        holder.reply.setText("Reply");
        }
        else if(comments.get(position).getNumOfReplies()==1){
        holder.reply.setText(comments.get(position).getNumOfReplies()+" reply");
        }else{
        holder.reply.setText(comments.get(position).getNumOfReplies()+" replies");
        }

        // An existing like calls OnLikeRemoved before likedByMe is cleared; a disliked comment
        // switches with one OnCommentLikeAfterDislike call; otherwise OnCommentLiked fires. The
        // comment id is logged even when the gate is closed and the tap is ignored.
        holder.likeContainer.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        Log.d("C_ID",comments.get(position).getCommentId());
        if(isLikeEnabled){
        // Stores the bind-time position so that counts sent back for this vote land on this row.
        lastPointerPosition=position;
        Log.d("LIKE_TAG","LIKE DISABLED");
        isLikeEnabled=false;
        isDislikeEnabled = false;
        if(comments.get(position).getLikedByMe()){
        holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
        commentListener.OnLikeRemoved(comments.get(position).getCommentId(),comments.get(position).getId());
        comments.get(position).setLikedByMe(false);
        }
        else if(comments.get(position).getDislikedByMe()){
        comments.get(position).setDislikedByMe(false);
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
        comments.get(position).setLikedByMe(true);
        holder.likeImage.setImageResource(R.drawable.ic_like_filled);
        commentListener.OnCommentLikeAfterDislike(comments.get(position).getCommentId(),comments.get(position).getId());
        }
        else{
        comments.get(position).setLikedByMe(true);
        holder.likeImage.setImageResource(R.drawable.ic_like_filled);
        commentListener.OnCommentLiked(comments.get(position).getCommentId(),comments.get(position).getId());
        }
        }
        }
        });

        // Mirrors the like handler using OnDislikeRemoved, OnCommentDislikeAfterLike and
        // OnCommentDisliked, and closes both gates first.
        holder.dislikeContainer.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        if(isDislikeEnabled){
        lastPointerPosition=position;
        Log.d("LIKE_TAG","STATE WHEN CAME IN : "+isDislikeEnabled);
        Log.d("LIKE_TAG","DISLIKE DISABLED");
        isDislikeEnabled=false;
        isLikeEnabled=false;
        if(comments.get(position).getDislikedByMe()){
        comments.get(position).setDislikedByMe(false);
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_hollow);
        commentListener.OnDislikeRemoved(comments.get(position).getCommentId(),comments.get(position).getId());
        }
        else if(comments.get(position).getLikedByMe()){
        comments.get(position).setLikedByMe(false);
        comments.get(position).setDislikedByMe(true);
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
        holder.likeImage.setImageResource(R.drawable.ic_like_hollow);
        commentListener.OnCommentDislikeAfterLike(comments.get(position).getCommentId(),comments.get(position).getId());
        }
        else{
        comments.get(position).setDislikedByMe(true);
        holder.dislikeImage.setImageResource(R.drawable.ic_dislike_filled);
        commentListener.OnCommentDisliked(comments.get(position).getCommentId(),comments.get(position).getId());
        }
        }
        }
        });

        holder.replyContainer.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        // A vote still in flight (gates down) keeps its row, so its counts land there.
        if(isLikeEnabled) lastPointerPosition=position;
        // Only identity, text, date and symbol are passed; this adapter sends no counts or vote
        // flags.
        Comment comment=comments.get(position);
        Intent i=new Intent(context,ReplyActivity.class);
        i.putExtra("name",comment.getUsername());
        i.putExtra("commentId",comment.getCommentId());
        i.putExtra("uId",comment.getId());
        i.putExtra("comment",comment.getCommentText().trim());
        i.putExtra("date",comment.getDate());
        i.putExtra("symbol",comment.getStockSymbol());
        context.startActivity(i);

        }
        });

        // getIdentifier returns 0 when no drawable matches the lowercased symbol name.
        int imageId=context.getResources().getIdentifier(comments.get(position).getStockSymbol().toLowerCase(),"drawable",context.getPackageName());
        holder.symbolImage.setImageResource(imageId);

        }

@Override
public int getItemCount(){
        return comments.size();
        }

/**
 * Sets the count on the last recorded row and rebinds that row alone; row 0 is used if no tap came
 * first. The gates are left as they are.
 */
public void updateLikes(int likes){
        comments.get(lastPointerPosition).setNumOfLikes(likes);
        notifyItemChanged(lastPointerPosition);
        }

/**
 * Dislike counterpart of updateLikes.
 */
public void updateDislikes(int dislikes){
        comments.get(lastPointerPosition).setNumOfDislikes(dislikes);
        notifyItemChanged(lastPointerPosition);
        }
        }
