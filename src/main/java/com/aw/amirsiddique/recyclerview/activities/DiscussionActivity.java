/*
 * Lists the comments in the Firebase "comments-all" node whose "symbol" child equals the symbol
 * passed in the launching intent, and turns like and dislike taps into database writes. onResume
 * calls getComments, which reads the matches once and builds a fresh list, adapter, swipe helper
 * and CommentListener, then attaches them to the RecyclerView. The listener sends removals back to
 * getComments and each of the six vote callbacks to one handler below. Each handler reads a user's
 * popularity_score and the comment node once, writes back adjusted values, passes the new counts
 * to the current adapter and reopens its vote gates. The handlers use commentAdapter and
 * commentList as set by the latest load.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.activities.MainActivityKt.getUserID;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.adapters.DiscussionAdapter;
import com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class DiscussionActivity extends AppCompatActivity {

    private Button addBtn;
    private RecyclerView comments;
    /**
     * Replaced with a new list at the start of every getComments call; the vote handlers use its
     * size as the range of rows to refresh.
     */
    ArrayList<Comment> commentList;
    /**
     * Read once from the intent in onCreate and used as the equalTo filter of every load.
     */
    String symbol;
    /**
     * Created anew by each load that finds matches and null until the first such load. The
     * listener is handed only to the adapter and swipe helper built in that same load, so this
     * field is already set by the time any vote callback runs.
     */
    private DiscussionAdapter commentAdapter;
    /**
     * Kept across loads so the next load can detach it before attaching a new one.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Runs after onCreate on the first start and again whenever the screen returns, for example
     * after AddCommentActivity closes, so every return to the screen starts a fresh load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getComments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);
        // getExtras() returns null when the intent carries no extras, so starting this screen
        // without extras throws here.
        symbol = getIntent().getExtras().getString("symbol");
        addBtn = findViewById(R.id.submitBtn);
        comments = findViewById(R.id.separateComments);
        comments.setLayoutManager(new LinearLayoutManager(this));
        // Declares that adapter changes do not alter the RecyclerView's own size, so item updates
        // do not force a relayout of the view itself.
        comments.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                // Do not scroll the main recycler view
                return false;
            }
        };
        // The add screen gets no symbol extra; a comment added there shows up through the reload
        // in onResume when this screen comes back, if its symbol matches.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addComment = new Intent(DiscussionActivity.this, AddCommentActivity.class);
                startActivity(addComment);
            }
        });


    }


    /**
     * A single-value read, so later database changes do not reach the screen until the next call,
     * and the filter needs each comment to store its symbol in a "symbol" child. The callback runs
     * after this method has returned, so commentList is already the new empty list while the read
     * is in flight.
     */
    private void getComments() {
        commentList = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().
                child("comments-all")
                .orderByChild("symbol")
                .equalTo(symbol)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // If nothing matches (the symbol's last comment was deleted), the list
                        // already shown is emptied.
                        if (snapshot.exists()) {
                            // For each matched node, the liked and disliked flags given to Comment
                            // are whether liked_by or disliked_by holds a child keyed by the
                            // current user's ID, and last_replied_time falls back to an empty
                            // string when absent.
                            for (DataSnapshot commentSnapshot : snapshot.getChildren()) {
                                String comment;
                                // The comment, time and username children are required: on a
                                // matched node lacking one, getValue() returns null and toString()
                                // throws, ending the whole load.
                                comment = commentSnapshot.child("comment").getValue().toString();
                                String time;
                                time = commentSnapshot.child("time").getValue().toString();
                                String username = commentSnapshot.child("username").getValue().toString();
                                String uid = null;
                                String numOfReplies = null;
                                String likes_count = null;
                                String dislikes_count = null;
                                // The remaining children are optional and get defaults when
                                // absent: uid becomes an empty string and the three counts become
                                // 0. A stored count is turned into text and parsed, so likes_count
                                // 7 yields 7, while a non-integer value makes parseInt throw.
                                if (commentSnapshot.child("uid").exists())
                                    uid = commentSnapshot.child("uid").getValue().toString();
                                if (commentSnapshot.child("reply_count").exists())
                                    numOfReplies = commentSnapshot.child("reply_count").getValue().toString();
                                if (commentSnapshot.child("likes_count").exists())
                                    likes_count = commentSnapshot.child("likes_count").getValue().toString();
                                if (commentSnapshot.child("dislikes_count").exists())
                                    dislikes_count = commentSnapshot.child("dislikes_count").getValue().toString();
                                // Each comment read here is added to the list.
                                commentList.add(new Comment(symbol, time, comment, username, uid == null ? "" : uid, commentSnapshot.getKey(),
                                        numOfReplies == null ? 0 : Integer.parseInt(numOfReplies),
                                        likes_count == null ? 0 : Integer.parseInt(likes_count),
                                        dislikes_count == null ? 0 : Integer.parseInt(dislikes_count),
                                commentSnapshot.child("liked_by").child(getUserID()).exists(),
                                commentSnapshot.child("disliked_by").child(getUserID()).exists(),
                                        Objects.toString(commentSnapshot.child("last_replied_time").getValue(), "")));

                            }
                            // Built once per load and shared by the adapter and the swipe helper,
                            // so a vote from either reaches the handlers below with the comment ID
                            // and uid that the caller supplies, and a removal triggers a full
                            // reload instead of a local delete.
                            CommentListener listener = new CommentListener() {
                                @Override
                                public void OnCommentRemoved() {
                                    getComments();
                                }

                                @Override
                                public void OnCommentLiked(String commentId, String uid) {
                                    likeComment(commentId, uid);
                                }

                                @Override
                                public void OnLikeRemoved(String commentId, String uid) {
                                    removeLike(commentId, uid);
                                }

                                @Override
                                public void OnCommentDisliked(String commentId, String uid) {
                                    dislikeComment(commentId, uid);
                                }

                                @Override
                                public void OnDislikeRemoved(String commentId, String uid) {
                                    removeDislike(commentId, uid);
                                }

                                @Override
                                public void OnCommentLikeAfterDislike(String commentId, String uid) {
                                    commentLikeAfterDislike(commentId,uid);
                                }

                                @Override
                                public void OnCommentDislikeAfterLike(String commentId, String uid) {
                                    commentDislikeAfterLike(commentId,uid);
                                }
                            };
                            // Reversed before the adapter sees it, so rows show in the opposite of
                            // the query's order: a result of A, B, C is shown as C, B, A.
                            Collections.reverse(commentList);
                            commentAdapter = new DiscussionAdapter(DiscussionActivity.this, commentList, listener);
                            comments.setAdapter(commentAdapter);
                            // Works on the same list object and the same listener as the adapter
                            // built just above.
                            MySwipeHelper swipeHelper = new MySwipeHelper(commentAdapter,DiscussionActivity.this,commentList,listener);
                            // The previous reload's helper (holding the old list) is detached,
                            // so swipes do not pile up on stale rows.
                            if (touchHelper != null) touchHelper.attachToRecyclerView(null);
                            touchHelper = new ItemTouchHelper(swipeHelper);
                            touchHelper.attachToRecyclerView(comments);
                            // Redraws every row, from index 0 through the last index of the new
                            // list.
                            commentAdapter.notifyItemRangeChanged(0, commentList.size());


                        } else if (commentAdapter != null) {
                            // Reached only when an earlier load built an adapter; on a first load
                            // with no matches nothing is shown and no adapter exists.
                            commentAdapter.comments.clear();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                    // A cancelled or refused read leaves whatever the list showed before
                    // unchanged.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Adds one like: the given user's popularity_score rises by 1, the comment's likes_count rises
     * by 1 and liked_by gets an entry for the current user. The two reads below start together and
     * can finish in either order; each one writes only from what it read itself.
     */
    private void likeComment(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        // A missing score counts as 0 before the step, so it becomes 1; a stored 4 becomes 5.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int setTo = 1;
                if (snapshot.exists()) {
                    // Only integers parse here; any other stored value throws
                    // NumberFormatException inside the callback.
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 1;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the comment node was deleted, nothing is written and the shown counts are
                // left alone.
                // The vote gates re-open before the existence check, here and in each vote
                // handler below, so a vote on a deleted comment does not shut voting on the whole
                // screen.
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                // A missing likes_count becomes 1; a stored 2 becomes 3. The vote marker is
                // written before the count, each as its own write.
                if (snapshot.exists()) {
                    int likes = 1;
                    if (snapshot.child("likes_count").exists()) {
                        likes = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) + 1;
                    }
                    commentRef.child("liked_by").child(getUserID()).setValue(true);
                    commentRef.child("likes_count").setValue(likes);
                    // The adapter receives only the new number, so which row shows it is decided
                    // inside DiscussionAdapter; the next call then redraws every row.
                    commentAdapter.updateLikes(likes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+likes);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Undoes one like: popularity_score drops by 1, likes_count drops by 1 and the current user's
     * liked_by entry is deleted.
     */
    private void removeLike(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Here a missing score is written as 0; a stored 5 becomes 4.
                int setTo = 0;
                if (snapshot.exists()) {
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) - 1;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                // A missing likes_count is written as 0; a stored 3 becomes 2.
                if (snapshot.exists()) {
                    int likes = 0;
                    if (snapshot.child("likes_count").exists()) {
                        likes = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) - 1;
                    }
                    // Writing null deletes the child in Firebase Realtime Database, so the marker
                    // that getComments checks disappears.
                    commentRef.child("liked_by").child(getUserID()).setValue(null);
                    commentRef.child("likes_count").setValue(likes);
                    commentAdapter.updateLikes(likes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Adds one dislike: popularity_score falls by 1, dislikes_count rises by 1 and disliked_by
     * gets the current user's entry.
     */
    private void dislikeComment(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing score becomes -1; a stored 4 becomes 3.
                int setTo = -1;
                if (snapshot.exists()) {
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) -1;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (snapshot.exists()) {
                    // A missing dislikes_count becomes 1; a stored 2 becomes 3.
                    int dislikes = 1;
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikes = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) + 1;
                    }
                    commentRef.child("disliked_by").child(getUserID()).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+dislikes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Undoes one dislike: popularity_score rises by 1, dislikes_count falls by 1 and the current
     * user's disliked_by entry is deleted.
     */
    private void removeDislike(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing score is written as 0; a stored 2 becomes 3.
                int setTo = 0;
                if (snapshot.exists()) {
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 1;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (snapshot.exists()) {
                    // A missing dislikes_count is written as 0; a stored 4 becomes 3.
                    int dislikes = 0;
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikes = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) - 1;
                    }
                    commentRef.child("disliked_by").child(getUserID()).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+dislikes);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Turns the current user's dislike into a like in one pass: popularity_score rises by 2, one
     * step to undo the dislike and one for the like, and both counts and both markers change
     * together.
     */
    private void commentLikeAfterDislike(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing score becomes 1, the result of the like alone; a stored 3 becomes 5.
                int setTo = 1;
                if (snapshot.exists()) {
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 2;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                // With likes_count 2 and dislikes_count 5 stored, the comment ends at 3 likes and
                // 4 dislikes; missing counts are written as 1 like and 0 dislikes.
                if (snapshot.exists()) {
                    int dislikes = 0;
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikes = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) - 1;
                    }
                    int likes = 1;
                    if (snapshot.child("likes_count").exists()) {
                        likes = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) + 1;
                    }
                    // The liked marker and count are written before the dislike ones are cleared,
                    // each as a separate write.
                    commentRef.child("liked_by").child(getUserID()).setValue(true);
                    commentRef.child("likes_count").setValue(likes);
                    commentRef.child("disliked_by").child(getUserID()).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikes);
                    commentAdapter.updateLikes(likes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+likes);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Turns the current user's like into a dislike: popularity_score falls by 2, likes_count falls
     * by 1, dislikes_count rises by 1, and the two markers swap.
     */
    private void commentDislikeAfterLike(String commentId, String uid) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments-all")
                .child(commentId);
        DatabaseReference userRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(uid)
                .child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing score becomes -1; a stored 3 becomes 1.
                int setTo = -1;
                if (snapshot.exists()) {
                    setTo = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) -2;
                }
                userRef.setValue(setTo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                // With likes_count 4 and dislikes_count 0 stored, the comment ends at 3 likes and
                // 1 dislike; missing counts are written as 0 likes and 1 dislike.
                if (snapshot.exists()) {
                    int dislikes = 1;
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikes = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) + 1;
                    }
                    int likes = 0;
                    if (snapshot.child("likes_count").exists()) {
                        likes = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) - 1;
                    }
                    commentRef.child("liked_by").child(getUserID()).setValue(null);
                    commentRef.child("likes_count").setValue(likes);
                    commentRef.child("disliked_by").child(getUserID()).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikes);
                    // Both new counts go to the adapter before a single redraw of every row.
                    commentAdapter.updateLikes(likes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
