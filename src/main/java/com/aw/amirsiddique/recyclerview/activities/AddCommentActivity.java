/*
 * Lets a user post a comment about a stock chosen from the app's stock list, stored in a Firebase
 * Realtime Database. The symbol field only accepts an exact dropdown entry: when it loses focus,
 * any other text is cleared and an alert is shown. On a valid submit, the comment is written under
 * the stock's symbol, then under the same key in a global list. Only after both writes succeed
 * does it subscribe to the stock's comment topic, record that subscription under the user, and
 * close the screen. The progress dialog and the "iinvest" preferences file are shared by the
 * handlers and helpers.
 */
package com.aw.amirsiddique.recyclerview.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.aw.amirsiddique.recyclerview.models.CommentToUpload;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddCommentActivity extends AppCompatActivity {


    private AutoCompleteTextView stockSymbol;
    private EditText userName;
    private EditText comment;
    private Button addCommentBtn;
    /**
     * Created once in onCreate and reused by the click handler and both write callbacks, which
     * show and dismiss it.
     */
    ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        dialog = new ProgressDialog(this);

        stockSymbol = findViewById(R.id.stockSymbolComment);
        userName    = findViewById(R.id.userNameComment);
        comment     = findViewById(R.id.commentTextEdit);
        addCommentBtn = findViewById(R.id.addCommentBtn);

        // The helper returns "" for a missing key, so the name is prefilled only after an earlier
        // submit saved one.
        if(!getSharedPrefData("name").equals("")){
            userName.setText(getSharedPrefData("name"));
        }

        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap here takes no focus, so the symbol field gives its focus up first and its
                // check runs before the fields are read.
                stockSymbol.clearFocus();
                final String sSymbol = stockSymbol.getText().toString();
                final String sUsername  = userName.getText().toString();
                final String sComment    = comment.getText().toString();

                Log.d("MLM", sSymbol + " " + sUsername + " " + sComment);

                // Fields are checked in order, and only the first empty one gets an error and
                // focus, so nothing is sent. Whitespace-only text is not equal to "" and passes.
                if (sSymbol.equals(""))
                {
                    stockSymbol.setError("Please select Stock Symbol");
                    stockSymbol.requestFocus();
                }else if (sUsername.equals("")){
                    userName.setError("Please enter username");
                    userName.requestFocus();
                }else if (sComment.equals("")){
                    comment.setError("Please write any comment");
                    comment.requestFocus();
                } else {

                    dialog.setMessage("Adding Comment");
                    // Not cancelable, so the dialog stays until the nested success handler, or a
                    // failed write, dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();

                    // The name is saved before the write, so it is kept even if the write later
                    // fails.
                    addToSharedPref("name", sUsername);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault());
                    // Builds the long weekday name in the default locale, a space, then day, short
                    // month, year and a 12-hour time with its am/pm marker.
                    String date = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())+" "+dateFormat.format(Calendar.getInstance().getTime());

                    // Dropdown entries read "SYMBOL - Name", so splitting on "-" and trimming
                    // keeps only the symbol: "ABC - Some Name" gives "ABC". Any text after the
                    // first hyphen is dropped. This final local shadows the field of the same name
                    // inside this block.
                    final String stockSymbol = sSymbol.split("-")[0].trim();

                    FirebaseAnalytics.getInstance(AddCommentActivity.this).logEvent("comment_added", new Bundle());
                    // One event is logged for all comments and one per symbol, such as
                    // "ABC_comment_added".
                    FirebaseAnalytics.getInstance(AddCommentActivity.this).logEvent(stockSymbol+"_comment_added", new Bundle());


                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("comments").child(stockSymbol);

                    // push() creates a new unique child key, and the same key is reused for the
                    // global copy so that both entries match.
                    final String key = databaseReference.push().getKey();

                    // A failed write closes the dialog and says so, so the user can try again.
                    final OnFailureListener onFailure = new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            dialog.dismiss();
                            Toast.makeText(AddCommentActivity.this, "Comment not added: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    };
                    // Stored under the symbol first, then mirrored into the global list
                    databaseReference.child(key).setValue(new CommentToUpload(sComment, stockSymbol, date, MainActivityKt.getUserID(), sUsername))
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d("IOL", "Comment Added!");

                                    // The global write starts only after the per-symbol write
                                    // succeeds. If it fails, the per-symbol entry is left in
                                    // place, and the shared failure listener closes the dialog.
                                    FirebaseDatabase.getInstance().getReference().child("comments-all").child(key).setValue(new CommentToUpload(sComment, stockSymbol, date, MainActivityKt.getUserID(), sUsername))
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // Neither this subscription nor the flag write below
                                                    // is awaited, so the screen closes regardless of
                                                    // their outcome.
                                                    FirebaseMessaging.getInstance().subscribeToTopic(stockSymbol+"-user-comments");
                                                    // Records the subscription at
                                                    // users/<userID>/subscribed-topics/<symbol>/user-comments
                                                    // = true.
                                                    FirebaseDatabase.getInstance().getReference().child("users").child(MainActivityKt.getUserID()).child("subscribed-topics").child(stockSymbol).child("user-comments").setValue(true);
                                                    dialog.dismiss();
                                                    Toast.makeText(AddCommentActivity.this, "Comment Added!", Toast.LENGTH_SHORT).show();
                                                    // The flag is set in NewsActivityKt before finish()
                                                    // closes this screen.
                                                    NewsActivityKt.setCommentAdded(true);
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


        // Builds one "SYMBOL - Name" suggestion per stock, in list order. These strings are also
        // what the focus check below must match.
        List<String> stocks = new ArrayList<>();

        for (int i = 0; i < MainActivityKt.getStocksArray().size();i++){
            stocks.add(MainActivityKt.getStocksArray().get(i).getSymbol()+" - "+MainActivityKt.getStocksArray().get(i).getName());
        }


        ArrayAdapter<String>  adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,stocks);


        stockSymbol.setAdapter(adapter);

        // Runs on every focus change, but validates only when focus is lost.
        stockSymbol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus){
                    String symbol = stockSymbol.getText().toString();

                    Log.d("IOL", symbol);
                    ListAdapter adapter = stockSymbol.getAdapter();

                    Log.d("IOL", adapter.getCount()+"");
                    boolean isItemCorrect = false;

                    for (int i=0;i<adapter.getCount();i++){
                        String item = adapter.getItem(i).toString();
                        Log.d("NYC", item+" == "+symbol);

                        // The match must be exact and whole, so a bare symbol typed as "ABC" does
                        // not equal "ABC - Some Name" and is rejected.
                        if (symbol.compareTo(item) == 0){
                            isItemCorrect = true;
                            break;
                        }
                    }

                    if (!isItemCorrect){
                        // Clearing the text means a submit that reads the field after this sees an
                        // empty symbol and shows its own error.
                        stockSymbol.setText("");

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCommentActivity.this);

                        builder.setTitle("Wrong Stock Symbol");
                        builder.setMessage("Please only choose stocks from provided options.");
                        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This dialog parameter shadows the progress dialog field, so only
                                // the alert is dismissed.
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }

                }
            }
        });

    }

    /**
     * apply() saves in the background without reporting errors. It writes to the same private
     * "iinvest" file that getSharedPrefData reads.
     */
    private void addToSharedPref(String keyToSave, String valueToSave){
        SharedPreferences sharedPref = getSharedPreferences("iinvest", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPref.edit();
        myEdit.putString(keyToSave, valueToSave);
        myEdit.apply();
    }

    /**
     * Returns "" when the key has never been saved.
     */
    private String getSharedPrefData(String keyToFind){
        SharedPreferences sharedPref = getSharedPreferences("iinvest", Context.MODE_PRIVATE);
        return sharedPref.getString(keyToFind, "");
    }
}
