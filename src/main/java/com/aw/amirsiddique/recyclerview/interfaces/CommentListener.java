package com.aw.amirsiddique.recyclerview.interfaces;

/**
 * The vote callbacks all pass the comment id first and its author's user id second.
 */
public interface CommentListener {
    public void OnCommentRemoved();
    public void OnLikeRemoved(String commentId,String userId);
    public void OnDislikeRemoved(String commentId,String userId);
    public void OnCommentLiked(String commentId,String userId);
    public void OnCommentDisliked(String commentId,String userId);
    public void OnCommentLikeAfterDislike(String commentId,String userId);
    public void OnCommentDislikeAfterLike(String commentId,String userId);
}
