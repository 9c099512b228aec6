/*
 * Carries one comment or reply to be written to the database; it cannot change once built, since
 * there are no setters.
 */
package com.aw.amirsiddique.recyclerview.models;

/**
 * A comment or reply as written to the database. Each public getter becomes a child: comment,
 * symbol, time, uid, username and, when given, reply_count.
 */
public class CommentToUpload {

    private String comment;
    private String symbol;
    private String time;
    private String uid;
    private String username;
    /**
     * Stays null when the five-argument constructor is used.
     */
    private String reply_count;

    public CommentToUpload(String comment, String symbol, String time, String uid, String username) {
        this.comment = comment;
        this.symbol = symbol;
        this.time = time;
        this.uid = uid;
        this.username = username;
    }

    /**
     * Delegates to the five-argument constructor and then adds reply_count, so both paths set the
     * shared five fields the same way.
     */
    public CommentToUpload(String comment, String symbol, String time, String uid, String username, String reply_count) {
        this(comment, symbol, time, uid, username);
        this.reply_count = reply_count;
    }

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

    public String getReply_count() {
        return reply_count;
    }
}
