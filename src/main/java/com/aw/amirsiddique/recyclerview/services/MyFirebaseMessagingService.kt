/*
 * Handles new messaging tokens and incoming push messages for the app. A new token is stored in
 * shared preferences and, when a user id is known, under the user's record in the realtime
 * database. A data message with a "type" key becomes a notification whose extras Bundle holds
 * type, symbol and sometimes id. One with a "comment" key becomes a FirebaseComment handed to
 * NotificationHelper with its comment id. Both branches can fire for the same message, and a
 * notification part is only logged.
 */
package com.aw.amirsiddique.recyclerview.services

import android.content.ContentValues.TAG
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.aw.amirsiddique.recyclerview.models.FirebaseComment
import com.aw.amirsiddique.recyclerview.util.NotificationHelper
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val userId = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")
        // The token is saved locally under "token" and under users/<user_id>/notification_token.
        // The user_id is read from preferences; before the first sign-in it is empty and only the
        // local copy is kept (the home screen writes the token once the id is known).
        SharedPreferenceManager.addDataToSharedPreferences(this, "token", token)
        // setValue replaces whatever token was stored at that path before.
        if (userId != "") FirebaseDatabase
            .getInstance()
            .reference
            .child("users")
            .child(userId)
            .child("notification_token")
            .setValue(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.

        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // Title and body come from the notification part, so the !! below throws for a
            // data-only message that has a "type" key.
            if (remoteMessage.data["type"] != null) {
                val extra = Bundle()
                val title = remoteMessage.notification!!.title
                val body = remoteMessage.notification!!.body
                extra.putString("type", remoteMessage.data["type"])
                // Only these two types also pass the id; any other type carries just the symbol,
                // and a missing key stores null in the Bundle.
                if (remoteMessage.data["type"] == "comment-added" || remoteMessage.data["type"] == "notification-added") {
                    extra.putString("symbol", remoteMessage.data["symbol"])
                    extra.putString("id", remoteMessage.data["id"])
                }else{
                    extra.putString("symbol", remoteMessage.data["symbol"])
                }
                // Below API 26 the Bundle is built but this branch shows nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only use [NotificationHelper] for SDK 26+
                    Log.d("NOTIFY_CHECK", "Notifiaction helper used");
                    NotificationHelper(this,title,body,extra)
                }
            }
            if (remoteMessage.data["comment"] != null){
                //  1-- create a comment object
                val title = "${remoteMessage.data["title"]}"
                val message = "${remoteMessage.data["body"]}"
                val type = "comment"
                // String templates turn a missing key into the text "null", so a payload without
                // "time" gives a comment whose time is "null".
                val comment =
                    FirebaseComment(
                        "${remoteMessage.data["comment"]}",
                        "${remoteMessage.data["symbol"]}",
                        "${remoteMessage.data["time"]}",
                        "${remoteMessage.data["uId"]}",
                        "${remoteMessage.data["username"]}"
                    )
                val id = "${remoteMessage.data["commentId"]}"
                // Unlike the typed branch, this call has no API level check.
                NotificationHelper(this,title,message,type,comment,id)
            }
        }
        // Independent of the data branches; it only logs the body.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }
    }
}
