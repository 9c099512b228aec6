/*
 * Checks MyFirebaseMessagingService end to end: a delivered push must post exactly one
 * notification, and tapping it must run MainActivity, which passes the push's extras on to the
 * right screen. Typed "notification-added" pushes lead to PDFViewActivity, and comment pushes lead
 * to ReplyActivity. A new token must be stored both locally and under the saved user id. setUp
 * seeds the database with prices, market status and the comment that the reply screen reads, and
 * creates the service before anything is delivered.
 */
package com.aw.amirsiddique.recyclerview.services;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.MainActivity;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.activities.PDFViewActivity;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The comment under comments-all has the same id that the comment push sends, so the reply
        // screen opened from that push has a comment to list.
        AppTestSupport.reset("""
            {"current-prices": {"HBL": {"current": "170.25", "high": "171", "low": "167.9", "LDCP": "168.4", "volume": 2145300,
                 "volumeWithCommas": "2,145,300", "name": "Habib Bank Limited", "sector": "Commercial Banks", "index": "KSE 100", "compliant": 0}},
             "symbol_count": 1, "Market Status": {"current": 118432.75, "change": "-12.5", "status": "Open"},
             "comments-all": {"c42": {"symbol": "LUCK", "time": "Tuesday 15-Dec-2026 10:05 AM", "comment": "Cement demand is picking up",
                 "username": "Sana", "uid": "a1"}}}
            """);
        MainActivityKt.setSubscriptionPurchased(false);
        // The token test expects the token under users/u1, so the service must find this saved id.
        SharedPreferenceManager.addDataToSharedPreferences(app, "user_id", "u1");
        Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private Notification onlyNotification() {
        // Exactly one notification must be posted; a second one fails here rather than being
        // ignored.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Taps the notification: MainActivity opens and hands the extras on; gives what it starts. */
    private Intent tap(Notification notification) {
        // Replays the notification's pending intent into a fresh MainActivity, as a tap would.
        // Whatever MainActivity then starts is the screen the push points to.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTypedPushPostsANotificationWhoseTapOpensItsTarget() {
        FirebaseMessaging.getInstance().deliver(new RemoteMessage.Builder("device")
                .addData("type", "notification-added").addData("id", "n7").addData("symbol", "HBL")
                .setNotification("HBL", "Financial results for the year").build());
        idle();

        Notification notification = onlyNotification();
        assertEquals("HBL", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Financial results for the year", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent pdf = tap(notification);
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("n7", pdf.getStringExtra("notification_id"));
        assertEquals("HBL", pdf.getStringExtra("notification_symbol"));
    }

    @Test
    public void aTypedPushWithATitleButNoBodyStillPostsItsNotification() {
        FirebaseMessaging.getInstance().deliver(new RemoteMessage.Builder("device")
                .addData("type", "notification-added").addData("id", "n7").addData("symbol", "HBL")
                .setNotification("HBL", null).build());
        idle();
        assertEquals("HBL", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aCommentPushPostsTheReplyNotificationWhichOpensThatComment() {
        FirebaseMessaging.getInstance().deliver(new RemoteMessage.Builder("device")
                .addData("comment", "Cement demand is picking up").addData("symbol", "LUCK").addData("time", "Tuesday 15-Dec-2026 10:05 AM")
                .addData("uId", "a1").addData("username", "Sana").addData("commentId", "c42")
                .addData("title", "New reply on LUCK").addData("body", "Sana: Cement demand is picking up").build());
        idle();

        Notification notification = onlyNotification();
        assertEquals("New reply on LUCK", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent reply = tap(notification);
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        // Builds the reply screen from the very intent MainActivity started, so that intent's
        // extras alone must be enough to load the comment.
        ReplyActivity thread = Robolectric.buildActivity(ReplyActivity.class, reply).setup().get();
        idle();
        assertTrue(String.join("\n", rows(thread.findViewById(R.id.replyList))).contains("Cement demand is picking up"));
    }

    @Test
    public void aNewTokenIsStoredLocallyAndUnderTheUser() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The token refresh is also printed to standard output. It is captured here and restored
        // in finally, so a failure cannot leave System.out redirected.
        System.setOut(new PrintStream(printed, true));
        String token;
        try {
            // Initialising the instance id produces a token, and idle() lets both services store
            // or print it before the checks.
            FirebaseInstanceId.init(app);
            token = FirebaseInstanceId.getInstance().getToken();
            idle();
        } finally {
            System.setOut(out);
        }
        assertEquals(token, SharedPreferenceManager.getDataFromSharedPreferences(app, "token"));
        assertEquals(token, read("users/u1/notification_token"));
        // The second service only prints the token.
        assertTrue(printed.toString().contains("Refreshed token: " + token));
    }
}
