/*
 * Drives WatchlistActivity under Robolectric and checks what it shows and what it writes. setUp
 * resets the shared test state, signs in anonymously and fills the static globals in
 * MainActivityKt and WatchlistActivityKt that the screen reads, so every test starts from the same
 * four stocks and an empty watchlist. open() then seeds the database with current prices and the
 * user's node, and builds the activity. Helpers turn the RecyclerView into row text, symbols and
 * arrow drawables, and turn database nodes into plain values. Every click is followed by idle(),
 * so database callbacks and dialogs settle before the assertions read rows, nodes, messaging
 * topics, analytics events, dialogs, toasts and started intents.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {
    /**
     * symbols() keeps a row field only if it is one of these four symbols, so any other symbol
     * would be invisible to the tests that use it.
     */
    static final List<String> SYMBOLS = List.of("HBL", "LUCK", "OGDC", "PSO");
    /**
     * This is the current-prices node that open() seeds. It holds only two of the four stocks, so
     * a refresh that reloads prices leaves two entries in the stocks array. For example, a current
     * price of 172 against an LDCP of 170.25 gives a change of 1.75, which is 1.02 percent.
     */
    static final String PRICES = """
        {"HBL": {"current": "172", "high": "173", "low": "169", "LDCP": "170.25", "volume": 2500000,
                 "volumeWithCommas": "2,500,000", "name": "Habib Bank Limited", "sector": "Commercial Banks",
                 "index": "KSE 100", "compliant": 0},
         "LUCK": {"current": "1045", "high": "1050", "low": "1030", "LDCP": "1032.5", "volume": 412600,
                 "volumeWithCommas": "412,600", "name": "Lucky Cement Limited", "sector": "Cement",
                 "index": "KSE 100", "compliant": 1}}
        """;
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set afresh in every setUp from the anonymous sign-in; path() and the users node written by
     * open() both depend on it, so it must be set before either runs.
     */
    String uid;

    @Before
    public void setUp() {
        AppTestSupport.reset(null);
        FirebaseAuth.getInstance().signInAnonymously();
        // Lets the sign-in's queued work finish before the current user is read on the next line.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // What the home screen has set up by the time its bottom bar opens the watchlist.
        MainActivityKt.setUserID(uid);
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(ctx));
        // The four stocks cover every case: two rising (170.25 over 168.4, and 1045 over 1032.5),
        // one unchanged at 120, and one falling from 310 to 300. The sort and arrow tests rely on
        // these exact numbers.
        MainActivityKt.setStocksArray(new ArrayList<>(List.of(
                stock("HBL", "Habib Bank Limited", "Commercial Banks", 170.25, 168.4, 171, 167.9, 2145300, "2,145,300"),
                stock("LUCK", "Lucky Cement Limited", "Cement", 1045, 1032.5, 1050, 1030, 412600, "412,600"),
                stock("OGDC", "Oil & Gas Development Company", "Oil & Gas Exploration Companies", 120, 120, 121, 119, 9000000, "9,000,000"),
                stock("PSO", "Pakistan State Oil", "Oil & Gas Marketing Companies", 300, 310, 312, 298, 50000, "50,000"))));
        // These globals are static and keep their values between tests, so each one is set here
        // rather than left to whatever ran before.
        MainActivityKt.setNumberOfVisits(0);
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setMenuCollapseHappened(false);
        // A sort id of 0 means no sort has been chosen; the sort test then expects the dialog to
        // have no radio button checked.
        WatchlistActivityKt.setSortSelectionId(0);
        WatchlistActivityKt.setWatchlistArray(new ArrayList<>());
        WatchlistActivityKt.setWlFirebaseArray(new ArrayList<>());
    }

    /**
     * Puts back the subscriber flag and visit count that some tests change, because as statics
     * they would otherwise carry into whatever runs next in the same process.
     */
    @After
    public void leaveNoSubscriber() {
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setNumberOfVisits(0);
    }

    /**
     * Takes the arguments in a readable order and reorders them for the Stocks constructor, which
     * wants LDCP first and the symbol near the end; the two fixed numbers and the index name are
     * passed as they stand.
     */
    static Stocks stock(String sym, String name, String sector, double current, double ldcp, double high, double low, int vol, String volText) {
        return new Stocks(ldcp, 0, current, high, low, vol, volText, name, sym, 1, sector, "KSE 100");
    }

    /** Seeds users/<uid> and the current prices, then opens the screen as the bottom bars do. */
    WatchlistActivity open(String user) {
        // The user argument is spliced in as raw JSON, so callers must pass a complete object,
        // even if it is only "{}".
        FirebaseDatabase.getInstance().loadJson("{\"current-prices\": " + PRICES + ", \"users\": {\"" + uid + "\": " + user + "}}");
        // Started with REORDER_TO_FRONT, the same flag the bottom navigation is shown below to use
        // when it opens screens.
        Intent intent = new Intent(ctx, WatchlistActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setup() takes the activity through create, start and resume; idle() then lets the
        // database reads started there deliver before the caller inspects the screen.
        WatchlistActivity a = Robolectric.buildActivity(WatchlistActivity.class, intent).setup().get();
        idle();
        return a;
    }

    String path(String node) {
        return "users/" + uid + "/" + node;
    }

    /**
     * rows() gives each visible row as its text fields joined by " | ". This picks out the fields
     * that are known symbols and keeps row order, so an empty result means no rows.
     */
    static List<String> symbols(WatchlistActivity a) {
        List<String> out = new ArrayList<>();
        for (String row : rows(a.findViewById(R.id.recyclerView_watchlist))) {
            for (String field : row.split(" \\| ")) if (SYMBOLS.contains(field)) out.add(field);
        }
        return out;
    }

    static View row(WatchlistActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView_watchlist);
        // Called only for what it does to the list before a child is read by position; its
        // returned text is dropped.
        rows(list);
        return list.getChildAt(i);
    }

    /**
     * Gives the resource id the row's arrow was created from: green_arrow for a rise, red_arrow
     * for a fall, and white_background when the price is unchanged, as the tests below expect.
     */
    static int arrow(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewArrow)).getDrawable()).getCreatedFromResId();
    }

    static List<String> events() {
        // Keeps only the event names, in the order they were logged, so tests can check membership
        // or exact sequences.
        return FirebaseAnalytics.getLoggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }

    static void click(View v) {
        v.performClick();
        // Idles after the click so handlers that go through the database or post to the main
        // looper finish before the caller asserts.
        idle();
    }

    @SuppressWarnings("unchecked")
    static List<Object> values(Object node) {
        // A watchlist node is a map from push key to symbol. A removed node reads as null and
        // becomes an empty list, so tests can compare it with List.of().
        return node == null ? List.of() : new ArrayList<>(((Map<String, Object>) node).values());
    }

    @Test
    public void showsWatchlistOneAndTwoWithTheirButtonsAndTheHintWhenEmpty() {
        // Replaces the falling fourth stock with one that rises from 88.90 to 92.45. That is a
        // change of 3.55, which over 88.9 is 3.99 percent, so both rows on watchlist 1 get the
        // green arrow.
        MainActivityKt.getStocksArray().set(3, stock("PSO", "Pakistan State Oil", "Oil & Gas Marketing Companies", 92.45, 88.90, 93, 88, 50000, "50,000"));
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"LUCK\", \"-a2\": \"PSO\"}, \"watchlist2\": {\"-b1\": \"OGDC\"}}");
        TextView hint = a.findViewById(R.id.encourageToAddWatchlist_TV);

        // Row text comes from the stocks array, not from current-prices: 1045 minus an LDCP of
        // 1032.5 gives 12.5, and 12.5 over 1032.5 is 1.21 percent.
        assertEquals(List.of(
                "LUCK | Lucky Cement Limited | 1045.0 | 12.5 1.21% | Volume  412,600 | High  1050.0 | Low  1030.0 | LDCP 1032.5",
                "PSO | Pakistan State Oil | 92.45 | 3.55 3.99% | Volume  50,000 | High  93.0 | Low  88.0 | LDCP 88.9"),
                rows(a.findViewById(R.id.recyclerView_watchlist)));
        assertEquals(R.drawable.green_arrow, arrow(row(a, 0)));
        assertEquals(R.drawable.green_arrow, arrow(row(a, 1)));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        click(a.findViewById(R.id.watchlist2_button));
        assertEquals(List.of("OGDC"), symbols(a));
        // The stock on watchlist 2 is unchanged at 120, so its arrow slot shows the blank
        // background.
        assertEquals(R.drawable.white_background, arrow(row(a, 0)));

        // Removing the node and reloading shows that an empty watchlist clears every row and
        // brings back the hint.
        FirebaseDatabase.getInstance().getReference(path("watchlist2")).setValue(null);
        click(a.findViewById(R.id.watchlist2_button));
        assertEquals(List.of(), symbols(a));
        assertEquals(View.VISIBLE, hint.getVisibility());

        click(a.findViewById(R.id.watchlist1_button));
        assertEquals(List.of("LUCK", "PSO"), symbols(a));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertTrue(events().containsAll(List.of("watchlist_screen", "watchlist_1_selected", "watchlist_2_selected")));
    }

    @Test
    public void firstLoadUsesTheStoredUserIdWhenTheProcessHasLostIt() {
        SharedPreferenceManager.addDataToSharedPreferences(ctx, "user_id", uid);
        // An empty id is what a process that has lost its globals would hold; the load must then
        // use the id saved under "user_id" to find the user's list.
        MainActivityKt.setUserID("");

        assertEquals(List.of("HBL"), symbols(open("{\"watchlist1\": {\"-a1\": \"HBL\"}}")));
    }

    @Test
    public void aListUnderTheOldNodeNameIsMovedToWatchlist1AndShown() {
        WatchlistActivity a = open("{\"watchlistStocks\": {\"-k1\": \"HBL\", \"-k2\": \"OGDC\"}}");

        assertEquals(List.of("HBL", "OGDC"), symbols(a));
        // The move keeps the original push keys and removes the old node, so the list cannot be
        // found under the old name again.
        assertEquals(Map.of("-k1", "HBL", "-k2", "OGDC"), read(path("watchlist1")));
        assertNull(read(path("watchlistStocks")));
    }

    @Test
    public void swipeAndMenuRefreshReloadPricesWithTheirLdcp() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"HBL\"}}");
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshWatchlist);
        // Turned on beforehand so the test can see the refresh handler turn it off when it is
        // done.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in a private field; calling that listener directly
        // does what a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();

        assertEquals(List.of("HBL | Habib Bank Limited | 172.0 | 1.75 1.02% | Volume  2,500,000 | High  173.0 | Low  169.0 | LDCP 170.25"),
                rows(a.findViewById(R.id.recyclerView_watchlist)));
        assertFalse(swipe.isRefreshing());
        // The refresh replaced the array with the two stocks found in current-prices.
        assertEquals(2, MainActivityKt.getStocksArray().size());
        assertTrue(events().contains("swipe_refreshed_watchlist"));

        // Drops the price below its LDCP: 169 minus 170.25 is -1.25, and -1.25 over 170.25 is
        // -0.73 percent, so the menu refresh must both reload the row and turn its arrow red.
        FirebaseDatabase.getInstance().getReference("current-prices/HBL/current").setValue("169");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_watchlist_activity));
        idle();
        assertTrue(ShadowToast.showedToast("Refreshing Data"));
        assertTrue(rows(a.findViewById(R.id.recyclerView_watchlist)).get(0).startsWith("HBL | Habib Bank Limited | 169.0 | -1.25 -0.73%"));
        assertEquals(R.drawable.red_arrow, arrow(row(a, 0)));
    }

    @Test
    public void eachSortFromTheDialogIsKeptWhenTheListReloads() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"PSO\", \"-a2\": \"OGDC\", \"-a3\": \"LUCK\", \"-a4\": \"HBL\"}}");
        // Worked from setUp's numbers. Prices ascend 120, 170.25, 300, 1045, and volumes ascend
        // 50,000, 412,600, 2,145,300, 9,000,000. The gain sort gives 1.21 and 1.10 percent, then
        // the faller at -3.23, then the unchanged stock. The loser sort gives -3.23 first, then
        // 1.10 and 1.21, again with the unchanged stock last. Name and sector sort alphabetically.
        Object[][] sorts = {
                {R.id.price, "Price", List.of("OGDC", "HBL", "PSO", "LUCK")},
                {R.id.volume, "Volume", List.of("PSO", "LUCK", "HBL", "OGDC")},
                // unchanged stocks go last in both change sorts
                {R.id.gain, "Gain", List.of("LUCK", "HBL", "PSO", "OGDC")},
                {R.id.looser, "Looser", List.of("PSO", "HBL", "LUCK", "OGDC")},
                {R.id.name, "Name", List.of("HBL", "LUCK", "OGDC", "PSO")},
                {R.id.sector, "Sector", List.of("LUCK", "HBL", "OGDC", "PSO")}};
        int previous = 0;
        for (Object[] sort : sorts) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_spinner));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            RadioGroup group = dialog.findViewById(R.id.sortGroup);
            // The dialog pre-checks the sort chosen last time, and checks nothing (-1) before any
            // sort has been chosen.
            assertEquals(previous == 0 ? -1 : previous, group.getCheckedRadioButtonId());
            // Checking a radio button is enough to apply the sort and close the dialog; no confirm
            // button is pressed.
            group.check((Integer) sort[0]);
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(ShadowToast.showedToast("Sorting by " + sort[1]));
            assertEquals(sort[1].toString(), sort[2], symbols(a));

            // Reloading the list must apply the stored sort again, so the order matches the one
            // shown just before.
            click(a.findViewById(R.id.watchlist1_button));
            assertEquals("after reload: " + sort[1], sort[2], symbols(a));
            previous = (Integer) sort[0];
        }
    }

    @Test
    public void aStockFoundBySearchIsAddedToTheSelectedWatchlist() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"LUCK\"}}");
        // Seeds the all-time score at 4 so the add can be seen raising it to 5.
        FirebaseDatabase.getInstance().getReference("popularity-score/commulative/HBL").setValue(4);
        // Switches to the empty second list, so the add must go to watchlist 2 and leave the first
        // list unchanged.
        click(a.findViewById(R.id.watchlist2_button));
        assertEquals(View.VISIBLE, a.findViewById(R.id.encourageToAddWatchlist_TV).getVisibility());

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        MenuItem search = menu.findItem(R.id.action_add);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("habib", false);
        assertEquals(List.of("HBL"), symbols(a));
        // While searching, a tap on a result adds that stock to the selected watchlist.
        click(row(a, 0));

        assertTrue(ShadowToast.showedToast("Adding HBL..."));
        assertEquals(List.of("HBL"), symbols(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.encourageToAddWatchlist_TV).getVisibility());
        assertEquals(List.of("HBL"), values(read(path("watchlist2"))));
        assertEquals(List.of("LUCK"), values(read(path("watchlist1"))));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("HBL", "HBL-psx-notifications",
                "HBL-user-comments", "HBL-volume-5M", "HBL-price-3%", "HBL-price-5%")));
        // Adding turns on five alert flags and leaves the three lower volume tiers off, matching
        // the five suffixed topics subscribed above.
        assertEquals(Map.of("price-3", true, "price-5", true, "psx-notifications", true, "user-comments", true,
                "volume-5M", true, "volume-10M", false, "volume-1M", false, "volume-500K", false),
                read(path("subscribed-topics/HBL")));
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The weekly and monthly keys are the year with the week number, or the month, appended
        // with no separator. Calendar.MONTH counts from 0, hence the + 1.
        assertEquals(1L, read("popularity-score/weekly/" + year + now.get(Calendar.WEEK_OF_YEAR) + "/HBL"));
        assertEquals(1L, read("popularity-score/monthly/" + year + (now.get(Calendar.MONTH) + 1) + "/HBL"));
        assertEquals(5L, read("popularity-score/commulative/HBL"));
        assertTrue(events().containsAll(List.of("added_to_watchlist", "added_to_watchlist_2", "added_to_watchlist_HBL")));
    }

    @Test
    public void deleteFromTheRowDialogDropsTopicsFlagsRowAndDatabaseEntry() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"HBL\", \"-a2\": \"LUCK\"}}");
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // The first load of an install subscribes the list's stocks once.
        assertTrue(topics.containsAll(List.of("HBL-price-5%", "LUCK-price-5%")));
        // The "check" preference records that the first-load subscription has been done, so later
        // loads do not subscribe again.
        assertEquals("added", a.getSharedPrefData("check"));

        click(row(a, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("What do you want to do with HBL?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In the row dialog the negative button deletes the stock, and the positive button opens
        // its details.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        assertTrue(ShadowToast.showedToast("HBL deleted."));
        assertEquals(List.of("LUCK"), symbols(a));
        assertEquals(List.of("LUCK"), values(read(path("watchlist1"))));
        topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // Only the deleted stock's topics go; the remaining stock keeps its own.
        assertTrue(topics.stream().noneMatch(t -> t.startsWith("HBL")));
        assertTrue(topics.contains("LUCK-price-5%"));
        // The deleted stock's flags are all set to false; the node itself stays.
        assertEquals(Map.of("price-3", false, "price-5", false, "psx-notifications", false, "user-comments", false,
                "volume-5M", false, "volume-10M", false, "volume-1M", false, "volume-500K", false),
                read(path("subscribed-topics/HBL")));
        // Reloading from the database shows that the delete was written there, not only dropped
        // from the list on screen.
        click(a.findViewById(R.id.watchlist1_button));
        assertEquals(List.of("LUCK"), symbols(a));

        // Deleting the last stock empties the node and shows the hint.
        click(row(a, 0));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(List.of(), symbols(a));
        assertNull(read(path("watchlist1")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.encourageToAddWatchlist_TV).getVisibility());
    }

    @Test
    public void seeHistoricalDataOpensStockDetailFromTheWatchlist() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"HBL\"}}");
        click(row(a, 0));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The detail screen is started without history and is told which screen it came from.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("HBL", started.getStringExtra("STOCK_SYMBOL"));
        assertEquals("watchlist_screen", started.getStringExtra("ORIGINATING_SCREEN"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(events().contains("stockDetail_via_watchlist_HBL"));

        // A tap while the screen is finishing shows no dialog, and colours no button that isn't there.
        int shown = ShadowDialog.getShownDialogs().size();
        // Finishing first means the tap below lands on a screen that is going away.
        a.finish();
        click(row(a, 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adsShowBannerMediumRectangleWithCountdownCloseAndTheInterstitialOnItsDay() throws Exception {
        WatchlistActivity a = open("{}");
        // The banner loads for a non-subscriber on every day.
        assertTrue(((AdView) a.findViewById(R.id.watchlist_banner)).isLoaded());
        AdView medRect = a.findViewById(R.id.watchlist_MedRect);
        View box = a.findViewById(R.id.watchlist_MedRect_Layout);
        Button cross = a.findViewById(R.id.watchlist_MedRectCross);
        // The medium rectangle loads only when the day of the month modulo 3 is 1, so this
        // assertion holds whichever day the test runs.
        assertEquals(MainActivityKt.getDayOfTheMonth() % 3 == 1, medRect.isLoaded());
        // On other days the test calls the listener's onAdLoaded itself, driving the same code
        // that a fill would.
        if (!medRect.isLoaded()) medRect.getAdListener().onAdLoaded(); // the fill, as on its days

        // A filled medium rectangle opens its box to 250 dp, converted here to pixels with the
        // screen density.
        assertEquals((int) (250 * ctx.getResources().getDisplayMetrics().density), box.getLayoutParams().height);
        assertFalse(cross.isClickable());
        // The close button starts as a countdown digit and cannot be pressed yet.
        assertTrue(cross.getText().toString().matches("[1-8]"));
        // The countdown runs on real time, so the loop sleeps and runs the main looper until the
        // button reads "x", giving up after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !cross.getText().toString().equals("x") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("x", cross.getText().toString());
        assertTrue(cross.isClickable());
        click(cross);
        // Closing collapses the box to zero height and hides the ad.
        assertEquals(0, box.getLayoutParams().height);
        assertEquals(View.INVISIBLE, medRect.getVisibility());

        // The interstitial day is today's date modulo 5, a value from 0 to 4.
        int day = Calendar.getInstance().get(Calendar.DATE) % 5;
        FirebaseAnalytics.clearLoggedEvents();
        MainActivityKt.setNumberOfVisits(5);
        // Nothing is shown with 5 visits on the matching day, or with 6 visits on another day.
        // Only 6 visits on the matching day shows it, and showing it uses up the loaded ad.
        a.presentInterstitialAsPerDay(day);
        MainActivityKt.setNumberOfVisits(6);
        a.presentInterstitialAsPerDay((day + 1) % 5);
        assertFalse(events().contains("interstitial_shown"));
        a.presentInterstitialAsPerDay(day);
        assertEquals(List.of("interstitial_shown"), events());
        assertFalse(a.getInterstitial().isLoaded());
    }

    @Test
    public void subscribersGetNoAdsAndNoSignUpNudge() {
        MainActivityKt.setSubscriptionPurchased(true);
        // A high visit count and four stocks; for a non-subscriber, four stocks bring the sign-up
        // nudge.
        MainActivityKt.setNumberOfVisits(55);
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"HBL\", \"-a2\": \"LUCK\", \"-a3\": \"OGDC\", \"-a4\": \"PSO\"}}");
        a.presentInterstitialAsPerDay(Calendar.getInstance().get(Calendar.DATE) % 5);

        assertFalse(((AdView) a.findViewById(R.id.watchlist_banner)).isLoaded());
        assertFalse(((AdView) a.findViewById(R.id.watchlist_MedRect)).isLoaded());
        // The interstitial is still loaded afterwards because it was never shown.
        assertTrue(a.getInterstitial().isLoaded());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(events().contains("encourageSignUp_watchlist"));
    }

    @Test
    public void signUpNudgeShowsOnceForAListOfMoreThanThreeAndOpensSettings() {
        WatchlistActivity a = open("{\"watchlist1\": {\"-a1\": \"HBL\", \"-a2\": \"LUCK\", \"-a3\": \"OGDC\", \"-a4\": \"PSO\"}}");
        // Four stocks, more than three, bring the nudge on the first load.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Keep a backup of your watchlist"));
        // The nudge records in its own preferences file that it was shown, and this is what keeps
        // it from showing again.
        assertTrue(ctx.getSharedPreferences("encourageSignUp_watchlist", Context.MODE_PRIVATE).getBoolean("encourageSignUp_watchlist", false));

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is brought to the front with exactly this flag and no other.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());

        click(a.findViewById(R.id.watchlist1_button));
        // After the reload, the one dialog from the first load is still the only one ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("encourageSignUp_watchlist"), events().stream().filter(e -> e.startsWith("encourage")).collect(Collectors.toList()));
    }

    @Test
    public void bottomNavigationBringsTheOtherScreensForward() {
        WatchlistActivity a = open("{}");
        BottomNavigationView nav = a.findViewById(R.id.bottomNav_Watchlist);
        Object[][] targets = {{R.id.home, MainActivity.class}, {R.id.news, NewsActivity.class},
                {R.id.portfolio, PortfolioActivity.class}, {R.id.settings, SettingsActivity.class}};
        for (Object[] target : targets) {
            // Selecting an item starts its screen at once. The watchlist item stays checked, so
            // this screen's bar keeps marking where the user is.
            nav.setSelectedItemId((Integer) target[0]);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
            assertTrue(nav.getMenu().findItem(R.id.watchlist).isChecked());
        }
    }
}
