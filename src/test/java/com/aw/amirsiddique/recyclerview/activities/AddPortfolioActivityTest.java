/*
 * Drives the add, sell and edit form through the real screens and checks what each job writes.
 * Lots go under portfolioN/SYMBOL and trade records under trades, or trades2 for portfolio 2. Each
 * job also writes topic subscriptions and the popularity and monthly counters, and shows dialogs
 * and a next screen. Each test starts from SEED through globals, which resets shared state and
 * sets the Kotlin top-level globals the activities read: user id, stock list, and selected
 * portfolio, row and symbol. The static helpers open screens, fill and submit the form, follow
 * popup menus and read database nodes.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AddPortfolioActivityTest {
    /** Two HBL lots in portfolio 1 (the older one second), each with its BUY record. */
    static final String SEED = """
        {"users": {"u1": {"numberOfVisits": 20,
           "portfolio1": {"HBL": {
              "k1": {"stockSymbol": "HBL", "purchasePrice": 10.0, "numOfShares": 100, "purchaseDate": "Mar 10, 2024", "tradeTimeStampNode": "20240310000001"},
              "k2": {"stockSymbol": "HBL", "purchasePrice": 12.0, "numOfShares": 50, "purchaseDate": "Feb 01, 2024", "tradeTimeStampNode": "20240201000001"}}},
           "trades": {
              "20240310000001": {"tradeType": "BUY", "stockSymbol": "HBL", "purchasePrice": "10.0", "numOfShares": "100", "purchaseDate": "Mar 10, 2024", "tradeTime": 20240310000001},
              "20240201000001": {"tradeType": "BUY", "stockSymbol": "HBL", "purchasePrice": "12.0", "numOfShares": "50", "purchaseDate": "Feb 01, 2024", "tradeTime": 20240201000001}}}}}
        """;
    /**
     * The current real month as yyyyMM, the key the monthly counter is read under; it follows the
     * clock, not the trade dates the tests pick.
     */
    static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

    @Before
    public void setUp() {
        globals(SEED);
    }

    static void globals(String seed) {
        AppTestSupport.reset(seed);
        MainActivityKt.setUserID("u1");
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()));
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setNumberOfVisits(1);
        // Only HBL and LUCK are in the stock list, so any other symbol fails the form's stock
        // check.
        ArrayList<Stocks> stocks = new ArrayList<>();
        stocks.add(new Stocks(168.4, 168.4, 170.25, 171, 167.9, 2145300, "2,145,300", "Habib Bank Limited", "HBL", 0, "Commercial Banks", "KSE 100"));
        stocks.add(new Stocks(1032.5, 1032.5, 1045, 1050, 1030, 412600, "412,600", "Lucky Cement Limited", "LUCK", 1, "Cement", "KSE 100"));
        MainActivityKt.setStocksArray(stocks);
        PortfolioActivityKt.setPortfolioSelected(1);
        // -1 is used when the form is opened from the portfolio screen; the tests that open a
        // stock's detail rows set 0.
        PortfolioActivityKt.setPortfolioRowClicked(-1);
        PortfolioActivityKt.setPortfolioRowSymbol("HBL");
        PortfolioActivityKt.setPortfolioArray(new ArrayList<>());
    }

    // ---- helpers shared with PortfolioDetailActivityTest ----

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() is followed by idle(), so database callbacks posted during creation have run
        // before the test touches the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent intent(Class<?> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    static void fill(Activity a, String symbol, String price, String shares) {
        // A null symbol or share count leaves that field as the form set it, as with the locked
        // share count of a row sale; the price is always written.
        if (symbol != null) ((TextView) a.findViewById(R.id.autoCompleteTextViewInput)).setText(symbol);
        ((EditText) a.findViewById(R.id.purchasePriceInput)).setText(price);
        if (shares != null) ((EditText) a.findViewById(R.id.numOfSharesInput)).setText(shares);
    }

    /** Taps the calendar button and sets the date in the picker (month from 0). */
    static void pickDate(Activity a, int y, int m, int d) {
        a.findViewById(R.id.calenderButton).performClick();
        // The picker is the newest dialog. updateDate plus the positive click delivers the date as
        // an OK press would, and the month counts from 0, so (2024, 2, 5) shows "Mar 5, 2024".
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
    }

    /** Taps the form's button; returns the message of the dialog it opened. */
    static String press(Activity a) {
        a.findViewById(R.id.buySellButton).performClick();
        // Returns the newest dialog's text, which is either a validation error or the trade
        // confirmation.
        return message(ShadowDialog.getLatestDialog());
    }

    /** Taps the form's button and the confirm dialog's trade button. */
    static void confirm(Activity a) {
        a.findViewById(R.id.buySellButton).performClick();
        // The first tap only asks; the trade runs on the dialog's button. Checks such as owned
        // shares run after this tap, so their error becomes the latest dialog and this helper
        // serves those cases too.
        ShadowDialog.getLatestDialog().findViewById(R.id.buyOrSell_button).performClick();
        idle();
    }

    static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        // Alert dialogs carry their text in android.R.id.message, while the confirm dialog uses
        // its own layout, so confirmTextview is the fallback.
        if (t == null || t.getText().length() == 0) t = d.findViewById(R.id.confirmTextview);
        return t.getText().toString();
    }

    /** Lets the app's Timer (real time) fire, then returns the next started activity's class. */
    static String startedAfter(Activity a, long ms) throws InterruptedException {
        // The app's Timer runs on a real thread, so a wall-clock sleep must come before idle()
        // runs what it posted. getNextStartedActivity returns null when nothing was started.
        Thread.sleep(ms);
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps a detail row's Options button and picks an item of its popup menu. */
    static void rowMenu(Activity detail, int row, int itemId) {
        RecyclerView list = detail.findViewById(R.id.recyclerView_PortfolioDetail);
        // Lays the list out so that the row views exist before getChildAt is called.
        AppTestSupport.rows(list);
        list.getChildAt(row).findViewById(R.id.menu_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shows its items in a ListView somewhere inside its content view; find returns
        // the first one depth-first.
        ListView items = find(popup.getContentView());
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // An item matches by the adapter's id or by its MenuItem's id, whichever of the two
            // the adapter reports.
            if (adapter.getItemId(i) == itemId || ((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // performItemClick goes through the list's item-click listener, the same path a
                // tap on the menu entry takes.
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** One column of the shown rows: the text of the view with this id in each row. */
    static List<String> col(RecyclerView list, int id) {
        AppTestSupport.rows(list);
        List<String> out = new ArrayList<>();
        // Every bound row must contain a TextView with this id.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private static ListView find(View v) {
        // The search is depth-first, the first ListView wins, and null comes back when the tree
        // has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String path) {
        return (Map<String, Object>) read(path);
    }

    /** The one trade record whose key is not among the given ones. */
    static Map.Entry<String, Object> newRecord(String path, String... old) {
        Set<String> known = new HashSet<>(Arrays.asList(old));
        Map.Entry<String, Object> found = null;
        // The old keys are the records present before the job. Exactly one other key must exist,
        // so two records from one sale, or none, fail the test.
        for (Map.Entry<String, Object> e : map(path).entrySet()) {
            if (!known.contains(e.getKey())) {
                assertNull("more than one new record", found);
                found = e;
            }
        }
        assertNotNull("no new record under " + path, found);
        return found;
    }

    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    /** portfolioArray as PortfolioActivity fills it from SEED. */
    static void portfolioArrayFromSeed() {
        ArrayList<PortfolioStocks> arr = new ArrayList<>();
        // The order matches the detail rows: index 0 is k1 (Mar 10, 100 at 10.0) and index 1 is k2
        // (Feb 01, 50 at 12.0). The 1600 and 150 equal 10×100 + 12×50 and 100 + 50.
        arr.add(new PortfolioStocks("HBL", 2, new ArrayList<>(List.of(10.0, 12.0)), new ArrayList<>(List.of(100, 50)),
                new ArrayList<>(List.of("Mar 10, 2024", "Feb 01, 2024")), new ArrayList<>(List.of("k1", "k2")),
                0.0, 0.0, "Commercial Banks", 1600, 150, new ArrayList<>(List.of("20240310000001", "20240201000001"))));
        PortfolioActivityKt.setPortfolioArray(arr);
    }

    // ---- jobs ----

    @Test
    public void buyStoresTheLotRecordsTheTradeSubscribesCountsAndGoesBackToThePortfolio() throws Exception {
        AddPortfolioActivity a = open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "BUY"));
        assertEquals("BUY", ((TextView) a.findViewById(R.id.buySellButton)).getText().toString());
        fill(a, "LUCK - Lucky Cement Limited", "1045.5", "20");
        ((EditText) a.findViewById(R.id.portfolioNumberInput)).setText("2");
        pickDate(a, 2024, 2, 5);
        assertEquals("Mar 5, 2024", ((TextView) a.findViewById(R.id.purchaseDateInput)).getText().toString());

        a.findViewById(R.id.buySellButton).performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("You are entering a BUY trade of 20 shares of LUCK at 1045.5 PKR"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buyOrSell_button).performClick();
        idle();

        // The lot's key is generated, so the lot is read as the single value under the symbol.
        Map<String, Object> lots = map("users/u1/portfolio2/LUCK");
        assertEquals(1, lots.size());
        Map<String, Object> lot = (Map<String, Object>) lots.values().iterator().next();
        // The lot stores its share count as a number (20L), while the trade record stores it as
        // the string "20".
        assertEquals(20L, lot.get("numOfShares"));
        assertEquals(1045.5, num(lot.get("purchasePrice")), 1e-9);
        assertEquals("Mar 5, 2024", lot.get("purchaseDate"));
        String node = (String) lot.get("tradeTimeStampNode");
        // The record node begins with the picked date as yyyyMMdd, and tradeTime holds the same
        // digits as a number.
        assertTrue(node, node.startsWith("20240305"));
        Map<String, Object> trade = map("users/u1/trades2/" + node);
        assertEquals("BUY", trade.get("tradeType"));
        assertEquals("LUCK", trade.get("stockSymbol"));
        assertEquals("20", trade.get("numOfShares"));
        assertEquals(Long.parseLong(node), trade.get("tradeTime"));
        // The buy switches the selected portfolio to the one traded in.
        assertEquals(2, PortfolioActivityKt.getPortfolioSelected());

        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.toString(), topics.containsAll(List.of("LUCK", "LUCK-psx-notifications", "LUCK-price-5%")));
        assertNotNull(read("users/u1/subscribed-topics/LUCK"));
        // This is the first LUCK buy, so both the popularity score and this month's counter start
        // at 1.
        assertEquals(1L, read("popularity-score/commulative/LUCK"));
        assertEquals("month node is created at 1", 1L, read("users/u1/monthly_portfolio_count/" + MONTH));
        assertEquals("BUY operation successful.", message(ShadowDialog.getLatestDialog()));
        // 1400 ms of real time lets the form's timer fire and open the portfolio screen.
        assertEquals(PortfolioActivity.class.getName(), startedAfter(a, 1400));
    }

    @Test
    public void sellTakesTheOldestLotsFirstKeepsTheRestWithTheirRecordsAndRecordsAPartialSale() throws Exception {
        // signed in as the portfolio screen does, so that userID is the auth uid
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The seed is loaded again under the uid key on top of the u1 data, which is left in
        // place.
        FirebaseDatabase.getInstance().loadJson(SEED.replace("\"u1\"", "\"" + uid + "\""));
        MainActivityKt.setUserID(uid);
        String user = "users/" + uid;
        PortfolioActivity p = open(PortfolioActivity.class, intent(PortfolioActivity.class));
        // The portfolio screen's sell menu item opens the form in SELL mode.
        shadowOf(p).clickMenuItem(R.id.action_sell);
        AddPortfolioActivity a = open(AddPortfolioActivity.class, shadowOf(p).getNextStartedActivity());
        assertEquals("SELL", ((TextView) a.findViewById(R.id.buySellButton)).getText().toString());
        fill(a, "HBL - Habib Bank Limited", "15.5", "120");
        pickDate(a, 2024, 5, 1);
        confirm(a);

        // 50 of Feb at 12 (175) then 70 of Mar at 10 (385); 30 of the Mar lot stay, with its own record node
        Map<String, Object> lots = map(user + "/portfolio1/HBL");
        assertEquals(1, lots.size());
        Map<String, Object> lot = (Map<String, Object>) lots.values().iterator().next();
        assertEquals(30L, lot.get("numOfShares"));
        assertEquals("Mar 10, 2024", lot.get("purchaseDate"));
        assertEquals("20240310000001", lot.get("tradeTimeStampNode"));
        Map.Entry<String, Object> sale = newRecord(user + "/trades", "20240310000001", "20240201000001");
        assertTrue(sale.getKey(), sale.getKey().startsWith("20240601"));
        Map<String, Object> rec = (Map<String, Object>) sale.getValue();
        assertEquals("SELL", rec.get("tradeType"));
        // The 175 + 385 = 560 is stored signed and shown with two decimals in the dialog.
        assertEquals(560.0, num(rec.get("profitOrLoss")), 1e-9);
        assertEquals("120", rec.get("numOfShares"));
        assertEquals("15.5", rec.get("sellingPrice"));
        assertEquals(Long.parseLong(sale.getKey()), rec.get("tradeTime"));
        assertEquals("SELL operation successful. Congratulations, you made a profit of 560.00 PKR!", message(ShadowDialog.getLatestDialog()));
        assertEquals(PortfolioActivity.class.getName(), startedAfter(a, 2400));
    }

    @Test
    public void sellChecksTheSharesOwnedAndAFullSaleClosesThePositionAndDropsTheTopics() {
        // The owned-share check uses portfolioArray, which this fills with the seeded 150 HBL
        // shares.
        portfolioArrayFromSeed();
        AddPortfolioActivity a = open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "SELL"));
        fill(a, "HBL - Habib Bank Limited", "8.5", "500");
        pickDate(a, 2024, 5, 1);
        confirm(a);
        assertEquals("Can't sell 500 shares of HBL. You own only 150 shares of HBL in Portfolio1", message(ShadowDialog.getLatestDialog()));
        // After the refusal the database still holds both lots.
        assertEquals(2, map("users/u1/portfolio1/HBL").size());

        fill(a, "LUCK - Lucky Cement Limited", "8.5", "10");
        confirm(a);
        // LUCK is in the stock list but not in portfolio 1.
        assertEquals("Can't sell shares of LUCK because you don't own any in Portfolio1.", message(ShadowDialog.getLatestDialog()));

        // Selling all 150 gives (8.5−12)×50 = −175 plus (8.5−10)×100 = −150, a total of −325, and
        // the whole HBL node is removed.
        fill(a, "HBL - Habib Bank Limited", "8.5", "150");
        confirm(a);
        assertNull(read("users/u1/portfolio1/HBL"));
        Map<String, Object> rec = (Map<String, Object>) newRecord("users/u1/trades", "20240310000001", "20240201000001").getValue();
        assertEquals(-325.0, num(rec.get("profitOrLoss")), 1e-9);
        assertEquals("SELL operation successful. You made a loss of 325.00 PKR", message(ShadowDialog.getLatestDialog()));
        // Closing the position unsubscribes HBL and marks its stored topic as not signed up.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("HBL"));
        assertEquals(false, map("users/u1/subscribed-topics/HBL").get("isSignedUp"));
    }

    @Test
    public void sellingOneLotFromItsRowDeletesItAndRecordsItsProfit() throws Exception {
        // Row 0 points the detail screen at portfolioArray's first entry, the HBL lots.
        PortfolioActivityKt.setPortfolioRowClicked(0);
        portfolioArrayFromSeed();
        PortfolioDetailActivity detail = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        // Row 1 is the Feb lot of 50 at 12.0, and its sell item passes the row index in the
        // intent.
        rowMenu(detail, 1, R.id.sell_menu_button);
        Intent sellIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, sellIntent.getIntExtra("SELL_PORTFOLIO_DETAIL_ROW", -1));

        AddPortfolioActivity a = open(AddPortfolioActivity.class, sellIntent);
        EditText shares = a.findViewById(R.id.numOfSharesInput);
        // The share count comes from the lot and is locked, so fill gets null for it.
        assertEquals("50", shares.getText().toString());
        assertFalse(shares.isEnabled());
        fill(a, null, "14.5", null);
        // The date is June 3, 2024; the record's sellingDate uses a two-digit day ("Jun 03,
        // 2024"), unlike the form's "Mar 5, 2024".
        pickDate(a, 2024, 5, 3);
        confirm(a);

        assertNull(read("users/u1/portfolio1/HBL/k2"));
        assertNotNull(read("users/u1/portfolio1/HBL/k1"));
        Map<String, Object> rec = (Map<String, Object>) newRecord("users/u1/trades", "20240310000001", "20240201000001").getValue();
        assertEquals("SELL", rec.get("tradeType"));
        // (14.5 − 12) × 50 = 125, and only k2 is deleted.
        assertEquals(125.0, num(rec.get("profitOrLoss")), 1e-9);
        assertEquals("50", rec.get("numOfShares"));
        assertEquals("Jun 03, 2024", rec.get("sellingDate"));
        assertEquals("SELL operation successful. Congratulations, you made a profit of 125.00 PKR!", message(ShadowDialog.getLatestDialog()));
        // A row sale returns to the detail screen, not to the portfolio.
        assertEquals(PortfolioDetailActivity.class.getName(), startedAfter(a, 1400));
    }

    @Test
    public void editingALotUpdatesItAndMovesOrUpdatesItsTradeRecord() throws Exception {
        PortfolioActivityKt.setPortfolioRowClicked(0);
        portfolioArrayFromSeed();
        PortfolioDetailActivity detail = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        // Row 0 is k1, 100 shares at 10.0 bought on Mar 10, 2024.
        rowMenu(detail, 0, R.id.edit_menu_button);
        AddPortfolioActivity a = open(AddPortfolioActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("DONE", ((TextView) a.findViewById(R.id.buySellButton)).getText().toString());
        assertEquals("10.0", ((TextView) a.findViewById(R.id.purchasePriceInput)).getText().toString());
        assertEquals("100", ((TextView) a.findViewById(R.id.numOfSharesInput)).getText().toString());
        assertEquals("Mar 10, 2024", ((TextView) a.findViewById(R.id.purchaseDateInput)).getText().toString());
        assertFalse("the lot stays under its stock", a.findViewById(R.id.autoCompleteTextViewInput).isEnabled());

        // a new date: the lot and its record move to the new date's node
        fill(a, null, "11.5", "120");
        pickDate(a, 2024, 2, 12);
        confirm(a);
        Map<String, Object> lot = map("users/u1/portfolio1/HBL/k1");
        assertEquals(120L, lot.get("numOfShares"));
        assertEquals(11.5, num(lot.get("purchasePrice")), 1e-9);
        assertEquals("Mar 12, 2024", lot.get("purchaseDate"));
        String node = (String) lot.get("tradeTimeStampNode");
        // The new node starts with 20240312, and the old node 20240310000001 is gone.
        assertTrue(node, node.startsWith("20240312"));
        assertNull(read("users/u1/trades/20240310000001"));
        Map<String, Object> rec = map("users/u1/trades/" + node);
        assertEquals("BUY", rec.get("tradeType"));
        // In the moved record the share count is a number (120L), unlike the string counts in
        // newly recorded trades.
        assertEquals(120L, rec.get("numOfShares"));
        assertEquals(Long.parseLong(node), rec.get("tradeTime"));
        assertEquals("EDIT operation successful.", message(ShadowDialog.getLatestDialog()));
        assertEquals(PortfolioDetailActivity.class.getName(), startedAfter(a, 1400));

        // the same date: the record is updated in place
        AppTestSupport.reset(SEED);
        detail = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        // Row 1 is k2, and no date is picked, so its date stays Feb 01, 2024 and its record keeps
        // the key 20240201000001.
        rowMenu(detail, 1, R.id.edit_menu_button);
        a = open(AddPortfolioActivity.class, shadowOf(detail).getNextStartedActivity());
        fill(a, null, "12.5", "60");
        confirm(a);
        assertEquals(60L, read("users/u1/portfolio1/HBL/k2/numOfShares"));
        assertEquals(12.5, num(read("users/u1/trades/20240201000001/purchasePrice")), 1e-9);
        assertEquals(60L, read("users/u1/trades/20240201000001/numOfShares"));
    }

    /** Fills and confirms the form that `form` opens while the portfolio's writes are refused. */
    static AddPortfolioActivity failed(Intent form, String symbol, String shares, boolean date, String operation, Object trades) {
        // The price is always 14.5; symbol and shares are null where the form fills them itself.
        AddPortfolioActivity a = open(AddPortfolioActivity.class, form);
        fill(a, symbol, "14.5", shares);
        if (date) pickDate(a, 2024, 5, 3);
        confirm(a);
        assertEquals(operation + " operation FAILED. Check your internet connectivity and try again.", message(ShadowDialog.getLatestDialog()));
        // The whole trades node is compared with its value before the attempt, so any record
        // written for a refused job fails the test.
        assertEquals("no record of a failed " + operation, trades, read("users/u1/trades"));
        return a;
    }

    @Test
    public void aFailedWriteIsShownAsAFailureAndNeitherRecordedNorLeft() throws Exception {
        PortfolioActivityKt.setPortfolioRowClicked(0);
        portfolioArrayFromSeed();
        PortfolioDetailActivity detail = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        // Only portfolio1 is refused, so every job below fails at the lot write; the trades check
        // then shows whether a record slipped through.
        FirebaseDatabase.getInstance().denyAccess("users/u1/portfolio1");
        Object trades = read("users/u1/trades");
        List<AddPortfolioActivity> forms = new ArrayList<>();
        // From the stock's screen: a lot edited to a new date and on its own date, a lot sold, a buy, a sale.
        rowMenu(detail, 0, R.id.edit_menu_button);
        // An edit of row 0 with a new date, which would move the record.
        forms.add(failed(shadowOf(detail).getNextStartedActivity(), null, null, true, "EDIT", trades));
        rowMenu(detail, 1, R.id.edit_menu_button);
        // An edit of row 1 without a date, which would update the record in place.
        forms.add(failed(shadowOf(detail).getNextStartedActivity(), null, null, false, "EDIT", trades));
        rowMenu(detail, 1, R.id.sell_menu_button);
        forms.add(failed(shadowOf(detail).getNextStartedActivity(), null, null, true, "SELL", trades));
        shadowOf(detail).clickMenuItem(R.id.action_add);
        // A buy from the stock's screen with 20 shares, the symbol left as the form fills it.
        forms.add(failed(shadowOf(detail).getNextStartedActivity(), null, "20", true, "BUY", trades));
        shadowOf(detail).clickMenuItem(R.id.action_sell);
        forms.add(failed(shadowOf(detail).getNextStartedActivity(), null, "120", true, "SELL", trades));
        // From the portfolio screen: a buy and a sale.
        PortfolioActivityKt.setPortfolioRowClicked(-1);
        portfolioArrayFromSeed(); // the sale above stored its remaining lots there
        for (String op : new String[]{"BUY", "SELL"}) {
            forms.add(failed(intent(AddPortfolioActivity.class, "BUY_OR_SELL", op), "HBL - Habib Bank Limited", "120", true, op, trades));
        }
        // One wait of 2400 ms of real time covers every form's timer; after it, no form has
        // started a screen.
        assertNull(startedAfter(forms.get(0), 2400));
        for (AddPortfolioActivity a : forms) assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theMonthlyCounterCountsEachTradeAndItsDialogShowsPastFifteen() {
        // Seeds this month's counter at 15.
        AppTestSupport.reset(SEED.replace("\"numberOfVisits\": 20,", "\"numberOfVisits\": 20, \"monthly_portfolio_count\": {\"" + MONTH + "\": 15},"));
        AddPortfolioActivity a = open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "BUY"));
        // At 15, opening the form shows no limit dialog.
        assertNull(ShadowDialog.getLatestDialog());
        fill(a, "LUCK - Lucky Cement Limited", "1045.5", "20");
        pickDate(a, 2024, 2, 5);
        confirm(a);
        // The trade raises the counter from 15 to 16.
        assertEquals(16L, read("users/u1/monthly_portfolio_count/" + MONTH));

        open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "BUY"));
        // At 16, past fifteen, opening the form shows the limit dialog.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Since your monthly limit of 15 Portfolio decisions"));

        // a subscriber's trade is not counted
        MainActivityKt.setSubscriptionPurchased(true);
        a = open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "BUY"));
        fill(a, "LUCK - Lucky Cement Limited", "1045.5", "20");
        pickDate(a, 2024, 2, 5);
        confirm(a);
        // The subscriber's trade leaves the counter at 16.
        assertEquals(16L, read("users/u1/monthly_portfolio_count/" + MONTH));
    }

    @Test
    public void theFormChecksItsFieldsBeforeAnyTrade() {
        AddPortfolioActivity a = open(AddPortfolioActivity.class, intent(AddPortfolioActivity.class, "BUY_OR_SELL", "BUY"));
        fill(a, "HBL - Habib Bank Limited", "152.5", "100");
        // No date has been picked yet.
        assertEquals("no date", "Oops, some required fields are empty.", press(a));
        pickDate(a, 2024, 2, 5);
        fill(a, null, "0", "100");
        // A price of 0 is refused.
        assertEquals("Price and Number of Shares should be greater than zero!", press(a));
        fill(a, null, "150", "25");
        // With price 150 and 25 shares, the first press shows this warning instead of the
        // confirmation.
        assertTrue(press(a).startsWith("Looks like you have entered price where number of shares needed to be added."));
        assertTrue("warned once, then confirmed", press(a).startsWith("You are entering a BUY trade of 25 shares of HBL"));
        ((EditText) a.findViewById(R.id.portfolioNumberInput)).setText("3");
        // Both "3" and an empty portfolio number are refused, and nothing is written.
        assertEquals("Portfolio should either be 1 or 2", press(a));
        ((EditText) a.findViewById(R.id.portfolioNumberInput)).setText("");
        assertEquals("Portfolio should either be 1 or 2", press(a));
        assertNull(read("users/u1/portfolio3"));
        assertEquals(2, map("users/u1/portfolio1/HBL").size());

        TextView symbol = a.findViewById(R.id.autoCompleteTextViewInput);
        symbol.requestFocus();
        // Moving focus away runs the stock check, which clears an unknown symbol and opens a
        // dialog.
        symbol.setText("HBLX");
        a.findViewById(R.id.purchasePriceInput).requestFocus();
        assertEquals("", symbol.getText().toString());
        assertEquals("Please only choose stocks from provided options. Try again!", message(ShadowDialog.getLatestDialog()));

        // Typed, then the button tapped at once (the tap takes no focus): the check still runs first.
        ((EditText) a.findViewById(R.id.portfolioNumberInput)).setText("1");
        symbol.requestFocus();
        // PSO is not in the stock list that globals sets.
        symbol.setText("PSO");
        assertEquals("Please only choose stocks from provided options. Try again!", press(a));
        assertEquals("", symbol.getText().toString());
        assertNull(read("users/u1/portfolio1/PSO"));
    }
}
