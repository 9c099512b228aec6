package com.aw.amirsiddique.recyclerview.interfaces;

/**
 * The vote callbacks all pass the commenter id first and the user id second.
 */
public interface CommentListener {
    public void OnCommentRemoved();
    public void OnLikeRemoved(String commterId,String userId);
    public void OnDislikeRemoved(String commterId,String userId);
    public void OnCommentLiked(String commterId,String userId);
    public void OnCommentDisliked(String commterId,String userId);
    public void OnCommentLikeAfterDislike(String commterId,String userId);
    public void OnCommentDislikeAfterLike(String commterId,String userId);
}
