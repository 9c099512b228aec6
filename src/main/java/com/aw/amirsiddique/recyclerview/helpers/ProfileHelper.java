/*
 * Builds a user's profile from six independent single-shot Firebase reads: five under
 * users/<userId> (join date, last visit, popularity score, bullish and bearish symbol lists) and
 * one for that user's latest comments. Each read fills its own field of one shared ProfileData.
 * The reads finish in any order, so each callback bumps a shared counter, and the one that brings
 * it to six hands the filled object to onDataLoaded. Missing nodes become empty strings, "0" or
 * empty lists, so every field is set once all six answer.
 */
package com.aw.amirsiddique.recyclerview.helpers;

import com.aw.amirsiddique.recyclerview.activities.Comment;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.ProfileData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ProfileHelper {

    /**
     * Returns at once; the result arrives only through onCompleteListener. Firebase runs these
     * callbacks on the main thread, so the shared counter is not updated concurrently.
     */
    public static void getUserProfileData(
            String userId,
            final OnCompleteListener onCompleteListener) {
        final ProfileData profileData = new ProfileData();
        // Number of finished queries; the listener fires once all six have answered. Each load
        // counts its own, so loads that overlap do not mix.
        final int[] count = {0};
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("firstVisitDate")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String joinDate;
                        if (dataSnapshot.exists()) {
                            // Keeps the text before the first comma, then the part of that before
                            // the first space, e.g. "ab cd, ef" gives "ab".
                            String fullDate = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                            String[] dateWithTime = fullDate.split(",");
                            String[] date = dateWithTime[0].split(" ");
                            joinDate = date[0];
                        } else {
                            joinDate = "";
                        }
                        count[0]++;
                        profileData.setJoinDate(joinDate);
                        // Only the sixth callback to finish, whichever query it belongs to, sees
                        // count 6 and delivers the result.
                        if (count[0] == 6)
                            onCompleteListener.onDataLoaded(profileData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("lastVisitDate")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String lastSeen;
                        if (dataSnapshot.exists()) {
                            // Unlike the join date, the last visit value is stored as read,
                            // without splitting.
                            lastSeen = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        } else {
                            lastSeen = "";
                        }
                        count[0]++;
                        profileData.setLastSeen(lastSeen);
                        if (count[0] == 6)
                            onCompleteListener.onDataLoaded(profileData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String score;
                        if (dataSnapshot.exists()) {
                            score = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        } else {
                            score = "";
                        }
                        // An absent node and one stored as empty text both become "0".
                        if (score.equals("")) {
                            score = "0";
                        }
                        count[0]++;
                        profileData.setPopularityScore(score);
                        if (count[0] == 6)
                            onCompleteListener.onDataLoaded(profileData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("bullish_list")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String> list = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                // Only the child keys are kept, so the list holds the keys and the
                                // values under them are ignored.
                                String symbol = snapshot.getKey();
                                list.add(symbol);
                            }
                        }
                        count[0]++;
                        profileData.setBullishList(list);
                        if (count[0] == 6)
                            onCompleteListener.onDataLoaded(profileData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("bearish_list")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<String> list = new ArrayList<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String symbol = snapshot.getKey();
                                list.add(symbol);
                            }
                        }
                        count[0]++;
                        profileData.setBearishList(list);
                        if (count[0] == 6)
                            onCompleteListener.onDataLoaded(profileData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        // Matches comments whose uid child equals userId. Because all matches share one uid value,
        // Firebase orders them by key, so limitToLast(3) keeps the three with the greatest keys.
        FirebaseDatabase.getInstance().getReference().child("comments-all")
                .orderByChild("uid")
                .equalTo(userId)
                .limitToLast(3).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Comment> commentList = new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // requireNonNull makes a matched comment that lacks any of these fields
                        // throw, while the counts below fall back to "0".
                        String symbol = Objects.requireNonNull(snapshot.child("symbol").getValue()).toString();
                        String timestamp = Objects.requireNonNull(snapshot.child("time").getValue()).toString();
                        String comment = Objects.requireNonNull(snapshot.child("comment").getValue()).toString();
                        String username = Objects.requireNonNull(snapshot.child("username").getValue()).toString();
                        username = username.trim();
                        String uid = Objects.requireNonNull(snapshot.child("uid").getValue()).toString();
                        String commentKey = Objects.requireNonNull(snapshot.getKey());
                        String repliesCount;
                        if (snapshot.child("reply_count").exists()) {
                            repliesCount = Objects.requireNonNull(snapshot.child("reply_count").getValue()).toString();
                        } else {
                            repliesCount = "0";
                        }
                        String likesCount;
                        if (snapshot.child("likes_count").exists()) {
                            likesCount = Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString();
                        } else {
                            likesCount = "0";
                        }
                        String dislikesCount;
                        if (snapshot.child("dislikes_count").exists()) {
                            dislikesCount = Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString();
                        } else {
                            dislikesCount = "0";
                        }
                        // These flags are the viewer's own votes (votes are written under the
                        // viewer's id).
                        boolean userLiked = snapshot.child("liked_by").child(MainActivityKt.getUserID()).exists();
                        boolean userDisliked = snapshot.child("disliked_by").child(MainActivityKt.getUserID()).exists();
                        String lastRepliedTime = "";
                        if (snapshot.child("last_replied_time").exists()) {
                            // The number ReplyActivity writes.
                            lastRepliedTime = Objects.requireNonNull(snapshot.child("last_replied_time").getValue()).toString();
                        }

                        // The counts go through Integer.parseInt, so they must hold whole numbers;
                        // a missing count has already become "0".
                        Comment c = new Comment(symbol, timestamp, comment, username, uid,
                                commentKey, Integer.parseInt(repliesCount), Integer.parseInt(likesCount), Integer.parseInt(dislikesCount),
                                userLiked, userDisliked, lastRepliedTime);
                        commentList.add(c);
                    }
                }
                count[0]++;
                // The query yields its three comments in ascending key order; reversing puts the
                // one with the greatest key first.
                Collections.reverse(commentList);
                profileData.setCommentList(commentList);
                if (count[0] == 6)
                    onCompleteListener.onDataLoaded(profileData);
            }

            // A cancelled query never increments the counter, so onDataLoaded is not called for
            // this load.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
