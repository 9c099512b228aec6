/*
 * Seeds 30 stocks through AppTestSupport.reset, then launches MainActivity with the extras a
 * notification tap carries. It checks which activity is started next and with which extras. Each
 * notification type has its own target: a comment goes to ReplyActivity, a notification to
 * PDFViewActivity, and a price alert to MainActivity again with a symbol to highlight. The last
 * part launches that highlight intent and checks that the home list is scrolled to the symbol's
 * row.
 */
package com.aw.amirsiddique.recyclerview.util;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.MainActivity;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.activities.PDFViewActivity;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 30 stocks; AAA comes first by key but 21st by volume, the list's default sort. */
    @Before
    public void seed() {
        // All stocks share the same prices and differ only in symbol and volume, which the list's
        // default sort uses.
        StringBuilder prices = new StringBuilder("{\"symbol_count\": 30, \"Market Status\": {\"current\": 118432.75, \"change\": \"-12.5\", \"status\": \"Open\"}, \"current-prices\": {");
        for (int i = 0; i < 30; i++) {
            // Gives AAA, then S11 to S39. AAA is appended first, so it leads by key, and the first
            // entry gets no leading comma to keep the JSON valid.
            String symbol = i == 0 ? "AAA" : "S" + (10 + i);
            // Volumes are 2000 + 2i, from 2002 for S11 to 2058 for S39, and AAA gets 2019. Twenty
            // stocks (S20 to S39) exceed 2019, so in descending volume order AAA is 21st and S39
            // is first.
            prices.append(i == 0 ? "" : ",").append('"').append(symbol).append("\": {\"current\": \"10\", \"high\": \"11\", \"low\": \"9\", \"LDCP\": \"10\", \"volume\": ")
                    .append(i == 0 ? 2019 : 2000 + 2 * i).append(", \"volumeWithCommas\": \"1,000\", \"name\": \"").append(symbol)
                    .append(" Limited\", \"sector\": \"Cement\", \"index\": \"KSE 100\", \"compliant\": 1}");
        }
        // Closes the two open objects, current-prices and the root, before seeding.
        AppTestSupport.reset(prices.append("}}").toString());
        // Reset before each test so a subscription state set elsewhere doesn't carry into this
        // one.
        MainActivityKt.setSubscriptionPurchased(false);
    }

    /** Opens MainActivity as a notification tap does, and gives the activity it starts. */
    private Intent opened(String type, String id, String symbol) {
        Intent tap = new Intent(app, MainActivity.class).putExtra("type", type).putExtra("id", id).putExtra("symbol", symbol);
        // setup() takes the activity through create, start and resume. idle() then runs anything
        // posted to the main thread, so whatever the launch starts is recorded before the check.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        // Pops the oldest started intent not yet taken, so each of the test's three calls sees
        // only its own launch. It gives null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> shownSymbols(RecyclerView list) {
        List<String> symbols = new ArrayList<>();
        // Counts only attached children, i.e. rows currently laid out, not the whole adapter. Rows
        // without a symbolTextView are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView symbol = list.getChildAt(i).findViewById(R.id.symbolTextView);
            if (symbol != null) symbols.add(symbol.getText().toString());
        }
        return symbols;
    }

    @Test
    public void mainActivityHandsTheExtrasToTheControllerWhichOpensTheTarget() {
        // The comment id travels to ReplyActivity as commentId; the symbol isn't checked for this
        // type.
        Intent reply = opened("comment-added", "c42", "LUCK");
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("c42", reply.getStringExtra("commentId"));

        Intent pdf = opened("notification-added", "n7", "HBL");
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("n7", pdf.getStringExtra("notification_id"));
        assertEquals("HBL", pdf.getStringExtra("notification_symbol"));
        assertEquals("notification", pdf.getStringExtra("from"));

        // A price alert carries no id; only its symbol is passed on, as HIGHLIGHT_SYMBOL.
        Intent alert = opened("price-up", null, "AAA");
        assertEquals(MainActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("AAA", alert.getStringExtra("HIGHLIGHT_SYMBOL"));

        // The home list, sorted by volume with ad rows, is scrolled from its top to AAA's row.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, alert).setup().get();
        idle();
        // S39 has the largest volume and heads the sorted list. If AAA is shown and S39 is not,
        // the list was scrolled from its top down to AAA, which is 21st by volume plus any ad rows
        // above it.
        List<String> shown = shownSymbols(home.findViewById(R.id.recyclerView_main));
        // Fails first, with a clear cause, when no row was laid out at all.
        assertFalse(shown.isEmpty());
        assertTrue(shown.toString(), shown.contains("AAA"));
        assertFalse(shown.toString(), shown.contains("S39"));
    }
}
