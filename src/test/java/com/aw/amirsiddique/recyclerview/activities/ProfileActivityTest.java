/*
 * Drives ProfileActivity under Robolectric against the PROFILE seed, with u1 as the viewer and u2
 * as the profile owner. profile builds the activity with the same extras a tap on an author name
 * sends, and each test waits on idle so the database reads can answer before it asserts. The
 * checks cover the header fields, the bullish and bearish lists, and the three newest comments by
 * u2. They also cover what a like tap writes: the count, the voter flag and the owner's popularity
 * score.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** ProfileActivity (job 16): another user's profile, opened from a comment's author name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * u2 has four comments and u3 has one, which must never appear. c3 carries the viewer's own
     * like and c4 only the owner's like. c4's username is padded with spaces. No bearish_list
     * exists, so the empty-state text is expected.
     */
    static final String PROFILE = """
        {"users": {"u2": {"firstVisitDate": "05-Mar-2024, 9:15 am", "lastVisitDate": "15-Dec-2026, 8:40 pm", "popularity_score": 7,
                          "bullish_list": {"HBL": true, "LUCK": true}}},
         "comments-all": {
           "c1": {"symbol": "OGDC", "time": "t1", "comment": "Oldest", "username": "Sara", "uid": "u2"},
           "c2": {"symbol": "HBL", "time": "t2", "comment": "Second", "username": "Sara", "uid": "u2"},
           "c3": {"symbol": "LUCK", "time": "t3", "comment": "Liked by me", "username": "Sara", "uid": "u2",
                  "likes_count": 1, "liked_by": {"u1": true}},
           "c4": {"symbol": "HBL", "time": "t4", "comment": "Liked by Sara", "username": " Sara ", "uid": "u2",
                  "likes_count": 1, "liked_by": {"u2": true}, "reply_count": 1},
           "c5": {"symbol": "HBL", "time": "t5", "comment": "Not hers", "username": "Omar", "uid": "u3"}}}
        """;

    @Before
    public void seed() {
        // Resetting before every test keeps one test's writes, such as changed like counts or
        // popularity scores, from leaking into the next.
        AppTestSupport.reset(PROFILE);
        // The viewer u1 differs from the owner u2, so every vote cast here is the viewer's and not
        // the owner's.
        MainActivityKt.setUserID("u1");
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the controller without starting the lifecycle, so a caller can run setup() for a
     * full start or only create().
     */
    private static ActivityController<ProfileActivity> profile(String userId, String userName) {
        // CommentAdapter's tap on an author name passes these extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("user_id", userId).putExtra("user_name", userName);
        return Robolectric.buildActivity(ProfileActivity.class, intent);
    }

    @Test
    public void showsTheProfileAndTheLastThreeCommentsWithTheViewersOwnVotes() {
        // idle is called after setup because the profile and comment reads answer asynchronously.
        ProfileActivity activity = profile("u2", "Sara").setup().get();
        idle();

        assertEquals("Sara", text(activity, R.id.userNameProfile));
        // lastVisitDate is shown whole behind a label, while the join date keeps only the part of
        // firstVisitDate before the comma.
        assertEquals("Last Seen: 15-Dec-2026, 8:40 pm", text(activity, R.id.lastSeenProfile));
        assertEquals("05-Mar-2024", text(activity, R.id.joinDateValue));
        assertEquals("7", text(activity, R.id.popularityScore));
        // The bullish list shows the keys of bullish_list.
        assertEquals(List.of("HBL", "LUCK"), rows(activity.findViewById(R.id.bullishList)));
        // With no bearish entries, the empty text is visible and the list is INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noBearishText).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bearishList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noComments).getVisibility());
        RecyclerView comments = activity.findViewById(R.id.commentList);
        // Only three comments appear, newest time first (t4, t3, t2), so c1 at t1 is dropped. Each
        // row ends with likes, dislikes and the reply label, which is "1 reply" for c4's
        // reply_count of 1 and "Reply" otherwise.
        assertEquals(List.of(
                "Sara | t4 | HBL | Liked by Sara | 1 | 0 | 1 reply",
                "Sara | t3 | LUCK | Liked by me | 1 | 0 | Reply",
                "Sara | t2 | HBL | Second | 0 | 0 | Reply"), rows(comments));

        // the owner's like on c4 is not the viewer's: a like tap adds the viewer's like
        comments.getChildAt(0).findViewById(R.id.likeContainer).performClick();
        idle();
        // Worked through: c4 had one like, from u2. The viewer's tap makes likes_count 2, adds
        // liked_by/u1 beside u2, and raises u2's score from 7 to 8.
        assertEquals(2L, read("comments-all/c4/likes_count"));
        assertEquals(true, read("comments-all/c4/liked_by/u1"));
        assertEquals(true, read("comments-all/c4/liked_by/u2"));
        assertEquals(8L, read("users/u2/popularity_score"));
        // the viewer's own like on c3 is shown, so a tap removes it
        rows(comments);
        comments.getChildAt(1).findViewById(R.id.likeContainer).performClick();
        idle();
        // Removing the viewer's like takes c3 from 1 to 0. It deletes liked_by entirely because u1
        // was its only key, and returns the score from 8 to 7.
        assertEquals(0L, read("comments-all/c3/likes_count"));
        assertNull(read("comments-all/c3/liked_by"));
        assertEquals(7L, read("users/u2/popularity_score"));
        // The row still shows the comment text; only its like count changes to 0.
        assertEquals("Sara | t3 | LUCK | Liked by me | 0 | 0 | Reply", rows(comments).get(1));
    }

    @Test
    public void twoProfilesOpenedBeforeEitherHasLoadedBothShow() {
        // the second load starts before any read of the first has answered
        ProfileActivity sara = profile("u2", "Sara").create().get();
        // Only create() runs for both activities, so the second load starts before the first has
        // any answer. Each load must still fill its own activity. u3 has no users entry, so its
        // score shows 0 and its empty bullish text is visible.
        ProfileActivity omar = profile("u3", "Omar").create().get();
        idle();
        assertEquals("05-Mar-2024", text(sara, R.id.joinDateValue));
        assertEquals("7", text(sara, R.id.popularityScore));
        assertEquals("0", text(omar, R.id.popularityScore));
        assertEquals(View.VISIBLE, omar.findViewById(R.id.noBullishText).getVisibility());
    }
}
