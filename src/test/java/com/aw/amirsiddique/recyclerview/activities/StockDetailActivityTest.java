/*
 * Robolectric tests that drive StockDetailActivity against a seeded in-memory backend and a Room
 * database. setUp fills the SEED tree, sets the MainActivityKt globals the screen reads, and
 * empties Room so every test starts with no stored history. Tests change a global (market status,
 * visit count, interstitial flag) before calling open(). open() and tap() both end with idle(), so
 * loads started by creation or a click finish before the assertions. Charts are compared through
 * points() and count(), which flatten the first data set, and events() counts analytics events by
 * name.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase;
import com.aw.amirsiddique.recyclerview.entities.HistoricalData;
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry;
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataDao;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.aw.amirsiddique.recyclerview.util.CustomMarkerView;
import com.aw.amirsiddique.recyclerview.util.PublicKtKt;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {
    // Intra-day samples: 10:00:49 UTC (15:00 in Pakistan) and two earlier ones, as exact floats.
    static final long T2 = 1796896849920L, T1 = T2 - 131072L * 100, T0 = T2 - 131072L * 200;
    /**
     * Ten consecutive weekdays used as both the node keys and the timeStamp values of the range
     * history; day(i) builds the node for DAYS[i], so a fresh download always stores exactly ten
     * rows in this order.
     */
    static final String[] DAYS = {"2026-12-01", "2026-12-02", "2026-12-03", "2026-12-04", "2026-12-07",
            "2026-12-08", "2026-12-09", "2026-12-10", "2026-12-11", "2026-12-14"};
    /**
     * Template filled by String.format in setUp: the three %d take T0, T1 and T2 and the %s takes
     * the joined day nodes, so a literal percent sign added here would have to be written as %%.
     * Intra-day volTrd values are running totals (100000, 350000, 2145300), which the chart turns
     * into per-sample deltas. Each EPS and dividend list covers one year only, so each quarterly
     * chart has a single stacked bar. Profile figures feed the derived fields: free float 250000
     * of 1000000 shares gives 25 %.
     */
    static final String SEED = """
        {"historical-data-daily": {"HBL": {
            "0": {"time": %d, "volTrd": 100000, "stockPrice": 169.5},
            "1": {"time": %d, "volTrd": 350000, "stockPrice": 170.0},
            "2": {"time": %d, "volTrd": 2145300, "stockPrice": 170.25}}},
         "historical-data": {"HBL": {%s}},
         "earning-data": {
            "yearly-EPS": {"HBL": {"0": {"year": 2017, "yearlyEPS": 1.4}, "1": {"year": 2018, "yearlyEPS": 2.15}}},
            "quarterly-EPS": {"HBL": {"0": {"quarter": "Q12018", "quarterlyEPS": 0.4}, "1": {"quarter": "Q22018", "quarterlyEPS": 0.5},
                                      "2": {"quarter": "Q32018", "quarterlyEPS": 0.3}, "3": {"quarter": "Q42018", "quarterlyEPS": 0.2}}},
            "quarterly-dividend": {"HBL": {"0": {"quarter": "Q12018", "quarterlyDividend": 1.5}, "1": {"quarter": "Q22018", "quarterlyDividend": 0},
                                           "2": {"quarter": "Q32018", "quarterlyDividend": 2.25}, "3": {"quarter": "Q42018", "quarterlyDividend": 0}}}},
         "stock-profiles": {"HBL": {"CEO": "Ali Khan", "BoD": "Sara Ahmed, Omar Aziz", "shares-outstanding": "1000000",
            "free-float": "250000", "prod&serv": "Banking", "company-profile": "Habib Bank is a commercial bank.",
            "compliant": "0", "group": "AKFED", "largest-shareholder": "Aga Khan Fund"}}}
        """;

    /**
     * The Robolectric application, used for the intent, shared preferences and the Room database.
     */
    Application app;
    /**
     * DAO of the cleared Room database, used to read what a range load stored and to rewrite the
     * last-updated entry.
     */
    HistoricalDataDao dao;

    /**
     * Builds one history node whose price rises by 1 and whose volume rises by 150,000 per day.
     * For example, i = 9 gives price 169.25 and volume 2,350,000, the newest point checked by the
     * W1 and marker tests, and i = 0 gives volume 1,000,000.
     */
    static String day(int i) {
        return String.format("\"%s\": {\"timeStamp\": \"%s\", \"stockPrice\": %s, \"volTrd\": %d}",
                DAYS[i], DAYS[i], 160 + i + 0.25, 1_000_000 + i * 150_000);
    }

    /**
     * Every test starts from the same state: market closed (so the default chart is the 3M
     * history), third visit, no subscription, and an interstitial already shown so none is
     * requested.
     */
    @Before
    public void setUp() {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) days.add(day(i));
        // Fills SEED in argument order: T0, T1, T2, then the ten day nodes joined with commas into
        // one JSON object.
        AppTestSupport.reset(String.format(SEED, T0, T1, T2, String.join(", ", days)));
        app = RuntimeEnvironment.getApplication();
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
        MainActivityKt.setUserID("u1");
        MainActivityKt.setMarketStatus("Closed");
        MainActivityKt.setNumberOfVisits(3);
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setInterstitialShown(true); // shown earlier in this process; see the ad test
        ArrayList<Stocks> stocks = new ArrayList<>();
        // The value 170.25 in HBL's row is what the profile's market cap uses: 1,000,000 shares ×
        // 170.25 = 170,250,000 PKR.
        stocks.add(new Stocks(168.4, 169, 170.25, 171, 167.9, 2145300, "2,145,300", "Habib Bank Limited", "HBL", 0, "Commercial Banks", "KSE 100"));
        // NEWL has no node anywhere in SEED; the no-data test uses it.
        stocks.add(new Stocks(10, 10, 10.5, 11, 10, 5000, "5,000", "New Listing Limited", "NEWL", 1, "Cement", "KMI All"));
        MainActivityKt.setStocksArray(stocks);
        HistoricalDatabase db = HistoricalDatabase.getDatabase(app);
        // Emptying every table makes storedDays() start empty, so the first range load in each
        // test is a full download.
        db.clearAllTables();
        dao = db.getDAO();
    }

    /**
     * ORIGINATING_SCREEN decides which bottom-navigation tab is checked and which tab starts
     * nothing. setup() runs create, start, resume and visible, and idle() then lets the database
     * callbacks queued by those steps deliver before the activity is returned.
     */
    StockDetailActivity open(String symbol, String origin) {
        Intent intent = new Intent(app, StockDetailActivity.class)
                .putExtra("STOCK_SYMBOL", symbol).putExtra("ORIGINATING_SCREEN", origin);
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks and then idles, so the chart reload or dialog the click starts is complete when the
     * caller asserts.
     */
    static void tap(StockDetailActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(StockDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "label: x=y x=y ..." of a chart's first data set (bar stacks as [a, b, ...]). */
    static String points(Chart<?> chart) {
        // Only data set 0 is read. For a chart with several sets, the rest are ignored.
        IDataSet<?> set = chart.getData().getDataSetByIndex(0);
        StringBuilder out = new StringBuilder(set.getLabel() + ":");
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            out.append(' ').append(e.getX()).append('=');
            // Stacked bars print their whole yVals array, for example 2018.0=[0.4, 0.5, 0.3, 0.2];
            // all other entries print their single y.
            if (e instanceof BarEntry && ((BarEntry) e).getYVals() != null) out.append(java.util.Arrays.toString(((BarEntry) e).getYVals()));
            else out.append(e.getY());
        }
        return out.toString();
    }

    static int count(Chart<?> chart) {
        return chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    /**
     * Matches on the exact name, so events with the per-stock suffix (for example
     * stockDetail_screen_HBL) are counted apart from the bare name.
     */
    static long events(String name) {
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.name.equals(name)).count();
    }

    /**
     * Keeps the DAO's row order; the range test compares this list with DAYS directly, so it
     * relies on rows coming back oldest first.
     */
    List<String> storedDays() {
        List<String> out = new ArrayList<>();
        for (HistoricalData d : dao.getHistoricalData("HBL")) out.add(d.getTimestamp());
        return out;
    }

    // 1. Opening from a home-list row with the market open: logo, title, banner, the day's chart.
    @Test
    public void openingShowsTitleBannerAndTheDefaultChartForTheMarketStatus() {
        // Set before open() so the first chart shown is the intra-day one, not the 3M history.
        MainActivityKt.setMarketStatus("Open");
        StockDetailActivity a = open("HBL", "home_screen");

        assertEquals("HBL: Habib Bank Limited", text(a, R.id.titleTextView));
        assertTrue(((AdView) a.findViewById(R.id.adView)).isLoaded());
        // No per-stock logo is in the resources, so the logo view is left empty (getIdentifier gives 0).
        assertNull(((android.widget.ImageView) a.findViewById(R.id.stockImage_profile)).getDrawable());
        assertEquals("Intra-day Stock Price", a.lineChart.getData().getDataSetByIndex(0).getLabel());
        assertEquals(View.VISIBLE, a.lineChart.getVisibility());
        assertEquals(1, events("stockDetail_screen_HBL"));
        assertEquals(1, events("stockDetail_screen"));
        assertTrue(((com.google.android.material.bottomnavigation.BottomNavigationView)
                a.findViewById(R.id.bottomNavigation_stockDetail)).getMenu().findItem(R.id.home).isChecked());
        // With the market open only the intra-day node is read, so nothing reaches Room.
        assertEquals(0, dao.getHistoricalData("HBL").size()); // the range history is not fetched
    }

    // 2. The intra-day chart from D1: price line, per-sample volume bars, the day's total in the legend.
    @Test
    public void intraDayChartShowsPricesAndVolumeDeltas() {
        // The market is still closed from setUp, so the intra-day chart appears here only because
        // D1 is tapped.
        StockDetailActivity a = open("HBL", "home_screen");
        tap(a, R.id.D1_button);

        assertEquals("Intra-day Stock Price: " + (float) T0 + "=169.5 " + (float) T1 + "=170.0 " + (float) T2 + "=170.25",
                points(a.lineChart));
        // Bar x is the 1-based sample index and y is the rise of the running total: 100000 first,
        // then 350000 − 100000 = 250000, then 2145300 − 350000 = 1795300. The legend carries the
        // last total.
        assertEquals("Total Trd Volume = 2,145,300: 1.0=100000.0 2.0=250000.0 3.0=1795300.0", points(a.barChart));
        // The axis shows Pakistan time in 12-hour form (the pattern "HH:mm a" gave "15:00 PM").
        assertEquals("03:00 PM", a.lineChart.getXAxis().getValueFormatter().getFormattedValue(T2, null));
        // The volume chart stays visible beside the intra-day price line.
        assertEquals(View.VISIBLE, a.barChart.getVisibility());
    }

    // 3. Range charts: first download into Room, the same day from Room alone, later only the new days.
    @Test
    public void rangeChartsDownloadOnceReadRoomAndAppendOnlyNewDays() {
        // The closed market makes 3M the default, and because Room is empty it downloads all ten
        // days on open.
        StockDetailActivity a = open("HBL", "home_screen"); // market closed: 3M, first download
        assertEquals(List.of(DAYS), storedDays());
        assertEquals(10, count(a.lineChart));
        assertEquals("HBL - Historical Stock Price", a.lineChart.getData().getDataSetByIndex(0).getLabel());
        // The progress bar is hidden once the download has finished.
        assertEquals(View.GONE, a.findViewById(R.id.stockProgressBar).getVisibility());

        // W1 keeps the last seven stored days, which are day(3) to day(9). Entry 6 is the newest,
        // with price 169.25, and the bars run from 1,450,000 to 2,350,000 in steps of 150,000.
        tap(a, R.id.W1_button);
        assertEquals(7, count(a.lineChart));
        assertEquals(169.25f, a.lineChart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0);
        assertEquals("HBL - Daily Traded Volume: 1.0=1450000.0 2.0=1600000.0 3.0=1750000.0 4.0=1900000.0 5.0=2050000.0 6.0=2200000.0 7.0=2350000.0",
                points(a.barChart));

        // A new day on the server: the same day, Room alone is read.
        FirebaseDatabase.getInstance().getReference("historical-data/HBL/2026-12-15")
                .setValue(Map.of("timeStamp", "2026-12-15", "stockPrice", 171.5, "volTrd", 900000));
        // Lets the server write arrive before the next tap, so M1's unchanged count of 10 shows
        // that Room was read instead of the server.
        idle();
        tap(a, R.id.M1_button);
        assertEquals(10, count(a.lineChart));

        // Last updated three days ago (over a weekend): only the day not yet stored is appended.
        dao.deleteHistoricalEntry("HBL");
        // Backdates the last-updated entry by 3 × 86,400,000 ms, so the next range tap fetches
        // from the server. Of the eleven days returned, only the new one is stored.
        dao.insertHistoricalEntry(new HistoricalDataEntry("HBL", String.valueOf(System.currentTimeMillis() - 3 * 86_400_000L)));
        tap(a, R.id.Y1_button);
        List<String> stored = storedDays();
        // The set size catches a day stored twice, and the message prints the stored list if the
        // check fails.
        assertEquals(stored.toString(), 11, new HashSet<>(stored).size());
        assertEquals(11, stored.size());
        assertEquals(11, count(a.lineChart));
        // Index 10 is the appended day, whose price 171.5 came only from the server write above.
        assertEquals(171.5f, a.lineChart.getData().getDataSetByIndex(0).getEntryForIndex(10).getY(), 0);
    }

    // The first download disables 6M and the price-graph button too, so no second download stores the rows twice.
    @Test
    public void rangeButtonsStayDisabledDuringTheFirstDownload() {
        // No ORIGINATING_SCREEN extra is set here; this test looks only at the range buttons.
        Intent intent = new Intent(app, StockDetailActivity.class).putExtra("STOCK_SYMBOL", "HBL");
        // Only create() runs, so the download the activity queued has not delivered yet.
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class, intent).create();
        StockDetailActivity a = controller.get(); // created, the download still pending
        for (int id : new int[]{R.id.W1_button, R.id.M1_button, R.id.M3_button, R.id.M6_button, R.id.Y1_button, R.id.Y5_button, R.id.historicalPrice_button}) {
            // The resource entry name is the failure message, so a failure shows which button was
            // still enabled.
            assertFalse(a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        }
        // A tap on a disabled range button during the download. Exactly ten stored rows afterwards
        // show that it did not start a second download.
        a.findViewById(R.id.M6_button).performClick();
        // Finishing the lifecycle and idling lets the pending download deliver, and the buttons
        // are enabled again after that.
        controller.start().resume().visible();
        idle();
        assertEquals(10, storedDays().size());
        assertTrue(a.findViewById(R.id.M6_button).isEnabled());
        assertTrue(a.findViewById(R.id.historicalPrice_button).isEnabled());
    }

    // 4. Yearly EPS.
    @Test
    public void yearlyEpsChart() {
        StockDetailActivity a = open("HBL", "home_screen");
        tap(a, R.id.yearlyEPS_button);

        assertEquals("HBL: Yearly EPS", text(a, R.id.titleTextView));
        // Bar x is the year and y the EPS. The line chart is hidden, not removed.
        assertEquals("HBL - Yearly EPS: 2017.0=1.4 2018.0=2.15", points(a.barChart));
        assertEquals(View.INVISIBLE, a.lineChart.getVisibility());
        // The left-axis formatter prints the value as it is, with no rounding to a fixed scale.
        assertEquals("1.4", a.barChart.getAxisLeft().getValueFormatter().getFormattedValue(1.4f, null));
    }

    // 5. Quarterly EPS, stacked Q1..Q4 per year.
    @Test
    public void quarterlyEpsChart() {
        StockDetailActivity a = open("HBL", "home_screen");
        tap(a, R.id.quarterlyEPS_button);

        assertEquals("HBL: Quarterly EPS", text(a, R.id.titleTextView));
        // Only one year is in the data, so there is one bar whose stack holds the four quarterly
        // values in order.
        assertEquals("HBL - Quarterly EPS: 2018.0=[0.4, 0.5, 0.3, 0.2]", points(a.barChart));
        assertEquals("1.4", a.barChart.getAxisLeft().getValueFormatter().getFormattedValue(1.4f, null));
    }

    // 6. Quarterly dividends.
    @Test
    public void quarterlyDividendChart() {
        StockDetailActivity a = open("HBL", "home_screen");
        tap(a, R.id.dividend_button);

        assertEquals("HBL: Dividends", text(a, R.id.titleTextView));
        // Zero quarters stay in the stack as 0.0, so each quarter keeps its position in the bar.
        assertEquals("HBL - Quarterly Dividend: 2018.0=[1.5, 0.0, 2.25, 0.0]", points(a.barChart));
        assertEquals("2.25", a.barChart.getAxisLeft().getValueFormatter().getFormattedValue(2.25f, null));
    }

    // 7. Back to the price graph: with the market closed it is the 3M history, not the intra-day chart.
    @Test
    public void backToThePriceGraph() {
        StockDetailActivity a = open("HBL", "home_screen");
        tap(a, R.id.yearlyEPS_button);
        // Returning to the price graph does not go back to the intra-day chart. With the market
        // closed it reloads the 3M history, whose ten rows are already in Room from the open.
        tap(a, R.id.historicalPrice_button);

        assertEquals("HBL: Price Graph", text(a, R.id.titleTextView));
        assertEquals(View.VISIBLE, a.lineChart.getVisibility());
        assertEquals("HBL - Historical Stock Price", a.lineChart.getData().getDataSetByIndex(0).getLabel());
        assertEquals(10, count(a.lineChart));
        assertEquals("HBL - Daily Traded Volume", a.barChart.getData().getDataSetByIndex(0).getLabel());
    }

    // 8. The company profile, and 9. its full text in a dialog.
    @Test
    public void companyProfileAndFullTextDialog() {
        StockDetailActivity a = open("HBL", "home_screen");
        // This button switches the bottom half from the chart buttons to the profile dashboard.
        tap(a, R.id.charts_button);

        assertEquals(View.VISIBLE, a.findViewById(R.id.dashboard_view_layout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.chart_buttons_layout).getVisibility());
        assertEquals("Ali Khan", text(a, R.id.ceo_input));
        assertEquals("Sara Ahmed, Omar Aziz", text(a, R.id.BoD_input));
        // Raw profile strings are shown with thousands separators.
        assertEquals("1,000,000", text(a, R.id.sharesOut_input));
        assertEquals("170,250,000 PKR", text(a, R.id.marketCap_input));
        assertEquals("250,000", text(a, R.id.freeFloat_input));
        // Free float as a share of shares outstanding: 250,000 / 1,000,000 = 25 %.
        assertEquals("25 %", text(a, R.id.freeFloat_perc_input));
        // A compliant value of "0" is shown as NO.
        assertEquals("NO", text(a, R.id.shariah_input));
        assertEquals("AKFED", text(a, R.id.group_input));
        assertEquals("Aga Khan Fund", text(a, R.id.largest_shareholder_input));

        // Tapping the profile text opens its full text in a dialog and logs a per-stock event.
        tap(a, R.id.profileTextview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Habib Bank is a commercial bank.", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses; the profile screen stays.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, events("profile_textview_clicked_HBL"));
    }

    // Missing nodes: each view says so instead of showing an empty or stale chart.
    @Test
    public void aStockWithoutDataShowsTheNoDataTexts() {
        MainActivityKt.setMarketStatus("Open");
        StockDetailActivity a = open("NEWL", "home_screen");
        // With no intra-day node the chart keeps null data, so its no-data text is drawn.
        assertNull(a.lineChart.getData());
        assertEquals("Looks like this stock hasn't traded today!", a.lineChart.getNoDataText());

        tap(a, R.id.W1_button);
        // Range views report missing history through a separate noDataFound view, not through the
        // chart's own no-data text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataFound).getVisibility());

        tap(a, R.id.yearlyEPS_button);
        assertNull(a.barChart.getData());
        assertEquals("This data not available.", a.barChart.getNoDataText());
        // Before each tap the text and visibility are reset to other values, so each button must
        // set them itself rather than inherit what the previous button left.
        for (int button : new int[] {R.id.quarterlyEPS_button, R.id.dividend_button}) {
            a.barChart.setNoDataText("Loading...");
            a.barChart.setVisibility(View.INVISIBLE);
            tap(a, button);
            assertEquals(View.VISIBLE, a.barChart.getVisibility());
            assertNull(a.barChart.getData());
            assertEquals("This data not available.", a.barChart.getNoDataText());
        }

        tap(a, R.id.charts_button);
        // With no profile node, the profile text shows a placeholder message instead of an empty
        // field.
        assertEquals("Data coming soon...\nGraphs are avaiable under 'Charts' tab.", text(a, R.id.profileTextview));
    }

    // 10. A tap on the price line highlights the bar of that day; its marker shows volume and date.
    @Test
    public void lineTapHighlightsTheMatchingVolumeBarWithItsMarker() {
        StockDetailActivity a = open("HBL", "home_screen");
        LineChart line = a.lineChart;
        BarChart bars = a.barChart;
        // Entry 9 is the newest of the ten days, built by day(9).
        Entry newest = line.getData().getDataSetByIndex(0).getEntryForIndex(9);
        // Passing true calls the selection listener, which highlights the matching day on the bar
        // chart and fills both markers.
        line.highlightValue(new Highlight(newest.getX(), 0, -1), true);

        // Bars are numbered from 1, so the tenth day is bar 10.
        assertEquals(10f, bars.getHighlighted()[0].getX(), 0);
        CustomMarkerView barMarker = (CustomMarkerView) bars.getMarker();
        // A volume of 2,350,000 is shown in millions with one decimal: 2.4 M.
        assertEquals("2.4 M", ((TextView) barMarker.findViewById(R.id.content)).getText().toString());
        assertEquals("Dec 14, 2026", ((TextView) barMarker.findViewById(R.id.date)).getText().toString());
        CustomMarkerView lineMarker = (CustomMarkerView) line.getMarker();
        assertEquals("169.25", ((TextView) lineMarker.findViewById(R.id.content)).getText().toString());
        assertEquals("Dec 14, 2026", ((TextView) lineMarker.findViewById(R.id.date)).getText().toString());

        Entry first = line.getData().getDataSetByIndex(0).getEntryForIndex(0);
        line.highlightValue(new Highlight(first.getX(), 0, -1), true);
        assertEquals("Dec 01, 2026", ((TextView) barMarker.findViewById(R.id.date)).getText().toString());
        // The first day's 1,000,000 shows as 1.0 M. The same bar marker object is refilled on each
        // highlight.
        assertEquals("1.0 M", ((TextView) barMarker.findViewById(R.id.content)).getText().toString());
    }

    // 11. The monthly open counter, in preferences and in the database.
    @Test
    public void eachOpenCountsInPreferencesAndTheDatabase() {
        // Both the preference key and the database path are keyed by the current year and month.
        String month = PublicKtKt.getYearAndMonth();
        open("HBL", "home_screen");
        open("HBL", "watchlist_screen");

        // Two opens starting from nothing give 2 in the preferences, and the same count is written
        // to users/u1 in the database.
        assertEquals(2, app.getSharedPreferences("visitsToStockDetailActivity", 0).getInt(month, 0));
        assertEquals(2L, read("users/u1/stockDetailsData/" + month + "/timesOpened"));
        // Two opens is below any reminder, so no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 11. Past the free quota: the expiry dialog on open and on a range tap, whose chart is not loaded.
    @Test
    public void pastTheQuotaRangesAreGatedAndBuySubscriptionOpensSignup() {
        MainActivityKt.setNumberOfVisits(30);
        // A stored count of 16 for this month puts the open past the free quota of 15 that the
        // message names.
        app.getSharedPreferences("visitsToStockDetailActivity", 0).edit().putInt(PublicKtKt.getYearAndMonth(), 16).commit();
        StockDetailActivity a = open("HBL", "home_screen");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You have used up your free quota of graphs this month (15 out of 15)."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The positive button starts SignupActivity with only FLAG_ACTIVITY_REORDER_TO_FRONT set.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        // Alerts are stored under keys this test does not know, so only the first value's type is
        // read.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> alerts = (Map<String, Map<String, Object>>) read("users/u1/stockDetailsData/quotaAlerts");
        assertEquals("alert_stockDetailQuota_expired", alerts.values().iterator().next().get("type"));

        // The default chart on open is not gated by the quota, so its entry count is the baseline
        // for the W1 tap.
        int shown = count(a.lineChart); // the default chart on open is not gated
        tap(a, R.id.W1_button);
        assertEquals(shown, count(a.lineChart));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // One alert is logged on open and one on the gated W1 tap. No historicalPrice_loaded_1W
        // event shows the range never loaded.
        assertEquals(2, events("alert_stockDetailQuota_expired"));
        assertEquals(0, events("historicalPrice_loaded_1W"));
    }

    // 11. Within the quota a reminder on every fifth open; the ranges still load.
    @Test
    public void withinTheQuotaTheFifthOpensRemindAndRangesLoad() {
        MainActivityKt.setNumberOfVisits(30);
        // A stored count of 10 is within the quota of 15, and the message quotes that 10.
        app.getSharedPreferences("visitsToStockDetailActivity", 0).edit().putInt(PublicKtKt.getYearAndMonth(), 10).commit();
        StockDetailActivity a = open("HBL", "home_screen");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You have used up 10 free graphs from your free quota of 15 graphs this month."));
        assertEquals(1, events("alert_stockDetailQuota_reminder_10"));
        // The neutral button only dismisses the dialog. The W1 tap after it still loads all seven
        // days.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());

        tap(a, R.id.W1_button);
        assertEquals(7, count(a.lineChart));
    }

    // 12. The Audience Network interstitial: requested for a non-subscriber until one has been shown in this process.
    @Test
    public void interstitialShowsOncePerProcess() {
        // Cleared so this open requests an interstitial for a non-subscriber.
        MainActivityKt.setInterstitialShown(false);
        StockDetailActivity first = open("HBL", "home_screen");
        // No SDK runs under Robolectric, so the load callback is called directly with the
        // activity's own ad.
        first.onAdLoaded(first.getInterstitialAd()); // what the SDK calls once the ad has loaded
        assertTrue(MainActivityKt.isInterstitialShown());
        assertEquals(1, events("facebook_ad_displayed_stockDetail"));

        StockDetailActivity second = open("HBL", "home_screen");
        // After one ad has been shown, the second activity never assigns its ad property, so
        // Kotlin's getter throws instead of returning null.
        assertThrows(kotlin.UninitializedPropertyAccessException.class, second::getInterstitialAd);
    }

    // 13. Bottom navigation: the tab of the screen it came from is checked, and tapping it starts nothing.
    @Test
    public void bottomNavigationSkipsTheOriginatingScreen() {
        StockDetailActivity a = open("HBL", "watchlist_screen");
        com.google.android.material.bottomnavigation.BottomNavigationView nav = a.findViewById(R.id.bottomNavigation_stockDetail);
        // The tab for watchlist_screen is checked because of the extra passed to open().
        assertTrue(nav.getMenu().findItem(R.id.watchlist).isChecked());

        // Tapping the tab of the screen the user came from starts no activity.
        a.findViewById(R.id.watchlist).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.home).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only FLAG_ACTIVITY_REORDER_TO_FRONT is set, so the existing home screen is brought back
        // rather than a new one stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
        a.findViewById(R.id.news).performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.portfolio).performClick();
        assertEquals(PortfolioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
