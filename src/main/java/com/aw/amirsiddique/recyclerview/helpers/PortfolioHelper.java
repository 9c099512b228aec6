/*
 * Static helpers for the portfolio screen. They reorder a list of portfolio stocks, either by a
 * field the user picks in a radio-button dialog or by a manual order saved per symbol. They also
 * export chart points or trades to an .xlsx workbook in app-private storage, hand it to a share
 * intent, and show a feedback dialog on one visit. The manual order is kept in two places:
 * SharedPreferences maps each symbol to its index and holds an "arrangementSaved" flag, and the
 * user's Firebase node holds the symbols as a list. Loading uses the local preferences when the
 * flag is set and otherwise copies the Firebase list into them first. Sorted results reach the
 * caller through ListOperations.onSortComplete rather than return values, because dialog choices
 * and database reads finish later.
 */
package com.aw.amirsiddique.recyclerview.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.activities.PortfolioActivity;
import com.aw.amirsiddique.recyclerview.activities.PortfolioStocks;
import com.aw.amirsiddique.recyclerview.activities.Trades;
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.github.mikephil.charting.data.Entry;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PortfolioHelper {
    /**
     * Id of the radio button last chosen in the sort dialog, reloaded from the "lastSortId"
     * preference; 0 means nothing to pre-check.
     */
    private static int lastSelectedId;
    /**
     * The list most recently passed to displaySortOptions; the dialog listener sorts this same
     * object in place, so the caller's list is reordered too.
     */
    private static ArrayList<PortfolioStocks> stocksTemp;

    /**
     * Records the current order as the manual arrangement: each symbol's position is written to
     * preferences keyed by the symbol, e.g. [AAPL, TSLA] stores AAPL→"0" and TSLA→"1", and the
     * symbols go to Firebase in the same order.
     */
    public static void savePortfolioPositions(Context context, ArrayList<PortfolioStocks> stocks) {
        FirebaseAnalytics.getInstance(context).logEvent("manual_arrangement_saved", new Bundle());
        int index = 0;
        ArrayList<String> list = new ArrayList<>();
        for (PortfolioStocks stock : stocks) {
            SharedPreferenceManager.addDataToSharedPreferences(context, stock.getStockSymbol(), String.valueOf(index));
            list.add(stock.getStockSymbol());
            index++;
        }
        // Firebase stores an ArrayList as children keyed "0", "1", ..., so the keys read back
        // later equal the indices saved locally above.
        FirebaseDatabase.getInstance().getReference().child("users").child(MainActivityKt.getUserID()).child("portfolio_arrangement")
                .setValue(list);
        // Tells checkIfManualArrangementSaved that the per-symbol indices are already in local
        // preferences, so it can skip the Firebase read.
        SharedPreferenceManager.addDataToSharedPreferences(context, "arrangementSaved", "true");
    }

    /**
     * Shows the dialog and returns at once; the returned list is the same object passed in and is
     * not sorted yet. Sorting happens in the listener when the user checks a button, and the
     * result is delivered through onSortComplete.
     */
    public static ArrayList<PortfolioStocks> displaySortOptions(final Context context, ArrayList<PortfolioStocks> stocks, ListOperations listOperations) {
        stocksTemp = stocks;
        // An empty preference means no sort has been chosen yet, so lastSelectedId keeps whatever
        // value the static field already holds (0 at process start).
        if (!SharedPreferenceManager.getDataFromSharedPreferences(context, "lastSortId").equals("")) {
            lastSelectedId = Integer.parseInt(SharedPreferenceManager.getDataFromSharedPreferences(context, "lastSortId"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Sort By");
        View view = LayoutInflater.from(context).inflate(R.layout.sort_portfolio, null);
        builder.setView(view);
        AlertDialog alert = builder.create();
        RadioGroup radioGroup = view.findViewById(R.id.sortGroup);
        // The previous choice is checked before the listener is attached, so restoring it does not
        // trigger a sort.
        if(lastSelectedId != 0) {
            radioGroup.check(lastSelectedId);
        }
        // Runs when the checked id changes; the choice is saved first so the next dialog opens
        // with it checked, and the dialog closes before the list is sorted.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int selectedId = group.getCheckedRadioButtonId();
            SharedPreferenceManager.addDataToSharedPreferences(context, "lastSortId", String.valueOf(selectedId));
            alert.dismiss();
            // Each sort is ascending by the chosen field's natural compareTo, e.g. symbols
            // alphabetically with "AAPL" before "MSFT". requireNonNull makes a null field throw
            // NullPointerException rather than sort.
            switch (selectedId) {
                case R.id.cost:
                    stocksTemp.sort((o1, o2) -> Objects.requireNonNull(o1.getTotalCost()).compareTo(Objects.requireNonNull(o2.getTotalCost())));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                case R.id.numberOfShares:
                    stocksTemp.sort((o1, o2) -> o1.getNumOfSharesTotal().compareTo(o2.getNumOfSharesTotal()));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                case R.id.name:
                    stocksTemp.sort((stock1, stock2) -> Objects.requireNonNull(stock1.getStockSymbol()).compareTo(Objects.requireNonNull(stock2.getStockSymbol())));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                case R.id.todayProfitLoss:
                    stocksTemp.sort((o1, o2) -> Objects.requireNonNull(o1.getDaysPLpercent()).compareTo(Objects.requireNonNull(o2.getDaysPLpercent())));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                case R.id.totalProfitLoss:
                    stocksTemp.sort((o1, o2) -> Objects.requireNonNull(o1.getTotalPLpercent()).compareTo(Objects.requireNonNull(o2.getTotalPLpercent())));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                case R.id.sector:
                    stocksTemp.sort((o1, o2) -> Objects.requireNonNull(o1.getSector()).compareTo(Objects.requireNonNull(o2.getSector())));
                    listOperations.onSortComplete(stocksTemp);
                    break;
                // The manual order is not applied here; loadManualArrangements delivers it later,
                // possibly after a Firebase read.
                case R.id.loadManual:
                    checkIfManualArrangementSaved(context, listOperations, stocksTemp);
                    break;
                // Any checked id not listed above throws.
                default:
                    throw new IllegalStateException("Unexpected value: " + selectedId);
            }
        });
        alert.show();
        return stocksTemp;
    }

    /**
     * Uses local preferences when the "arrangementSaved" flag is "true". Otherwise it first copies
     * the Firebase list into preferences, then loads. If Firebase holds nothing, a toast is shown
     * and onSortComplete is not called.
     */
    public static void checkIfManualArrangementSaved(final Context context, final ListOperations listOperations, final ArrayList<PortfolioStocks> stocks) {
        if (!SharedPreferenceManager.getDataFromSharedPreferences(context, "arrangementSaved").equals("true")) {
            FirebaseDatabase.getInstance().getReference().child("users").child(MainActivityKt.getUserID()).child("portfolio_arrangement")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // Inverts each stored pair: child "1" with value "TSLA"
                                    // becomes preference TSLA→"1", the same form
                                    // savePortfolioPositions writes.
                                    SharedPreferenceManager.addDataToSharedPreferences(context, Objects.requireNonNull(snapshot.getValue()).toString(), snapshot.getKey());
                                }
                                loadManualArrangements(context, listOperations, stocks);
                            } else {
                                Toast.makeText(context, "Sorry! Cannot Load manual arrangement. Please arrange again.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // A cancelled read shows nothing and calls nothing, leaving the list as it
                        // was.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            loadManualArrangements(context, listOperations, stocks);
        }
    }

    /**
     * A symbol without a saved position below stocks.size() (bought or sold since the save) keeps
     * the place the swaps leave it in.
     */
    private static void loadManualArrangements(Context context, ListOperations listOperations, ArrayList<PortfolioStocks> stocks) {
        FirebaseAnalytics.getInstance(context).logEvent("manual_arrangement_loaded", new Bundle());
        // The symbols are read from a copy taken before the swaps, so a symbol swapped into an
        // earlier slot is still placed.
        ArrayList<PortfolioStocks> unsorted = new ArrayList<>(stocks);
        // Each symbol's saved position is stored in preferences under the symbol itself
        for (int i = 0; i < unsorted.size(); i++) {
            String symbol = unsorted.get(i).getStockSymbol();
            String index = SharedPreferenceManager.getDataFromSharedPreferences(context, symbol);
            // A symbol with no saved position ("") or one past the end stays where it is.
            if (index.equals("") || Integer.parseInt(index) >= stocks.size()) continue;
            // Looks up the symbol's current slot, which earlier swaps may have changed; the symbol
            // came from this list, so it is present.
            int indexOfSymbol = getIndexOfSymbol(symbol, stocks);
            // Moves the symbol to its saved slot. For example, if "B" is at 0 and its saved index
            // is 1, it swaps with position 1.
            Collections.swap(stocks, indexOfSymbol, Integer.parseInt(index));
        }
        // onSortComplete receives the caller's own list, reordered in place.
        listOperations.onSortComplete(stocks);
    }

    /**
     * Linear search returning the first slot whose symbol equals the given one, compared
     * null-safely with Objects.equals, or -1 when none does.
     */
    private static int getIndexOfSymbol(String symbol, ArrayList<PortfolioStocks> stocks) {
        for (int i = 0; i < stocks.size(); i++) {
            if (Objects.equals(stocks.get(i).getStockSymbol(), symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row 0 holds headers and data row i holds entry i-1. The Y values of totalCostTemp and
     * updatedPriceTemp at the same index fill the cost and value columns, so the lists are paired
     * by position and updatedPriceTemp needs at least as many entries.
     */
    public static void createExcelSheetAndShare(Context context, ArrayList<Entry> totalCostTemp, ArrayList<Entry> updatedPriceTemp) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("Portfolio Data");
        Row row = sheet.createRow(0);
        Cell a1 = row.createCell(0);
        a1.setCellValue("Date");
        Cell b1 = row.createCell(1);
        b1.setCellValue("Total Cost");
        Cell c1 = row.createCell(2);
        c1.setCellValue("Total Value");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // <= so the last entry (today) gets its row too; < dropped it.
        for (int i = 1; i <= totalCostTemp.size(); i++) {
            row = sheet.createRow(i);
            Cell dateCell = row.createCell(0);
            // The entry's X is read as milliseconds since the epoch and cast from float to long to
            // build the Date.
            Date date = new Date((long) totalCostTemp.get(i - 1).getX());
            // Formatted with the "dd MMM yyyy" pattern in the device's default locale.
            dateCell.setCellValue(dateFormat.format(date.getTime()));
            Cell b = row.createCell(1);
            b.setCellValue(totalCostTemp.get(i - 1).getY());
            Cell c = row.createCell(2);
            c.setCellValue(updatedPriceTemp.get(i - 1).getY());
        }
        // Appending the current time in milliseconds gives each export its own file name.
        String filename = "portfolio_data_" + cal.getTimeInMillis() + ".xlsx";
        try {
            // MODE_PRIVATE writes into getFilesDir(), the directory where shareFile looks the file
            // up by name.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            workbook.write(fos);
            fos.close();
            // The cast requires the context to be a PortfolioActivity. An IOException goes to
            // printStackTrace and skips both hiding the dialog and sharing.
            Helpers.hideProgressDialog((PortfolioActivity) context);
            shareFile(filename, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports trades the same way as the chart data, writing one row per trade below seven
     * headers.
     */
    public static void exportTradeData(Context context, ArrayList<Trades> tradesList) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("Trades Data");
        Row row = sheet.createRow(0);
        Cell a1 = row.createCell(0);
        a1.setCellValue("Date");
        Cell b1 = row.createCell(1);
        b1.setCellValue("Symbol");
        Cell c1 = row.createCell(2);
        c1.setCellValue("Price");
        Cell d1 = row.createCell(3);
        d1.setCellValue("Shares");
        Cell e1 = row.createCell(4);
        e1.setCellValue("Size");
        Cell f1 = row.createCell(5);
        f1.setCellValue("Type");
        Cell g1 = row.createCell(6);
        g1.setCellValue("P/L");
        Calendar calendar = Calendar.getInstance();
        for (int i = 1; i <= tradesList.size(); i++) {
            row = sheet.createRow(i);
            Cell date = row.createCell(0);
            date.setCellValue(tradesList.get(i - 1).getPurchaseOrSellingDate());

            Cell symbol = row.createCell(1);
            symbol.setCellValue(tradesList.get(i - 1).getStockSymbol());

            Cell price = row.createCell(2);
            price.setCellValue(tradesList.get(i - 1).getPurchaseOrSellingPrice());

            Cell numOfShares = row.createCell(3);
            numOfShares.setCellValue(tradesList.get(i - 1).getNumOfShares());

            Cell size = row.createCell(4);
            // Size is derived as shares times price, e.g. 10 shares at 25.5 give 255.0.
            double sizeVal = tradesList.get(i - 1).getNumOfShares() * tradesList.get(i - 1).getPurchaseOrSellingPrice();
            size.setCellValue(sizeVal);

            Cell tradeType = row.createCell(5);
            tradeType.setCellValue(tradesList.get(i - 1).getTradeType());

            Cell profitOrLoss = row.createCell(6);
            // P/L is written as text through String.valueOf, not as a numeric cell.
            profitOrLoss.setCellValue(String.valueOf(tradesList.get(i -1).getProfitOrLoss()));
        }
        String filename = "trades_data_" + calendar.getTimeInMillis() + ".xlsx";
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            workbook.write(fos);
            fos.close();
            Helpers.hideProgressDialog((PortfolioActivity) context);
            shareFile(filename, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when checkIfToDisplayRating allows it; that check also advances the
     * visit counter on every call.
     */
    public static void displayRatingDialog(final Context context) {
        if (!checkIfToDisplayRating(context))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate Design");
        View view = LayoutInflater.from(context).inflate(R.layout.rating_layout, null);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(5);
        TextView sendFeedback = view.findViewById(R.id.sendFeedback);
        TextView cancelFeedback = view.findViewById(R.id.cancelFeedback);
        final EditText feedbackText = view.findViewById(R.id.feedbackText);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(context).logEvent("feedback_given", new Bundle());
                String feedback = feedbackText.getText().toString();
                float rating = ratingBar.getRating();
                HashMap<String, String> map = new HashMap<>();
                map.put("feedbackText", feedback);
                // The float rating is stored as text such as "4.0".
                map.put("rating", String.valueOf(rating));
                // setValue replaces the node, so a user's later review overwrites the earlier one.
                FirebaseDatabase.getInstance().getReference().child("portfolio_ui_reviews").child(MainActivityKt.getUserID()).setValue(map);
                Toast.makeText(context, "Thank you for your valuable feedback.", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
            }
        });
        cancelFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(context).logEvent("feedback_cancelled", new Bundle());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // Shows the rating dialog only on the fifth recorded portfolio visit
    private static boolean checkIfToDisplayRating(Context context) {
        // Call 1 stores "1", calls 2 to 5 raise the count to 5, and call 6 sees 5, stores 6 and
        // returns true. Later calls keep counting and return false, so the dialog shows once
        // unless the preference is cleared.
        String countStr = SharedPreferenceManager.getDataFromSharedPreferences(context, "portfolio_visits");
        if (!countStr.equals("")) {
            int count = Integer.parseInt(countStr);
            if (count == 5) {
                SharedPreferenceManager.addDataToSharedPreferences(context, "portfolio_visits",
                        String.valueOf(count + 1));
                return true;
            } else {
                SharedPreferenceManager.addDataToSharedPreferences(context, "portfolio_visits",
                        String.valueOf(count + 1));
                return false;
            }
        } else {
            SharedPreferenceManager.addDataToSharedPreferences(context, "portfolio_visits", "1");
            return false;
        }
    }

    /**
     * Finds the exported file in the app's files directory by name, wraps it in a content URI from
     * FileProvider, and sends an ACTION_SEND intent that grants the receiving app read access.
     */
    private static void shareFile(String filename, Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        File file = null;
        for (File f : files) {
            if (f.getName().equals(filename)) {
                file = f;
            }
        }
        Uri uri = Uri.fromFile(file);
        String pathToMyAttachedFile = uri.getPath();
        File dataFile = new File(pathToMyAttachedFile);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws: the app's one, as PDFViewActivity uses (this named another package's).
        Uri uriForFile = FileProvider.getUriForFile(context, "com.aw.amirsiddique.recyclerview.fileprovider", dataFile);
        // The cast requires the context to be an Activity.
        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setStream(uriForFile)
                .setType("application/excel").getIntent()
                .setAction(Intent.ACTION_SEND)
                .setDataAndType(uriForFile, "application/excel")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app can handle the intent, nothing is started.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }
}
