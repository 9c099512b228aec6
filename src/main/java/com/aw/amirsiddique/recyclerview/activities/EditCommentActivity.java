/*
 * Edits the comment held in MySwipeHelper.selected, which must be set before this screen opens.
 * The fields are filled from that comment, the symbol field keeps only the comment's own symbol or
 * an entry of the stock list, and the submit button checks that no field is empty. A valid edit
 * replaces the comment under "comments/<symbol>/<id>", then merges the edited fields into
 * "comments-all/<id>", then deletes the copy under the old symbol if the symbol changed, and then
 * finishes the screen. The progress dialog stays up and cannot be cancelled until a check or a
 * write fails or the "comments-all" update succeeds.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.activities.MainActivityKt.getStocksArray;
import static com.aw.amirsiddique.recyclerview.activities.MainActivityKt.getUserID;
import static com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper.selected;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper;
import com.aw.amirsiddique.recyclerview.models.CommentToUpload;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditCommentActivity extends AppCompatActivity {
    private AutoCompleteTextView stockSymbol;
    private EditText userName;
    private EditText comment;
    private Button addCommentBtn;
    /**
     * Shared by the submit handler and the failure listener, and both of them close it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_comment);

        dialog = new ProgressDialog(EditCommentActivity.this);
        stockSymbol = findViewById(R.id.stockSymbolComment);
        userName = findViewById(R.id.userNameComment);
        comment = findViewById(R.id.commentTextEdit);
        addCommentBtn = findViewById(R.id.addCommentBtn);
        // Prefilled with the comment's stored symbol; the focus check below accepts this exact
        // text even if it matches no list entry.
        stockSymbol.setText(MySwipeHelper.selected.getStockSymbol());
        userName.setText(MySwipeHelper.selected.getUsername());
        comment.setText(MySwipeHelper.selected.getCommentText());
        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The symbol field gives its focus up first, so its focus check runs before the
                // fields are read.
                stockSymbol.clearFocus();
                // The dialog opens before validation, so each failed check below dismisses it
                // before returning.
                dialog.setMessage("Updating Comment");
                dialog.setCancelable(false);
                dialog.show();

                String symbolText = stockSymbol.getText().toString();
                String name = userName.getText().toString();
                String commentText = comment.getText().toString();
                Log.d("MLM", symbolText + " " + name + " " + commentText);
                // Checked in the order symbol, name, comment; only the first empty field gets the
                // error and the focus.
                if (symbolText.equals("")) {
                    dialog.dismiss();
                    stockSymbol.setError("Please select Stock Symbol");
                    stockSymbol.requestFocus();
                    return;
                }
                if (name.equals("")) {
                    dialog.dismiss();
                    userName.setError("Please enter username");
                    userName.requestFocus();
                    return;
                }
                if (commentText.equals("")) {
                    dialog.dismiss();
                    comment.setError("Please write any comment");
                    comment.requestFocus();
                    return;
                }
                if (!symbolText.equals("") && !name.equals("") && !commentText.equals("")) {
                    // The stored time is the weekday's full name, a space, then the formatted date
                    // and 12-hour time with an AM/PM marker, all in the device locale; it replaces
                    // the comment's old time.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault());
                    String finalDate = Calendar.getInstance()
                            .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                            + " " + formatter.format(Calendar.getInstance().getTime());
                    // Keeps the text before the first hyphen, trimmed: a list entry "XYZ - Some
                    // Name" becomes "XYZ", and text without a hyphen passes through unchanged.
                    String symbolFinal = symbolText.split("-")[0].trim();

                    // The per-symbol copy is written first, and "comments-all" is written only
                    // after it succeeds. A failed write closes the dialog and says so; tapping
                    // again rewrites both copies.
                    OnFailureListener onFailure = new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            dialog.dismiss();
                            Toast.makeText(EditCommentActivity.this, "Comment not updated: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    };
                    // setValue replaces the whole node under the new symbol with a
                    // CommentToUpload, carrying the reply count as text taken from the selected
                    // comment.
                    FirebaseDatabase.
                            getInstance()
                            .getReference()
                            .child("comments")
                            .child(symbolFinal)
                            .child(MySwipeHelper.selected.getCommentId())
                            .setValue(new CommentToUpload(commentText, symbolFinal, finalDate, getUserID(), name, String.valueOf(selected.getNumOfReplies())))
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Log.d("IOL", "Comment ADdded!");
                                    // Only the edited fields are updated, so the comment keeps its
                                    // likes, dislikes, votes, reply count and last reply time.
                                    Map<String, Object> edited = new HashMap<>();
                                    edited.put("comment", commentText);
                                    edited.put("symbol", symbolFinal);
                                    edited.put("time", finalDate);
                                    edited.put("uid", getUserID());
                                    edited.put("username", name);
                                    // updateChildren writes only the keys in the map and leaves
                                    // the node's other children as they are.
                                    FirebaseDatabase.
                                            getInstance()
                                            .getReference()
                                            .child("comments-all")
                                            .child(selected.getCommentId())
                                            .updateChildren(edited)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    // A comment moved to another symbol leaves no
                                                    // copy under its old one.
                                                    if (!symbolFinal.equals(selected.getStockSymbol())) {
                                                        // The removal is not awaited; the dialog closes and
                                                        // the screen finishes right after it starts.
                                                        FirebaseDatabase.getInstance().getReference().child("comments").child(selected.getStockSymbol()).child(selected.getCommentId()).removeValue();
                                                    }
                                                    dialog.dismiss();
                                                    Toast.makeText(EditCommentActivity.this, "Comment Added!", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            })
                                            .addOnFailureListener(onFailure);


                                }
                            })
                            .addOnFailureListener(onFailure);
                }
            }
        });
        // Entries take the form "symbol - name", the shape that the split on submit cuts back to
        // the symbol.
        ArrayList<String> stocks = new ArrayList<>();
        for (int i = 0; i < getStocksArray().size(); i++) {
            stocks.add(getStocksArray().get(i).getSymbol() + " - " + getStocksArray().get(i).getName());
        }
        ArrayAdapter<String> stocksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, stocks);
        stockSymbol.setAdapter(stocksAdapter);
        stockSymbol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs when focus leaves the field, including the clearFocus call on submit. Typed
                // text "XYZ" that is neither the comment's own symbol nor an exact list entry is
                // cleared, and the submit check then reports an empty symbol.
                if (!hasFocus) {
                    String selection = stockSymbol.getText().toString();
                    Log.d("IOL", selection);
                    ListAdapter adapter = stockSymbol.getAdapter();
                    String itemString;
                    // The comment's own symbol or an entry of the list is kept; other text is
                    // cleared, so the empty-symbol check stops it from naming a database path.
                    boolean isItemCorrect = selection.equals(selected.getStockSymbol());
                    // Matching is exact and case-sensitive: compareTo returns 0 only for equal
                    // strings.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        itemString = adapter.getItem(i).toString();
                        if (selection.compareTo(itemString) == 0) isItemCorrect = true;
                    }
                    if (!isItemCorrect) stockSymbol.setText("");
                }
            }
        });
    }

}
