/*
 * Drives the one-symbol discussion screen, opened with symbol HBL as an intent extra, over a
 * comments-all node that also holds a comment for another symbol. open builds the activity and
 * keeps its controller so a test can pause and resume it. It then calls idle so the database reads
 * land, and returns the comment list. Rows are compared as pipe-joined strings from rows, and
 * every tap is followed by idle before the database is read back.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** DiscussionActivity (job 15): one symbol's comments, voting, replies and adding a comment. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionActivityTest {
    /**
     * c2 belongs to LUCK and must not be listed. c3 is by u1 and already disliked by u1. Counts
     * missing from an entry show as 0. u2, the author of c1, starts with popularity_score 3.
     */
    static final String COMMENTS = """
        {"comments-all": {
           "c1": {"symbol": "HBL", "time": "Monday 14-Dec-2026 10:05 AM", "comment": "Banks will rally", "username": "Sara",
                  "uid": "u2", "likes_count": 1, "reply_count": 2},
           "c2": {"symbol": "LUCK", "time": "Monday 14-Dec-2026 11:00 AM", "comment": "Cement is flat", "username": "Omar", "uid": "u3"},
           "c3": {"symbol": "HBL", "time": "Tuesday 15-Dec-2026 09:30 AM", "comment": "Dividend soon", "username": "Bilal",
                  "uid": "u1", "dislikes_count": 1, "disliked_by": {"u1": true}}},
         "users": {"u2": {"popularity_score": 3}}}
        """;

    /**
     * Kept after open so tests can pause and resume the same activity, which makes it reload its
     * list.
     */
    private ActivityController<DiscussionActivity> controller;

    @Before
    public void seed() {
        AppTestSupport.reset(COMMENTS);
        // Votes are recorded under u1, and u1's own earlier dislike on c3 decides what a dislike
        // tap does there.
        MainActivityKt.setUserID("u1");
    }

    private RecyclerView open() {
        // The symbol extra picks which comments from comments-all are listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionActivity.class).putExtra("symbol", "HBL");
        controller = Robolectric.buildActivity(DiscussionActivity.class, intent).setup();
        idle();
        return controller.get().findViewById(R.id.separateComments);
    }

    @Test
    public void showsTheSymbolsCommentsNewestFirstAndVotesRepliesAndAdds() {
        RecyclerView list = open();
        List<String> rows = rows(list);
        // c3 comes first because it is the newer comment. The last column reads Reply when there
        // are no replies, and the count otherwise.
        assertEquals(List.of(
                "Bilal | Tuesday 15-Dec-2026 09:30 AM | HBL | Dividend soon | 0 | 1 | Reply",
                "Sara | Monday 14-Dec-2026 10:05 AM | HBL | Banks will rally | 1 | 0 | 2 replies"), rows);

        // A like on c1 in row 1 takes likes_count from 1 to 2, records liked_by/u1, and raises the
        // author u2's popularity_score from 3 to 4.
        list.getChildAt(1).findViewById(R.id.likeContainer).performClick();
        idle();
        assertEquals(2L, read("comments-all/c1/likes_count"));
        assertEquals(true, read("comments-all/c1/liked_by/u1"));
        assertEquals(4L, read("users/u2/popularity_score"));
        assertEquals("Sara | Monday 14-Dec-2026 10:05 AM | HBL | Banks will rally | 2 | 0 | 2 replies", rows(list).get(1));

        // my own dislike is shown, so a dislike tap removes it
        list.getChildAt(0).findViewById(R.id.dislikeContainer).performClick();
        idle();
        assertEquals(0L, read("comments-all/c3/dislikes_count"));
        assertNull(read("comments-all/c3/disliked_by"));

        // The reply tap starts ReplyActivity with the comment's key c1 as the commentId extra.
        list.getChildAt(1).findViewById(R.id.replyContainer).performClick();
        Intent reply = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("c1", reply.getStringExtra("commentId"));

        // The submit button opens the add-comment screen.
        controller.get().findViewById(R.id.submitBtn).performClick();
        assertEquals(AddCommentActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloadsKeepOneSwipeHelperAndAVoteOnADeletedCommentLeavesVotingOn() {
        RecyclerView list = open();
        // Each resume reloads the list. Two reloads must still leave a single swipe helper
        // attached, or the decoration count below would exceed 1.
        controller.pause().resume();
        idle();
        controller.pause().resume();
        idle();
        // MySwipeHelper's ItemTouchHelper is the list's only item decoration
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(2, rows(list).size());

        // c1 is deleted behind the screen while its row is still shown, so the next tap votes on a
        // comment that no longer exists.
        FirebaseDatabase.getInstance().getReference("comments-all/c1").removeValue();
        idle();
        list.getChildAt(1).findViewById(R.id.likeContainer).performClick();
        idle();
        // The vote on the deleted comment must not recreate its node.
        assertNull(read("comments-all/c1"));
        // The result is unused; the call is made so the list's children match the current data
        // before getChildAt is used again.
        rows(list);
        // After the failed vote, voting still works: c3's likes go from 0 to 1 with u1 recorded.
        list.getChildAt(0).findViewById(R.id.likeContainer).performClick();
        idle();
        assertEquals(1L, read("comments-all/c3/likes_count"));
        assertEquals(true, read("comments-all/c3/liked_by/u1"));

        // Once the symbol's last comment is gone, a reload empties the list.
        FirebaseDatabase.getInstance().getReference("comments-all/c3").removeValue();
        // With c3 removed no HBL comment remains, and the reload leaves the list empty.
        controller.pause().resume();
        idle();
        assertEquals(List.of(), rows(list));
    }
}
