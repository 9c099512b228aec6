// Stand-in for the Firebase Instance ID client: gives this install's messaging token, made once
// and kept in the app's SharedPreferences ("firebase_instance_id", key "token"). The context comes
// from init(Context), which FirebaseAnalytics.getInstance and FirebaseMessagingService.onCreate
// call (tests may call it too); with no context yet, the token lasts for the process. A newly made
// token is also handed to the app's messaging service (onNewToken).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String TOKEN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static FirebaseInstanceId instance;
    private static Context appContext;
    private static String processToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** Gives the stand-in the app's context, so the token is kept per install. */
    public static synchronized void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(new InstanceIdResult(getToken()));
            }
        });
        return source.getTask();
    }

    /** This install's token, made on first use. */
    public String getToken() {
        // Firebase's getToken() can return null while the token is still being fetched; this stub
        // always makes and returns one at once.
        String token;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs != null ? prefs.getString("token", null) : processToken;
            if (token != null) return token;
            token = newToken();
            if (prefs != null) prefs.edit().putString("token", token).commit();
            else processToken = token;
        }
        FirebaseMessaging.getInstance().deliverNewToken(token);
        return token;
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 86; i++) {
            if (i == 22) s.append(':');
            s.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        return s.toString();
    }
}
