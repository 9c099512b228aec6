/*
 * Routes a tapped push notification to a screen. The constructor reads the bundle's "type" and
 * starts one of three activities, passing the id or symbol from the bundle as extras.
 * "comment-added" opens ReplyActivity, and "notification-added" opens PDFViewActivity. Any other
 * type opens MainActivity to highlight a symbol.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aw.amirsiddique.recyclerview.activities.MainActivity;
import com.aw.amirsiddique.recyclerview.activities.PDFViewActivity;
import com.aw.amirsiddique.recyclerview.activities.ReplyActivity;

import java.util.Objects;

public class NotificationController {


    private Context context;
    private Bundle bundle;

    public NotificationController(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        checkNotificationType();
    }

    private void checkNotificationType() {

        // A bundle without "type" throws NullPointerException here. Any stored value is turned
        // into text with toString.
        String type = Objects.requireNonNull(bundle.get("type")).toString();
        switch (type) {
            case "comment-added":
                handleCommentAddedNotification();
                break;
            case "notification-added":
                handleCompanyNotificationAdded();
                break;
            default:
                handleStockUpDown();
                break;

        }


    }

    private void handleCommentAddedNotification() {
        Log.d("NOTIFY_CHECK", "Comment Notification");

        String id = bundle.getString("id");
        Intent reply = new Intent(context, ReplyActivity.class);
        reply.putExtra("commentId", id);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity. Each handler sets it.
        reply.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(reply);

    }

    private void handleCompanyNotificationAdded() {
        Log.d("NOTIFY_CHECK", "Company Notification");
        String id = bundle.getString("id");
        String symbol = bundle.getString("symbol");
        Intent pdf = new Intent(context, PDFViewActivity.class);
        pdf.putExtra("notification_id", id);
        pdf.putExtra("notification_symbol", symbol);
        pdf.putExtra("from", "notification");
        pdf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(pdf);
    }

    private void handleStockUpDown() {
        Log.d("NOTIFY_CHECK", "Stock ACTIVITY");
        // A missing "symbol" gives null, which is still passed on as the HIGHLIGHT_SYMBOL extra.
        String symbol = bundle.getString("symbol");
        Log.d("NOTIFY_CHECK", "Symbol: " + symbol);

        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("HIGHLIGHT_SYMBOL", symbol);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }

}
