/*
 * Exercises the news screen under Robolectric against a Firebase database seeded from SEED,
 * covering the market header, the news, notifications and comments tabs, the comment filters,
 * voting, swipe edit and delete, Shariah mode and the bottom navigation. Before each test, seed()
 * resets the database and every static screen setting. Tests then open the activity with open() or
 * openComments() and act on views through helpers that lay out the shared RecyclerView first.
 * Results are checked through visible text, started intents, dialogs and toasts, and values read
 * back from the database with read().
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.aw.amirsiddique.recyclerview.util.PublicKtKt;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts from a freshly seeded database and freshly reset static state, so tests do not
 * depend on each other's order.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    // HBL is not Shariah-compliant, LUCK and OGDC are. c2 and c5 are the signed-in user's (u1).
    static final String SEED = """
        {"Market Status": {"current": 45123.5, "change": "-123.45", "status": "Open"},
         "indices": {"kse30Index": {"current": 30000}},
         "users": {"a1": {"popularity_score": 3}, "s1": {"popularity_score": 7}},
         "psxNotifications": {"count-android": {"%1$s": 2}, "commulative": {
           "n1": {"individualSymbol": "HBL", "individualDate": "2026-12-15 10:00", "body": "Board meeting", "url": "http://127.0.0.1:9/f/hbl.pdf"},
           "n2": {"individualSymbol": "LUCK", "individualDate": "2026-12-15 10:00", "body": "Dividend", "url": "http://127.0.0.1:9/lk.gif"},
           "n3": {"individualSymbol": "HBL", "individualDate": "2026-12-15 10:00", "body": "Board meeting", "url": "http://127.0.0.1:9/f/hbl.pdf"},
           "n4": {"individualSymbol": "OGDC", "individualDate": "2026-12-16 09:00", "body": "Results", "url": "http://127.0.0.1:9/f/og.pdf"}}},
         "comments": {"LUCK": {"c2": {"comment": "Cement demand rising"}}},
         "comment_replies": {"c2": {"replies": {"r1": {"comment": "Agreed"}}}},
         "comments-all": {
           "c1": {"symbol": "HBL", "time": "Mon 14-Dec-2026 10:00 AM", "comment": "HBL looks strong", "username": "Ali", "uid": "a1",
                  "likes_count": 1, "liked_by": {"x": true}, "reply_count": 2, "last_replied_time": 1765800000000},
           "c2": {"symbol": "LUCK", "time": "Mon 14-Dec-2026 11:00 AM", "comment": "Cement demand rising", "username": "Me", "uid": "u1",
                  "dislikes_count": 2, "reply_count": 1, "last_replied_time": 1765900000000},
           "c3": {"symbol": "HBL", "time": "Tue 15-Dec-2026 09:00 AM", "comment": "Bank results soon", "username": "Sara", "uid": "s1", "likes_count": 5},
           "c4": {"symbol": "LUCK", "time": "Tue 15-Dec-2026 10:00 AM", "comment": "Lucky is cheap", "username": "Ali", "uid": "a1",
                  "likes_count": 3, "dislikes_count": 4, "disliked_by": {"u1": true}},
           "c5": {"symbol": "HBL", "time": "Tue 15-Dec-2026 11:00 AM", "comment": "Holding HBL", "username": "Me", "uid": "u1"}}}
        """;
    /**
     * Expected comments-tab rows for the seed: c5, c4, c3, c2, c1, newest first, with banner rows
     * at indexes 0 and 5 for a non-subscriber. The comments keep their order around the banners,
     * so c2 lands at index 4 and c1 at index 6, the positions the later tests tap.
     */
    static final List<String> ALL = List.of("ad", "Holding HBL", "Lucky is cheap", "Bank results soon", "Cement demand rising", "ad", "HBL looks strong");

    /**
     * Today's key in yyyyMMdd form. It fills SEED's %1$s so that count-android holds 2 under
     * today's date, which the notification tap must raise to 3.
     */
    String today;

    @Before
    public void seed() {
        today = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
        // String.format only works on SEED because its single format specifier is %1$s; any other
        // percent sign added to the JSON would have to be written as %%.
        AppTestSupport.reset(String.format(SEED, today));
        // These MainActivity and NewsActivity properties are static and stay alive between tests
        // in the same process, so each one is set again here before the activity reads it on
        // launch.
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()));
        MainActivityKt.setUserID("u1");
        MainActivityKt.setSubscriptionPurchased(false);
        // HBL is flagged 0 and LUCK and OGDC 1, matching the Shariah note on SEED. The "SYMBOL -
        // Name" pairs are also the only values the symbol filter accepts.
        MainActivityKt.setStocksArray(new ArrayList<>(List.of(stock("HBL", "Habib Bank Limited", 0),
                stock("LUCK", "Lucky Cement Limited", 1), stock("OGDC", "Oil & Gas Development", 1))));
        NewsActivityKt.setLastSelected("");
        NewsActivityKt.setFilterApplied(false);
        NewsActivityKt.setWasTabChangedFromComments(false);
        NewsActivityKt.setCommentsArray(new ArrayList<>());
        // Cleared so that the swipe test's check of selected can only pass on the comment that
        // test swiped.
        MySwipeHelper.selected = null;
        // Android creates the manifest's providers at start; Robolectric only on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.aw.amirsiddique.recyclerview.com.squareup.picasso").close();
    }

    /**
     * Only name, symbol and the compliant flag vary. The other constructor arguments are filler
     * that no assertion reads.
     */
    static Stocks stock(String symbol, String name, int compliant) {
        return new Stocks(1, 1, 1, 1, 1, 1, "1", name, symbol, compliant, "S", "KSE 100");
    }

    static ActivityController<NewsActivity> open() {
        // setup() runs create, start, resume and the first layout. idle() then lets the queued
        // database callbacks run before any test reads the views.
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
        idle();
        return c;
    }

    static RecyclerView list(NewsActivity a) {
        // The news, notifications and comments tabs all draw into this one RecyclerView. The swipe
        // test relies on that when it keeps one reference across tab switches.
        return a.findViewById(R.id.recyclerView_news);
    }

    static NewsActivity openComments() {
        // The screen opens on the notifications tab, as the notifications test reads rows right
        // after open(), so the comments need an explicit tab click.
        NewsActivity a = open().get();
        a.findViewById(R.id.discussion_button).performClick();
        idle();
        return a;
    }

    /** Comment texts of the shown rows, "ad" for a banner row. */
    static List<String> comments(NewsActivity a) {
        RecyclerView list = list(a);
        // Lays the list out first so that getChildAt sees the current rows rather than an empty or
        // stale set.
        rows(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Banner rows are AdView instances and have no commentText view, so they are mapped to
            // "ad" instead of being looked up.
            out.add(row instanceof com.facebook.ads.AdView ? "ad" : ((TextView) row.findViewById(R.id.commentText)).getText().toString());
        }
        return out;
    }

    static View rowView(NewsActivity a, int position, int id) {
        // Positions count banner rows too, so c1 is at 6 and not at 4.
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, which is
        // why rows() runs first.
        rows(list(a));
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void tap(NewsActivity a, int position, int id) {
        rowView(a, position, id).performClick();
        idle();
    }

    static void filter(NewsActivity a, int radio, String text) {
        // Opens the filter dialog through the options menu, then fills in the latest dialog. The
        // username radio types into its own field, and every other radio types into the stock
        // field, where the ordering filters pass "".
        a.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioGroup) d.findViewById(R.id.filterGroup)).check(radio);
        ((EditText) d.findViewById(radio == R.id.usernameFilter ? R.id.usernameFilterEdit : R.id.stockFilterEdit)).setText(text);
        d.findViewById(R.id.applyFilterBtn).performClick();
        idle();
    }

    static List<ItemTouchHelper> swipeHelpers(RecyclerView list) {
        List<ItemTouchHelper> out = new ArrayList<>();
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) out.add((ItemTouchHelper) list.getItemDecorationAt(i));
        return out;
    }

    static String text(NewsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertListShown(NewsActivity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.recyclerView_news).getVisibility());
        // The spinner must be INVISIBLE, not GONE, whenever a result or a rejection has been
        // handled.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBarNewsActivity).getVisibility());
    }

    @Test
    public void marketHeaderShowsTheIndexUntilStoppedAndOpensAllMarkets() {
        ActivityController<NewsActivity> c = open();
        NewsActivity a = c.get();
        // The raw current value 45123.5 is shown with grouping and two decimals as "45,123.50".
        // The change string is shown exactly as stored.
        assertEquals("45,123.50", text(a, R.id.kse_index));
        assertEquals("-123.45", text(a, R.id.index_change));
        assertEquals("Open", text(a, R.id.market_status));
        assertTrue(text(a, R.id.date_textview_newsActivity).startsWith("Updated at: "));

        a.findViewById(R.id.index_layout).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The index sheet shows the same value unformatted. kmi30Index is absent from the seed and
        // falls back to "N/A".
        assertEquals("45123.5", ((TextView) sheet.findViewById(R.id.kse100Index)).getText().toString());
        assertEquals("30000", ((TextView) sheet.findViewById(R.id.kse30Index)).getText().toString());
        assertEquals("N/A", ((TextView) sheet.findViewById(R.id.kmi30Index)).getText().toString());

        // Stopped, the screen no longer listens (it was registered twice and removed once).
        c.pause().stop();
        FirebaseDatabase.getInstance().getReference("Market Status/status").setValue("Pre-Open");
        idle();
        // The write made while stopped must not reach the header.
        assertEquals("Open", text(a, R.id.market_status));
        c.restart().start().resume();
        idle();
        // After restart and resume, the listener is attached again and picks up the value written
        // while stopped.
        assertEquals("Pre-Open", text(a, R.id.market_status));
    }

    @Test
    public void newsTabShowsTodaysTopTwentyByScoreAndATapOpensTheArticle() {
        StringBuilder day = new StringBuilder("{");
        // Builds 21 articles, a00 to a20. Article i has score i and an excerpt of 130 x
        // characters, so exactly one article must be cut by the top-twenty limit.
        for (int i = 0; i <= 20; i++)
            day.append(String.format("%s\"a%02d\": {\"url\": \"https://news.test/%d\", \"heading\": \"Head %d\", \"excerpt\": \"%s\", \"score\": %d, \"imageUrl\": \"http://127.0.0.1:9/%d.png\"}",
                    i == 0 ? "" : ",", i, i, i, "x".repeat(130), i, i));
        // The date key comes from the app's own formatter so that it matches the node the screen
        // looks up for today.
        String date = PublicKtKt.setTimeInYearMonthDayFormat(System.currentTimeMillis());
        FirebaseDatabase.getInstance().loadJson("{\"news-articles\": {\"" + date + "\": " + day + "}}}");
        NewsActivity a = open().get();
        a.findViewById(R.id.news_button).performClick();
        idle();
        List<String> rows = rows(list(a));
        // 21 articles give 20 rows, highest score first: a20 on top, a01 last, and a00 (score 0)
        // left out.
        assertEquals(20, rows.size());
        // The 130-character excerpt is cut to its first 120 characters and followed by "...".
        assertEquals("Head 20 | " + "x".repeat(120) + "...", rows.get(0));
        assertEquals("Head 1", rows.get(19).split(" \\| ")[0]);

        list(a).getChildAt(0).performClick();
        idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.test/20", web.getStringExtra("url"));
        assertEquals("news", web.getStringExtra("from"));
        // Opening an article raises its stored score by one, 20 to 21.
        assertEquals(21L, read("news-articles/" + date + "/a20/score"));

        // A day without news falls back to yesterday's.
        String yesterday = PublicKtKt.setTimeInYearMonthDayFormat(System.currentTimeMillis() - 86400000);
        FirebaseDatabase.getInstance().loadJson("{\"news-articles\": {\"" + yesterday + "\": {\"b1\": {\"url\": \"u\", \"heading\": \"Old news\", \"excerpt\": \"e\", \"score\": 1}}}}");
        a.findViewById(R.id.news_button).performClick();
        idle();
        // The short excerpt "e" is shown whole, with no "...".
        assertEquals(List.of("Old news | e"), rows(list(a)));
    }

    @Test
    public void notificationsTabKeepsSameTimeNotificationsAndATapOpensThePdfOrGif() {
        NewsActivity a = open().get();
        // n3 repeats n1 and is dropped; n2 shares n1's time stamp and stays.
        assertEquals(List.of("OGDC | Results | 2026-12-16 09:00", "HBL | Board meeting | 2026-12-15 10:00",
                "LUCK | Dividend | 2026-12-15 10:00"), rows(list(a)));

        list(a).getChildAt(1).performClick();
        idle();
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("n1", pdf.getStringExtra("notification_id"));
        assertEquals("HBL", pdf.getStringExtra("notification_symbol"));
        assertEquals("http://127.0.0.1:9/f/hbl.pdf", pdf.getStringExtra("url"));
        assertEquals("news", pdf.getStringExtra("from"));
        // The tap writes a first count of 1 under today's date and raises the seeded count-android
        // value of 2 to 3.
        assertEquals(1L, read("psxNotifications/count/" + today));
        assertEquals(3L, read("psxNotifications/count-android/" + today));

        list(a).getChildAt(2).performClick();
        idle();
        Intent gif = shadowOf(a).getNextStartedActivity();
        // The .gif link opens in WebviewActivity rather than PDFViewActivity, but with the same
        // notification extras.
        assertEquals(WebviewActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/lk.gif", gif.getStringExtra("url"));
        assertEquals("n2", gif.getStringExtra("notification_id"));
        assertEquals("LUCK", gif.getStringExtra("notification_symbol"));
    }

    @Test
    public void commentsTabShowsNewestFirstWithBannerRowsAndReloadsOnResume() {
        ActivityController<NewsActivity> c = open();
        NewsActivity a = c.get();
        a.findViewById(R.id.discussion_button).performClick();
        idle();
        assertEquals(ALL, comments(a));
        // c2 has no likes_count and shows 0. Its reply_count of 1 is written in the singular as "1
        // reply".
        assertEquals("Me | Mon 14-Dec-2026 11:00 AM | LUCK | Cement demand rising | 0 | 2 | 1 reply", rows(list(a)).get(4));
        // c1's reply_count of 2 is written as "2 replies".
        assertEquals("2 replies", ((TextView) rowView(a, 6, R.id.replyText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.addCommentMain).getVisibility());

        // A comment added elsewhere shows on return (the list grows by one row).
        c.pause();
        FirebaseDatabase.getInstance().getReference("comments-all/c6").setValue(java.util.Map.of("symbol", "OGDC",
                "time", "Wed 16-Dec-2026 09:00 AM", "comment", "New one", "username", "Bo", "uid", "b1"));
        c.resume();
        idle();
        // c6 is newest, so it goes first. The banners stay at indexes 0 and 5, which pushes c2
        // past the second banner, giving eight rows.
        assertEquals(List.of("ad", "New one", "Holding HBL", "Lucky is cheap", "Bank results soon", "ad", "Cement demand rising", "HBL looks strong"), comments(a));
    }

    @Test
    public void filtersOrderOrSelectCommentsAndEmptyResultsShowTheListAndAMessage() {
        NewsActivity a = openComments();
        filter(a, R.id.mostLikesFilter, "");
        // Likes 5, 3, 1, 0, 0 give c3, c4, c1, c2, c5. The banners stay at 0 and 5 under every
        // ordering.
        assertEquals(List.of("ad", "Bank results soon", "Lucky is cheap", "HBL looks strong", "Cement demand rising", "ad", "Holding HBL"), comments(a));
        filter(a, R.id.mostDislikesFilter, "");
        // Dislikes 4 (c4), 2 (c2), then the three comments with none.
        assertEquals(List.of("ad", "Lucky is cheap", "Cement demand rising", "HBL looks strong", "Bank results soon", "ad", "Holding HBL"), comments(a));
        filter(a, R.id.latestRepliedFilter, "");
        // c2's last_replied_time is larger than c1's, so c2 leads. The comments with no reply time
        // follow.
        assertEquals(List.of("ad", "Cement demand rising", "HBL looks strong", "Bank results soon", "Lucky is cheap", "ad", "Holding HBL"), comments(a));
        filter(a, R.id.usernameFilter, "Sara");
        assertEquals(List.of("ad", "Bank results soon"), comments(a));
        filter(a, R.id.symbolFilter, "LUCK - Lucky Cement Limited");
        // The symbol filter keeps only LUCK's c4 and c2, in newest-first order.
        assertEquals(List.of("ad", "Lucky is cheap", "Cement demand rising"), comments(a));
        filter(a, R.id.myCommentsFilter, "");
        // "My comments" selects uid u1, which is c5 and c2.
        assertEquals(List.of("ad", "Holding HBL", "Cement demand rising"), comments(a));
        assertListShown(a);

        filter(a, R.id.symbolFilter, "LUCK");
        // A bare symbol that does not match any "SYMBOL - Name" option is rejected with an alert.
        assertEquals("Please only choose stocks from provided options. Try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Nothing found: the message, and the previous list comes back from behind the spinner.
        filter(a, R.id.symbolFilter, "OGDC - Oil & Gas Development");
        // OGDC has no comments, so a toast is shown and the previous list stays visible.
        assertEquals("No Comments Found", ShadowToast.getTextOfLatestToast());
        assertListShown(a);
        filter(a, R.id.usernameFilter, "Nobody");
        assertEquals("No comments found for this username, Try with a new name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertListShown(a);
        // With comments-all removed, an ordering filter finds nothing, and the list must still end
        // up visible with the spinner hidden.
        FirebaseDatabase.getInstance().getReference("comments-all").setValue(null);
        filter(a, R.id.mostLikesFilter, "");
        assertListShown(a);
    }

    static String state(String id, String author) {
        // Joins likes, dislikes, u1's liked and disliked flags, and the author's popularity_score.
        // A missing value prints as "null", so c1 starts as "1/null/null/null/3".
        String c = "comments-all/" + id + "/";
        return read(c + "likes_count") + "/" + read(c + "dislikes_count") + "/" + read(c + "liked_by/u1") + "/"
                + read(c + "disliked_by/u1") + "/" + read("users/" + author + "/popularity_score");
    }

    static String counts(NewsActivity a, int position) {
        return ((TextView) rowView(a, position, R.id.likesText)).getText() + "/" + ((TextView) rowView(a, position, R.id.dislikesText)).getText();
    }

    @Test
    public void likesAndDislikesSwitchAndRemoveWithCountsVotersAndAuthorScore() {
        NewsActivity a = openComments();
        int c1 = 6;
        // Liking c1 raises likes from 1 to 2, marks u1 in liked_by, and raises author a1's score
        // from 3 to 4.
        tap(a, c1, R.id.likeContainer);
        assertEquals("2/null/true/null/4", state("c1", "a1"));
        assertEquals("2/0", counts(a, c1));
        tap(a, c1, R.id.dislikeContainer);
        // Switching to a dislike undoes the like and applies the dislike: likes 2 to 1, dislikes
        // to 1, and score 4 to 3 to 2.
        assertEquals("1/1/null/true/2", state("c1", "a1"));
        assertEquals("1/1", counts(a, c1));
        tap(a, c1, R.id.likeContainer);
        // Switching back removes the dislike and leaves dislikes_count at 0 rather than deleting
        // it.
        assertEquals("2/0/true/null/4", state("c1", "a1"));
        tap(a, c1, R.id.likeContainer);
        // Tapping an active like again removes it entirely, bringing the score back to 3.
        assertEquals("1/0/null/null/3", state("c1", "a1"));
        tap(a, c1, R.id.dislikeContainer);
        assertEquals("1/1/null/true/2", state("c1", "a1"));
        tap(a, c1, R.id.dislikeContainer);
        // A second dislike tap likewise removes the dislike, restoring 1/0 and score 3.
        assertEquals("1/0/null/null/3", state("c1", "a1"));
        assertEquals("1/0", counts(a, c1));

        // A vote on a comment deleted meanwhile writes nothing and leaves voting on for the other rows.
        FirebaseDatabase.getInstance().getReference("comments-all/c3").setValue(null);
        // Row 3 still shows the deleted c3. The vote must not recreate its node.
        tap(a, 3, R.id.likeContainer);
        assertNull(read("comments-all/c3"));
        tap(a, 2, R.id.likeContainer);
        // c4 starts with u1 in disliked_by, so a like moves likes 3 to 4 and dislikes 4 to 3. a1's
        // score, shared with c1, goes from 3 up by two to 5.
        assertEquals("4/3/true/null/5", state("c4", "a1"));
    }

    @Test
    public void authorNameOpensTheProfile() {
        NewsActivity a = openComments();
        // Row 6 is c1, written by Ali (a1).
        tap(a, 6, R.id.userName);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("a1", i.getStringExtra("user_id"));
        assertEquals("Ali", i.getStringExtra("user_name"));
    }

    @Test
    public void replyAreaOpensTheThreadWithTheComment() {
        NewsActivity a = openComments();
        // Row 2 is c4. u1 disliked it in the seed and has not liked it.
        tap(a, 2, R.id.replyContainer);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("c4|a1|Ali|Lucky is cheap|Tue 15-Dec-2026 10:00 AM|LUCK|3|4|false|true",
                String.join("|", i.getStringExtra("commentId"), i.getStringExtra("uId"), i.getStringExtra("name"),
                        i.getStringExtra("comment"), i.getStringExtra("date"), i.getStringExtra("symbol"),
                        i.getStringExtra("likes_count"), i.getStringExtra("dislikes_count"),
                        "" + i.getBooleanExtra("likedByMe", true), "" + i.getBooleanExtra("dislikedByMe", false)));
    }

    @Test
    public void swipingOwnCommentEditsOrDeletesItAndOnlyTheCommentsTabSwipes() throws Exception {
        NewsActivity a = openComments();
        RecyclerView list = list(a);
        assertEquals(1, swipeHelpers(list).size());
        a.findViewById(R.id.news_button).performClick();
        idle();
        // Leaving the comments tab detaches the swipe helper. Returning attaches exactly one, not
        // a second.
        assertEquals(0, swipeHelpers(list).size());
        a.findViewById(R.id.discussion_button).performClick();
        idle();
        assertEquals(1, swipeHelpers(list).size());

        // The callback is read through reflection from ItemTouchHelper's private field, so the
        // test can drive swipes directly without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) f.get(swipeHelpers(list).get(0));
        rows(list);
        // Shifting the flags right by 8 drops the idle-state byte and leaves the swipe and drag
        // bits. Zero means the row for c3, written by another user, cannot be swiped or dragged.
        assertEquals(0, swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(3)) >> 8);
        RecyclerView.ViewHolder own = list.findViewHolderForAdapterPosition(4);
        // Row 4 is c2, written by u1. onChildDraw is called with a positive dX before onSwiped, in
        // the same order as ItemTouchHelper calls them during a right swipe.
        swipe.onChildDraw(new Canvas(), list, own, 200f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        swipe.onSwiped(own, ItemTouchHelper.RIGHT);
        assertEquals(EditCommentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("c2", MySwipeHelper.selected.getCommentId());
        // The swiped comment is kept in MySwipeHelper.selected, with its reply time carried as a
        // string.
        assertEquals("1765900000000", MySwipeHelper.selected.getLastRepliedTime());

        rows(list);
        // The view holder is fetched again because the list may have rebound its rows after the
        // edit swipe.
        own = list.findViewHolderForAdapterPosition(4);
        swipe.onChildDraw(new Canvas(), list, own, -200f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        swipe.onSwiped(own, ItemTouchHelper.LEFT);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete this comment?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Comment Deleted!", ShadowToast.getTextOfLatestToast());
        assertNull(read("comments/LUCK/c2"));
        assertNull(read("comments-all/c2"));
        assertNull(read("comment_replies/c2"));
        // Only the confirmed comment's three nodes are removed. u1's other comment, c5, is left in
        // place.
        assertNotNull(read("comments-all/c5"));
        // With four comments left, only the banner at index 0 appears; none is added after the
        // last row.
        assertEquals(List.of("ad", "Holding HBL", "Lucky is cheap", "Bank results soon", "HBL looks strong"), comments(a));
    }

    @Test
    public void shariahSheetTurnsTheModeOffAndTheTabsReloadUnfiltered() {
        // The preference is written before launch so that the first load is already filtered.
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "shariah_mode", "true");
        ActivityController<NewsActivity> c = open();
        NewsActivity a = c.get();
        // Non-compliant HBL notifications are dropped, leaving only the OGDC and LUCK rows.
        assertEquals(List.of("OGDC | Results | 2026-12-16 09:00", "LUCK | Dividend | 2026-12-15 10:00"), rows(list(a)));
        a.findViewById(R.id.discussion_button).performClick();
        idle();
        List<String> compliant = List.of("ad", "Lucky is cheap", "Cement demand rising");
        assertEquals(compliant, comments(a));
        c.pause().resume();
        idle();
        // The filter still holds after the pause and resume reload.
        assertEquals(compliant, comments(a));

        assertEquals(View.VISIBLE, a.findViewById(R.id.shariahMode).getVisibility());
        a.findViewById(R.id.shariahMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.turnOffBtn).performClick();
        idle();
        assertEquals("false", SharedPreferenceManager.getDataFromSharedPreferences(a, "shariah_mode"));
        assertEquals(View.GONE, a.findViewById(R.id.shariahMode).getVisibility());
        // Turning the mode off saves "false", hides the indicator, and reloads the comments
        // unfiltered.
        assertEquals(ALL, comments(a));
        a.findViewById(R.id.notifications_button).performClick();
        idle();
        assertEquals(3, rows(list(a)).size());
    }

    @Test
    public void bottomNavigationTourAndBannerRowsForNonSubscribersOnly() {
        NewsActivity a = openComments();
        // The first visit to the comments tab opens a tour. Its positive button moves on to the
        // next step.
        AlertDialog tour = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filter Comments", shadowOf(tour).getTitle().toString());
        tour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Add a Comment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("ad", comments(a).get(5));

        ((BottomNavigationView) a.findViewById(R.id.bottomNav_News)).getMenu().performIdentifierAction(R.id.home, 0);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home tab reopens MainActivity with REORDER_TO_FRONT as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());

        MainActivityKt.setSubscriptionPurchased(true);
        // Reset as in seed() so that the second screen loads the comments tab the same way the
        // first did.
        NewsActivityKt.setLastSelected("");
        // A subscriber sees the same five comments with no banner rows.
        assertEquals(List.of("Holding HBL", "Lucky is cheap", "Bank results soon", "Cement demand rising", "HBL looks strong"), comments(openComments()));
    }
}
