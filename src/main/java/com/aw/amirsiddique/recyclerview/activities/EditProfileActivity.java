/*
 * Shows the signed-in user's profile for editing and writes changes to the Firebase Realtime
 * Database under users/<id>. On create it wires the views, asks ProfileHelper for the profile and
 * blocks the screen with a non-cancellable progress dialog until onDataLoaded builds the bullish,
 * bearish and comment adapters. One shared bottom sheet with a filterable stock list serves both
 * add buttons, and the isBearishAdd flag decides which list a picked symbol joins. Comment votes
 * arrive through commentListener, and each kind of vote runs two independent single-read updates:
 * one on the comment's counts and one on its author's popularity score.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.activities.MainActivityKt.getStocksArray;
import static com.aw.amirsiddique.recyclerview.activities.MainActivityKt.getUserID;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mancj.materialsearchbar.MaterialSearchBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

public class EditProfileActivity extends AppCompatActivity implements OnCompleteListener {

    /**
     * Created in initViews and shown in configureSearchFragment; only onDataLoaded dismisses it,
     * so the screen stays blocked if the profile never loads.
     */
    private ProgressDialog progressDialog;

    private CircleImageView profileImage;
    private ImageView addBullish, addBearish, addComment;
    private RecyclerView bearishItems, bullishItems, commentItems;
    private TextInputEditText nameEdit;
    private StocksAdapter bearishAdapter, bullishAdapter;
    private DiscussionAdapter commentAdapter;
    private TextView popScore, joinDate;

    /**
     * Built once in configureSearchFragment and reused by both add buttons; its list click handler
     * dismisses it after each pick.
     */
    BottomSheetDialog dialog;
    /**
     * Filtered rows currently shown in the suggestion list; replaced by a new list on every
     * keystroke and empty until the user types, so the click handler can tell which list its
     * position indexes.
     */
    ArrayList<String> stockSearch;
    /**
     * Start empty in initLists and are replaced by the profile's lists in onDataLoaded; the stock
     * pick handler appends to the bullish or bearish one.
     */
    ArrayList<String> bullishList;
    ArrayList<String> bearishList;
    ArrayList<Comment> commentList;

    /**
     * Read from shared preferences key "name" at start, so the name field shows the locally saved
     * name rather than any name inside ProfileData.
     */
    private String usernameText;

    /**
     * Set when an add button opens the sheet; only isBearishAdd is read, and when it is false a
     * pick goes to the bullish list.
     */
    boolean isBullishAdd = false;
    boolean isBearishAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before the later steps, which attach adapters, layout
        // managers and click listeners to the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setToolbar();
        initViews();
        initLists();
        initRecyclerViews();
        configureSearchFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    /**
     * The up arrow it enables is handled as android.R.id.home in onOptionsItemSelected, which goes
     * back.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.profile_menu);
        setSupportActionBar(toolbar);
        // Throws if the activity has no action bar, which cannot happen right after
        // setSupportActionBar with a non-null toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profile");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Both checks run and the item still goes to super, so the return value comes from the
        // base class in every case.
        int itemId = item.getItemId();
        if (itemId == R.id.save_profile) {
            saveProfileData();
        }

        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the field's text to users/<id>/username and to the local "name" preference, so the
     * next visit fills the field through usernameText with the same value.
     */
    private void saveProfileData() {
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(getUserID()).child("username")
                .setValue(Objects.requireNonNull(nameEdit.getText()).toString());

        // The toast confirms the request only; it is shown without waiting for the database write
        // to finish.
        SharedPreferenceManager.addDataToSharedPreferences(this, "name", nameEdit.getText().toString());
        Toast.makeText(this, "Profile Updated!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each RecyclerView gets its own LayoutManager because RecyclerView rejects a manager that is
     * already attached to another one.
     */
    private void initRecyclerViews() {

        LinearLayoutManager layoutManagerBull = new LinearLayoutManager(this);
        layoutManagerBull.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManagerBear = new LinearLayoutManager(this);
        layoutManagerBear.setOrientation(LinearLayoutManager.HORIZONTAL);


        // Left at the default vertical orientation, so comments stack while the stock chips scroll
        // sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        bullishItems.setLayoutManager(layoutManagerBull);
        bearishItems.setLayoutManager(layoutManagerBear);
        commentItems.setLayoutManager(layoutManager);
    }

    /**
     * Only creates empty lists and reads the saved name; the real lists come later from
     * onDataLoaded.
     */
    private void initLists() {

        stockSearch = new ArrayList<>();
        bullishList = new ArrayList<>();
        bearishList = new ArrayList<>();
        commentList = new ArrayList<>();
        usernameText = SharedPreferenceManager.getDataFromSharedPreferences(this, "name");

    }

    private void initViews() {
        profileImage = findViewById(R.id.profileImage);
        addBullish = findViewById(R.id.addBullishStock);
        addBearish = findViewById(R.id.addBearishStock);
        addComment = findViewById(R.id.addCommentProfile);
        bearishItems = findViewById(R.id.bearishList);
        bullishItems = findViewById(R.id.bullishList);
        commentItems = findViewById(R.id.commentList);
        nameEdit = findViewById(R.id.nameEdit);
        popScore = findViewById(R.id.popularityScore);
        joinDate = findViewById(R.id.joinDateValue);
        progressDialog = new ProgressDialog(EditProfileActivity.this);
    }


    /**
     * Starts the profile request first, then shows the blocking dialog; the result comes back
     * through the OnCompleteListener methods of this activity.
     */
    private void configureSearchFragment() {

        ProfileHelper.getUserProfileData(getUserID(), this);
        progressDialog.setMessage("Loading Profile");
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Inflated without a parent because the bottom sheet supplies the container in
        // setContentView.
        View view = LayoutInflater.from(this).inflate(R.layout.search_fragment_layout, null);
        dialog = new BottomSheetDialog(EditProfileActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);

        handleListeners(view);


        addBullish.setOnClickListener(v -> {
            isBullishAdd = true;
            // A bearish sheet dismissed without a pick does not send this pick to the bearish
            // list.
            isBearishAdd = false;
            dialog.show();
        });

        // Unlike the bullish button, this leaves isBullishAdd alone; only isBearishAdd is read
        // when a pick is made.
        addBearish.setOnClickListener(v -> {
            isBearishAdd = true;
            dialog.show();
        });

        // Opens a separate screen; comments added there are not reloaded here, since onDataLoaded
        // runs only after the one request made in onCreate.
        addComment.setOnClickListener(v -> {
            Intent addCommentIntent = new Intent(EditProfileActivity.this, AddCommentActivity.class);
            startActivity(addCommentIntent);
        });

        profileImage.setOnClickListener(v -> Toast.makeText(EditProfileActivity.this, "Soon you will be able to update your avatar :)", Toast.LENGTH_SHORT).show());
    }


    /**
     * Fills the sheet's list with every stock as "SYMBOL - Name" and rebuilds it from the search
     * text. A tap turns the row back into a symbol and adds it to the list chosen by isBearishAdd.
     */
    private void handleListeners(View view) {

        MaterialSearchBar materialSearchBar = view.findViewById(R.id.searchBar);
        ListView listView = view.findViewById(R.id.suggestionList);


        // stockList is built once here and captured by both lambdas below, so the full list stays
        // fixed while stockSearch changes.
        ArrayList<String> stockList = getListOfStocks();
        listView.setAdapter(new ArrayAdapter<>(EditProfileActivity.this, android.R.layout.simple_dropdown_item_1line, stockList));

        // Taps can only happen once the progress dialog is gone, and by then onDataLoaded has
        // created the adapters notified below.
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> {

            String symbol;
            // The position refers to whichever adapter is showing: the filtered list after typing,
            // the full list before. Example: row 0 "ABC - Example Corp" becomes "ABC" by taking
            // the text before the first hyphen and trimming spaces.
            if (stockSearch.size() != 0) {
                symbol = stockSearch.get(position).split("-")[0].trim();
            } else {
                symbol = stockList.get(position).split("-")[0].trim();
            }

            if (isBearishAdd) {
                // Resetting the flag makes the next pick go to the bullish list unless the bearish
                // button is pressed again.
                isBearishAdd = false;
                bearishList.add(symbol);
                bearishAdapter.notifyDataSetChanged();
                // The local list and the database are updated together; the database key is the
                // symbol itself, so picking the same symbol twice leaves one node.
                saveToFirebase("bearish", symbol);
                dialog.dismiss();

            } else {
                isBullishAdd = false;
                bullishList.add(symbol);
                saveToFirebase("bullish", symbol);
                bullishAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new list replaces the old one, so the click handler's stockSearch reference
                // always matches the adapter set below.
                stockSearch = new ArrayList<>();

                // Case-insensitive match against "SYMBOL - Name" entries
                for (int i = 0; i < stockList.size(); i++) {
                    // An empty query matches every entry because any string contains "". Example:
                    // typing "abc" matches "ABC - Example Corp" since both sides are lower-cased.
                    if (stockList.get(i).toLowerCase().contains(s.toString().toLowerCase())) {
                        stockSearch.add(stockList.get(i));
                    }
                }


                // A fresh adapter is set on each keystroke rather than changing the old one's
                // data.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(EditProfileActivity.this, android.R.layout.simple_dropdown_item_1line, stockSearch);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Writes users/<id>/<key>_list/<symbol> = true, e.g. key "bearish" and symbol "ABC" give
     * users/<id>/bearish_list/ABC.
     */
    private void saveToFirebase(String key, String symbol) {
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(getUserID()).child(key + "_list").child(symbol)
                .setValue(true);
    }

    /**
     * Joins each stock's symbol and name with " - ", the same separator the pick handler splits on
     * to recover the symbol.
     */
    private ArrayList<String> getListOfStocks() {
        ArrayList<String> stocks = new ArrayList<>();
        for (int i = 0; i < getStocksArray().size(); i++) {
            stocks.add(getStocksArray().get(i).getSymbol() + " - " + getStocksArray().get(i).getName());
        }

        return stocks;
    }

    @Override
    public void onDownloadComplete(String status) {

    }

    @Override
    public void onDataLoaded(ProfileData profileData) {
        // Ends the blocking state started in configureSearchFragment, which first allows taps on
        // the add buttons and the stock list.
        progressDialog.dismiss();
        // The profile's lists replace the empty ones from initLists, and the adapters below are
        // built from these fields.
        commentList = profileData.getCommentList();
        bullishList = profileData.getBullishList();
        bearishList = profileData.getBearishList();
        nameEdit.setText(usernameText);
        joinDate.setText(profileData.getJoinDate());
        popScore.setText(profileData.getPopularityScore());
        // The adapters are built here and not in initRecyclerViews because the lists only exist
        // after the profile arrives.
        bullishAdapter = new StocksAdapter("bullish", bullishList, this, "edit");
        bearishAdapter = new StocksAdapter("bearish", bearishList, this, "edit");
        commentAdapter = new DiscussionAdapter(this, commentList, commentListener);
        bearishItems.setAdapter(bearishAdapter);
        bullishItems.setAdapter(bullishAdapter);
        commentItems.setAdapter(commentAdapter);
    }

    /**
     * Passed to DiscussionAdapter in onDataLoaded; each vote event is handed to a private method
     * below that updates the comment under comments-all/<commentID> and the popularity score under
     * users/<referenceID>.
     */
    CommentListener commentListener = new CommentListener() {
        @Override
        public void OnCommentRemoved() {

        }

        @Override
        public void OnCommentLiked(String commentID, String referenceID) {
            likeComment(commentID, referenceID);
        }

        @Override
        public void OnLikeRemoved(String commentID, String referenceID) {
            removeLike(commentID, referenceID);
        }

        @Override
        public void OnCommentDisliked(String commentID, String referenceID) {
            dislikeComment(commentID, referenceID);
        }

        @Override
        public void OnDislikeRemoved(String commentID, String referenceID) {
            removeDislike(commentID, referenceID);
        }

        @Override
        public void OnCommentLikeAfterDislike(String commentID, String referenceID) {
            commentLikeAfterDislike(commentID, referenceID);
        }

        @Override
        public void OnCommentDislikeAfterLike(String commentID, String referenceID) {
            commentDislikeAfterLike(commentID, referenceID);
        }
    };

    /**
     * Adds one like. The author's score goes up by 1 (3 becomes 4, missing becomes 1), and the
     * comment gets liked_by/<id> = true and likes_count + 1. The two reads are independent, so the
     * score changes even when the comment no longer exists.
     */
    private void likeComment(String commentID, String referenceID) {

        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    // The stored value is turned into text before parsing, so a number or a
                    // numeric string both work; anything else throws NumberFormatException.
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 1;
                } else {
                    finalPoints = 1;
                }
                popularityRef.setValue(finalPoints);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        commentRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // If the comment node is missing, nothing is written under it and the shown
                // counts are not updated.
                // The vote gates re-open before the existence check, here and in each vote
                // handler below, so a vote on a deleted comment does not shut voting on the whole
                // screen.
                commentAdapter.setDislikeEnabled(true);
                commentAdapter.setLikeEnabled(true);
                if (snapshot.exists()) {

                    int likesValue;

                    // A missing count counts as zero, so the first like writes 1; e.g. likes_count
                    // 4 becomes 5.
                    if (snapshot.child("likes_count").exists()) {
                        likesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) + 1;
                    } else {
                        likesValue = 1;
                    }

                    commentRef.child("liked_by").child(getUserID()).setValue(true);
                    commentRef.child("likes_count").setValue(likesValue);
                    // Rebinds every comment row, from position 0 to the list's size, so the new
                    // count shows without reloading the profile.
                    commentAdapter.updateLikes(likesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Undoes a like: the score drops by 1 (4 becomes 3) or is set to 0 when missing, the user's
     * liked_by entry is deleted by writing null, and likes_count drops by 1.
     */
    private void removeLike(String commentID, String referenceID) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString());
                    finalPoints = finalPoints - 1;
                } else {
                    finalPoints = 0;
                }
                popularityRef.setValue(finalPoints);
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

                    int likesValue;

                    if (snapshot.child("likes_count").exists()) {
                        // Example: likes_count 5 becomes 4; a missing count is written as 0 rather
                        // than −1.
                        likesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) - 1;
                    } else {
                        likesValue = 0;
                    }

                    commentRef.child("liked_by").child(getUserID()).setValue(null);
                    commentRef.child("likes_count").setValue(likesValue);
                    commentAdapter.updateLikes(likesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Adds one dislike: the author's score drops by 1 (3 becomes 2, missing becomes −1), and the
     * comment gets disliked_by/<id> = true and dislikes_count + 1.
     */
    private void dislikeComment(String commentID, String referenceID) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) - 1;
                } else {
                    finalPoints = -1;
                }
                popularityRef.setValue(finalPoints);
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

                    int dislikesValue;

                    // A missing dislike count counts as zero, so the first dislike writes 1; e.g.
                    // 2 becomes 3.
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) + 1;
                    } else {
                        dislikesValue = 1;
                    }

                    commentRef.child("disliked_by").child(getUserID()).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikesValue);
                    commentAdapter.updateDislikes(dislikesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + dislikesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Undoes a dislike: the score rises by 1 (2 becomes 3) or is set to 0 when missing, the
     * disliked_by entry is deleted, and dislikes_count drops by 1.
     */
    private void removeDislike(String commentID, String referenceID) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 1;
                } else {
                    finalPoints = 0;
                }
                popularityRef.setValue(finalPoints);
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

                    int dislikesValue;

                    if (snapshot.child("dislikes_count").exists()) {
                        // Example: dislikes_count 3 becomes 2; a missing count is written as 0.
                        dislikesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) - 1;
                    } else {
                        dislikesValue = 0;
                    }

                    commentRef.child("disliked_by").child(getUserID()).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikesValue);
                    commentAdapter.updateDislikes(dislikesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + dislikesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Switches a dislike to a like in one step: the score rises by 2, undoing the −1 and adding +1
     * (2 becomes 4). Within one read of the comment, the user is moved from disliked_by to
     * liked_by and both counts shift by one.
     */
    private void commentLikeAfterDislike(String commentID, String referenceID) {
        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) + 2;
                } else {
                    // With no stored score there is nothing to undo, so the write is the like's +1
                    // alone.
                    finalPoints = 1;
                }
                popularityRef.setValue(finalPoints);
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

                    int dislikesValue;

                    // Both counts come from the same snapshot, e.g. likes 4 and dislikes 2 become
                    // likes 5 and dislikes 1.
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) - 1;
                    } else {
                        dislikesValue = 0;
                    }

                    int likesValue;

                    if (snapshot.child("likes_count").exists()) {
                        likesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) + 1;
                    } else {
                        likesValue = 1;
                    }

                    // The like is written before the dislike is cleared; each setValue is its own
                    // write rather than one combined update.
                    commentRef.child("liked_by").child(getUserID()).setValue(true);
                    commentRef.child("likes_count").setValue(likesValue);

                    commentRef.child("disliked_by").child(getUserID()).setValue(null);
                    commentRef.child("dislikes_count").setValue(dislikesValue);

                    commentAdapter.updateLikes(likesValue);
                    commentAdapter.updateDislikes(dislikesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Switches a like to a dislike: the score drops by 2, undoing the +1 and adding −1 (4 becomes
     * 2), or is set to −1 when missing. The user is moved from liked_by to disliked_by, with likes
     * −1 and dislikes +1.
     */
    private void commentDislikeAfterLike(String commentID, String referenceID) {

        DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID);
        DatabaseReference popularityRef = FirebaseDatabase.getInstance().getReference().child("users").child(referenceID).child("popularity_score");

        popularityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int finalPoints;
                if (snapshot.exists()) {
                    finalPoints = Integer.parseInt(Objects.requireNonNull(snapshot.getValue()).toString()) - 2;
                } else {
                    finalPoints = -1;
                }
                popularityRef.setValue(finalPoints);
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

                    int dislikesValue;

                    // Example: dislikes 1 and likes 5 become dislikes 2 and likes 4; a missing
                    // dislike count writes 1 and a missing like count writes 0.
                    if (snapshot.child("dislikes_count").exists()) {
                        dislikesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("dislikes_count").getValue()).toString()) + 1;
                    } else {
                        dislikesValue = 1;
                    }

                    int likesValue;

                    if (snapshot.child("likes_count").exists()) {
                        likesValue = Integer.parseInt(Objects.requireNonNull(snapshot.child("likes_count").getValue()).toString()) - 1;
                    } else {
                        likesValue = 0;
                    }

                    // Writing null deletes the liked_by entry, so the user ends up listed under
                    // disliked_by only.
                    commentRef.child("liked_by").child(getUserID()).setValue(null);
                    commentRef.child("likes_count").setValue(likesValue);

                    commentRef.child("disliked_by").child(getUserID()).setValue(true);
                    commentRef.child("dislikes_count").setValue(dislikesValue);

                    // Both new counts go to the adapter before the rows rebind, so a row never
                    // shows one new count beside one old count.
                    commentAdapter.updateLikes(likesValue);
                    commentAdapter.updateDislikes(dislikesValue);
                    commentAdapter.notifyItemRangeChanged(0, commentList.size());


                    Log.d("LIKES_TAG", "Like Completed With setting to " + likesValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
