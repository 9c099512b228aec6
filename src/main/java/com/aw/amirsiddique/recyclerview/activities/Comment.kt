/*
 * Holds one comment's symbol, date, text, username, ids, reply, like and dislike counts, plus
 * likedByMe and dislikedByMe flags; its strings default to "S".
 */
package com.aw.amirsiddique.recyclerview.activities

class Comment (var stockSymbol: String = "S", var date: String = "S", var commentText:
String="S", var username: String = "S", var id: String = "S", var commentId: String = "S",
               var numOfReplies: Int = 0, var numOfLikes: Int = 0,
               var numOfDislikes: Int = 0, var likedByMe: Boolean = false, var dislikedByMe: Boolean = false,
               var lastRepliedTime: String = "S")
