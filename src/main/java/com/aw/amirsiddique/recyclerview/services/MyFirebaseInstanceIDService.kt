/*
 * Whenever a new token arrives, prints the token read from FirebaseInstanceId, not the passed one,
 * to standard output; !! throws if that read gives null.
 */
package com.aw.amirsiddique.recyclerview.services

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService : FirebaseMessagingService() {



    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        print("Refreshed token: ${refreshedToken!!}")
    }
}
