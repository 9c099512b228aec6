/*
 * Turns a push message into a shown notification. Both constructors gather a channel id and the
 * tap extras and pass them to showNotification. showNotification creates the channel, builds the
 * tap intent and posts the notification. Building the object is the whole action; nothing else is
 * kept.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.aw.amirsiddique.recyclerview.activities.MainActivity;
import com.aw.amirsiddique.recyclerview.models.FirebaseComment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the system notification for a push message. Tapping it opens MainActivity with the
 * message's extras (type, id, symbol), which MainActivity.handleIntentData hands to
 * NotificationController.
 */
public class NotificationHelper {

    // Each notification gets its own id, so a new push does not replace one still unread.
    private static final AtomicInteger lastNotificationId = new AtomicInteger();

    /**
     * The "type" extra is used as the channel id and also stays in the extras handed to
     * MainActivity.
     */
    public NotificationHelper(Context context, String title, String body, Bundle extras) {
        showNotification(context, title, body, extras.getString("type"), extras);
    }

    /**
     * A reply under a comment the user takes part in. The tap opens that comment's replies, the
     * same way a "comment-added" push does.
     */
    public NotificationHelper(Context context, String title, String message, String type, FirebaseComment comment, String commentId) {
        // The extras always say "comment-added" for the tap, while the type argument only picks
        // the channel.
        Bundle extras = new Bundle();
        extras.putString("type", "comment-added");
        extras.putString("id", commentId);
        extras.putString("symbol", comment.getSymbol());
        showNotification(context, title, message, type, extras);
    }

    /**
     * Channels exist from API 26 on; each message type gets its own channel, named after it.
     */
    private void showNotification(Context context, String title, String body, String channelId, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that channel's settings, so
            // repeating this on every notification does not reset its importance.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // SINGLE_TOP delivers the extras to a MainActivity already on top through onNewIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Counts up from 1 per process, so after a restart the ids start again and may replace a
        // notification that is still shown.
        int notificationId = lastNotificationId.incrementAndGet();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Immutable means the extras cannot be changed by whoever fires the intent;
            // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code keeps each notification's extras apart from the others'.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        // Below API 26 NotificationCompat ignores the channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }
}
