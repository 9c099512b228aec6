// Stand-in for the Firebase Authentication client: a sign-in service kept in this process only.
// signInAnonymously makes a user with a fresh uid (or returns the anonymous user already signed in);
// linking an email credential turns the current user into an email account, and
// signInWithEmailAndPassword succeeds only for such an account with its password. Results come as
// Tasks completed on the main thread. Tests call reset() to forget all users.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() {
                synchronized (FirebaseAuth.this) {
                    if (currentUser == null || currentUser.getEmail() != null) currentUser = new FirebaseUser(FirebaseAuth.this, newUid());
                    return new AuthResult(currentUser);
                }
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    FirebaseUser user = accounts.get(email);
                    // Failures are plain Exceptions in this stub, not the
                    // FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException
                    // that Firebase gives, so instanceof checks on them never match.
                    if (user == null) throw new Exception("No account has the email " + email);
                    if (!user.password.equals(password)) throw new Exception("The password is wrong for " + email);
                    currentUser = user;
                    return new AuthResult(user);
                }
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Test hook: forgets every account and signs out. */
    public synchronized void reset() {
        accounts.clear();
        currentUser = null;
    }

    Task<AuthResult> link(final FirebaseUser user, final AuthCredential credential) {
        return complete(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    if (user.getEmail() != null) throw new Exception("This user already has an email account");
                    // Any password is accepted in this stub, while Firebase fails a link with a
                    // password under six characters (FirebaseAuthWeakPasswordException), and an
                    // email in use with FirebaseAuthUserCollisionException.
                    if (accounts.containsKey(credential.email)) throw new Exception("The email " + credential.email + " is used by another account");
                    user.setEmailAccount(credential.email, credential.password);
                    accounts.put(credential.email, user);
                    return new AuthResult(user);
                }
            }
        });
    }

    private String newUid() {
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) uid[i] = UID_CHARS.charAt(random.nextInt(UID_CHARS.length()));
        return new String(uid);
    }

    /** Runs the step on the main thread after this call returns and completes the Task with its outcome. */
    private static Task<AuthResult> complete(final Callable<AuthResult> step) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(step.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
