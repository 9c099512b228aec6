// Part of the Firebase Instance ID stand-in: the result of getInstanceId().
package com.google.firebase.iid;

/**
 * Firebase's result also has getId(), which this stub lacks.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
