/*
 * Tests the profile editor for user u1. It shows the name stored in shared preferences, the join
 * date and popularity score from the users node, the user's own comments, and the bullish and
 * bearish stock lists. Stocks are added through a bottom sheet whose search bar suggests entries
 * from the process-wide stock list set in seed. pick types a query, expects exactly one suggestion
 * and taps it. Each action is followed by idle so database writes and the list listeners have run
 * before assertions.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.Stocks;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.mancj.materialsearchbar.MaterialSearchBar;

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

/** EditProfileActivity (job 17), opened from Settings for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    /**
     * firstVisitDate holds a date, a comma and a time; the screen shows only the part before the
     * comma. HBL is already on the bullish list, and u1 has one comment.
     */
    static final String PROFILE = """
        {"users": {"u1": {"firstVisitDate": "05-Mar-2024, 9:15 am", "popularity_score": 2, "bullish_list": {"HBL": true}}},
         "comments-all": {"c1": {"symbol": "HBL", "time": "t1", "comment": "Mine", "username": "Bilal", "uid": "u1"}}}
        """;

    @Before
    public void seed() {
        AppTestSupport.reset(PROFILE);
        MainActivityKt.setUserID("u1");
        // Three stocks, chosen so that each query used below matches exactly one of them.
        MainActivityKt.setStocksArray(new ArrayList<>(List.of(
                new Stocks(168.4, 168.4, 170.25, 171, 167.9, 2145300, "2,145,300", "Habib Bank Limited", "HBL", 0, "Commercial Banks", "KSE 100"),
                new Stocks(1032.5, 1032.5, 1045, 1050, 1030, 412600, "412,600", "Lucky Cement Limited", "LUCK", 1, "Cement", "KSE 100"),
                new Stocks(120, 120, 121.5, 122, 119, 900000, "900,000", "Oil and Gas Development", "OGDC", 1, "Oil and Gas", "KSE 100"))));
        // The name field is filled from this stored value, not from the database.
        SharedPreferenceManager.addDataToSharedPreferences(RuntimeEnvironment.getApplication(), "name", "Bilal");
    }

    private EditProfileActivity open() {
        // setup runs create, start and resume, and idle then delivers the profile, comment and
        // list reads.
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Types into the sheet's search bar, checks the one suggestion shown, then taps it. */
    private static void pick(String search, String suggestion) {
        // The latest dialog is the sheet opened by the add button just tapped.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        MaterialSearchBar bar = sheet.findViewById(R.id.searchBar);
        bar.getSearchEditText().setText(search);
        ListView list = sheet.findViewById(R.id.suggestionList);
        // The query must match one stock by name or symbol, regardless of case: "gas" matches only
        // the OGDC name, and "LUCKY" only the LUCK name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(suggestion, list.getAdapter().getItem(0));
        // A null view at position 0 is enough to fire the list's item click listener.
        list.performItemClick(null, 0, 0);
        idle();
        // A pick closes the sheet, so the next add button opens a new one.
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void savesTheUserNameAndShowsTheProfile() {
        EditProfileActivity activity = open();
        TextView name = activity.findViewById(R.id.nameEdit);
        assertEquals("Bilal", name.getText().toString());
        // Only the date part of firstVisitDate is shown.
        assertEquals("05-Mar-2024", ((TextView) activity.findViewById(R.id.joinDateValue)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.popularityScore)).getText().toString());
        // Each own comment renders as name, time, symbol, text, likes, dislikes and a reply label,
        // with missing counts shown as 0.
        assertEquals("Bilal | t1 | HBL | Mine | 0 | 0 | Reply", String.join("\n", rows(activity.findViewById(R.id.commentList))));

        name.setText("Bilal K");
        // Saving goes through the toolbar's save_profile menu item, not a button.
        shadowOf(activity).clickMenuItem(R.id.save_profile);
        idle();
        // The new name is written to users/u1/username and also to the name preference that the
        // screen started from.
        assertEquals("Bilal K", read("users/u1/username"));
        assertEquals("Bilal K", SharedPreferenceManager.getDataFromSharedPreferences(activity, "name"));
        assertEquals("Profile Updated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsBullishAndBearishStocksFromTheSearchSheetAndRemovesOne() {
        EditProfileActivity activity = open();
        RecyclerView bullish = activity.findViewById(R.id.bullishList);
        RecyclerView bearish = activity.findViewById(R.id.bearishList);

        // The bearish button must open the sheet so that the pick lands in bearish_list.
        activity.findViewById(R.id.addBearishStock).performClick();
        pick("gas", "OGDC - Oil and Gas Development");
        assertEquals(Map.of("OGDC", true), read("users/u1/bearish_list"));
        assertEquals(List.of("OGDC"), rows(bearish));

        // a bearish sheet dismissed without a pick, then a bullish pick: it goes to the bullish list
        activity.findViewById(R.id.addBearishStock).performClick();
        // The bearish sheet is dismissed without a pick. The next sheet, opened from the bullish
        // button, must add to the bullish list, not the bearish one.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.addBullishStock).performClick();
        pick("LUCKY", "LUCK - Lucky Cement Limited");
        assertEquals(Map.of("HBL", true, "LUCK", true), read("users/u1/bullish_list"));
        assertEquals(Map.of("OGDC", true), read("users/u1/bearish_list"));
        // The bullish list keeps the seeded HBL first and the new LUCK after it.
        assertEquals(List.of("HBL", "LUCK"), rows(bullish));

        // Removing the first row deletes HBL's key from the database, shrinks the list and shows a
        // toast.
        bullish.getChildAt(0).findViewById(R.id.removeImage).performClick();
        idle();
        assertNull(read("users/u1/bullish_list/HBL"));
        assertEquals(List.of("LUCK"), rows(bullish));
        assertEquals("Item Removed", ShadowToast.getTextOfLatestToast());

        // The profile's add-comment button opens AddCommentActivity.
        activity.findViewById(R.id.addCommentProfile).performClick();
        assertEquals(AddCommentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
