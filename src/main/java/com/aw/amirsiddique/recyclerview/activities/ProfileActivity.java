/*
 * Shows one user's profile (name, last seen, join date, popularity score, a bullish and a bearish
 * stock list, and their comments) and records votes on those comments in Firebase Realtime
 * Database. onCreate binds the views and layout managers, sets up the toolbar, then shows a
 * blocking progress dialog and asks ProfileHelper for the profile of the user id taken from the
 * launching intent, handing over this activity as the listener. onDataLoaded closes the dialog,
 * fills the header and builds the three adapters; the DiscussionAdapter receives commentListener,
 * whose callbacks route each vote to one of six handlers. Each handler does one read of a user's
 * popularity_score and one of the comment node under comments-all, then writes adjusted values
 * back and pushes the new counts into the adapter. The handlers rely on commentAdapter and
 * commentList, which only exist once onDataLoaded has run.
 */
package com.aw.amirsiddique.recyclerview.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.adapters.DiscussionAdapter;
import com.aw.amirsiddique.recyclerview.adapters.StocksAdapter;
import com.aw.amirsiddique.recyclerview.helpers.ProfileHelper;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.ProfileData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements OnCompleteListener so that getData can pass the activity itself to ProfileHelper as
 * the target of onDataLoaded.
 */
public class ProfileActivity extends AppCompatActivity implements OnCompleteListener {
    private RecyclerView bearishList, comments;
    private RecyclerView bullishList;
    private DiscussionAdapter commentAdapter;
    /**
     * The same list object is handed to DiscussionAdapter, and the vote handlers use its size as
     * the range of rows to refresh.
     */
    private ArrayList<Comment> commentList;

    /**
     * Created in initViews, shown in getData and dismissed at the top of onDataLoaded.
     */
    ProgressDialog dialog;
    private TextView userName, lastSeen, joinDate, popScore;
    private TextView noBullish, noBearish, noComments;

    /**
     * Kept from the intent until onDataLoaded, because the header name comes from the intent
     * rather than from ProfileData.
     */
    private String userNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // initViews must run before getData, because getData configures and shows the dialog that
        // initViews creates; in the other order the dialog would still be null.
        initViews();
        setToolbar();
        getData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            onBackPressed();
        // Returns true for every item, so each menu selection counts as handled even though only
        // the home button acts.
        return true;
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if there is no support action bar; the two lines after it rely on
        // the toolbar just installed by setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profile");
    }

    private void initViews() {
        bearishList = findViewById(R.id.bearishList);
        bullishList = findViewById(R.id.bullishList);
        comments = findViewById(R.id.commentList);

        userName = findViewById(R.id.userNameProfile);
        lastSeen = findViewById(R.id.lastSeenProfile);
        joinDate = findViewById(R.id.joinDateValue);
        popScore = findViewById(R.id.popularityScore);

        noBullish = findViewById(R.id.noBullishText);
        noBearish = findViewById(R.id.noBearishText);
        noComments = findViewById(R.id.noComments);

        dialog = new ProgressDialog(this);

        // Comments use the default vertical orientation, while the two stock lists below scroll
        // sideways.
        LinearLayoutManager commentsManager = new LinearLayoutManager(this);
        comments.setLayoutManager(commentsManager);

        LinearLayoutManager bearishManager = new LinearLayoutManager(this);
        bearishManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bearishList.setLayoutManager(bearishManager);

        LinearLayoutManager bullishManager = new LinearLayoutManager(this);
        bullishManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bullishList.setLayoutManager(bullishManager);
    }

    private void getData() {
        // requireNonNull throws NullPointerException when the activity starts with no extras at
        // all; a missing key instead makes getString return null, which is passed on to
        // ProfileHelper.
        String userID = Objects.requireNonNull(getIntent().getExtras()).getString("user_id");
        userNameText = Objects.requireNonNull(getIntent().getExtras()).getString("user_name");

        // Not cancelable, so the dialog blocks the screen until onDataLoaded dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Loading Profile");
        dialog.show();

        ProfileHelper.getUserProfileData(userID, this);
    }

    /**
     * Built as a field initializer, before onCreate runs; every callback forwards both ids
     * unchanged. user_id names the user whose popularity_score moves, while the voter key in
     * liked_by or disliked_by comes from MainActivityKt.getUserID().
     */
    CommentListener commentListener = new CommentListener() {
        @Override
        public void OnCommentLiked(String commentID, String user_id) {
            likeComment(commentID, user_id);
        }

        @Override
        public void OnLikeRemoved(String commentID, String user_id) {
            removeLike(commentID, user_id);
        }

        @Override
        public void OnCommentDisliked(String commentID, String user_id) {
            dislikeComment(commentID, user_id);
        }

        @Override
        public void OnDislikeRemoved(String commentID, String user_id) {
            removeDislike(commentID, user_id);
        }

        // Switching sides is its own callback, so both counters of the comment change from a
        // single read instead of two separate vote paths.
        @Override
        public void OnCommentLikeAfterDislike(String commentID, String user_id) {
            commentLikeAfterDislike(commentID, user_id);
        }

        @Override
        public void OnCommentDislikeAfterLike(String commentID, String user_id) {
            commentDislikeAfterLike(commentID, user_id);
        }

        @Override
        public void OnCommentRemoved() {

        }

    };

    @Override
    public void onDownloadComplete(String downloadID) {

    }

    @Override
    public void onDataLoaded(ProfileData profileData) {
        // The dialog closes before any view is filled, so it also closes when the lists turn out
        // empty.
        dialog.dismiss();
        commentList = profileData.getCommentList();

        userName.setText(userNameText);
        lastSeen.setText("Last Seen: " + profileData.getLastSeen());
        joinDate.setText(profileData.getJoinDate());
        popScore.setText(profileData.getPopularityScore());

        // Both adapters get the same "profile" argument and differ only in their first argument
        // and their list.
        StocksAdapter bullishAdapter = new StocksAdapter("bullish", profileData.getBullishList(), this, "profile");
        StocksAdapter bearishAdapter = new StocksAdapter("bearish", profileData.getBearishList(), this, "profile");

        // commentAdapter is first assigned here, so the vote handlers, which dereference it,
        // depend on this method having run.
        commentAdapter = new DiscussionAdapter(this, commentList, commentListener);
        // An empty list shows its placeholder text and makes the RecyclerView INVISIBLE, which
        // keeps its layout space; adapters are still attached below in every case.
        if (profileData.getBearishList().size() == 0) {
            noBearish.setVisibility(View.VISIBLE);
            bearishList.setVisibility(View.INVISIBLE);
        }
        if (profileData.getBullishList().size() == 0) {
            noBullish.setVisibility(View.VISIBLE);
            bullishList.setVisibility(View.INVISIBLE);
        }

        if (profileData.getCommentList().size() == 0) {
            noComments.setVisibility(View.VISIBLE);
            comments.setVisibility(View.INVISIBLE);
        }

        bearishList.setAdapter(bearishAdapter);
        bullishList.setAdapter(bullishAdapter);
        comments.setAdapter(commentAdapter);
    }

    /**
     * Adds one to the popularity score and one like. The two reads run independently and their
     * callbacks may arrive in either order, so the score write and the comment writes are not tied
     * together. Example: a score of 4 becomes 5, and a missing score becomes 1.
     */
    private void likeComment(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        // A single-value listener fires once; the new value is derived from that snapshot and
        // written back with setValue.
        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final int pops;
                // parseInt works on the snapshot's string form, so the stored score has to read as
                // a whole number; text such as "4.0" would throw NumberFormatException inside the
                // callback.
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) + 1;
                else pops = 1;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Nothing on the comment or its shown counts changes unless the comment node exists.
                // The vote gates re-open before the existence check, here and in each vote
                // handler below, so a vote on a deleted comment does not shut voting on the whole
                // screen.
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int likes;

                    // A missing likes_count is treated as 0, so the first like stores 1; with 3
                    // stored the new value is 4.
                    if (dataSnapshot.child("likes_count").exists())
                        likes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString()) + 1;
                    else
                        likes = 1;

                    // Records the voter as a key under liked_by with value true; the count and the
                    // marker are two separate writes.
                    commentDatabase.child("liked_by").child(MainActivityKt.getUserID()).setValue(true);
                    commentDatabase.child("likes_count").setValue(likes);

                    // updateLikes receives only the new number, and notifyItemRangeChanged then
                    // rebinds every comment row from 0 to the list size, since no single position
                    // is known here.
                    commentAdapter.updateLikes(likes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to " + likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reverses likeComment: the score drops by one and a missing score is set to 0 rather than -1.
     * Example: 5 becomes 4.
     */
    private void removeLike(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int pops;
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) - 1;
                else
                    pops = 0;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int likes;

                    // With 4 likes stored the result is 3; a missing likes_count gives 0 instead
                    // of -1.
                    if (dataSnapshot.child("likes_count").exists())
                        likes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString()) - 1;
                    else likes = 0;

                    // Writing null deletes the voter's key under liked_by, undoing the marker
                    // likeComment set.
                    commentDatabase.child("liked_by").child(MainActivityKt.getUserID()).setValue(null);
                    commentDatabase.child("likes_count").setValue(likes);

                    commentAdapter.updateLikes(likes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());

                    Log.d("LIKES_TAG", "Like Completed With setting to " + likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Lowers the popularity score by one and adds one dislike; a missing score starts at -1.
     * Example: a score of 5 becomes 4, and a dislikes_count of 2 becomes 3.
     */
    private void dislikeComment(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int pops;
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) - 1;
                else pops = -1;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int dislikes;

                    if (dataSnapshot.child("dislikes_count").exists())
                        dislikes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString()) + 1;
                    else
                        dislikes = 1;

                    // Marks the voter under disliked_by, the counterpart of liked_by used by the
                    // like paths.
                    commentDatabase.child("disliked_by").child(MainActivityKt.getUserID()).setValue(true);
                    commentDatabase.child("dislikes_count").setValue(dislikes);

                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to " + dislikes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reverses dislikeComment: the score rises by one, and a missing score is set to 0 rather than
     * 1. Example: 4 becomes 5.
     */
    private void removeDislike(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int pops;
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) + 1;
                else pops = 0;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int dislikes;

                    // With 3 dislikes stored the result is 2; a missing dislikes_count gives 0.
                    if (dataSnapshot.child("dislikes_count").exists())
                        dislikes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString()) - 1;
                    else
                        dislikes = 0;

                    // Deletes the voter's disliked_by key that dislikeComment wrote.
                    commentDatabase.child("disliked_by").child(MainActivityKt.getUserID()).setValue(null);
                    commentDatabase.child("dislikes_count").setValue(dislikes);

                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());

                    Log.d("LIKES_TAG", "Like Completed With setting to " + dislikes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns a dislike into a like. The +2 on the score undoes the dislike's -1 and applies the
     * like's +1, so 5 becomes 7; a missing score becomes 1.
     */
    private void commentLikeAfterDislike(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int pops;
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) + 2;
                else pops = 1;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int likes, dislikes;

                    // Both counters come from the same snapshot. Example: likes 3 and dislikes 2
                    // become likes 4 and dislikes 1; a missing counter falls back to 1 for likes
                    // or 0 for dislikes.
                    if (dataSnapshot.child("dislikes_count").exists())
                        dislikes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString()) - 1;
                    else
                        dislikes = 0;

                    if (dataSnapshot.child("likes_count").exists())
                        likes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString()) + 1;
                    else
                        likes = 1;

                    // The like marker is set and the dislike marker deleted through four separate
                    // setValue calls, each its own write.
                    commentDatabase.child("liked_by").child(MainActivityKt.getUserID()).setValue(true);
                    commentDatabase.child("likes_count").setValue(likes);

                    commentDatabase.child("disliked_by").child(MainActivityKt.getUserID()).setValue(null);
                    commentDatabase.child("dislikes_count").setValue(dislikes);

                    // Both new counts go to the adapter before the single refresh, so every row is
                    // redrawn once with the updated values.
                    commentAdapter.updateLikes(likes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns a like into a dislike. The -2 on the score undoes the like's +1 and applies the
     * dislike's -1, so 5 becomes 3; a missing score becomes -1.
     */
    private void commentDislikeAfterLike(String comment_id, String user_id) {
        final DatabaseReference commentDatabase =
                FirebaseDatabase.getInstance().getReference().child("comments-all").child(comment_id);
        final DatabaseReference popularityScoreDatabase =
                FirebaseDatabase.getInstance().getReference().child("users").child(user_id).child("popularity_score");

        popularityScoreDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int pops;
                if(dataSnapshot.exists())
                    pops = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString()) - 2;
                else pops = -1;
                popularityScoreDatabase.setValue(pops);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (dataSnapshot.exists()) {
                    final int likes, dislikes;

                    // Example: likes 3 and dislikes 2 become likes 2 and dislikes 3; a missing
                    // dislikes_count gives 1 and a missing likes_count gives 0.
                    if (dataSnapshot.child("dislikes_count").exists())
                        dislikes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString()) + 1;
                    else
                        dislikes = 1;

                    if (dataSnapshot.child("likes_count").exists())
                        likes = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString()) - 1;
                    else
                        likes = 0;

                    // Mirrors commentLikeAfterDislike: the liked_by key is deleted and the
                    // disliked_by key set to true.
                    commentDatabase.child("liked_by").child(MainActivityKt.getUserID()).setValue(null);
                    commentDatabase.child("likes_count").setValue(likes);

                    commentDatabase.child("disliked_by").child(MainActivityKt.getUserID()).setValue(true);
                    commentDatabase.child("dislikes_count").setValue(dislikes);

                    commentAdapter.updateLikes(likes);
                    commentAdapter.updateDislikes(dislikes);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
