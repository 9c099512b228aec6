/*
 * Checks what happens when a reply is posted in ReplyActivity. The replier must be recorded under
 * the comment's involved users, and one message must go to each other participant through a local
 * Firebase send server. The two recipients are the comment's author and an earlier participant
 * whose stored token is this device's. The message addressed to this device must end as one posted
 * notification that opens the comment.
 */
package com.aw.amirsiddique.recyclerview.util;

import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.EditText;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;
import com.aw.amirsiddique.recyclerview.services.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.MessagingSendServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MessagingSendServer server;
    private String deviceToken;

    @Before
    public void setUp() throws Exception {
        // The database is reset twice. The first reset has no seed so Firebase can be set up; the
        // second embeds the token this device gets from init, which doesn't exist before it.
        AppTestSupport.reset(null);
        FirebaseInstanceId.init(app);
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        // Sana (a1) wrote the comment; Bilal (b2), whose token is this device's, replied before.
        AppTestSupport.reset("""
            {"comments-all": {"c42": {"symbol": "LUCK", "time": "Tuesday 15-Dec-2026 10:05 AM", "comment": "Cement demand is picking up",
                 "username": "Sana", "uid": "a1", "reply_count": 1}},
             "users": {"a1": {"notification_token": "author-token"}},
             "comment_replies": {"c42": {"involved_users": {"b2": "%s"}}}}
            """.formatted(deviceToken));
        // The signed-in replier is u1 with token omar-token. The test expects this token under
        // involved_users and never as a message recipient.
        SharedPreferenceManager.addDataToSharedPreferences(app, "user_id", "u1");
        SharedPreferenceManager.addDataToSharedPreferences(app, "name", "Omar");
        SharedPreferenceManager.addDataToSharedPreferences(app, "token", "omar-token");
        // Set up before anything is sent, so the message addressed to this device has a service to
        // handle it.
        Robolectric.setupService(MyFirebaseMessagingService.class);
        // Stopped in tearDown; getReceived collects every message sent to it.
        server = MessagingSendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReplySendsOneMessagePerRecipientAndThisDevicesArrives() throws Exception {
        // Opens the reply screen for comment c42, whose seed has reply_count 1 and one involved
        // user, b2.
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, new android.content.Intent(app, ReplyActivity.class).putExtra("commentId", "c42")).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.replyEdit)).setText("Agreed, volumes are up");
        // The click sends the reply. The sends run off the main thread, so the loop below waits
        // for them.
        activity.findViewById(R.id.addReplyBtn).performClick();
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The sends run on their own threads; the delivered one is posted to the main thread.
        for (int i = 0; i < 200 && (server.getReceived().size() < 2 || shadowOf(notifications).getAllNotifications().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The replier is added under involved_users with their own token, next to b2.
        assertEquals("omar-token", read("comment_replies/c42/involved_users/u1"));
        List<RemoteMessage> sent = server.getReceived();
        // Exactly two messages, for the author and the earlier participant; the replier's own
        // token gets none.
        assertEquals(2, sent.size());
        Map<String, Map<String, String>> byToken = new HashMap<>();
        // Keyed by recipient token. With the size already 2, a duplicate recipient would leave one
        // key missing, and the loop below would get a null map.
        for (RemoteMessage message : sent) byToken.put(message.getTo(), message.getData());
        for (String token : new String[]{"author-token", deviceToken}) {
            // Both messages carry the comment's fields, including the author's uid a1 as uId and
            // the author's name, not the replier's.
            Map<String, String> data = byToken.get(token);
            assertEquals("Cement demand is picking up", data.get("comment"));
            assertEquals("c42", data.get("commentId"));
            assertEquals("LUCK", data.get("symbol"));
            assertEquals("a1", data.get("uId"));
            assertEquals("Sana", data.get("username"));
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Only the message to this device's token arrives here, so there is one notification, and
        // its tap intent carries the comment id as id.
        assertEquals(1, posted.size());
        assertEquals("c42", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("id"));
    }
}
