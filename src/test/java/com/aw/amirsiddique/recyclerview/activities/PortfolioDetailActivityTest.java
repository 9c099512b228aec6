/*
 * Robolectric tests drive the portfolio detail screen against a seeded in-memory database, reusing
 * helpers from AddPortfolioActivityTest to open activities, read list columns, fill and confirm
 * the trade form and read stored data. Each test starts from setUp, which seeds data and selects
 * the first row. It then opens the detail screen through an intent and checks its list, menus,
 * dialogs and stored records. Selling goes through the add screen and deleting through a confirm
 * dialog, and both are checked in the UI and in the database paths under users/u1.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.col;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.intent;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.message;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.open;
import static com.aw.amirsiddique.recyclerview.activities.AddPortfolioActivityTest.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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

/**
 * Runs under Robolectric so activities, dialogs and menu clicks work in a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioDetailActivityTest {

    /**
     * Order matters: the database is seeded before the row index is set and the portfolio array is
     * built, so the screen opens on the first seeded holding.
     */
    @Before
    public void setUp() {
        AddPortfolioActivityTest.globals(AddPortfolioActivityTest.SEED);
        PortfolioActivityKt.setPortfolioRowClicked(0);
        AddPortfolioActivityTest.portfolioArrayFromSeed();
    }

    @Test
    public void showsTheLotsWithATotalRowAndItsMenuOpensBuyAndSellForTheStock() {
        PortfolioDetailActivity a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        assertEquals("Holdings in HBL", ((TextView) a.findViewById(R.id.stockNameHeadingTV)).getText().toString());
        RecyclerView list = a.findViewById(R.id.recyclerView_PortfolioDetail);
        // Lots appear newest first, followed by a TOTAL row summing them.
        assertEquals(List.of("Mar 10, 2024", "Feb 01, 2024", "TOTAL:"), col(list, R.id.purchaseDateTV));
        // The TOTAL price is a weighted average: (100 × 10.0 + 50 × 12.0) / 150 = 1600 / 150 =
        // 10.666…, shown as 10.67.
        assertEquals(List.of("10.0", "12.0", "10.67"), col(list, R.id.purchasePriceTV));
        assertEquals(List.of("100", "50", "150"), col(list, R.id.numOfShares_portfolioDetailTV));
        assertEquals(List.of("1,000", "600", "1,600"), col(list, R.id.totalCost_portfolioDetail_TV));

        // Each pair holds a menu id as text and the BUY or SELL value it should pass; the id is
        // parsed back to an int for the click.
        String[][] cases = {{"" + R.id.action_add, "BUY"}, {"" + R.id.action_sell, "SELL"}};
        for (String[] c : cases) {
            shadowOf(a).clickMenuItem(Integer.parseInt(c[0]));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(c[1], i.getStringExtra("BUY_OR_SELL"));
            assertEquals("YES", i.getStringExtra("BUY_OR_SELL_MENU_PDETAIL"));
            // Opening the started intent checks that the add screen arrives prefilled with the
            // stock and the matching button label.
            AddPortfolioActivity add = open(AddPortfolioActivity.class, i);
            assertEquals("HBL - Habib Bank Limited", ((TextView) add.findViewById(R.id.autoCompleteTextViewInput)).getText().toString());
            assertEquals(c[1], ((TextView) add.findViewById(R.id.buySellButton)).getText().toString());
        }
    }

    @Test
    public void sellingFromItsMenuTakesTheOldestLotsAndGoesBackToTheDetailScreen() throws Exception {
        PortfolioDetailActivity a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        shadowOf(a).clickMenuItem(R.id.action_sell);
        AddPortfolioActivity add = open(AddPortfolioActivity.class, shadowOf(a).getNextStartedActivity());
        // Selling 120 shares takes the oldest lot first: all 50 from Feb 01 at 12.0, then 70 of
        // the 100 from Mar 10 at 10.0, leaving 30 shares on the Mar 10 lot.
        AddPortfolioActivityTest.fill(add, null, "15.5", "120");
        AddPortfolioActivityTest.pickDate(add, 2024, 5, 1);
        AddPortfolioActivityTest.confirm(add);

        Map<String, Object> lots = AddPortfolioActivityTest.map("users/u1/portfolio1/HBL");
        assertEquals(1, lots.size());
        Map<String, Object> lot = (Map<String, Object>) lots.values().iterator().next();
        assertEquals(30L, lot.get("numOfShares"));
        assertEquals("20240310000001", lot.get("tradeTimeStampNode"));
        Map<String, Object> rec = (Map<String, Object>) AddPortfolioActivityTest.newRecord("users/u1/trades", "20240310000001", "20240201000001").getValue();
        // Profit is 50 × (15.5 − 12.0) + 70 × (15.5 − 10.0) = 175 + 385 = 560.
        assertEquals(560.0, AddPortfolioActivityTest.num(rec.get("profitOrLoss")), 1e-9);
        assertEquals("SELL operation successful. Congratulations, you made a profit of 560.00 PKR!", message(ShadowDialog.getLatestDialog()));
        // After the sale, the next activity started from the add screen must be the detail screen.
        assertEquals(PortfolioDetailActivity.class.getName(), AddPortfolioActivityTest.startedAfter(add, 2400));

        // The last 30 shares sold the same way: the screen it goes back to has no NaN in its TOTAL row.
        a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        shadowOf(a).clickMenuItem(R.id.action_sell);
        add = open(AddPortfolioActivity.class, shadowOf(a).getNextStartedActivity());
        AddPortfolioActivityTest.fill(add, null, "16.5", "30");
        AddPortfolioActivityTest.pickDate(add, 2024, 5, 2);
        AddPortfolioActivityTest.confirm(add);
        // Selling the remaining 30 shares empties the last lot, so the stock's node is gone.
        assertNull(AddPortfolioActivityTest.map("users/u1/portfolio1/HBL"));
        assertEquals(PortfolioDetailActivity.class.getName(), AddPortfolioActivityTest.startedAfter(add, 2400));
        a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        List<String> prices = col(a.findViewById(R.id.recyclerView_PortfolioDetail), R.id.purchasePriceTV);
        // With no lots left, only the TOTAL row remains, with zero shares; dividing its zero cost
        // by zero shares would give NaN, which must not be shown.
        assertFalse(prices.toString(), prices.toString().contains("NaN"));
    }

    @Test
    public void deletingALotOfPortfolioTwoRemovesItAndItsTradesTwoRecordAfterTheConfirm() {
        // Reseeds the database, replacing the setUp data, with one HBL lot in portfolio2 and the
        // same trade stored under both trades2 and trades.
        AddPortfolioActivityTest.globals("""
            {"users": {"u1": {
               "portfolio2": {"HBL": {"k1": {"stockSymbol": "HBL", "purchasePrice": 10.0, "numOfShares": 100, "purchaseDate": "Mar 10, 2024", "tradeTimeStampNode": "20240310000001"}}},
               "trades2": {"20240310000001": {"tradeType": "BUY", "stockSymbol": "HBL", "tradeTime": 20240310000001}},
               "trades": {"20240310000001": {"tradeType": "BUY", "stockSymbol": "HBL", "tradeTime": 20240310000001}}}}}
            """);
        // The portfolio is selected before the array is built so the screen reads portfolio2.
        PortfolioActivityKt.setPortfolioSelected(2);
        PortfolioActivityKt.setPortfolioRowClicked(0);
        AddPortfolioActivityTest.portfolioArrayFromSeed();
        PortfolioDetailActivity a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        rowMenu(a, 0, R.id.delete_menu_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this item?", message(confirm));
        // On this dialog the negative button is the one that confirms the delete.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertNull(read("users/u1/portfolio2/HBL"));
        assertNull(read("users/u1/trades2/20240310000001"));
        // Only the selected portfolio's trade record is removed; portfolio 1's trades path is left
        // alone.
        assertNotNull("portfolio 1's records stay", read("users/u1/trades/20240310000001"));
        // Guards against a write under a null user key.
        assertNull(read("users/null"));
        assertEquals("DELETE operation successful.", message(ShadowDialog.getLatestDialog()));
        // Only the TOTAL row remains once the single lot is gone.
        assertEquals(List.of("TOTAL:"), col(a.findViewById(R.id.recyclerView_PortfolioDetail), R.id.purchaseDateTV));
    }

    @Test
    public void aFailedDeleteShowsOnlyTheFailureAndKeepsTheTradeRecord() {
        PortfolioDetailActivity a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        // Access is denied only after the screen has opened, so the list still shows the lot but
        // its removal fails.
        FirebaseDatabase.getInstance().denyAccess("users/u1/portfolio1");
        rowMenu(a, 0, R.id.delete_menu_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("DELETE operation FAILED. Check your internet connectivity and try again.", message(ShadowDialog.getLatestDialog()));
        // Every shown dialog is checked so that a success message cannot appear alongside the
        // failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNotEquals("DELETE operation successful.", message(d));
        // The trade record survives because the delete failed.
        assertNotNull(read("users/u1/trades/20240310000001"));
    }

    @Test
    public void bottomNavigationOpensTheOtherScreens() {
        PortfolioDetailActivity a = open(PortfolioDetailActivity.class, intent(PortfolioDetailActivity.class));
        BottomNavigationView nav = a.findViewById(R.id.bottomNav_PortfolioDetail);
        // The items and screens arrays are parallel: the k-th menu item must start the k-th
        // activity.
        int[] items = {R.id.home, R.id.watchlist, R.id.news, R.id.settings};
        Class<?>[] screens = {MainActivity.class, WatchlistActivity.class, NewsActivity.class, SettingsActivity.class};
        for (int k = 0; k < items.length; k++) {
            nav.setSelectedItemId(items[k]);
            assertEquals(screens[k].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
