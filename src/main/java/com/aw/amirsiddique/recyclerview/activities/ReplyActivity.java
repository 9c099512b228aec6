/*
 * Shows one parent comment from the Firebase "comments-all" node above its replies, which are
 * stored under "comment_replies/<commentId>/replies", and lets the user post replies and vote on
 * the comment. onCreate reads the comment id and the current user id, then loadComment fetches the
 * parent once and builds a header item. Only after that does it call getReplies, which attaches a
 * live listener that rebuilds the whole list with the header first. Posting a reply appends it
 * locally, pushes it to the database, records the poster under involved_users, stamps
 * last_replied_time and bumps reply_count, and sends notifications once the count has been read.
 * Vote callbacks from the adapter go through commentListener to six handlers, and each one adjusts
 * a popularity score and the comment's counters.
 */
package com.aw.amirsiddique.recyclerview.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.adapters.ReplyCommentAdapter;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.aw.amirsiddique.recyclerview.models.CommentToUpload;
import com.aw.amirsiddique.recyclerview.models.FirebaseComment;
import com.aw.amirsiddique.recyclerview.util.Constants;
import com.aw.amirsiddique.recyclerview.util.NotificationSender;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ReplyActivity extends AppCompatActivity {

    //Initializing Views
    private RecyclerView replyList;
    private EditText replyEdit;
    private ImageView replyBtn;
    /**
     * Replaced by a new instance each time the replies listener fires, or created on the first
     * local reply if no snapshot has arrived yet; stays null until one of those happens.
     */
    private ReplyCommentAdapter adapter;
    private ProgressBar progressBar;
    private TextView noReplies;

    //Firebase
    private DatabaseReference replyDb;
    /**
     * Stays null until getReplies runs, which happens only after the parent comment loads;
     * onPause, onResume and onStop check it for that reason.
     */
    private ValueEventListener replyListener;

    /**
     * Fields of the parent comment, filled by loadComment. userId is the parent's author uid and
     * is used to choose who gets notified; commentId comes from the intent.
     */
    String symbol,date,commentText,username,userId,commentId;

    /**
     * Counts are kept as the database's text form, or "0" when the node has no count yet.
     */
    String likesCount;
    String dislikesCount;
    /**
     * Both flags start false and loadComment only ever sets them to true, when liked_by or
     * disliked_by has an entry keyed by the current user id.
     */
    boolean likedByMe;
    boolean dislikedByMe;

    /**
     * Read from shared preferences under "user_id"; it becomes the uid of posted replies and the
     * key in liked_by, disliked_by and involved_users.
     */
    private String currentUserId;


    /**
     * Backing list shared with the adapter. Once getReplies has delivered a snapshot, index 0
     * holds the header (commentToSend) and the replies follow; each snapshot swaps in a fresh
     * list.
     */
    private ArrayList<FirebaseComment> replies;
    public static String TAG = "REPLY_ACTIVITY";

    /**
     * Header item built by loadComment with HEADER_VIEW; it is also the payload of every reply
     * notification sent from here.
     */
    FirebaseComment commentToSend;

    /**
     * getDataFromIntent must run before loadComment, because the query path is built from
     * commentId. loadComment's callback reaches views through getReplies, and those are set by
     * initViews before the asynchronous read returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        getDataFromIntent();
        loadComment();
        initViews();

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; text made only of spaces passes and is posted
                // as typed.
                String reply = replyEdit.getText().toString();
                if (reply.isEmpty()){
                    replyEdit.setError("Please Write Something");
                    replyEdit.requestFocus();
                    return;
                }
                // Until the parent comment has loaded (or when it was deleted) there is nothing to
                // reply to, and replies is still null; the text stays in the field.
                if (commentToSend == null)
                    return;
                // Hides the empty-state label before the list grows, because the header alone may
                // be showing with that label visible.
                noReplies.setVisibility(View.GONE);
                replyEdit.setText("");
                // The stored time is the full weekday name in the device locale, a space, then
                // day-abbreviated month-year and a 12-hour clock with AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.getDefault());

                //Date
                String strDay = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG, Locale.getDefault());
                String time = sdf.format(Calendar.getInstance().getTime());
                String finalDate = strDay+" " + time;

                // A one-element array so the dialog's anonymous listener can replace the name;
                // both branches overwrite the default before a comment is built, so the default
                // itself is never written.
                final String[] currentUser = {"I-Invest User"};
                // With a saved display name the reply posts at once; without one, a dialog asks
                // for a name first and the post happens in its Add handler.
                if (!getSharedPrefData("name").equals("")){
                    currentUser[0] = getSharedPrefData("name");
                    // The same five values go into two models: FirebaseComment feeds the local
                    // list and CommentToUpload is the node written to the database.
                    FirebaseComment firebaseComment = new FirebaseComment(reply,symbol,finalDate, currentUserId, currentUser[0]);
                    CommentToUpload commentNode = new CommentToUpload(reply,symbol,finalDate,currentUserId,currentUser[0]);
                    // Appended before the database write so it shows at once; when the push lands,
                    // the live replies listener fires and rebuilds the list from the database,
                    // replacing this local item.
                    replies.add(firebaseComment);
                    if (adapter != null){
                        Log.d(TAG,"Adapter not null");
                        adapter.notifyDataSetChanged();

                        // Posted so the scroll runs after the RecyclerView has laid out the new
                        // row; scrolling earlier would target a position that does not exist yet.
                        replyList.post(new Runnable() {
                            @Override
                            public void run() {
                                replyList.smoothScrollToPosition(replies.size()-1);
                            }
                        });
                    }else{
                        // Reached when a reply is sent after the header loaded but before the
                        // first replies snapshot arrived, so no adapter exists yet.
                        Log.d(TAG,"Adapter null");
                        adapter = new ReplyCommentAdapter(ReplyActivity.this,replies,commentListener);
                        replyList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    //Add comment to db
                    DatabaseReference commentRepliesDb = FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("replies");
                    // push() creates a unique key on the client that sorts by creation time, so
                    // replies read back in key order appear in posting order.
                    String key = commentRepliesDb.push().getKey();

                    commentRepliesDb.child(key).setValue(commentNode);
                    Log.d(TAG,commentId+" "+currentUserId);

                    //Add current user to involved list
                    if (!commentToSend.getUid().equals(currentUserId) && !SharedPreferenceManager.getDataFromSharedPreferences(ReplyActivity.this,"token").equals("")){
                        // Written at the child key directly, so a repeat reply by the same user
                        // overwrites their entry instead of adding a second one.
                        FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("involved_users").child(currentUserId).setValue(SharedPreferenceManager.getDataFromSharedPreferences(ReplyActivity.this,"token"));
                    }


                    //Update Last Reply Time
                    FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentId).child("last_replied_time").setValue(Calendar.getInstance().getTimeInMillis());

                    //Update Reply Count
                    final DatabaseReference replyCountRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentId).child("reply_count");
                    // The count is read once and then written back: a stored value of 4 (number or
                    // text) parses to 4 and becomes 5; a missing count is written as the text "1".
                    replyCountRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                int replyCount;
                                if (dataSnapshot.exists()){
                                    replyCount = Integer.parseInt(dataSnapshot.getValue().toString());
                                    replyCount ++;
                                    replyCountRef.setValue(replyCount);
                                }else{
                                    replyCountRef.setValue("1");
                                }
                                // Notifications are sent from inside the count callback, so they
                                // go out only once the count read has returned, whether or not a
                                // count existed.
                                sendUserNotification(userId,commentId);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }else{
                    // Not cancelable, so only Add or Cancel close the dialog; the text field was
                    // already cleared above, so Cancel discards the typed reply.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplyActivity.this);
                    builder.setTitle("Add Username");
                    builder.setCancelable(false);
                    final EditText usernameEdit = new EditText(ReplyActivity.this);
                    usernameEdit.setHint("Please enter a username");
                    builder.setView(usernameEdit);
                    builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String username = usernameEdit.getText().toString();
                            // An empty name shows a toast and the dialog still closes, so the
                            // reply is not posted and nothing is saved.
                            if (username.isEmpty()){
                                Toast.makeText(ReplyActivity.this, "Username is required", Toast.LENGTH_SHORT).show();
                            }else {
                                // Saved under "name" so later replies take the direct branch and
                                // skip this dialog.
                                SharedPreferenceManager.addDataToSharedPreferences(ReplyActivity.this,"name",username);
                                currentUser[0] =username;
                                final FirebaseComment firebaseComment = new FirebaseComment(reply,symbol,finalDate, currentUserId, currentUser[0]);
                                CommentToUpload commentNode = new CommentToUpload(reply,symbol,finalDate,currentUserId,currentUser[0]);
                                replies.add(firebaseComment);
                                if (adapter != null){
                                    Log.d(TAG,"Adapter not null");
                                    adapter.notifyDataSetChanged();

                                    replyList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            replyList.smoothScrollToPosition(replies.size()-1);
                                        }
                                    });
                                }else{
                                    Log.d(TAG,"Adapter null");
                                    // setAdapter binds the rows itself, so unlike the branch above
                                    // no extra notify call follows here.
                                    adapter = new ReplyCommentAdapter(ReplyActivity.this,replies,commentListener);
                                    replyList.setAdapter(adapter);
                                }
                                //Get Key
                                DatabaseReference commentRepliesDb = FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("replies");
                                String key = commentRepliesDb.push().getKey();
                                commentRepliesDb.child(key).setValue(commentNode);

                                Log.d(TAG,commentId+" "+currentUserId);

                                //Add current user to involved list
                                if (!commentToSend.getUid().equals(currentUserId) && !SharedPreferenceManager.getDataFromSharedPreferences(ReplyActivity.this,"token").equals("")){
                                    // Same effect as the direct write in the other branch, done
                                    // here by reading the whole involved_users map, adding this
                                    // user's token and merging it back with updateChildren.
                                    FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("involved_users").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            Map<String,Object> map;
                                            if (dataSnapshot.exists()){
                                                // Assumes the node's children form a map keyed by
                                                // user id, as written by both reply paths.
                                                map = (Map<String, Object>) dataSnapshot.getValue();
                                            }else {
                                                map = new HashMap<>();
                                            }
                                            map.put(currentUserId,SharedPreferenceManager.getDataFromSharedPreferences(ReplyActivity.this,"token"));
                                            FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("involved_users").updateChildren(map);

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            Log.d(TAG,"Error Message: "+databaseError.getMessage());

                                        }
                                    });
                                }


                                //Update Last Reply Time
                                FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentId).child("last_replied_time").setValue(Calendar.getInstance().getTimeInMillis());

                                //Update Reply Count
                                final DatabaseReference replyCountRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentId).child("reply_count");
                                replyCountRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        int replyCount;
                                        if (dataSnapshot.exists()){
                                            replyCount = Integer.parseInt(dataSnapshot.getValue().toString());
                                            replyCount ++;
                                            replyCountRef.setValue(replyCount);
                                        }else{
                                            replyCountRef.setValue("1");
                                        }
                                        sendUserNotification(userId,commentId);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });

    }

    /**
     * commentId is the "commentId" extra; currentUserId is read through SharedPreferenceManager
     * rather than getSharedPrefData.
     */
    private void getDataFromIntent(){
        commentId = getIntent().getStringExtra("commentId");
       currentUserId = SharedPreferenceManager.getDataFromSharedPreferences(this,"user_id");
    }

    /**
     * Reads the parent comment once. symbol, time, comment, username and uid must all be present,
     * since requireNonNull throws on any missing child; the like and dislike counts fall back to
     * "0".
     */
    private void loadComment(){
        FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Log.d(TAG,"it does exist");
                    symbol = Objects.requireNonNull(dataSnapshot.child("symbol").getValue()).toString();
                    date = Objects.requireNonNull(dataSnapshot.child("time").getValue()).toString();
                    commentText = Objects.requireNonNull(dataSnapshot.child("comment").getValue()).toString();
                    username = Objects.requireNonNull(dataSnapshot.child("username").getValue()).toString();
                    // Whitespace around the stored author name is dropped before it reaches the
                    // header.
                    username = username.trim();
                userId = Objects.requireNonNull(dataSnapshot.child("uid").getValue()).toString();
                    if (dataSnapshot.child("likes_count").exists()){
                        likesCount = Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString();
                    }else {
                        likesCount = "0";
                    }if (dataSnapshot.child("dislikes_count").exists()){
                        dislikesCount = Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString();
                    }else {
                        dislikesCount = "0";
                    }

                    // Checks for the current user's entry in the voter maps so the header shows
                    // which vote, if any, is already cast.
                    if (dataSnapshot.child("liked_by").child(currentUserId).exists()){
                        likedByMe = true;
                    }
                    if (dataSnapshot.child("disliked_by").child(currentUserId).exists()){
                        dislikedByMe = true;
                    }

                    commentToSend = new FirebaseComment(commentText,symbol,date,userId,username);
                    commentToSend.setCommentId(commentId);
                    commentToSend.setDislikedByMe(dislikedByMe);
                    commentToSend.setLikedByMe(likedByMe);
                    commentToSend.setLikes_count(likesCount);
                    commentToSend.setDislikes_count(dislikesCount);
                    // HEADER_VIEW lets the adapter draw this item as the parent, while getReplies
                    // marks each reply FOOTER_VIEW.
                    commentToSend.setViewType(Constants.HEADER_VIEW);

                    // getReplies is called only from here, so the replies list, its listener and
                    // the loading spinner all wait for the parent to exist.
                    getReplies(commentId);
                }else {
                    // When the parent is gone, only a toast is shown: no listener is attached, the
                    // list stays empty and replies stays null.
                    Toast.makeText(ReplyActivity.this, "Comment has been deleted", Toast.LENGTH_SHORT).show();
                    Log.d(TAG,"It does not exist");

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The author gets a direct notification unless the author is the one replying; involved users
     * are notified in both cases.
     */
    private void sendUserNotification(String userId, String commentId){

        //Check if user is current user
        if (userId.equals(currentUserId)){
            sendInvolvedUsersNotification(commentId);
        }else {
            sendNotificationToCommentAuthor(userId);
            sendInvolvedUsersNotification(commentId);
        }
    }

    /**
     * Reads involved_users once; each child key is a user id and its value is that user's token.
     * The current user is skipped so a replier does not notify themself.
     */
    private void sendInvolvedUsersNotification(String commentId){
        FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("involved_users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    for (DataSnapshot involvedUser : dataSnapshot.getChildren()){
                        String involvedUserId = involvedUser.getKey();
                        String token = involvedUser.getValue().toString();
                        Log.d(TAG,"SENDING NOTIFICATION");
                        if (!involvedUserId.equals(currentUserId)){
                            // Every notification carries the header comment and its id.
                            NotificationSender.sendCommentReplyNotification(token,ReplyActivity.this,commentToSend,commentId);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The author's token is read from users/<userId>/notification_token; nothing is sent when that
     * node is missing.
     */
    private void sendNotificationToCommentAuthor(String userId){
        Log.d(TAG,"Sending notification to author with user id = "+userId);
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("notification_token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG,"AUTHOR NOTIFICATION");
                if (dataSnapshot.exists()){
                    String token = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                    Log.d(TAG,"ACTUALLY REACHED "+userId);
                    NotificationSender.sendCommentReplyNotification(token,ReplyActivity.this,commentToSend,commentId);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public void initViews(){
        progressBar = findViewById(R.id.replyProgressBar);
            replyList = findViewById(R.id.replyList);
            // A LinearLayoutManager gives a single vertical list, with the header at position 0
            // followed by the replies.
            replyList.setLayoutManager(new LinearLayoutManager(this));
            replyEdit = findViewById(R.id.replyEdit);
            replyBtn = findViewById(R.id.addReplyBtn);
            noReplies = findViewById(R.id.noReplies);

    }

    /**
     * Reads the app's preference file named by Constants.SHARED_PREF_ID and returns "" when the
     * key is absent, which is how a missing name is detected in onCreate.
     */
    private String getSharedPrefData(String key){
                SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREF_ID,MODE_PRIVATE);
    return preferences.getString(key,"");
    }

    /**
     * Attaches a persistent listener to this comment's replies. Each snapshot rebuilds the list
     * with the header first, then each reply marked FOOTER_VIEW in key order, and installs a new
     * adapter. For example, three stored replies give a list of four and a scroll to index 3.
     */
    private void getReplies(final String commentId){
                noReplies.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
        replies = new ArrayList<>();
                replyDb = FirebaseDatabase.getInstance().getReference().child("comment_replies").child(commentId).child("replies");
            replyListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A fresh list on every snapshot, so replies appended locally are dropped and
                    // replaced by the database's copy.
                    replies = new ArrayList<>();
                    replies.add(commentToSend);
                    if (dataSnapshot.exists()){
                        for (DataSnapshot replySnapshot : dataSnapshot.getChildren()){
                            String symbol = Objects.requireNonNull(replySnapshot.child("symbol").getValue()).toString();
                            String comment = Objects.requireNonNull(replySnapshot.child("comment").getValue()).toString();
                            String time = Objects.requireNonNull(replySnapshot.child("time").getValue()).toString();
                            String username = Objects.requireNonNull(replySnapshot.child("username").getValue()).toString();
                            String userId = Objects.requireNonNull(replySnapshot.child("uid").getValue()).toString();
                            final FirebaseComment firebaseComment = new FirebaseComment(comment,symbol,time,userId,username);
                            firebaseComment.setViewType(Constants.FOOTER_VIEW);
                            replies.add(firebaseComment);
                        }
                        noReplies.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        adapter = new ReplyCommentAdapter(ReplyActivity.this,replies,commentListener);
                        replyList.setAdapter(adapter);
                        // The header is always present, so this check passes whenever the snapshot
                        // has children.
                        if (replies.size() > 0){
                            replyList.post(new Runnable() {
                                @Override
                                public void run() {
                                    replyList.smoothScrollToPosition(replies.size()-1);
                                }
                            });
                        }
                    }else{
                        // No stored replies: the adapter still gets the one-item list so the
                        // header shows, and the empty-state label appears under it.
                        adapter = new ReplyCommentAdapter(ReplyActivity.this,replies,commentListener);
                        replyList.setAdapter(adapter);
                        noReplies.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            // addValueEventListener delivers the current data at once and then again after every
            // change under the replies node.
            replyDb.addValueEventListener(replyListener);
    }

    /**
     * Detaches the live replies listener while the screen is not in the foreground; onResume
     * attaches it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (replyListener != null){
            replyDb.removeEventListener(replyListener);
        }
    }

    /**
     * Attaches the same listener again, which delivers a fresh snapshot and rebuilds the list. On
     * the first resume it is usually still null, because getReplies attaches it itself once the
     * parent has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (replyListener != null){
            replyDb.addValueEventListener(replyListener);
        }
    }

    /**
     * Detaches the listener again when the screen stops; it is the same removal as in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (replyListener != null){
            replyDb.removeEventListener(replyListener);
        }
    }

    /**
     * Handed to every adapter this screen creates; each vote callback goes to the matching handler
     * below, and OnCommentRemoved has no effect here.
     */
    CommentListener commentListener = new CommentListener() {
        @Override
        public void OnCommentLiked(String commentKey, String userId) {
            likeComment(commentKey,userId);
        }

        @Override
        public void OnLikeRemoved(String commentKey, String userId) {
            removeLike(commentKey,userId);
        }

        @Override
        public void OnCommentDisliked(String commentKey, String userId) {
            dislikeComment(commentKey,userId);
        }

        @Override
        public void OnDislikeRemoved(String commentKey, String userId) {
            removeDislike(commentKey,userId);
        }

        @Override
        public void OnCommentLikeAfterDislike(String commentKey, String userId) {
            commentLikeAfterDislike(commentKey,userId);
        }

        @Override
        public void OnCommentDislikeAfterLike(String commentKey, String userId) {
            commentDislikeAfterLike(commentKey,userId);
        }

        @Override
        public void OnCommentRemoved() {

        }
    };


    /**
     * Two independent one-time reads: the popularity_score of the user id passed in goes up by 1
     * (missing becomes 1), and the comment's likes_count goes up by 1 with a liked_by entry for
     * the current user.
     */
    private void likeComment(final String commentKey, String userId){
        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity +=1;
                }else{
                    userPopularity = 1;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Runs only while the comment still exists; a deleted comment changes neither its
                // counts nor the shown counts.
                // The vote gates re-open before the existence check, here and in each vote
                // handler below, so a vote on a deleted comment does not shut voting on the whole
                // screen.
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int likesCount;
                    if (dataSnapshot.child("likes_count").exists()){
                        // A stored count of 7 becomes 8; a comment with no likes_count yet is
                        // written as 1.
                        likesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString());
                        likesCount+=1;
                    }else {
                        likesCount = 1;
                    }
                    commentRef.child("liked_by").child(currentUserId).setValue(true);
                    commentRef.child("likes_count").setValue(likesCount);
                    // The adapter gets the new count first, then every row from the header at
                    // index 0 onward is rebound so the header redraws with it.
                    adapter.updateLikes(likesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ likesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Reverses a like: popularity drops by 1 (missing becomes 0) and likes_count drops by 1
     * (missing becomes 0).
     */
    private void removeLike(final String commentKey, String userId){

        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity -=1;
                }else{
                    userPopularity = 0;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int likesCount;
                    if (dataSnapshot.child("likes_count").exists()){
                        likesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString());
                        likesCount-=1;
                    }else {
                        likesCount = 0;
                    }
                    // Writing null deletes the current user's liked_by entry, so loadComment no
                    // longer reports the comment as liked.
                    commentRef.child("liked_by").child(currentUserId).setValue(null);
                    commentRef.child("likes_count").setValue(likesCount);
                    adapter.updateLikes(likesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ likesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Popularity drops by 1, and a missing score becomes -1; dislikes_count goes up by 1 (missing
     * becomes 1) and a disliked_by entry is added for the current user.
     */
    private void dislikeComment(final String commentKey, String userId){
        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity -=1;
                }else{
                    userPopularity = -1;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int dislikesCount;
                    if (dataSnapshot.child("dislikes_count").exists()){
                        // A stored dislike count of 2 becomes 3 before it is written back and
                        // shown.
                        dislikesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString());
                        dislikesCount+=1;
                    }else {
                        dislikesCount = 1;
                    }
                    commentRef.child("disliked_by").child(currentUserId).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikesCount);
                    adapter.updateDislikes(dislikesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ dislikesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reverses a dislike: popularity goes up by 1 (missing becomes 0) and dislikes_count drops by
     * 1 (missing becomes 0).
     */
    private void removeDislike(final String commentKey, String userId){

        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity +=1;
                }else{
                    userPopularity = 0;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int dislikesCount;
                    if (dataSnapshot.child("dislikes_count").exists()){
                        dislikesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString());
                        dislikesCount-=1;
                    }else {
                        dislikesCount = 0;
                    }
                    // Deleting the disliked_by entry makes loadComment stop reporting the comment
                    // as disliked.
                    commentRef.child("disliked_by").child(currentUserId).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikesCount);
                    adapter.updateDislikes(dislikesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ dislikesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Switches a dislike to a like in one step: popularity gains 2 (missing becomes 1), and the
     * comment moves one count from dislikes to likes.
     */
    private void commentLikeAfterDislike(final String commentKey, String userId){

        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity +=2;
                }else{
                    userPopularity = 1;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int dislikesCount;
                    int likesCount;
                    // Example: 3 likes and 2 dislikes become 4 likes and 1 dislike; missing counts
                    // become 1 like and 0 dislikes.
                    if (dataSnapshot.child("dislikes_count").exists()){
                        dislikesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString());
                        dislikesCount-=1;
                    }else {
                        dislikesCount = 0;
                    } if (dataSnapshot.child("likes_count").exists()){
                        likesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString());
                        likesCount+=1;
                    }else {
                        likesCount = 1;
                    }
                    // Both voter maps change together so the current user ends up in liked_by and
                    // no longer in disliked_by.
                    commentRef.child("liked_by").child(currentUserId).setValue(true);
                    commentRef.child("likes_count").setValue(likesCount);
                    commentRef.child("disliked_by").child(currentUserId).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikesCount);
                    // Both counts are pushed to the adapter before the single rebind of all rows.
                    adapter.updateLikes(likesCount);
                    adapter.updateDislikes(dislikesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ likesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Switches a like to a dislike in one step: popularity loses 2 (missing becomes -1), and one
     * count moves from likes to dislikes.
     */
    private void commentDislikeAfterLike(final String commentKey, String userId){

        final DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentKey);

        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("popularity_score");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userPopularity;
                if (dataSnapshot.exists()){
                    userPopularity = Integer.parseInt(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    userPopularity -=2;
                }else{
                    userPopularity = -1;
                }
                userRef.setValue(userPopularity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.setDislikeEnabled(true);
                adapter.setLikeEnabled(true);
                if (dataSnapshot.exists()){
                    int dislikesCount;
                    int likesCount;
                    // Example: 5 likes and 1 dislike become 4 likes and 2 dislikes; missing counts
                    // become 0 likes and 1 dislike.
                    if (dataSnapshot.child("dislikes_count").exists()){
                        dislikesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("dislikes_count").getValue()).toString());
                        dislikesCount+=1;
                    }else {
                        dislikesCount = 1;
                    } if (dataSnapshot.child("likes_count").exists()){
                        likesCount = Integer.parseInt(Objects.requireNonNull(dataSnapshot.child("likes_count").getValue()).toString());
                        likesCount-=1;
                    }else {
                        likesCount = 0;
                    }
                    // The current user's liked_by entry is removed and a disliked_by entry is set,
                    // the mirror of the writes in commentLikeAfterDislike.
                    commentRef.child("liked_by").child(currentUserId).setValue(null);
                    commentRef.child("likes_count").setValue(likesCount);
                    commentRef.child("disliked_by").child(currentUserId).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikesCount);
                    adapter.updateLikes(likesCount);
                    adapter.updateDislikes(dislikesCount);
                    adapter.notifyItemRangeChanged(0, replies.size());
                    Log.d("LIKES_TAG", "Like Completed With setting to "+ likesCount);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
