/*
 * Mutable holder that ProfileHelper fills through the setters and that screens read through the
 * getters; every field is null until its setter runs.
 */
package com.aw.amirsiddique.recyclerview.models;

import com.aw.amirsiddique.recyclerview.activities.Comment;

import java.util.ArrayList;

/**
 * A user's public profile as ProfileHelper collects it: join date, last visit, popularity score,
 * the bullish and bearish symbol lists and the latest comments.
 */
public class ProfileData {

    private String joinDate;
    private String lastSeen;
    private String popularityScore;
    /**
     * The getters hand out these same list objects, not copies, so a caller that edits a returned
     * list changes this profile too.
     */
    private ArrayList<String> bullishList;
    private ArrayList<String> bearishList;
    /**
     * Holds Comment objects from the activities package, not CommentToUpload.
     */
    private ArrayList<Comment> commentList;

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getPopularityScore() {
        return popularityScore;
    }

    public void setPopularityScore(String popularityScore) {
        this.popularityScore = popularityScore;
    }

    public ArrayList<String> getBullishList() {
        return bullishList;
    }

    public void setBullishList(ArrayList<String> bullishList) {
        this.bullishList = bullishList;
    }

    public ArrayList<String> getBearishList() {
        return bearishList;
    }

    public void setBearishList(ArrayList<String> bearishList) {
        this.bearishList = bearishList;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }
}
