/*
 * Holds one comment with its author, symbol and timestamp, its like, dislike and reply counts, and
 * the current user's like state. It implements Serializable, so it can be carried in a Bundle or
 * Intent extra. The counts and the time are stored as Strings, not numbers. Text, symbol, time,
 * uid and username are set only by a constructor and have no setters. The counts, commentId, the
 * two flags and viewType can change later.
 */
package com.aw.amirsiddique.recyclerview.models;

import java.io.Serializable;

public class FirebaseComment implements Serializable {


    private String comment;
    private String symbol;
    private String time;
    private String uid;
    private String username;
    /**
     * Left null by the five-argument constructor until its setter is called.
     */
    private String reply_count;
    private String likes_count;
    private String dislikes_count;
    /**
     * Neither constructor sets this, so it stays null until setCommentId is called.
     */
    private String commentId;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean likedByMe;
    private boolean dislikedByMe;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public boolean isDislikedByMe() {
        return dislikedByMe;
    }

    public void setDislikedByMe(boolean dislikedByMe) {
        this.dislikedByMe = dislikedByMe;
    }

    public FirebaseComment(String comment, String symbol, String time, String uid, String username, String reply_count, String likes_count, String dislikes_count) {
        this.comment = comment;
        this.symbol = symbol;
        this.time = time;
        this.uid = uid;
        this.username = username;
        this.reply_count = reply_count;
        this.likes_count = likes_count;
        this.dislikes_count = dislikes_count;
    }

    public FirebaseComment(String comment, String symbol, String time, String uid, String username) {
        this.comment = comment;
        this.symbol = symbol;
        this.time = time;
        this.uid = uid;
        this.username = username;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(String likes_count) {
        this.likes_count = likes_count;
    }

    public String getDislikes_count() {
        return dislikes_count;
    }

    public void setDislikes_count(String dislikes_count) {
        this.dislikes_count = dislikes_count;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Defaults to 0 until setViewType is called.
     */
    private int viewType;

    public String getComment() {
        return comment;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
