/*
 * Exercises the add-comment and edit-comment screens under Robolectric against an in-memory
 * database seeded from COMMENT. Before each test, seed resets the store, sets the signed-in user
 * id and fills the process-wide stock list that the symbol field is checked against. Each test
 * fills the form and taps the add button. It then calls idle to drain pending callbacks before
 * reading paths back with read. The editor takes its starting values from MySwipeHelper.selected,
 * so openEditor must set that static field before building the activity.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.helpers.MySwipeHelper;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** AddCommentActivity (job 11) and EditCommentActivity (job 12). */
@RunWith(RobolectricTestRunner.class)
public class CommentEditingTest {
    /**
     * One comment is seeded under both the per-symbol path and comments-all. Only the comments-all
     * copy carries vote counts, voter maps and the last reply time, so the edit test can check
     * that these survive a rewrite. reply_count is a string in one copy and a number in the other.
     */
    static final String COMMENT = """
        {"comments": {"HBL": {"c1": {"symbol": "HBL", "time": "Monday 14-Dec-2026 10:05 AM", "comment": "Banks will rally",
                                     "username": "Bilal", "uid": "u1", "reply_count": "2"}}},
         "comments-all": {"c1": {"symbol": "HBL", "time": "Monday 14-Dec-2026 10:05 AM", "comment": "Banks will rally",
                                 "username": "Bilal", "uid": "u1", "reply_count": 2, "likes_count": 3, "dislikes_count": 1,
                                 "liked_by": {"u7": true, "u8": true, "u9": true}, "disliked_by": {"u5": true},
                                 "last_replied_time": 1765900000000}}}
        """;

    @Before
    public void seed() {
        // reset must run before any activity reads the database, so each test sees only this seed
        // and nothing written by an earlier test.
        AppTestSupport.reset(COMMENT);
        // Comments posted here carry uid u1, as the add test asserts, and u1 is also the uid of
        // the seeded comment that the editor opens.
        MainActivityKt.setUserID("u1");
        // Only HBL and LUCK are known symbols here. Any symbol text that does not match an entry
        // built from this list is rejected, as the XYZ and PSOO cases show.
        MainActivityKt.setStocksArray(new ArrayList<>(List.of(
                new Stocks(168.4, 168.4, 170.25, 171, 167.9, 2145300, "2,145,300", "Habib Bank Limited", "HBL", 0, "Commercial Banks", "KSE 100"),
                new Stocks(1032.5, 1032.5, 1045, 1050, 1030, 412600, "412,600", "Lucky Cement Limited", "LUCK", 1, "Cement", "KSE 100"))));
    }

    /**
     * setText moves no focus, so the symbol check that runs when the field loses focus fires only
     * if a test moves focus itself.
     */
    private static void fill(android.app.Activity activity, String symbol, String name, String text) {
        ((EditText) activity.findViewById(R.id.stockSymbolComment)).setText(symbol);
        ((EditText) activity.findViewById(R.id.userNameComment)).setText(name);
        ((EditText) activity.findViewById(R.id.commentTextEdit)).setText(text);
    }

    @Test
    public void addingACommentWritesBothCopiesSubscribesTheTopicAndCloses() {
        // setup drives the activity through create, start and resume, so its views and click
        // listeners exist before the form is filled.
        AddCommentActivity activity = Robolectric.buildActivity(AddCommentActivity.class).setup().get();
        // The symbol is typed in the "SYMBOL - Name" form of a list entry, and only the part
        // before the separator is stored, as the symbol assertion shows.
        fill(activity, "LUCK - Lucky Cement Limited", "Bilal", "Cement demand is up");
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();

        @SuppressWarnings("unchecked")
        Map<String, Object> perSymbol = (Map<String, Object>) read("comments/LUCK");
        // The new comment's key is generated on push, so the test takes the only child under
        // comments/LUCK rather than naming it.
        assertEquals(1, perSymbol.size());
        String key = perSymbol.keySet().iterator().next();
        Map<?, ?> all = (Map<?, ?>) read("comments-all/" + key);
        // The two copies must be equal maps, which shows that the same value was written to
        // comments/LUCK and to comments-all under one shared key.
        assertEquals(perSymbol.get(key), all);
        assertEquals("Cement demand is up", all.get("comment"));
        assertEquals("LUCK", all.get("symbol"));
        assertEquals("u1", all.get("uid"));
        assertEquals("Bilal", all.get("username"));
        // The topic is named from the symbol plus -user-comments, and a true flag under the user's
        // subscribed-topics records the same subscription in the database.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("LUCK-user-comments"));
        assertEquals(true, read("users/u1/subscribed-topics/LUCK/user-comments"));
        assertEquals("Comment Added!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The name typed in the form is kept under the key name in the private iinvest
        // preferences.
        assertEquals("Bilal", activity.getSharedPreferences("iinvest", Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void aSymbolNotFromTheListIsClearedWithADialogAndNothingIsPosted() {
        AddCommentActivity activity = Robolectric.buildActivity(AddCommentActivity.class).setup().get();
        EditText symbol = activity.findViewById(R.id.stockSymbolComment);
        // Focus is placed on the symbol field first, so that moving it to the name field
        // afterwards makes the field lose focus and run its check.
        symbol.requestFocus();
        fill(activity, "XYZ", "Bilal", "Buy now");
        activity.findViewById(R.id.userNameComment).requestFocus();

        // A rejected symbol raises a dialog with this title and the field is emptied, so the bad
        // text never stays in the form.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong Stock Symbol", shadowTitle(dialog));
        assertEquals("", symbol.getText().toString());
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();
        // With the field empty, an add tap only sets an error on the field. Nothing is written and
        // the screen stays open.
        assertEquals("Please select Stock Symbol", symbol.getError().toString());
        assertNull(read("comments/XYZ"));
        assertFalse(activity.isFinishing());

        // Typed, then Add tapped at once (the tap takes no focus): the check still runs first.
        fill(activity, "PSOO", "Bilal", "Buy now");
        // Focus never leaves the symbol field here, so only the click handler itself can catch
        // PSOO. The field is emptied and nothing is posted.
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();
        assertEquals("", symbol.getText().toString());
        assertNull(read("comments/PSOO"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingACommentKeepsItsVotesRepliesAndReplyTime() {
        // openEditor loads the seeded comment, so the text field starts with its text.
        EditCommentActivity activity = openEditor();
        assertEquals("Banks will rally", ((EditText) activity.findViewById(R.id.commentTextEdit)).getText().toString());
        ((EditText) activity.findViewById(R.id.commentTextEdit)).setText("Banks will rally after results");
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();

        // Only the text is changed, and the per-symbol copy under comments/HBL/c1 gets it as well
        // as comments-all.
        assertEquals("Banks will rally after results", read("comments/HBL/c1/comment"));
        Map<?, ?> all = (Map<?, ?>) read("comments-all/c1");
        assertEquals("Banks will rally after results", all.get("comment"));
        assertEquals("u1", all.get("uid"));
        // None of these values is on the form, so they can equal the seed only if the update
        // leaves the other fields of the comments-all entry in place. Whole numbers read back as
        // Long, so 3 is compared as 3L.
        assertEquals(3L, all.get("likes_count"));
        assertEquals(1L, all.get("dislikes_count"));
        assertEquals(3, ((Map<?, ?>) all.get("liked_by")).size());
        assertEquals(Map.of("u5", true), all.get("disliked_by"));
        assertEquals(1765900000000L, all.get("last_replied_time"));
        // reply_count was seeded as the number 2 in comments-all and reads back as 2L.
        assertEquals(2L, all.get("reply_count"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingToAnotherSymbolMovesTheCommentAndFreeTextIsCleared() {
        EditCommentActivity activity = openEditor();
        EditText symbol = activity.findViewById(R.id.stockSymbolComment);
        // PSOO matches no list entry, so the add tap below must be refused even though the field
        // never lost focus.
        symbol.requestFocus();
        symbol.setText("PSOO");
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();
        assertEquals("Please select Stock Symbol", symbol.getError().toString());
        assertNull(read("comments/PSOO"));

        // With a valid symbol the comment keeps key c1 and its text but moves to comments/LUCK.
        // comments/HBL disappears because c1 was its only child.
        symbol.setText("LUCK - Lucky Cement Limited");
        activity.findViewById(R.id.addCommentBtn).performClick();
        idle();
        assertEquals("Banks will rally", read("comments/LUCK/c1/comment"));
        assertEquals("LUCK", read("comments-all/c1/symbol"));
        assertNull(read("comments/HBL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedWriteClosesTheDialogAndKeepsTheForm() {
        // the second write fails first, then (with "comments" denied too) the first one
        FirebaseDatabase.getInstance().denyAccess("comments-all");
        AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class).setup().get();
        fill(add, "LUCK - Lucky Cement Limited", "Bilal", "Cement demand is up");
        EditCommentActivity edit = openEditor();
        // Round 0 has only comments-all denied; the end of the round also denies comments, so
        // round 1 fails on the first write. Both rounds expect the progress dialog to be closed
        // and a toast carrying the failure reason. Neither screen may finish, so the typed form
        // stays for another try.
        for (int round = 0; round < 2; round++) {
            add.findViewById(R.id.addCommentBtn).performClick();
            idle();
            // dialog is the activity's field for the progress dialog shown while writing, and it
            // must be dismissed on failure as well as on success.
            assertFalse(add.dialog.isShowing());
            assertEquals("Comment not added: Permission denied", ShadowToast.getTextOfLatestToast());
            edit.findViewById(R.id.addCommentBtn).performClick();
            idle();
            assertFalse(edit.dialog.isShowing());
            assertEquals("Comment not updated: Permission denied", ShadowToast.getTextOfLatestToast());
            FirebaseDatabase.getInstance().denyAccess("comments");
        }
        assertFalse(add.isFinishing());
        assertFalse(edit.isFinishing());
    }

    /** A right swipe on the author's row sets MySwipeHelper.selected, then opens the editor. */
    private static EditCommentActivity openEditor() {
        // The key c1, uid u1 and symbol HBL match the seed, so the editor's writes land on
        // comments/HBL/c1 and comments-all/c1.
        MySwipeHelper.selected = new Comment("HBL", "Monday 14-Dec-2026 10:05 AM", "Banks will rally", "Bilal", "u1", "c1",
                2, 3, 1, false, false, "1765900000000");
        return Robolectric.buildActivity(EditCommentActivity.class).setup().get();
    }

    private static String shadowTitle(AlertDialog dialog) {
        // AlertDialog has no title getter, so the title is read from Robolectric's shadow of the
        // dialog.
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
