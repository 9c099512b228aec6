package com.aw.amirsiddique.recyclerview.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to hold helper methods
 */
public class Helpers {

    /**
     * Single shared slot for the progress dialog. Each displayProgressDialog call replaces it, so
     * hideProgressDialog only reaches the most recently shown one.
     */
    private static ProgressDialog dialog;

    /**
     * Check if user is logged in
     *
     * @param context Context used to get access to shared preference
     *                Compares the value found in shared preference to empty
     * @return returns true if  user has already logged in
     */
    public static boolean checkLoginStatus(Context context) {
        // Both the preference file and the key are named "email". Any non-empty stored value
        // counts as logged in, and a missing key reads as "".
        SharedPreferences prefs = context.getSharedPreferences("email", Context.MODE_PRIVATE);
        String email = prefs.getString("email", "");
        return !email.equals("");
    }

    /**
     * Add visit timestamp to shared preferences
     *
     * @param context Context of current activity
     *                Gets the visit timestamp by calling Calender.getInstance() and getTimeInMillis()
     *                Uses SharedPreferencesManager to store the visit data in SharedPreferences
     */
    public static void addVisitLog(Context context) {
        Calendar cal = Calendar.getInstance();
        // Stored as epoch milliseconds in string form, which checkVisitLogDifference parses back
        // with Long.parseLong.
        SharedPreferenceManager.addDataToSharedPreferences(context, "lastVisitDate",
                String.valueOf(cal.getTimeInMillis()));

    }

    /**
     * Gets the last visit log date from SharedPreference
     *
     * @param context Context of current activity
     *                Makes a call to Shared Preferences Manager to get the time value of last visit
     *                Calculates date difference using method "getDateDiff"
     * @return returns true if Date difference of last visit is less than or equal to one
     */
    public static boolean checkVisitLogDifference(Context context) {
        String lastVisit = SharedPreferenceManager.getDataFromSharedPreferences(context, "lastVisitDate");
        // With no stored visit yet, the last visit does not count as recent.
        if (lastVisit.equals("")) {
            return false;
        } else {
            Calendar calRight = Calendar.getInstance(); // Today
            Calendar calLeft = Calendar.getInstance();
            calLeft.setTimeInMillis(Long.parseLong(lastVisit));
            // TimeUnit.convert truncates toward zero. A 47 hour gap gives 1 day and passes, while
            // a 48 hour gap gives 2 and fails.
            long diff = getDateDiff(calLeft, calRight, TimeUnit.DAYS);
            Log.d("IUY", "" + diff);
            // A negative difference also passes, which happens when the stored time is later than
            // the device's current time.
            return diff <= 1;
        }
    }


    /**
     * Trims cache folder to save storage space
     *
     * @param context Context of current activity
     *                simply calls deleteDir() and passes the cache directory to it
     */
    public static void trimCache(Context context) {
        // Exceptions from deletion are swallowed, so trimming the cache is best effort and never
        // reaches the caller.
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the specified directory
     *
     * @param dir Directory to delete
     *            each file in the directory is deleted using deleteDir(Called recursively)
     * @return Returns true if files deleted else returns false
     */
    private static boolean deleteDir(File dir) {
        // Children are deleted before their directory, because File.delete only removes empty
        // directories. The walk stops at the first failed child and leaves the remaining entries
        // in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // Plain files reach this line directly and are deleted here. The cache directory itself is
        // also removed once it is empty.
        return dir.delete();
    }

    /**
     * Displays progress dialogue when fetching data
     *
     * @param title    : If not empty, displays the title
     * @param message  : If not empty, displays the message depending on the context
     * @param context  : Context of current activity
     * @param btnLabel : If btnLabel is not empty, displays the cancel button with the text
     */
    public static void displayProgressDialog(String title, String message, Context context, String btnLabel) {
        // Each call creates a new dialog bound to the given context and overwrites the static
        // reference.
        dialog = new ProgressDialog(context);
        if (!title.equals("")) dialog.setTitle(title);
        if (!message.equals("")) dialog.setMessage(message);
        if (!btnLabel.equals("")) {
            // The lambda parameter shadows the static field, so the button dismisses the dialog
            // the click came from.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, btnLabel, (dialog, which) -> dialog.dismiss());
        }
        // Back press and outside touches cannot close it. Only hideProgressDialog or the optional
        // negative button dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Hides the currently displayed progress dialog
     *
     * @param context Context of the current activity by which it is called
     */
    static void hideProgressDialog(Activity context) {

        // Nothing is dismissed while the activity is finishing, or when no dialog has been shown
        // yet.
        if (!context.isFinishing() && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Get the PF download date for a file name
     *
     * @param fileName : Name of the file e.g. portfolio_data_1546300800000.xlsx
     * @return the date the file was made, formatted as dd/MM/yyyy, or an empty string if the file is neither a portfolio nor a trades file
     */
    public static String getDownloadDate(String fileName) {
        String[] splittedFileName;
        splittedFileName = fileName.split("_");
        // Only names whose first underscore-separated part is "portfolio" or "trades" get a date.
        // For example, "portfolio_data_1546300800000.xlsx" splits into "portfolio", "data" and
        // "1546300800000.xlsx", the time the export was made.
        if (!splittedFileName[0].equals("portfolio") && !splittedFileName[0].equals("trades")) {
            return "";
        }
        Calendar current = Calendar.getInstance();
        Log.d("IOA", splittedFileName[2] + "  " + splittedFileName[2].split(".").length);
        // The date is taken from the name; it was today's for every file.
        current.setTimeInMillis(Long.parseLong(splittedFileName[2].split("\\.")[0]));
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(current.getTime());
    }

    /**
     * Returns calRight minus calLeft in the requested unit, truncated. A left time later than the
     * right one gives a negative value.
     */
    private static long getDateDiff(Calendar calLeft, Calendar calRight, TimeUnit unit) {
        long diff = calRight.getTimeInMillis() - calLeft.getTimeInMillis();
        return unit.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static boolean checkIfShariahCompliant(String symbol) {
        // An empty symbol counts as compliant, while a symbol absent from the stocks list counts
        // as non-compliant.
        if (symbol.equals("")) return true;
        ArrayList<Stocks> stocks = MainActivityKt.getStocksArray();
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getSymbol().equals(symbol)) {
                // The first entry with a matching symbol decides the result, and only a compliance
                // value of exactly 1 counts.
                return stocks.get(i).getCompliant() == 1;
            }
        }
        return false;
    }

    /**
     * Simply displays or hides the TextView containing the text Shariah mode
     *
     * @param context  : Context of current activity
     * @param textView : TextView to display or hide
     *                 If shariah mode is turned on display it otherwise hide
     */
    public static void hideOrShowShariahModeText(Context context, TextView textView) {
        // Only the exact string "true" shows the text. A missing or any other value hides it.
        if (SharedPreferenceManager.getDataFromSharedPreferences(context,
                "shariah_mode").equals("true")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the view also gives up its layout space.
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Displays dialog to turn off Shariah mode and save the changes when user clicks on Turn Off Button
     *
     * @param context  : Context of current activity
     * @param listener : Listener notified when the user turns shariah mode off
     */
    public static void turnOffShariahModeDialog(Context context, OnCompleteListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setTitle("Shariah Mode");
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.shariah_mode_layout, null);
        dialog.setContentView(bottomSheetView);
        Button turnOffBtn = bottomSheetView.findViewById(R.id.turnOffBtn);
        TextView cancelBtn = bottomSheetView.findViewById(R.id.cancelBtn);
        turnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the listener is called, so the listener already
                // sees shariah mode off. Cancel leaves the preference untouched.
                SharedPreferenceManager.addDataToSharedPreferences(context,
                        "shariah_mode", "false");
                listener.onDownloadComplete("all_mode");
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Retrieves data for all markets from Firebase and displays it
     *
     * @param context : Context of current activity
     */
    public static void loadAllMarkets(Context context) {
        // Builds the sheet and starts ten independent single-value reads. Each read fills its own
        // TextView when it returns, so values can appear in any order.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.all_markets_layout, null);
        dialog.setContentView(bottomSheetView);
        // Initialize views...
        TextView updatedTimeText = bottomSheetView.findViewById(R.id.updatedTime);

        TextView kse100Index = bottomSheetView.findViewById(R.id.kse100Index);
        TextView kseAllIndex = bottomSheetView.findViewById(R.id.kseAllIndex);
        TextView kse30Index = bottomSheetView.findViewById(R.id.kse30Index);
        TextView kmiAllIndex = bottomSheetView.findViewById(R.id.kmiAllIndex);
        TextView kmi30Index = bottomSheetView.findViewById(R.id.kmi30Index);

        TextView kse100ChangeIndex = bottomSheetView.findViewById(R.id.changeIndex);
        TextView kseAllChangeIndex = bottomSheetView.findViewById(R.id.kseAllChangeIndex);
        TextView kse30ChangeIndex = bottomSheetView.findViewById(R.id.kse30ChangeIndex);
        TextView kmiAllChangeIndex = bottomSheetView.findViewById(R.id.kmiAllChangeIndex);
        TextView kmi30ChangeIndex = bottomSheetView.findViewById(R.id.kmi30ChangeIndex);

        // Show the current device time as the status time
        updatedTimeText.setText(String.format("Status As Of: %s", new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).
                format(Calendar.getInstance().getTime())));
        // Current All Share Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("allShareIndex").
                child("current").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node shows "N/A". A cancelled read leaves the view unchanged, because
                // onCancelled does nothing; the same holds for every read below.
                if (dataSnapshot.exists()) kseAllIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                else kseAllIndex.setText("N/A");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Current KSE100 Index
        FirebaseDatabase.getInstance().getReference().child("Market Status").child("current").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The KSE100 values come from the "Market Status" node rather than from
                        // under "indices".
                        if (dataSnapshot.exists()) kse100Index.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                        else kse100Index.setText("N/A");
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // Current KMI30 Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("kmi30Index").
                child("current").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) kmi30Index.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                else kmi30Index.setText("N/A");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Current KSE30Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("kse30Index").
                child("current").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) kse30Index.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                else kse30Index.setText("N/A");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Current KMIAllShareindex
        FirebaseDatabase.getInstance().getReference().child("indices").child("kmiAllSharesIndex").
                child("current").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) kmiAllIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                else kmiAllIndex.setText("N/A");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Change for AllShare Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("allShareIndex").
                child("change").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    kseAllChangeIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    // A value whose text is "null" in any letter case is shown as-is and left
                    // uncolored. Any other value must be numeric text for Double.parseDouble.
                    if (!dataSnapshot.getValue().toString().toLowerCase().equals("null")) {
                        // Zero counts as a gain: values of 0 or more use colorPrimary, and
                        // negatives use red.
                        if (Double.parseDouble(dataSnapshot.getValue().toString()) >= 0d) {
                            kseAllChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        } else {
                            kseAllChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }
                    }
                } else kseAllChangeIndex.setText("N/A");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Change for KSE100 Index
        FirebaseDatabase.getInstance().getReference().child("Market Status").child("change").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Same display and coloring rules as the All Share change above.
                        if (dataSnapshot.exists()) {
                            kse100ChangeIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                            if (!dataSnapshot.getValue().toString().toLowerCase().equals("null")) {
                                if (Double.parseDouble(dataSnapshot.getValue().toString()) >= 0d) {
                                    kse100ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                } else {
                                    kse100ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.red));
                                }
                            }
                        } else {
                            kse100ChangeIndex.setText("N/A");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // Change for KMi 30 Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("kmi30Index").
                child("change").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    kmi30ChangeIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    if (!dataSnapshot.getValue().toString().toLowerCase().equals("null")) {
                        if (Double.parseDouble(dataSnapshot.getValue().toString()) >= 0d) {
                            kmi30ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        } else {
                            kmi30ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }
                    }
                } else {
                    kmi30ChangeIndex.setText("N/A");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Change for KSE30 Index
        FirebaseDatabase.getInstance().getReference().child("indices").child("kse30Index").
                child("change").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    kse30ChangeIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    if (!dataSnapshot.getValue().toString().toLowerCase().equals("null")) {
                        if (Double.parseDouble(dataSnapshot.getValue().toString()) >= 0d) {
                            kse30ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        } else {
                            kse30ChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }
                    }
                } else {
                    kse30ChangeIndex.setText("N/A");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Change for KMIAllShare index
        FirebaseDatabase.getInstance().getReference().child("indices").child("kmiAllSharesIndex").
                child("change").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    kmiAllChangeIndex.setText(Objects.requireNonNull(dataSnapshot.getValue()).toString());
                    if (!dataSnapshot.getValue().toString().toLowerCase().equals("null")) {
                        if (Double.parseDouble(dataSnapshot.getValue().toString()) >= 0d) {
                            kmiAllChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        } else {
                            kmiAllChangeIndex.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }
                    }
                } else {
                    kmiAllChangeIndex.setText("N/A");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The sheet is shown as soon as the reads are started and before any data arrives. Until
        // the callbacks run, the views keep their layout text.
        dialog.show();
    }

}
