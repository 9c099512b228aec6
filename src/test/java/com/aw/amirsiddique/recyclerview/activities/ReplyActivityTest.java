/*
 * Tests ReplyActivity on the THREAD seed: comment c1 by "author" with one older reply by u3. A
 * local MessagingSendServer records the push messages that replies trigger. seed resets the data,
 * makes u1 the viewer with a stored id and token, and starts the server; stopServer must run after
 * each test. open starts the activity with the extras a reply tap sends and then idles, and send
 * types a reply, taps the button and idles. Messages arrive on another thread, so tests poll for
 * them with awaitMessages.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.adapters.ReplyCommentAdapter;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.MessagingSendServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** ReplyActivity (job 9): the comment and its live replies, posting a reply, its notifications, voting. */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    /**
     * involved_users maps each earlier replier to its token, and the author's token is kept
     * separately under users/author. The author's popularity score of 4 is the base for the voting
     * numbers.
     */
    static final String THREAD = """
        {"comments-all": {"c1": {"symbol": "HBL", "time": "Monday 14-Dec-2026 10:05 AM", "comment": "Banks will rally",
                                 "username": "Ali ", "uid": "author", "likes_count": 2, "dislikes_count": 0, "reply_count": 1}},
         "comment_replies": {"c1": {"replies": {"-MoldReplyKey0000001": {"symbol": "HBL", "time": "Monday 14-Dec-2026 11:00 AM",
                                                        "comment": "Agreed", "username": "Sara", "uid": "u3"}},
                                    "involved_users": {"u3": "tok-u3"}}},
         "users": {"author": {"notification_token": "tok-author", "popularity_score": 4}}}
        """;

    private MessagingSendServer server;

    @Before
    public void seed() throws Exception {
        AppTestSupport.reset(THREAD);
        MainActivityKt.setUserID("u1");
        // The stored token is the value a posted reply records under involved_users/u1.
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "user_id", "u1");
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "token", "tok-u1");
        server = MessagingSendServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopping the server after every test releases it before the next test's seed starts
        // another.
        server.stop();
    }

    private ReplyActivity open() {
        // DiscussionAdapter's reply tap passes these extras; ReplyActivity reads commentId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra("name", "Ali").putExtra("commentId", "c1").putExtra("uId", "author")
                .putExtra("comment", "Banks will rally").putExtra("date", "Monday 14-Dec-2026 10:05 AM").putExtra("symbol", "HBL");
        // idle follows setup so the comment and replies listeners have answered before rows are
        // read.
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void send(ReplyActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.replyEdit)).setText(text);
        // idle runs after the tap so the database writes are complete before the test reads them
        // back.
        activity.findViewById(R.id.addReplyBtn).performClick();
        idle();
    }

    private List<RemoteMessage> awaitMessages(int count) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about ten seconds. It returns once count
        // messages have arrived, or whatever has arrived when time runs out, so the caller must
        // check the size itself.
        for (int i = 0; i < 200 && server.getReceived().size() < count; i++) Thread.sleep(50);
        return server.getReceived();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String path) {
        // read returns nested maps keyed by child key for a node that has children.
        return (Map<String, Object>) read(path);
    }

    @Test
    public void showsTheCommentAndRepliesAndPostsAReplyThatNotifiesTheAuthorAndInvolvedUsers() throws Exception {
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "name", "Bilal");
        ReplyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.replyList);
        List<String> rows = rows(list);
        // Row 0 is the parent comment with its vote counts, and each reply follows as its own row.
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Ali | Monday 14-Dec-2026 10:05 AM | HBL | Banks will rally | 2 | 0"));
        assertTrue(rows.get(1), rows.get(1).equals("Sara | Monday 14-Dec-2026 11:00 AM | HBL | Agreed"));

        // The reply is sent with a name already stored under "name", so no username dialog opens.
        send(activity, "Me too");

        Map<String, Object> replies = map("comment_replies/c1/replies");
        assertEquals(2, replies.size());
        Map<String, Object> mine = null;
        // Reply keys are generated, so the new reply is located by its text instead of its key.
        for (Object r : replies.values()) if ("Me too".equals(((Map<?, ?>) r).get("comment"))) mine = (Map<String, Object>) r;
        assertEquals("Bilal", mine.get("username"));
        assertEquals("u1", mine.get("uid"));
        assertEquals("HBL", mine.get("symbol"));
        // The replier's stored token joins involved_users. last_replied_time is stored as a
        // number, and reply_count goes from 1 to 2.
        assertEquals("tok-u1", read("comment_replies/c1/involved_users/u1"));
        assertTrue(read("comments-all/c1/last_replied_time") instanceof Long);
        assertEquals(2L, read("comments-all/c1/reply_count"));
        // the live replies listener shows the new reply after the others
        rows = rows(list);
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("Bilal | ") && rows.get(2).endsWith(" | HBL | Me too"));

        // the author (by users/<uid>/notification_token) and the other involved user, never the replier
        List<RemoteMessage> sent = awaitMessages(2);
        // The extra wait after the expected two messages gives an unwanted third message time to
        // arrive, so the final size check can catch it.
        Thread.sleep(200);
        TreeSet<String> to = new TreeSet<>();
        // The loop iterates over a copy of the received list, not the live list the server keeps
        // adding to.
        for (RemoteMessage m : new ArrayList<>(sent)) {
            to.add(m.getTo());
            assertEquals("c1", m.getData().get("commentId"));
            assertEquals("Banks will rally", m.getData().get("comment"));
        }
        // The TreeSet sorts the recipients, so arrival order does not matter. The replier's own
        // token must be absent.
        assertEquals("[tok-author, tok-u3]", to.toString());
        assertEquals(2, server.getReceived().size());
    }

    @Test
    public void withoutAStoredNameTheUsernameDialogSavesTheNameAndPostsTheReply() throws Exception {
        // Two edge cases are set up at once: reply_count is removed, and u1, the replier, becomes
        // the comment's author.
        FirebaseDatabase.getInstance().getReference("comments-all/c1/reply_count").setValue(null);
        FirebaseDatabase.getInstance().getReference("comments-all/c1/uid").setValue("u1"); // the replier wrote the comment
        ReplyActivity activity = open();

        // An empty reply only sets an error on the field, and replies still holds just the seeded
        // entry.
        send(activity, "");
        assertEquals("Please Write Something", ((EditText) activity.findViewById(R.id.replyEdit)).getError().toString());
        assertEquals(1, map("comment_replies/c1/replies").size());

        // With no name stored, a reply opens a username dialog. Confirming it empty shows a toast
        // and posts nothing.
        send(activity, "Holding mine");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Username is required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, map("comment_replies/c1/replies").size());

        send(activity, "Holding mine");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // editText finds the dialog's input field by searching its view tree.
        editText(dialog).setText("Kamran");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The name typed in the dialog is saved to preferences, and the pending reply is then
        // posted.
        assertEquals("Kamran", SharedPreferenceManager.getDataFromSharedPreferences(activity, "name"));
        assertEquals(2, map("comment_replies/c1/replies").size());
        // When no count existed before, the stored reply_count reads back as the text "1".
        assertEquals("1", read("comments-all/c1/reply_count"));
        // the author replying is not added to involved_users and gets no message; u3 does
        assertNull(read("comment_replies/c1/involved_users/u1"));
        List<RemoteMessage> sent = awaitMessages(1);
        Thread.sleep(200);
        assertEquals(1, sent.size());
        assertEquals("tok-u3", sent.get(0).getTo());
    }

    @Test
    public void votingOnTheCommentWritesCountsVotersAndScoreAndADeletedCommentLeavesVotingOn() {
        ReplyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.replyList);
        rows(list);
        // Worked through: a like tap takes likes_count from 2 to 3, adds liked_by/u1, and raises
        // the author's score from 4 to 5.
        list.getChildAt(0).findViewById(R.id.likeContainer).performClick();
        idle();
        assertEquals(3L, read("comments-all/c1/likes_count"));
        assertEquals(true, read("comments-all/c1/liked_by/u1"));
        assertEquals(5L, read("users/author/popularity_score"));
        assertTrue(rows(list).get(0), rows(list).get(0).endsWith("Banks will rally | 3 | 0 | Replies"));

        // a like switched to a dislike
        list.getChildAt(0).findViewById(R.id.dislikeContainer).performClick();
        idle();
        assertEquals(2L, read("comments-all/c1/likes_count"));
        assertEquals(1L, read("comments-all/c1/dislikes_count"));
        assertNull(read("comments-all/c1/liked_by"));
        assertEquals(true, read("comments-all/c1/disliked_by/u1"));
        assertEquals(3L, read("users/author/popularity_score"));
        assertTrue(rows(list).get(0), rows(list).get(0).endsWith("Banks will rally | 2 | 1 | Replies"));

        // Once the comment is deleted, a dislike tap must not recreate it. Both vote buttons stay
        // enabled.
        FirebaseDatabase.getInstance().getReference("comments-all/c1").removeValue();
        idle();
        rows(list);
        list.getChildAt(0).findViewById(R.id.dislikeContainer).performClick();
        idle();
        ReplyCommentAdapter adapter = (ReplyCommentAdapter) list.getAdapter();
        assertTrue(adapter.isLikeEnabled() && adapter.isDislikeEnabled());
        assertNull(read("comments-all/c1"));
    }

    @Test
    public void aReplyToADeletedCommentIsNotPostedAndKeepsItsText() {
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "name", "Bilal");
        // The comment is removed before the activity opens, so a toast shows on load.
        FirebaseDatabase.getInstance().getReference("comments-all/c1").removeValue();
        ReplyActivity activity = open();
        assertEquals("Comment has been deleted", ShadowToast.getTextOfLatestToast());

        // A send to the deleted comment leaves the typed text in the field and writes no reply.
        send(activity, "Me too");
        assertEquals("Me too", ((EditText) activity.findViewById(R.id.replyEdit)).getText().toString());
        assertEquals(1, map("comment_replies/c1/replies").size());
    }

    private static EditText editText(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static EditText find(View view) {
        // Depth-first search that returns the first EditText in the tree, or null when there is
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
