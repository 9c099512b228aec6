/*
 * Drives PortfolioActivity end to end under Robolectric. Each test loads a JSON tree for an
 * anonymously signed-in user into the database. It sets the static fields MainActivity would
 * normally fill: user id, analytics, subscription, visits, market status and the price list. It
 * then launches the activity and reads back rows, summary texts, charts, dialogs, exported sheets
 * and database writes. Helpers flatten the list, dialog and popup view trees into strings, so
 * whole rows can be compared at once. Statics in MainActivityKt, PortfolioActivityKt and
 * PortfolioHelper outlive an activity, so setUp resets them before every test, and tearDown
 * restores the default locale one test changes.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.interfaces.ItemTouchHelperAdapter;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PortfolioActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String uid;
    /**
     * Captured when the instance is built, so tearDown can undo the German locale set in the
     * percentage test.
     */
    private final Locale locale = Locale.getDefault();

    /** Day `daysAgo` before today as the app stores purchase dates ("MMM d, yyyy"). */
    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Locale.US keeps the month abbreviation in English even while the default locale is
        // German.
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(c.getTime());
    }

    /**
     * The same day in ISO form, used for the timeStamp of historical prices.
     */
    static String isoDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * For example, lot(100, 100, 400) gives 100 shares at a purchase price written as 100.0,
     * because a double is concatenated, with a purchase date 400 days back.
     */
    static String lot(int shares, double price, int daysAgo) {
        return "{\"numOfShares\": " + shares + ", \"purchasePrice\": " + price + ", \"purchaseDate\": \"" + day(daysAgo) + "\"}";
    }

    /** Portfolio 1: HBL 100 @ 100 (400 days ago) + 50 @ 118 (100 days ago), LUCK 10 @ 1000 (3 years ago).
     *  Portfolio 2: OGDC 200 @ 80. Trades of portfolio 1: SELLs with +700 and -250. */
    String seed(String extra) {
        // extra is added after the users object but inside the root. So callers pass text that
        // starts with a comma to add sibling nodes such as historical-data or current-prices. Each
        // trade is keyed by its tradeTime.
        return "{\"users\": {\"" + uid + "\": {"
                + "\"portfolio1\": {\"HBL\": {\"-a\": " + lot(100, 100, 400) + ", \"-b\": " + lot(50, 118, 100) + "},"
                + "                \"LUCK\": {\"-c\": " + lot(10, 1000, 1100) + "}},"
                + "\"portfolio2\": {\"OGDC\": {\"-d\": " + lot(200, 80, 30) + "}},"
                + "\"trades\": {\"20240105103000\": {\"tradeType\": \"SELL\", \"stockSymbol\": \"HBL\", \"profitOrLoss\": 700.0,"
                + "    \"sellingPrice\": \"114\", \"numOfShares\": \"50\", \"sellingDate\": \"Jan 5, 2024\", \"tradeTime\": 20240105103000},"
                + "  \"20240210110000\": {\"tradeType\": \"SELL\", \"stockSymbol\": \"LUCK\", \"profitOrLoss\": -250.0,"
                + "    \"sellingPrice\": \"975\", \"numOfShares\": \"10\", \"sellingDate\": \"Feb 10, 2024\", \"tradeTime\": 20240210110000}}"
                + "}}" + extra + "}";
    }

    /**
     * Only ldcp, current and sector vary. The expected rows show Price Now coming from current and
     * today's P/L from current minus ldcp. For example, HBL 150 × (110 − 100) = 1,500.
     */
    static Stocks quote(String symbol, double ldcp, double current, String sector) {
        return new Stocks(ldcp, 0.0, current, current, current, 1000, "1,000", symbol + " Ltd", symbol, 1, sector, "KSE 100");
    }

    @Before
    public void setUp() {
        AppTestSupport.reset(null);
        // The sign-in completes only when the looper idles, and getCurrentUser is non-null only
        // after that. The uid becomes the users key in every seed.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MainActivityKt.setUserID(uid);
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(context));
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setNumberOfVisits(0);
        MainActivityKt.setMarketStatus("Open");
        // Portfolio 1 is selected and the shared arrays are emptied, so rows from an earlier test
        // cannot carry over into this activity.
        PortfolioActivityKt.setPortfolioSelected(1);
        PortfolioActivityKt.getPortfolioArray().clear();
        PortfolioActivityKt.getTradesArray().clear();
        newProcess();
        // The price list MainActivity has loaded before the portfolio is opened.
        MainActivityKt.setStocksArray(new ArrayList<>(Arrays.asList(
                quote("HBL", 100, 110, "Commercial Banks"),
                quote("LUCK", 1000, 990, "Cement"),
                quote("OGDC", 80, 84, "Oil & Gas"))));
        // An app that takes shared sheets (e-mail), so the share sheet has somewhere to go.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception, and setUp declares none, so it is rethrown
        // unchecked.
        try { filter.addDataType("application/excel"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** What a new process starts with: no sort choice in the sort dialog's static field. */
    static void newProcess() {
        try {
            // Reflection reaches the private static field. Setting it to 0 matches what a fresh
            // process holds, since a static int starts at 0.
            java.lang.reflect.Field last = com.aw.amirsiddique.recyclerview.helpers.PortfolioHelper.class.getDeclaredField("lastSelectedId");
            last.setAccessible(true);
            last.setInt(null, 0);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    @After
    public void tearDown() {
        // Only percentagesParseBackInAnyLocaleAndForAZeroCost changes the default locale. Leaving
        // it German would change number formats in later tests.
        Locale.setDefault(locale);
    }

    PortfolioActivity open(String json) {
        // The seed is loaded before the activity is built, so its first reads find the data. The
        // idle at 312 runs the posted callbacks that fill the list and the summary.
        FirebaseDatabase.getInstance().loadJson(json);
        Intent intent = new Intent(context, PortfolioActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PortfolioActivity activity = Robolectric.buildActivity(PortfolioActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> rowsOf(android.app.Activity a) {
        return rows(a.findViewById(R.id.recyclerView_Portfolio));
    }

    /** The symbols of the shown rows, top to bottom. */
    static String symbols(android.app.Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView_Portfolio);
        idle(); // a fixed-size list applies moves on the next frame
        rows(list);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
        // Child order can differ from screen order after animated moves, so rows are sorted by
        // their top edge.
        children.sort((x, y) -> Integer.compare(x.getTop(), y.getTop()));
        StringBuilder out = new StringBuilder();
        for (View row : children) if (row.findViewById(R.id.symbol) != null) out.append(text(row, R.id.symbol)).append(' '); // the blank row has none
        return out.toString().trim();
    }

    /**
     * Checks every shown dialog, joins all TextView texts in its window, and returns the first
     * that contains the fragment. It returns null if none is showing, which tests use to prove a
     * dialog did not appear.
     */
    static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                List<String> texts = new ArrayList<>();
                collect(d.getWindow().getDecorView(), texts);
                if (String.join("\n", texts).contains(text)) return d;
            }
        }
        return null;
    }

    static void collect(View v, List<String> out) {
        // Buttons and EditTexts are TextView subclasses, so their texts count too. The walk visits
        // parents before children.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    // ---------------------------------------------------------------- job 1, 2, 3

    @Test
    public void portfolioLoadsRowsSummaryAndRealizedProfitAndSwitches() {
        PortfolioActivity a = open(seed(""));

        List<String> rows = rowsOf(a);
        assertEquals(rows.toString(), 2, rows.size());
        // HBL cost is 100×100 + 50×118 = 15,900, so the average is 15,900 / 150 = 106. Value is
        // 150×110 = 16,500, and total P/L is 600, or 600 / 15,900 = 3.77%.
        assertEquals("HBL | Shares | 150 | Avg. Buy Price | 106 | Cost | 15,900 | Price Now | 110.0 | Value Now | 16,500"
                + " | Today's P/L | 1,500 | Today's P/L % | 10% | Total P/L | 600 | Total P/L % | 3.77%", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("LUCK | Shares | 10 | Avg. Buy Price | 1000 | Cost | 10,000 | Price Now | 990.0"));

        // Adding LUCK (cost 10,000, value 9,900) gives a cost of 25,900 and a value of 26,400.
        // Overall gain is 500 / 25,900 = 1.93%. Today's gain is 1,500 − 100 = 1,400, or 5.41%.
        assertEquals("Total Cost: 25,900", text(a, R.id.totalCost));
        assertEquals("PKR 26,400", text(a, R.id.portfolioCurrentValue));
        assertEquals("500 (1.93%)", text(a, R.id.overallGain));
        assertEquals("1,400 (5.41%)", text(a, R.id.todayGain));
        assertEquals(R.drawable.ic_arrow_drop_up_black_24dp, shadowOf(((ImageView) a.findViewById(R.id.statusIconOverall)).getDrawable()).getCreatedFromResId());
        // The same totals are written under portfolio1Data. Whole numbers read back as Long and
        // fractions as Double, so the expected values use those types.
        assertEquals(25900L, read("users/" + uid + "/portfolio1Data/totalCost"));
        assertEquals(26400L, read("users/" + uid + "/portfolio1Data/valueNow"));
        assertEquals(1.93, read("users/" + uid + "/portfolio1Data/totalPL%"));

        // Realized figures come from the trades node: +700 and −250 make a net of 450.
        assertEquals("700", text(a, R.id.profitValue));
        assertEquals("-250", text(a, R.id.lossValue));
        assertEquals("450", text(a, R.id.netValue));

        a.findViewById(R.id.portfolio2_button).performClick();
        idle();
        assertEquals("OGDC", symbols(a));
        // OGDC: 200×84 = 16,800 against a cost of 16,000, which is 800 or exactly 5%. Cumulative:
        // cost 25,900 + 16,000 = 41,900, value 43,200, and 1,300 / 41,900 = 3.10%.
        assertEquals("PKR 16,800", text(a, R.id.portfolioCurrentValue));
        assertEquals(5L, read("users/" + uid + "/portfolio2Data/totalPL%"));
        assertEquals(41900L, read("users/" + uid + "/portfolioDataCommulative/totalCost"));
        assertEquals(43200L, read("users/" + uid + "/portfolioDataCommulative/valueNow"));
        assertEquals(3.1, read("users/" + uid + "/portfolioDataCommulative/totalPLPercent"));
        assertEquals("0", text(a, R.id.netValue)); // trades2 is empty
        assertEquals(View.INVISIBLE, a.findViewById(R.id.encourageToAddPortfolio_TV).getVisibility());
    }

    @Test
    public void anEmptyPortfolioShowsTheHint() {
        // An empty tree gives the portfolio no stocks, so the hint shows and the sample view is
        // gone.
        PortfolioActivity a = open("{}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.encourageToAddPortfolio_TV).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sample).getVisibility());
    }

    /** Percentages are formatted and parsed back: a German decimal comma and a gift lot (cost 0, "∞ %") must both load. */
    @Test
    public void percentagesParseBackInAnyLocaleAndForAZeroCost() {
        // German formats 3.77 as "3,77". The first assertion shows the value still parses back to
        // 3.77.
        Locale.setDefault(Locale.GERMANY);
        // LUCK's lot becomes a gift with price 0. Cost is then 15,900 against a value of 26,400,
        // so total P/L is 10,500 / 15,900 = 66.04%.
        String json = seed("").replace(lot(10, 1000, 1100), lot(10, 0, 1100));
        PortfolioActivity a = open(json);
        assertEquals("HBL LUCK", symbols(a));
        assertEquals(3.77, PortfolioActivityKt.getPortfolioArray().get(0).getTotalPLpercent(), 0.0);
        assertEquals(66.04, read("users/" + uid + "/portfolio1Data/totalPL%"));
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void rowTapOpensDetailAndMenuOpensBuyAndSell() {
        PortfolioActivity a = open(seed(""));
        RecyclerView list = a.findViewById(R.id.recyclerView_Portfolio);
        rows(list);
        // In the default order, child 1 is LUCK. The tap records the symbol in the static read
        // back at 419.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PortfolioDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LUCK", PortfolioActivityKt.getPortfolioRowSymbol());

        // Buy goes through onOptionsItemSelected directly and sell through the shadow's
        // clickMenuItem. Both routes are expected to start AddPortfolioActivity with the matching
        // extra.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("BUY", shadowOf(a).getNextStartedActivity().getStringExtra("BUY_OR_SELL"));
        shadowOf(a).clickMenuItem(R.id.action_sell);
        Intent sell = shadowOf(a).getNextStartedActivity();
        assertEquals(AddPortfolioActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals("SELL", sell.getStringExtra("BUY_OR_SELL"));
    }

    @Test
    public void aStockWithoutAQuoteShowsDashesInARecycledRowAndOpens() {
        // PSO is added with no quote in the price list, so its price-based columns have nothing to
        // show.
        PortfolioActivity a = open(seed("").replace("\"LUCK\": {", "\"PSO\": {\"-e\": " + lot(10, 10, 5) + "}, \"LUCK\": {"));
        RecyclerView list = a.findViewById(R.id.recyclerView_Portfolio);
        pickSort(a, R.id.cost); // PSO, with no quote, moves to the top row, which showed HBL
        // The cost sort is ascending: PSO 100, LUCK 10,000, HBL 15,900.
        assertEquals("PSO LUCK HBL", symbols(a));
        int row = 0;
        while (!text(list.getChildAt(row), R.id.symbol).equals("PSO")) row++;
        assertEquals(rowsOf(a).get(row), "PSO | Shares | 10 | Avg. Buy Price | 10 | Cost | 100 | Price Now | - | Value Now | -"
                + " | Today's P/L | - | Today's P/L % | - | Total P/L | - | Total P/L % | -", rowsOf(a).get(row));
        // A row with no quote still opens the detail screen and records its symbol.
        list.getChildAt(row).performClick();
        assertEquals(PortfolioDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PSO", PortfolioActivityKt.getPortfolioRowSymbol());
    }

    // ---------------------------------------------------------------- job 5

    void pickSort(PortfolioActivity a, int id) {
        // The sort dialog is found by its title text, not by type, since several dialogs may be
        // showing.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        Dialog d = shownDialogWith("Sort By");
        assertNotNull(d);
        d.findViewById(id).performClick(); // a tap: check() would run the choice twice
        idle();
    }

    @Test
    public void sortIsKeptWhenTheScreenReloads() {
        PortfolioActivity a = open(seed(""));
        assertEquals("HBL LUCK", symbols(a));
        // By cost ascending, LUCK (10,000) comes before HBL (15,900).
        pickSort(a, R.id.cost);
        assertEquals("LUCK HBL", symbols(a));
        // The choice is saved in the "iinvest" preferences as the string form of the radio
        // button's view id.
        assertEquals(String.valueOf(R.id.cost), context.getSharedPreferences("iinvest", 0).getString("lastSortId", ""));

        // Reloading portfolio 1 must apply the saved sort again rather than the default name
        // order.
        a.findViewById(R.id.portfolio1_button).performClick();
        idle();
        assertEquals("LUCK HBL", symbols(a));
    }

    @Test
    public void manualOrderIsDraggedSavedCancelledAndLoadedBack() {
        PortfolioActivity a = open(seed(""));
        RecyclerView list = a.findViewById(R.id.recyclerView_Portfolio);
        rows(list);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ItemTouchHelperAdapter drag = (ItemTouchHelperAdapter) list.getAdapter();

        // A long click enters arrange mode. In that mode the sort item is absent from the toolbar,
        // as checked at 482.
        list.getChildAt(0).performLongClick();
        drag.onItemMove(0, 1);
        a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.cancel_menu_button));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_sort));
        // Cancelling writes nothing to the database.
        assertNull(read("users/" + uid + "/portfolio_arrangement"));

        list.getChildAt(0).performLongClick();
        assertNull(toolbar.getMenu().findItem(R.id.action_sort));
        a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.save_menu_button));
        assertEquals("LUCK HBL", symbols(a));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_sort));
        // The saved order is a map from position, as a string key, to symbol.
        assertEquals(Map.of("0", "LUCK", "1", "HBL"), read("users/" + uid + "/portfolio_arrangement"));

        pickSort(a, R.id.name);
        assertEquals("HBL LUCK", symbols(a));
        // Loading the manual order after a name sort restores the saved arrangement.
        pickSort(a, R.id.loadManual);
        assertEquals("LUCK HBL", symbols(a));

        // The local copy is gone (a new install): the order comes back from the database.
        pickSort(a, R.id.name);
        // Clearing the preferences and the static choice leaves only portfolio_arrangement in the
        // database as the source of the order.
        context.getSharedPreferences("iinvest", 0).edit().clear().commit();
        newProcess();
        pickSort(a, R.id.loadManual);
        assertEquals("LUCK HBL", symbols(a));
    }

    @Test
    public void aManualOrderOfFourComesBackAndStocksBoughtOrSoldSinceKeepAPlace() {
        PortfolioActivity a = open(seed("").replace("\"LUCK\": {", "\"OGDC\": {\"-e\": " + lot(10, 80, 5) + "}, \"PSO\": {\"-f\": " + lot(10, 10, 5) + "}, \"LUCK\": {"));
        assertEquals("HBL LUCK OGDC PSO", symbols(a));
        android.content.SharedPreferences prefs = context.getSharedPreferences("iinvest", 0);
        // Preferences map each symbol to a position string, plus an "arrangementSaved" flag.
        // Positions 0–3 give PSO HBL LUCK OGDC.
        prefs.edit().putString("HBL", "1").putString("LUCK", "2").putString("OGDC", "3").putString("PSO", "0").putString("arrangementSaved", "true").commit();
        pickSort(a, R.id.loadManual);
        assertEquals("PSO HBL LUCK OGDC", symbols(a));

        // PSO bought since the save; OGDC saved behind a stock sold since
        prefs.edit().remove("PSO").putString("OGDC", "4").commit();
        pickSort(a, R.id.name);
        pickSort(a, R.id.loadManual);
        // The expected order puts PSO, which has no saved position, last. It puts OGDC, saved at 4
        // past the four rows, first.
        assertEquals("OGDC HBL LUCK PSO", symbols(a));
    }

    // ---------------------------------------------------------------- job 6

    static List<String> slices(PieChart chart) {
        List<String> out = new ArrayList<>();
        IDataSet<?> set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = (PieEntry) set.getEntryForIndex(i);
            out.add(e.getLabel() + "=" + (int) e.getValue());
        }
        return out;
    }

    @Test
    public void pieChartsSwapAndASliceShowsItsPopup() {
        PortfolioActivity a = open(seed(""));
        PieChart cost = a.findViewById(R.id.stockWiseCostChart);
        PieChart now = a.findViewById(R.id.stockWiseCostNowChart);
        a.findViewById(R.id.chartsDropDown).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.stockWiseChartsLayout).getVisibility());

        // The cost chart starts grouped by the sector names from the quotes.
        assertEquals(List.of("Commercial Banks=15900", "Cement=10000"), slices(cost));
        // The centre text of the value chart is the current total, 26,400.
        assertEquals("26400 PKR", now.getCenterText().toString());

        // Highlighting a slice opens a popup. Highlighting the same slice in the popup's own chart
        // fills in its texts.
        cost.highlightValue(1, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        ((PieChart) view.findViewById(R.id.pieChart)).highlightValue(1, 0);
        assertEquals("Cement", text(view, R.id.symbolText));
        assertEquals("10000.0 PKR", text(view, R.id.symbolValue));
        // 10,000 / 25,900 = 38.61%.
        assertEquals("38.61%", text(view, R.id.symbolPercentage));
        view.findViewById(R.id.closeButton).performClick();
        assertFalse(popup.isShowing());

        // The swap button switches both charts from sectors to individual stocks.
        a.findViewById(R.id.swapChartBtn).performClick();
        assertEquals(List.of("HBL=15900", "LUCK=10000"), slices(cost));
        assertEquals(List.of("HBL=16500", "LUCK=9900"), slices(now));
        now.highlightValue(0, 0);
        view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((PieChart) view.findViewById(R.id.pieChart)).highlightValue(0, 0);
        assertEquals("HBL", text(view, R.id.symbolText));
        assertEquals("16500.0 PKR", text(view, R.id.symbolValue));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sectorPopupOfValueNowNamesTheSector() {
        PortfolioActivity a = open(seed(""));
        ((PieChart) a.findViewById(R.id.stockWiseCostNowChart)).highlightValue(0, 0);
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((PieChart) view.findViewById(R.id.pieChart)).highlightValue(0, 0);
        assertEquals("Commercial Banks", text(view, R.id.symbolText));
    }

    // ---------------------------------------------------------------- job 7

    static String history(String symbol, double price, int daysAgo) {
        // One price entry per symbol, keyed by the negated day count.
        return "\"" + symbol + "\": {\"-" + daysAgo + "\": {\"stockPrice\": " + price + ", \"timeStamp\": \"" + isoDay(daysAgo) + "\", \"volTrd\": 1000}}";
    }

    /**
     * The position of a day on the two-year line chart, counted in the system zone. index(0) is
     * the number of days in the last two years, so a full chart has index(0) + 1 points.
     */
    static int index(int daysAgo) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -2);
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DATE, -daysAgo);
        return (int) java.time.temporal.ChronoUnit.DAYS.between(
                start.getTime().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate(),
                d.getTime().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate());
    }

    static String historyOf(String... entries) {
        return ", \"historical-data\": {" + String.join(",", entries) + "}";
    }

    @Test
    public void lineChartShowsCostAgainstValueOverTwoYears() {
        // HBL has prices of 95 (400 days ago) and 105 (200 days ago). LUCK has one price of 1,000
        // from 740 days ago.
        String hbl = "\"HBL\": {\"-1\": {\"stockPrice\": 95, \"timeStamp\": \"" + isoDay(400) + "\", \"volTrd\": 10},"
                + " \"-2\": {\"stockPrice\": 105, \"timeStamp\": \"" + isoDay(200) + "\", \"volTrd\": 10}}";
        PortfolioActivity a = open(seed(historyOf(hbl, history("LUCK", 1000, 740))));
        a.findViewById(R.id.lineChartDropDown).performClick();
        idle();

        LineChart chart = a.findViewById(R.id.stockWiseLineChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        LineData data = chart.getData();
        List<Entry> value = ((com.github.mikephil.charting.data.DataSet<Entry>) data.getDataSetByIndex(0)).getValues();
        List<Entry> cost = ((com.github.mikephil.charting.data.DataSet<Entry>) data.getDataSetByIndex(1)).getValues();
        assertEquals(value.size(), cost.size());
        assertEquals(index(0) + 1, cost.size());
        // At the start of the window only LUCK is held (bought 1,100 days ago), so the cost is
        // 10,000. By 300 days ago the first HBL lot adds 10,000, making 20,000.
        assertEquals(10000f, cost.get(0).getY(), 0);
        assertEquals(20000f, cost.get(index(300)).getY(), 0);
        assertEquals(25900f, cost.get(cost.size() - 1).getY(), 0);
        // The expected values carry the latest price on or before each day forward. At 300 days
        // ago: 100×95 + 10×1,000 = 19,500. At 50 days ago: 150×105 + 10,000.
        assertEquals(100 * 95 + 10 * 1000, value.get(index(300)).getY(), 0);
        assertEquals(150 * 105 + 10 * 1000, value.get(index(50)).getY(), 0);
        // The last point uses today's quotes rather than history, which gives 26,400.
        assertEquals(26400f, value.get(value.size() - 1).getY(), 0);

        chart.highlightValue(value.get(index(300)).getX(), 0);
        // The marker shows 19,500 with grouping and two decimals.
        assertEquals("PKR 19,500.00", text((View) chart.getMarker(), R.id.content));
    }

    @Test
    public void lineChartOfAnEmptyPortfolioDrawsFlat() {
        // Renaming the portfolio2 node leaves portfolio 2 empty, so its cost line is 0 on every
        // day.
        PortfolioActivity a = open(seed("").replace("\"portfolio2\"", "\"old\""));
        a.findViewById(R.id.portfolio2_button).performClick();
        idle();
        a.findViewById(R.id.lineChartDropDown).performClick();
        idle();
        LineData data = ((LineChart) a.findViewById(R.id.stockWiseLineChart)).getData();
        assertEquals(index(0) + 1, data.getDataSetByIndex(1).getEntryCount());
        assertEquals(0f, data.getDataSetByIndex(1).getEntryForIndex(index(0)).getY(), 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- job 8, 9

    static Sheet sharedSheet(PortfolioActivity a, String prefix) throws Exception {
        // Reads the next started intent. It maps the content URI's last segment onto the files
        // directory and opens the first sheet of the workbook found there.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing shared", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/excel", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.aw.amirsiddique.recyclerview.fileprovider/"));
        File file = new File(a.getFilesDir(), uri.getLastPathSegment());
        assertTrue(file.getName(), file.getName().startsWith(prefix) && file.exists());
        try (FileInputStream in = new FileInputStream(file)) {
            return new XSSFWorkbook(in).getSheetAt(0);
        }
    }

    @Test
    public void portfolioHistoryIsExportedAndShared() throws Exception {
        PortfolioActivity a = open(seed(historyOf(history("HBL", 95, 400), history("LUCK", 1000, 740))));
        shadowOf(a).clickMenuItem(R.id.export_portfolio_data);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is showing before the looper runs, and the idle at 654 lets the
        // export finish.
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        Sheet sheet = sharedSheet(a, "portfolio_data_");
        assertEquals("Total Cost", sheet.getRow(0).getCell(1).getStringCellValue());
        int last = sheet.getLastRowNum();
        // Row 0 is the header followed by one row per day, so the last row index equals index(0) +
        // 1. Day rows are therefore offset by one, as at 664.
        assertEquals(index(0) + 1, last);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new java.util.Date()),
                sheet.getRow(last).getCell(0).getStringCellValue());
        assertEquals(25900.0, sheet.getRow(last).getCell(1).getNumericCellValue(), 0);
        assertEquals(26400.0, sheet.getRow(last).getCell(2).getNumericCellValue(), 0);
        assertEquals(100 * 95 + 10 * 1000, sheet.getRow(index(300) + 1).getCell(2).getNumericCellValue(), 0);
    }

    @Test
    public void exportWithTheLineChartOpenOrAStockWithoutHistoryStillMakesTheSheet() throws Exception {
        // LUCK has no history, so the value 300 days ago counts only HBL: 100×95 = 9,500.
        PortfolioActivity a = open(seed(historyOf(history("HBL", 95, 400))));
        a.findViewById(R.id.lineChartDropDown).performClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.export_portfolio_data);
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        Sheet sheet = sharedSheet(a, "portfolio_data_");
        assertEquals(100 * 95, sheet.getRow(index(300) + 1).getCell(2).getNumericCellValue(), 0);
        // Exporting must leave the open line chart's data in place.
        assertNotNull(((LineChart) a.findViewById(R.id.stockWiseLineChart)).getData());
    }

    @Test
    public void tradesAreExportedAndShared() throws Exception {
        PortfolioActivity a = open(seed(""));
        shadowOf(a).clickMenuItem(R.id.export_trades_data);
        Sheet sheet = sharedSheet(a, "trades_data_");
        // Two trades give rows 1 and 2 under the header.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals("Jan 5, 2024", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("HBL", sheet.getRow(1).getCell(1).getStringCellValue());
        // Column 4 holds 50 × 114 = 5,700. Column 6 holds profit or loss as text, as shown at 690.
        assertEquals(5700.0, sheet.getRow(1).getCell(4).getNumericCellValue(), 0);
        assertEquals("-250.0", sheet.getRow(2).getCell(6).getStringCellValue());

        // Portfolio 2, never used: nothing of portfolio 1's trades to share.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/portfolio2").setValue(null);
        a.findViewById(R.id.portfolio2_button).performClick();
        idle();
        shadowOf(a).clickMenuItem(R.id.export_trades_data);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Please Add Any Stock in Portfolio First", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- job 10, 11, 12

    @Test
    public void refreshTakesTheCurrentPrices() {
        // current-prices holds a single quote, so refreshing replaces the price list with one
        // entry, as checked at 711.
        PortfolioActivity a = open(seed(", \"current-prices\": {\"HBL\": {\"current\": \"120\", \"LDCP\": \"110\", \"high\": \"121\","
                + " \"low\": \"109\", \"volume\": 5000, \"volumeWithCommas\": \"5,000\", \"name\": \"Habib Bank\", \"sector\": \"Commercial Banks\","
                + " \"index\": \"KSE 100\", \"compliant\": 1}}"));
        shadowOf(a).clickMenuItem(R.id.refresh_portfolio_activity);
        idle();
        // HBL at the refreshed price: 150 × 120 = 18,000.
        assertTrue(rowsOf(a).get(0), rowsOf(a).get(0).contains("Price Now | 120.0 | Value Now | 18,000"));
        assertEquals(1, MainActivityKt.getStocksArray().size());
    }

    @Test
    public void tradesButtonAndDownloadsMenuOpenTheirScreens() {
        PortfolioActivity a = open(seed(""));
        a.findViewById(R.id.viewTradesButton).performClick();
        assertEquals(TradesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.view_all_downloads);
        assertEquals(FilesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- job 13

    @Test
    public void signUpNudgeIsShownOnceAndLeadsToSettings() {
        PortfolioActivity a = open(seed(""));
        // The nudge appears on the first open. Its positive button opens settings and records the
        // flag that stops it showing on the reopen at 735.
        Dialog nudge = shownDialogWith("Keep a backup of your portfolio");
        assertNotNull(nudge);
        ((androidx.appcompat.app.AlertDialog) nudge).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(nudge.isShowing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context.getSharedPreferences("encourageSignUp_portfolio", 0).getBoolean("encourageSignUp_portfolio", false));
        open(seed(""));
        assertNull(shownDialogWith("Keep a backup of your portfolio"));
    }

    @Test
    public void designRatingIsAskedOnTheSixthVisitAndStored() {
        // Visits are stored as a string. This open is the sixth visit, which brings up the rating
        // dialog.
        context.getSharedPreferences("iinvest", 0).edit().putString("portfolio_visits", "5").commit();
        PortfolioActivity a = open(seed(""));
        Dialog rating = shownDialogWith("Rate Design");
        assertNotNull(rating);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.feedbackText)).setText("Clear charts");
        rating.findViewById(R.id.sendFeedback).performClick();
        idle();
        // The rating is stored as the string "4.0" with the feedback, under portfolio_ui_reviews
        // keyed by uid.
        assertEquals(Map.of("feedbackText", "Clear charts", "rating", "4.0"), read("portfolio_ui_reviews/" + uid));
        assertFalse(rating.isShowing());
    }

    static long events(String name) {
        // Counts logged analytics events with the given name.
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.name.equals(name)).count();
    }

    @Test
    public void adsFollowTheirRules() {
        MainActivityKt.setNumberOfVisits(6);
        PortfolioActivity a = open(seed(""));
        assertTrue(((AdView) a.findViewById(R.id.portfolio_banner)).isLoaded());
        // Loading covers days 1 and 3 (of day % 5), the trades button 0 and 2, portfolio 1 2 and 4: one shows today.
        a.findViewById(R.id.viewTradesButton).performClick();
        a.findViewById(R.id.portfolio1_button).performClick();
        idle();
        // Exactly one interstitial may show, however many triggers fire.
        assertEquals(1, events("interstitial_shown"));

        FirebaseAnalytics.clearLoggedEvents();
        // Subscribing removes the banner and every interstitial.
        MainActivityKt.setSubscriptionPurchased(true);
        a = open(seed(""));
        assertFalse(((AdView) a.findViewById(R.id.portfolio_banner)).isLoaded());
        a.findViewById(R.id.viewTradesButton).performClick();
        a.findViewById(R.id.portfolio1_button).performClick();
        idle();
        assertEquals(0, events("interstitial_shown"));
    }

    @Test
    public void featureTourAndBottomNavigation() {
        PortfolioActivity a = open(seed(""));
        // The feature tour opens with a dialog containing the line chart title.
        assertNotNull(shownDialogWith(a.getString(R.string.line_chart_title)));

        BottomNavigationView nav = a.findViewById(R.id.bottomNav_Portfolio);
        int[] ids = {R.id.watchlist, R.id.home, R.id.news, R.id.settings};
        Class<?>[] screens = {WatchlistActivity.class, MainActivity.class, NewsActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            nav.findViewById(ids[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every bottom navigation target is started with REORDER_TO_FRONT, so an existing
            // instance is reused.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
    }
}
