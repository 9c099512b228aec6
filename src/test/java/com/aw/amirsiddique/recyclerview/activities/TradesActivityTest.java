/*
 * Robolectric tests for TradesActivity that reuse AddPortfolioActivityTest's helpers: globals()
 * seeds the backend with TRADES, intent() and open() start the screen, col() reads one label per
 * list row, and message() reads dialog text. setUp selects portfolio 2, so only users/u1/trades2
 * is listed and the single trade under trades never appears. The tests check the row order and
 * formatting, each sort button in both directions, the one-time sign-up nudge and the navigation
 * away.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.col;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.intent;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.message;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TradesActivityTest {
    /**
     * Some trades2 fields are numbers and others strings (the LUCK buy has a numeric price and
     * share count), so both forms must parse. Only sells carry profitOrLoss, which leaves the
     * column blank for buys.
     */
    static final String TRADES = """
        {"users": {"u1": {
           "trades": {"20240401100000": {"tradeType": "BUY", "stockSymbol": "OGDC", "purchasePrice": "90.5", "numOfShares": "10", "purchaseDate": "Apr 01, 2024", "tradeTime": 20240401100000}},
           "trades2": {
              "20230305100000": {"tradeType": "BUY", "stockSymbol": "HBL", "purchasePrice": "152.5", "numOfShares": "100", "purchaseDate": "Mar 05, 2023", "tradeTime": 20230305100000},
              "20240115100000": {"tradeType": "SELL", "stockSymbol": "HBL", "sellingPrice": "160.0", "numOfShares": "40", "sellingDate": "Jan 15, 2024", "profitOrLoss": 300.0, "tradeTime": 20240115100000},
              "20240201100000": {"tradeType": "BUY", "stockSymbol": "LUCK", "purchasePrice": 1045.5, "numOfShares": 20, "purchaseDate": "Feb 01, 2024", "tradeTime": 20240201100000},
              "20231220100000": {"tradeType": "SELL", "stockSymbol": "LUCK", "sellingPrice": "990.0", "numOfShares": "10", "sellingDate": "Dec 20, 2023", "profitOrLoss": -555.0, "tradeTime": 20231220100000}}}}}
        """;
    /**
     * Trade dates in the order the trades2 rows are written, which is not chronological. Newest
     * first, they run T3, T2, T4, T1.
     */
    static final String T1 = "Mar 05, 2023", T2 = "Jan 15, 2024", T3 = "Feb 01, 2024", T4 = "Dec 20, 2023";

    @Before
    public void setUp() {
        AddPortfolioActivityTest.globals(TRADES);
        // Portfolio 2 reads from the trades2 node.
        PortfolioActivityKt.setPortfolioSelected(2);
    }

    private static TradesActivity openTrades() {
        return open(TradesActivity.class, intent(TradesActivity.class));
    }

    @Test
    public void listsTheSelectedPortfoliosTradesNewestFirstWithEveryColumn() {
        // 25 shares at 133.2: a size of whole rupees shows whole (3,330, not 3,329).
        FirebaseDatabase.getInstance().getReference("users/u1/trades2/20240201100000").updateChildren(Map.of("purchasePrice", 133.2, "numOfShares", 25));
        // The update above changes the LUCK buy to 25 shares at 133.2 before the list loads.
        RecyclerView list = openTrades().findViewById(R.id.recyclerView_Trades);
        assertEquals(List.of(T3, T2, T4, T1), col(list, R.id.purchaseOrSellingDateLbl));
        assertEquals(List.of("LUCK", "HBL", "LUCK", "HBL"), col(list, R.id.stockSymbolLbl));
        assertEquals(List.of("BUY", "SELL", "SELL", "BUY"), col(list, R.id.tradeTypeLbl));
        assertEquals(List.of("133.20", "160.00", "990.00", "152.50"), col(list, R.id.purchaseOrSellingPriceLbl));
        assertEquals(List.of("25", "40", "10", "100"), col(list, R.id.numOfSharesLbl));
        // Size is price × shares: 133.2 × 25 = 3,330, 160 × 40 = 6,400, 990 × 10 = 9,900 and 152.5
        // × 100 = 15,250, shown with separators and no decimals.
        assertEquals(List.of("3,330", "6,400", "9,900", "15,250"), col(list, R.id.tradeSizeLbl));
        // Sells show their stored profitOrLoss without decimals; buys show an empty string.
        assertEquals(List.of("", "300", "-555", ""), col(list, R.id.profitOrLossLbl));
        assertNull("no nudge on visit 1", ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachSortButtonSortsItsColumnBothWays() {
        TradesActivity a = openTrades();
        RecyclerView list = a.findViewById(R.id.recyclerView_Trades);
        int date = R.id.purchaseOrSellingDateLbl;
        // button, column shown, after the first tap, after the second tap. Time starts selected (newest first).
        Object[][] cases = {
            {R.id.sortButton2, date, List.of(T1, T4, T2, T3), List.of(T3, T2, T4, T1)},
            {R.id.sortButton1, date, List.of(T3, T2, T4, T1), List.of(T1, T4, T2, T3)},
            {R.id.sortButton3, date, List.of(T3, T4, T2, T1), List.of(T1, T2, T4, T3)},
            {R.id.sortButton4, R.id.tradeTypeLbl, List.of("SELL", "SELL", "BUY", "BUY"), List.of("BUY", "BUY", "SELL", "SELL")},
            {R.id.sortButton5, date, List.of(T1, T2, T3, T4), List.of(T4, T3, T2, T1)},
            {R.id.sortButton6, R.id.stockSymbolLbl, List.of("LUCK", "LUCK", "HBL", "HBL"), List.of("HBL", "HBL", "LUCK", "LUCK")},
            {R.id.sortButton7, R.id.profitOrLossLbl, List.of("300", "-555", "", ""), List.of("", "", "-555", "300")},
        };
        // Cases run in table order on one activity, so each button sorts the list its predecessor
        // left. Every button is tapped twice to check both directions.
        for (Object[] c : cases) {
            a.findViewById((Integer) c[0]).performClick();
            assertEquals("first tap of " + c[0], c[2], col(list, (Integer) c[1]));
            a.findViewById((Integer) c[0]).performClick();
            assertEquals("second tap of " + c[0], c[3], col(list, (Integer) c[1]));
        }
        // Tapping the label runs the same handler as its button, giving the newest-first date
        // order again.
        a.findViewById(R.id.TV1).performClick();
        assertEquals("the label taps its button", List.of(T3, T2, T4, T1), col(list, date));
    }

    @Test
    public void theSignUpNudgeShowsOnceOnAFourthVisitAndLeadsToSettings() {
        // With this visit count and no subscription, the nudge is shown on open.
        MainActivityKt.setNumberOfVisits(8);
        TradesActivity a = openTrades();
        AlertDialog nudge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(nudge).startsWith("Keep a backup of your trades"));
        nudge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.aw.amirsiddique.recyclerview.AppTestSupport.idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The nudge stores a true flag under this key, and that flag keeps it from showing again.
        assertTrue(a.getSharedPreferences("encourageSignUp_trades", Context.MODE_PRIVATE).getBoolean("encourageSignUp_trades", false));

        // Resetting clears the recorded dialog, so the next check sees only dialogs from later
        // opens.
        ShadowDialog.reset();
        openTrades();
        assertNull("shown once", ShadowDialog.getLatestDialog());
        // For subscribers no nudge is shown, even at a higher visit count.
        MainActivityKt.setSubscriptionPurchased(true);
        MainActivityKt.setNumberOfVisits(20);
        openTrades();
        assertNull("not for subscribers", ShadowDialog.getLatestDialog());
    }

    @Test
    public void backReturnsToThePortfolioAndTheBottomNavigationOpensTheOtherScreens() {
        TradesActivity a = openTrades();
        BottomNavigationView nav = a.findViewById(R.id.bottomNav_Trades);
        int[] items = {R.id.home, R.id.watchlist, R.id.news, R.id.settings};
        Class<?>[] screens = {MainActivity.class, WatchlistActivity.class, NewsActivity.class, SettingsActivity.class};
        // Each bottom-navigation item starts its screen; setSelectedItemId runs the same listener
        // a tap would.
        for (int k = 0; k < items.length; k++) {
            nav.setSelectedItemId(items[k]);
            assertEquals(screens[k].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Back finishes this screen and starts PortfolioActivity, so the user returns to the
        // portfolio and not to wherever the stack would lead.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(PortfolioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
