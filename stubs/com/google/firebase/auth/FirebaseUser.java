// Part of the Firebase Authentication stand-in: a signed-in user (anonymous until an email
// credential is linked to it).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    void setEmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
