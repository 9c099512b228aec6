/*
 * Drives the home screen under Robolectric, with seed restoring a cold start: the database is
 * reset to a two-stock price tree and the static state in MainActivityKt is cleared. start builds
 * the activity and runs idle so database callbacks have landed. Tests then read the stock list as
 * pipe-joined row strings, change data with write, and inspect analytics events, preferences,
 * dialogs and started intents. Preferences, the database and the Room copy persist across several
 * starts in one test, which is how first-run and later-visit behaviour is told apart. MARKET gives
 * five stocks picked so that every filter, search and sort yields a distinct order.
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

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase;
import com.aw.amirsiddique.recyclerview.entities.StockEntry;
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataDao;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two stocks with prices as strings, plus symbol_count matching the number of current-prices
     * children and a Market Status node for the index box.
     */
    static final String PRICES = """
        {"current-prices": {
           "HBL": {"current": "170.25", "high": "171", "low": "167.9", "LDCP": "168.4", "volume": 2145300,
                   "volumeWithCommas": "2,145,300", "name": "Habib Bank Limited", "sector": "Commercial Banks",
                   "index": "KSE 100", "compliant": 0},
           "LUCK": {"current": "1045", "high": "1050", "low": "1030", "LDCP": "1032.5", "volume": 412600,
                   "volumeWithCommas": "412,600", "name": "Lucky Cement Limited", "sector": "Cement",
                   "index": "KSE 100", "compliant": 1}},
         "symbol_count": 2,
         "Market Status": {"current": 118432.75, "change": "-123.45", "status": "Open"}}
        """;

    /** Five stocks: sectors, KSE 100 or not, compliant or not, gains and losses, names that sort unlike their symbols. */
    static final String MARKET = """
        {"current-prices": {
           "HBL": {"current": "170.25", "high": "171", "low": "167.9", "LDCP": "168.4", "volume": 2145300, "volumeWithCommas": "2,145,300",
                   "name": "Habib Bank Limited", "sector": "Commercial Banks", "index": "KSE 100", "compliant": 0},
           "LUCK": {"current": "1045", "high": "1050", "low": "1030", "LDCP": "1032.5", "volume": 412600, "volumeWithCommas": "412,600",
                   "name": "Lucky Cement Limited", "sector": "Cement", "index": "KSE 100", "compliant": 1},
           "MLCF": {"current": "38.1", "high": "39.2", "low": "37.9", "LDCP": "39", "volume": 5300000, "volumeWithCommas": "5,300,000",
                   "name": "Maple Leaf Cement", "sector": "Cement", "index": "", "compliant": 1},
           "FFC": {"current": "101", "high": "102", "low": "99", "LDCP": "100", "volume": 800000, "volumeWithCommas": "800,000",
                   "name": "Fauji Fertilizer", "sector": "Fertilizer", "index": "KSE 100", "compliant": 1},
           "FFBL": {"current": "25", "high": "25.5", "low": "24.8", "LDCP": "25", "volume": 900, "volumeWithCommas": "900",
                   "name": "Fauji Fertilizer Bin Qasim", "sector": "Fertilizer", "index": "", "compliant": 0}},
         "symbol_count": 5,
         "Market Status": {"current": 118432.75, "change": "-123.45", "status": "Open"},
         "indices": {"kmiAllSharesIndex": {"current": 45000.5, "change": "210.3"},
                     "allShareIndex": {"current": 75000.25, "change": "-80.1"},
                     "kse30Index": {"current": 36000.75, "change": "12.5"},
                     "kmi30Index": {"current": 180000.5, "change": "300.2"}},
         "popularity-score": {"commulative": {"LUCK": 4}}}
        """;

    /**
     * The application context is shared by the preference, Room and database helpers below.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        AppTestSupport.reset(PRICES);
        // A cold start: the app's process-wide values as a new process has them.
        MainActivityKt.setUserID("");
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setInterstitialShown(false);
        MainActivityKt.setNumberOfVisits(0);
        MainActivityKt.setMarketStatus("");
        MainActivityKt.setRowAdsLoaded(0);
        MainActivityKt.getAdViewArray().clear();
        MainActivityKt.setMenuCollapseHappened(false);
        // Both stock arrays start empty, so the list must be filled from the database rather than
        // left over from an earlier test.
        MainActivityKt.setStocksArray(new ArrayList<>());
        MainActivityKt.setMainStockArray(new ArrayList<>());
        // Spinners tell their listener of a new selection once, on layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void realSpinnersOff() {
        // Clears the property so other test classes keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void priceListLoadsFromTheDatabaseAndIsStoredInRoom() {
        // HBL at 305.6 against LDCP 312.0 gives a change of -6.4, and -6.4 / 312.0 is -2.05%.
        write("current-prices/HBL/current", "305.6");
        write("current-prices/HBL/LDCP", "312.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        List<String> rows = rows(activity.findViewById(R.id.recyclerView_main));
        assertEquals(rows.toString(), 2, rows.size());
        // LUCK at 1045 against LDCP 1032.5 is +12.5, and 12.5 / 1032.5 is 1.21%.
        assertTrue(rows.toString(), String.join("\n", rows).contains("LUCK | Lucky Cement Limited | 1045.0 | 12.5 1.21%"));
        // A change of whole paisa shows whole: -6.4, not -6.39.
        assertTrue(rows.toString(), String.join("\n", rows).contains("HBL | Habib Bank Limited | 305.6 | -6.4 -2.05%"));
        assertTrue(((TextView) activity.findViewById(R.id.date_textview)).getText().toString().startsWith("Updated at"));
        // The loaded prices are also stored in Room, one row per stock.
        assertEquals(2, HistoricalDatabase.getDatabase(RuntimeEnvironment.getApplication()).getDAO().getStocksData().size());
    }

    // ---- helpers ----

    private MainActivity start() {
        return start(null);
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The symbols of the stock rows, top to bottom. */
    private static List<String> symbols(MainActivity a) {
        // Rows that render as empty strings are skipped, and the symbol is the text before the
        // first " | ".
        return rows(a.findViewById(R.id.recyclerView_main)).stream().filter(r -> !r.isEmpty())
                .map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
    }

    private static View row(MainActivity a, String symbol) {
        RecyclerView list = a.findViewById(R.id.recyclerView_main);
        List<String> rows = rows(list);
        // The row index doubles as the child index, which holds only while every row is laid out
        // as a child. The helper fails the test if no row starts with the symbol.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(symbol + " |")) return list.getChildAt(i);
        throw new AssertionError(symbol + " not in " + rows);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Menu menu(MainActivity a) {
        // The options menu is read from the toolbar, where the activity inflates it.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static void select(MainActivity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static void write(String path, Object value) {
        // idle after setValue lets every listener on the path see the new value before the caller
        // asserts.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    private static List<String> events() {
        // Only event names are compared, never their parameters.
        return FirebaseAnalytics.getLoggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }

    private String pref(String key) {
        return SharedPreferenceManager.getDataFromSharedPreferences(app, key);
    }

    /** Signs in anonymously before the app does, as a returning user's device is; gives the uid. */
    private static String anonymousUser() {
        // Creates an anonymous account before the activity starts, so the activity finds a current
        // user already signed in.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static List<AlertDialog> surveyDialogs() {
        // Only showing alert dialogs whose message mentions the survey are kept, so other prompts
        // do not count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("survey"))
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
    }

    private static String today(String pattern) {
        // Used to build the date-keyed database paths that the activity writes.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- job 1: the price list ----

    @Test
    public void refreshReloadsPricesWhenTheStoredCopyIsFromAnEarlierDay() throws Exception {
        MainActivity a = start();
        HistoricalDataDao dao = HistoricalDatabase.getDatabase(app).getDAO();

        write("current-prices/LUCK/current", "1050");
        // A PSX entry stamped 0 makes the stored copy look older than today, so the refresh reads
        // prices from the database instead of from Room. LUCK at 1050 is then +17.5 against
        // 1032.5, or 1.69%.
        dao.resetStockEntry();
        dao.insertStockEntry(new StockEntry("PSX", "0"));
        a.onOptionsItemSelected(menu(a).findItem(R.id.refresh_main_activity));
        idle();
        assertTrue(rows(a.findViewById(R.id.recyclerView_main)).toString(), symbols(a).contains("LUCK"));
        assertTrue(String.join("\n", rows(a.findViewById(R.id.recyclerView_main))).contains("LUCK | Lucky Cement Limited | 1050.0 | 17.5 1.69%"));

        // Pull the list down: the swipe-to-refresh gesture reloads as well.
        write("current-prices/LUCK/current", "1060");
        dao.resetStockEntry();
        dao.insertStockEntry(new StockEntry("PSX", "0"));
        // What the layout calls at the end of a pull (its drag animation does not run here).
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // The listener is private to the layout, so it is read by reflection and called as the end
        // of a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        // The refreshing spinner must be switched off once the reload is done.
        assertFalse(swipe.isRefreshing());
        assertTrue(String.join("\n", rows(a.findViewById(R.id.recyclerView_main))).contains("LUCK | Lucky Cement Limited | 1060.0"));
        assertTrue(events().contains("homeScreen_swipe_refreshed"));
        // The Room copy takes the new price string from the database.
        assertEquals("1060", dao.getStocksData().stream().filter(s -> s.getSymbol().equals("LUCK")).findFirst().get().getCurrent());
    }

    @Test
    public void lightNodeUpdatesTheStoredCopyWhenTheStockCountIsUnchanged() {
        // A visit yesterday stored 471 stocks; the server still lists 471, so only current-prices-light is read.
        long now = System.currentTimeMillis();
        // The preferences describe a returning user whose compliance sync and forced refresh are
        // already done and who last saw 471 stocks.
        SharedPreferenceManager.addDataToSharedPreferences(app, "lastVisitDate", String.valueOf(now));
        SharedPreferenceManager.addDataToSharedPreferences(app, "compliantSync1", "true");
        SharedPreferenceManager.addDataToSharedPreferences(app, "forceRefresh", "done");
        SharedPreferenceManager.addDataToSharedPreferences(app, "lastStockSize", "471");
        HistoricalDataDao dao = HistoricalDatabase.getDatabase(app).getDAO();
        dao.resetStockEntry();
        dao.clearStocksData();
        // The PSX stamp is three days (3 * 86400000 ms) old, so a download is due.
        dao.insertStockEntry(new StockEntry("PSX", String.valueOf(now - 3 * 86400000L)));
        // Room is filled with 471 stocks, LUCK first and the rest named S1 to S470, all at 1000.
        for (int i = 0; i < 471; i++) {
            com.aw.amirsiddique.recyclerview.entities.Stocks s = new com.aw.amirsiddique.recyclerview.entities.Stocks();
            s.setSymbol(i == 0 ? "LUCK" : "S" + i);
            s.setName(i == 0 ? "Lucky Cement Limited" : "Stock " + i);
            s.setSector("Cement");
            s.setIndex("KSE 100");
            s.setCurrent("1000");
            s.setHigh("1001");
            s.setLow("999");
            s.setLdcp("1000");
            s.setOpen("0");
            s.setVolume("100");
            s.setVolComa("100");
            s.setCompliant(1);
            dao.insertStocksData(s);
        }
        // The server holds only symbol_count 471 and a light entry for LUCK. With no
        // current-prices node, the full list can only come from Room merged with the light update.
        AppTestSupport.reset("""
            {"symbol_count": 471, "current-prices-light": {"LUCK": {"current": "1050", "high": "1052", "low": "1031",
              "LDCP": "1045", "volume": 9000000, "volumeWithCommas": "9,000,000"}}}""");

        MainActivity a = start();

        assertTrue(events().contains("downloading_data_from_firebase_light"));
        assertEquals(471, MainActivityKt.getStocksArray().size());
        // The LUCK row takes its price, LDCP and volume from the light node: 1050 against 1045 is
        // a change of 5.0.
        assertTrue(rows(a.findViewById(R.id.recyclerView_main)).get(0).startsWith("LUCK | Lucky Cement Limited | 1050.0 | 5.0 0.47% | Volume 9,000,000"));
        assertEquals(471, dao.getStocksData().size());
        // The updated price goes back into Room as the string of the parsed number, 1050.0.
        assertEquals("1050.0", dao.getStocksData().stream().filter(s -> s.getSymbol().equals("LUCK")).findFirst().get().getCurrent());
        // The PSX stamp is renewed to within the last minute.
        assertTrue(Long.parseLong(dao.getStockEntry("PSX").getLastUpdated()) >= now - 60000);
    }

    // ---- job 2: filters and sorts ----

    @Test
    public void sectorAndIndexFiltersAndTheEightSorts() {
        AppTestSupport.reset(MARKET);
        MainActivity a = start();
        // The default order is by volume, highest first: MLCF 5.3M, HBL 2.1M, FFC 800k, LUCK 412k,
        // FFBL 900.
        assertEquals(Arrays.asList("MLCF", "HBL", "FFC", "LUCK", "FFBL"), symbols(a));

        // Index position 1 keeps KSE 100 stocks (HBL, FFC, LUCK), and position 2 keeps compliant
        // ones (MLCF, FFC, LUCK). Both filters combine with the sector filter.
        select(a, R.id.indicesSpinner, 1);
        assertEquals(Arrays.asList("HBL", "FFC", "LUCK"), symbols(a));
        select(a, R.id.indicesSpinner, 2);
        assertEquals(Arrays.asList("MLCF", "FFC", "LUCK"), symbols(a));
        select(a, R.id.sectorsSpinner, 4); // Cement
        assertEquals(Arrays.asList("MLCF", "LUCK"), symbols(a));
        select(a, R.id.indicesSpinner, 1);
        assertEquals(Arrays.asList("LUCK"), symbols(a));
        select(a, R.id.indicesSpinner, 0);
        assertEquals(Arrays.asList("MLCF", "LUCK"), symbols(a));
        select(a, R.id.sectorsSpinner, 0);
        // The index events name the index chosen (they were off by one).
        List<String> indexEvents = events().stream().filter(e -> e.endsWith("_index")).collect(Collectors.toList());
        // Four index selections are made, yet five events are logged: the first comes from the
        // initial selection at layout, then positions 1, 2, 1 and 0 in turn.
        assertEquals(Arrays.asList("kse_all_index", "kse_100_index", "all_islamic_index", "kse_100_index", "kse_all_index"), indexEvents);

        String[][] sorted = {
                {"FFBL", "LUCK", "FFC", "HBL", "MLCF"}, // ↓ Vol
                {"LUCK", "HBL", "FFC", "MLCF", "FFBL"}, // ↑ %: unchanged prices last
                {"MLCF", "FFC", "HBL", "LUCK", "FFBL"}, // ↓ %
                {"LUCK", "HBL", "FFC", "MLCF", "FFBL"}, // ↑ Price
                {"FFBL", "MLCF", "FFC", "HBL", "LUCK"}, // ↓ Price
                {"FFC", "FFBL", "HBL", "LUCK", "MLCF"}, // Name
                {"FFBL", "FFC", "HBL", "LUCK", "MLCF"}, // Symbol
                {"MLCF", "HBL", "FFC", "LUCK", "FFBL"}}; // ↑ Vol
        // Positions run 1 to 7 and then 0, so the loop ends on the default sort. The % sorts use
        // HBL +1.10%, LUCK +1.21%, FFC +1.00%, MLCF -2.31% and FFBL 0.
        for (int i = 0; i < sorted.length; i++) {
            select(a, R.id.sortSpinner, (i + 1) % 8);
            assertEquals("sort " + (i + 1) % 8, Arrays.asList(sorted[i]), symbols(a));
        }
    }

    // ---- job 3: search ----

    @Test
    public void searchByNameOrSymbolAndCloseBringsBackTheList() {
        AppTestSupport.reset(MARKET);
        MainActivity a = start();
        android.view.MenuItem item = menu(a).findItem(R.id.action_search);
        item.expandActionView();
        // The search box is the collapsible action view of the menu item, so it must be expanded
        // before a query is set.
        SearchView search = (SearchView) item.getActionView();

        // "cement" matches LUCK and MLCF. Their order is not asserted, so they are sorted before
        // comparing.
        search.setQuery("cement", false);
        idle();
        assertEquals(Arrays.asList("LUCK", "MLCF"), symbols(a).stream().sorted().collect(Collectors.toList()));
        // "ffb" matches FFBL by its symbol and nothing by name.
        search.setQuery("ffb", false);
        idle();
        assertEquals(Arrays.asList("FFBL"), symbols(a));
        assertTrue(events().contains("search_performed"));

        // Collapsing the search restores the full list in the default order.
        item.collapseActionView();
        idle();
        assertEquals(Arrays.asList("MLCF", "HBL", "FFC", "LUCK", "FFBL"), symbols(a));
    }

    // ---- job 4: shariah mode ----

    @Test
    public void shariahModeFromTheMenuAndOffFromTheLabelSheet() {
        AppTestSupport.reset(MARKET);
        MainActivity a = start();
        android.view.MenuItem toggle = menu(a).findItem(R.id.islamic_toggle);
        assertEquals("Turn Shariah Stocks On", toggle.getTitle().toString());

        // Turning the mode on stores true, changes the title, shows the label, moves the index
        // spinner to position 2 and leaves the three compliant stocks.
        a.onOptionsItemSelected(toggle);
        idle();
        assertEquals("true", pref("shariah_mode"));
        assertEquals("Turn Shariah Stocks Off", toggle.getTitle().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shariahMode).getVisibility());
        assertEquals(2, ((Spinner) a.findViewById(R.id.indicesSpinner)).getSelectedItemPosition());
        assertEquals(Arrays.asList("MLCF", "FFC", "LUCK"), symbols(a));
        // A search made after the mode was turned on keeps to compliant stocks.
        android.view.MenuItem search = menu(a).findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("a", false);
        idle();
        // "a" matches the names of HBL, MLCF, FFC and FFBL; keeping compliant stocks only leaves
        // FFC and MLCF.
        assertEquals(Arrays.asList("FFC", "MLCF"), symbols(a).stream().sorted().collect(Collectors.toList()));
        search.collapseActionView();
        idle();

        // The label's bottom sheet turns it off.
        a.findViewById(R.id.shariahMode).performClick();
        // The label's click opens a bottom sheet holding the turn-off button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.turnOffBtn).performClick();
        idle();
        assertEquals("false", pref("shariah_mode"));
        assertFalse(sheet.isShowing());
        assertEquals("Turn Shariah Stocks On", toggle.getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.shariahMode).getVisibility());
        // Turning the mode off moves the index spinner back to position 0, which lists all five
        // stocks.
        assertEquals(0, ((Spinner) a.findViewById(R.id.indicesSpinner)).getSelectedItemPosition());
        assertEquals(5, symbols(a).size());

        // On and off again from the menu.
        a.onOptionsItemSelected(toggle);
        idle();
        a.onOptionsItemSelected(toggle);
        idle();
        assertEquals("false", pref("shariah_mode"));
        assertEquals("Turn Shariah Stocks On", toggle.getTitle().toString());
        assertEquals(5, symbols(a).size());
    }

    @Test
    public void shariahModeKeptFromAnEarlierVisitShowsCompliantStocksAndKmiAll() {
        AppTestSupport.reset(MARKET);
        // A stored true from an earlier visit turns the mode on at start without any tap.
        SharedPreferenceManager.addDataToSharedPreferences(app, "shariah_mode", "true");
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shariahMode).getVisibility());
        assertEquals("Turn Shariah Stocks Off", menu(a).findItem(R.id.islamic_toggle).getTitle().toString());
        assertEquals(Arrays.asList("MLCF", "FFC", "LUCK"), symbols(a));
        // In this mode the index box shows KMI All, from indices/kmiAllSharesIndex.
        assertEquals("KMI All", text(a, R.id.kse_index_textview));
        assertEquals("45000.5", text(a, R.id.kse_index_textview_num));
    }

    // ---- job 5: index box and market status ----

    @Test
    public void indexBoxAndMarketStatusFollowTheDatabase() {
        AppTestSupport.reset(MARKET);
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = controller.get();
        assertEquals("KSE 100", text(a, R.id.kse_index_textview));
        assertEquals("118432.75", text(a, R.id.kse_index_textview_num));
        assertEquals("-123.45", text(a, R.id.index_change_textview_num));
        // A negative change is drawn in the arrow red.
        assertEquals(MainActivityKt.getRedColorForArrow(), ((TextView) a.findViewById(R.id.index_change_textview_num)).getCurrentTextColor());
        assertEquals("Open", text(a, R.id.market_status_textview_num));
        // Kept for the other screens (the detail screen's intra-day chart, the portfolio's day figures).
        assertEquals("Open", MainActivityKt.getMarketStatus());

        write("Market Status/status", "Pre-Open");
        assertEquals("Pre-Open", text(a, R.id.market_status_textview_num));
        assertEquals("Pre-Open", MainActivityKt.getMarketStatus());
        write("Market Status/status", "Closed");
        assertEquals("Closed", text(a, R.id.market_status_textview_num));
        write("Market Status/current", 118500.5);
        assertEquals("118500.5", text(a, R.id.kse_index_textview_num));

        // No status listener stays while the screen is paused (onCreate's and onResume's were both
        // registered); resuming reads the status again.
        controller.pause();
        write("Market Status/status", "Open");
        // A status written while paused must not reach the screen.
        assertEquals("Closed", text(a, R.id.market_status_textview_num));
        controller.resume();
        idle();
        assertEquals("Open", text(a, R.id.market_status_textview_num));
        // Selecting the compliant index switches the box to KMI All, which reads from the indices
        // node.
        select(a, R.id.indicesSpinner, 2);
        assertEquals("KMI All", text(a, R.id.kse_index_textview));
        assertEquals("45000.5", text(a, R.id.kse_index_textview_num));
        assertEquals("210.3", text(a, R.id.index_change_textview_num));
        // The KSE-100 listeners of the earlier calls are gone: their changes no longer reach the box.
        write("Market Status/current", 119000.25);
        write("Market Status/change", "444.4");
        assertEquals("45000.5", text(a, R.id.kse_index_textview_num));
        assertEquals("210.3", text(a, R.id.index_change_textview_num));
        // The KMI All listener is live, so its new value shows at once.
        write("indices/kmiAllSharesIndex/current", 45100.75);
        assertEquals("45100.75", text(a, R.id.kse_index_textview_num));
    }

    @Test
    public void aCancelledMarketReadLeavesTheHomeScreenRunning() {
        AppTestSupport.reset(MARKET);
        // The Market Status read is cancelled by the denied access, yet the list still loads and
        // the change field keeps its loading text.
        FirebaseDatabase.getInstance().denyAccess("Market Status");
        MainActivity a = start();

        assertTrue(String.join("\n", rows(a.findViewById(R.id.recyclerView_main))).contains("LUCK | Lucky Cement Limited | 1045.0"));
        assertEquals("Loading...", text(a, R.id.index_change_textview_num));
    }

    // ---- job 6: all markets ----

    @Test
    public void indexBoxTapOpensAllMarkets() {
        AppTestSupport.reset(MARKET);
        MainActivity a = start();
        // The sheet shows KSE 100 and its change from Market Status, and the other four indices
        // from the indices node.
        a.findViewById(R.id.index_layout).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("118432.75", ((TextView) sheet.findViewById(R.id.kse100Index)).getText().toString());
        assertEquals("75000.25", ((TextView) sheet.findViewById(R.id.kseAllIndex)).getText().toString());
        assertEquals("36000.75", ((TextView) sheet.findViewById(R.id.kse30Index)).getText().toString());
        assertEquals("45000.5", ((TextView) sheet.findViewById(R.id.kmiAllIndex)).getText().toString());
        assertEquals("180000.5", ((TextView) sheet.findViewById(R.id.kmi30Index)).getText().toString());
        assertEquals("-123.45", ((TextView) sheet.findViewById(R.id.changeIndex)).getText().toString());
        assertEquals("300.2", ((TextView) sheet.findViewById(R.id.kmi30ChangeIndex)).getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.updatedTime)).getText().toString().startsWith("Status As Of"));
    }

    // ---- job 7: row tap ----

    @Test
    public void rowTapOpensStockDetailAndCountsPopularity() {
        AppTestSupport.reset(MARKET);
        MainActivity a = start();
        // A row tap opens the detail screen and adds one to the stock's popularity. The seeded
        // cumulative 4 becomes 5, and the weekly and monthly counters start at 1.
        row(a, "LUCK").performClick();
        idle();

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LUCK", started.getStringExtra("STOCK_SYMBOL"));
        assertEquals("home_screen", started.getStringExtra("ORIGINATING_SCREEN"));
        Calendar now = Calendar.getInstance();
        assertEquals(5L, read("popularity-score/commulative/LUCK"));
        // The weekly key is the year followed directly by the week number. The monthly key is the
        // year followed by the one-based month.
        assertEquals(1L, read("popularity-score/weekly/" + now.get(Calendar.YEAR) + now.get(Calendar.WEEK_OF_YEAR) + "/LUCK"));
        assertEquals(1L, read("popularity-score/monthly/" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1) + "/LUCK"));
    }

    // ---- job 8: bottom navigation ----

    @Test
    public void bottomNavigationOpensTheOtherScreens() {
        MainActivity a = start();
        // Each item is paired with the screen it should open, and each intent must bring an
        // existing instance to the front.
        int[] items = {R.id.news, R.id.watchlist, R.id.portfolio, R.id.settings};
        Class<?>[] screens = {NewsActivity.class, WatchlistActivity.class, PortfolioActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            a.findViewById(items[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
    }

    // ---- job 9: sign-in and visits at launch ----

    @Test
    public void firstLaunchSignsInAnonymouslyAndStartsTheVisitCount() {
        // The first launch signs in anonymously, keeps the uid in the user_id preference and in
        // MainActivityKt, counts visit 1 and sets the firstLaunch flag to 1.
        start();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, pref("user_id"));
        assertEquals(uid, MainActivityKt.getUserID());
        assertEquals(1L, read("users/" + uid + "/numberOfVisits"));
        assertNotNull(read("users/" + uid + "/firstVisitDate"));
        assertEquals(1, app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).getInt("firstLaunch", 0));
        // The billing answer and the new token came before the id: written under it once known, never under users/ alone.
        assertEquals(false, read("users/" + uid + "/isSubscribed"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/" + uid + "/notification_token"));
        assertNull(read("users/isSubscribed"));
        assertNull(read("users/notification_token"));
    }

    @Test
    public void laterLaunchCountsTheVisitAndUploadsThePortfolioValues() {
        // A signed-in user plus firstLaunch 1 makes this start a later launch, not a first one.
        String uid = anonymousUser();
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putInt("firstLaunch", 1).commit();
        write("users/" + uid + "/numberOfVisits", 7);
        // Portfolio values are stored as strings, one with commas, and are uploaded as numbers
        // under today's date: "1,250,000" becomes 1250000.
        write("users/" + uid + "/portfolioDataCommulative/valueNow", "250000");
        write("users/" + uid + "/portfolio1Data/valueNow", "1,250,000");

        start();
        // The seeded count of 7 goes to 8, both in the database and in MainActivityKt.
        assertEquals(8L, read("users/" + uid + "/numberOfVisits"));
        assertEquals(8, MainActivityKt.getNumberOfVisits());
        assertNotNull(read("users/" + uid + "/lastVisitDate"));
        // The monthly visit counter is keyed by year and month and starts at 1.
        assertEquals(1L, read("users/" + uid + "/numberOfVisitsCommulative/" + today("yyyyMM")));
        assertEquals("android", read("users/" + uid + "/OS"));
        assertEquals(250000L, read("userPortfolios/" + today("yyyyMMdd") + "/" + uid));
        assertEquals(1250000L, read("userPortfolios1/" + today("yyyyMMdd") + "/" + uid));
    }

    @Test
    public void storedEmailAndPasswordSignInToThatAccount() {
        // An email account is linked to the anonymous uid, then signed out. The email and password
        // are stored in preferences, so the start can sign in with them and get the same uid back.
        String uid = anonymousUser();
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential("ali@example.com", "secret1"));
        idle();
        FirebaseAuth.getInstance().signOut();
        app.getSharedPreferences("email", Context.MODE_PRIVATE).edit().putString("email", "ali@example.com").commit();
        app.getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password", "secret1").commit();

        MainActivity a = start();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(uid, pref("user_id"));
        // No visit count was seeded for this account, so the first counted visit is 1.
        assertEquals(1L, read("users/" + uid + "/numberOfVisits"));
        assertEquals("android", read("users/" + uid + "/OS"));
        assertTrue(events().contains("signIn_successful"));
        // A signed-up account counts as a subscriber: no banner, and the paid survey.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.home_banner).getVisibility());
        // The survey's start button opens the page meant for paying users.
        surveyDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://forms.example/paid-survey", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // A wrong password fails with a toast.
        app.getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        // The second start finds the changed password, so sign-in fails.
        start();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(events().contains("signIn_failed_homeScreen"));
    }

    // ---- jobs 10 and 11: push token and subscription check ----

    @Test
    public void tokenAndUnpaidSubscriptionAreWrittenUnderTheStoredUser() {
        // A returning user: user_id stored, its anonymous account comes back after the token and billing answers.
        String uid = anonymousUser();
        // user_id is stored, so the token and billing answers can be written under that uid before
        // sign-in completes.
        SharedPreferenceManager.addDataToSharedPreferences(app, "user_id", uid);
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putInt("firstLaunch", 1).commit();

        MainActivity a = start();
        // The push token is kept in the token preference and written under the user, never
        // directly under users.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, pref("token"));
        assertEquals(token, read("users/" + uid + "/notification_token"));
        assertEquals(false, read("users/" + uid + "/isSubscribed"));
        assertNull(read("users/notification_token"));
        assertNull(read("users/isSubscribed"));
        assertFalse(MainActivityKt.isSubscriptionPurchased());
        // Without a purchase the banner stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_banner).getVisibility());
    }

    // ---- job 12: ads ----

    @Test
    public void rowAdsEveryEighthRowKeepEveryStockAndGoForSubscribers() {
        // 23 stocks S01 to S23 with volume 1000 * (30 - i), so S01 has the highest volume and the
        // default sort keeps them in number order.
        StringBuilder json = new StringBuilder("{\"symbol_count\": 23, \"current-prices\": {");
        for (int i = 1; i <= 23; i++) {
            json.append(i > 1 ? "," : "").append(String.format("\"S%02d\": {\"current\": \"10\", \"LDCP\": \"9\", \"volume\": %d, \"name\": \"Stock %d\", \"sector\": \"Cement\", \"index\": \"KSE 100\", \"compliant\": 0}", i, 1000 * (30 - i), i));
        }
        AppTestSupport.reset(json.append("}}").toString());
        MainActivity a = start();
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 23; i++) expected.add(String.format("S%02d", i));
        assertEquals(expected, symbols(a));
        // Ads take every eighth adapter position, 8, 16 and 24, so the 23 stocks fill the other 23
        // of 26 positions and none is lost.
        assertEquals(Arrays.asList(8, 16, 24), adRows(a));

        // A subscriber found by billing: the same stocks, no ad rows, isSubscribed true.
        TestStore.addOwnedPurchase(BillingClient.SkuType.SUBS, new Purchase("annual_subscription", "GPA.1234-5678", 1L, "token-1"));
        MainActivity paid = start();
        assertEquals(expected, symbols(paid));
        assertEquals(new ArrayList<Integer>(), adRows(paid));
        assertEquals(true, read("users/" + MainActivityKt.getUserID() + "/isSubscribed"));
    }

    private static List<Integer> adRows(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView_main);
        // The result is unused; the call is made so every row is laid out as a child before the
        // loop reads them.
        rows(list);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ad_row) != null) ads.add(list.getChildAdapterPosition(list.getChildAt(i)));
        }
        return ads;
    }

    @Test
    public void bannerAndMediumRectangleByTheDayOfTheMonth() {
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_banner).getVisibility());
        // The rectangle shows only on days divisible by 3, for example the 9th but not the 10th.
        boolean rectangleDay = MainActivityKt.getDayOfTheMonth() % 3 == 0;
        assertEquals(rectangleDay ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.adMedRectLayout).getVisibility());
        if (rectangleDay) {
            // Its close button hides only the rectangle and leaves the banner visible.
            a.findViewById(R.id.adMedRectangleCross).performClick();
            assertEquals(View.INVISIBLE, a.findViewById(R.id.adMedRectLayout).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.home_banner).getVisibility());
        }
    }

    @Test
    public void interstitialOnItsDayOnlyAfterFiveVisits() {
        MainActivity a = start();
        // Today's day modulo 5 picks the trigger: 0 is a sort change and 1 to 4 are the taps
        // listed below. The 0 at index 0 is never clicked.
        int day = MainActivityKt.getDayOfTheMonth() % 5;
        // The action whose trigger number matches today's day of the month (mod 5).
        int[] tap = {0, R.id.watchlist, R.id.portfolio, R.id.settings, R.id.portfolio};
        FirebaseAnalytics.clearLoggedEvents();

        // Five visits are not enough for an interstitial; six are.
        MainActivityKt.setNumberOfVisits(5);
        // Each step picks a different sort position, so the spinner reports a real change every
        // time.
        if (day == 0) select(a, R.id.sortSpinner, 1); else a.findViewById(tap[day]).performClick();
        idle();
        assertFalse(events().toString(), events().stream().anyMatch(e -> e.contains("interstitial")));

        MainActivityKt.setNumberOfVisits(6);
        if (day == 0) select(a, R.id.sortSpinner, 2); else a.findViewById(tap[day]).performClick();
        idle();
        assertTrue(events().toString(), events().contains("google_interstitial_shown_stockDetail") || events().contains("facebook_interstitial_shown_main"));
        // The interstitial shows as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // No interstitial for a subscriber.
        MainActivityKt.setSubscriptionPurchased(true);
        FirebaseAnalytics.clearLoggedEvents();
        if (day == 0) select(a, R.id.sortSpinner, 3); else a.findViewById(tap[day]).performClick();
        idle();
        assertFalse(events().stream().anyMatch(e -> e.contains("interstitial")));
    }

    // ---- job 13: broker survey ----

    @Test
    public void surveyOfferedUntilStartedAndOpensTheSurveyPage() {
        MainActivity a = start();
        List<AlertDialog> shown = surveyDialogs();
        // Exactly one survey offer shows on a fresh start, and the later button only closes it.
        assertEquals(1, shown.size());
        shown.get(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Will do later
        idle();
        assertFalse(shown.get(0).isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Since the survey was not started, the next start offers it again.
        MainActivity again = start();
        shown = surveyDialogs();
        assertEquals(1, shown.size());
        shown.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Start Survey
        idle();
        // Starting the survey opens the web screen with the survey page for non-paying users.
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://forms.example/free-survey", started.getStringExtra("url"));
        assertTrue(events().contains("BROKER_SATISFACTION_SURVEY_attempted"));

        // Once started, the survey is no longer offered.
        start();
        assertTrue(surveyDialogs().isEmpty());
    }

    // ---- job 14: rating prompt ----

    @Test
    public void ratingPromptAtTheHundredAndFirstVisit() {
        String uid = anonymousUser();
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putInt("firstLaunch", 1).commit();
        // A seeded count of 100 makes this start visit 101, the one that shows the rating prompt.
        write("users/" + uid + "/numberOfVisits", 100);
        start(); // a cold start counts visit 101 and asks once the count has arrived
        AlertDialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("5-star")).map(d -> (AlertDialog) d).findFirst().get();
        assertTrue(prompt.isShowing());
        assertTrue(events().contains("alert_please_rate_app"));

        FirebaseAnalytics.clearLoggedEvents();
        start(); // visit 102 now: no prompt
        assertFalse(events().contains("alert_please_rate_app"));
    }

    // ---- job 16: feature tour ----

    @Test
    public void featureTourOnFirstRunOnly() {
        MainActivity a = start();
        // The first run starts a feature tour, beginning with the all-markets step.
        AlertDialog step = latestAlert();
        assertEquals(a.getString(R.string.all_markets_title), String.valueOf(shadowOf(step).getTitle()));
        step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        step = latestAlert();
        assertEquals(a.getString(R.string.shariah_mode_title), String.valueOf(shadowOf(step).getTitle()));
        step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Turning shariah mode on points at its label.
        a.onOptionsItemSelected(menu(a).findItem(R.id.islamic_toggle));
        idle();
        step = latestAlert();
        assertEquals(a.getString(R.string.turn_off_shariah_mode_title), String.valueOf(shadowOf(step).getTitle()));
        step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        MainActivity again = start();
        // On the second start, no showing alert owned by the new activity may remain apart from
        // the survey offer.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && d.isShowing()
                && d.getOwnerActivity() == again && !surveyDialogs().contains(d)));
    }

    private static AlertDialog latestAlert() {
        // Fails the test unless the latest alert is still showing.
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest.isShowing());
        return latest;
    }

    // ---- slips ----

    @Test
    public void nullHighlightSymbolFromANotificationStillShowsTheList() {
        // A notification may carry a null HIGHLIGHT_SYMBOL extra, and the list must still load
        // both stocks.
        MainActivity a = start(new Intent(app, MainActivity.class).putExtra("HIGHLIGHT_SYMBOL", (String) null));
        assertEquals(Arrays.asList("HBL", "LUCK"), symbols(a));
    }
}
