/*
 * Tests SettingsActivity after the database is reset and the user ID is cleared. The account shown
 * comes from shared preferences: the user id is stored under "user_id", and the email and password
 * each sit in their own preference file. Sign-in is followed into SigninActivity by building it
 * from the intent Settings started. Sign-out goes through a confirmation dialog and ends in a
 * fresh anonymous session. The remaining buttons and contact icons are checked through the intents
 * they start.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static android.content.Context.MODE_PRIVATE;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The single application context serves preferences, the package manager and the Firebase
     * instances used by the activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.reset(null);
        // These shared static values are set again before each test so every test starts from the
        // same analytics instance and an empty user ID.
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
        MainActivityKt.setUserID("");
    }

    private void storeCredentials(String email, String password) {
        // commit writes synchronously, so the values are in place before the activity starts. Each
        // value lives in a preference file named after its own key.
        app.getSharedPreferences("email", MODE_PRIVATE).edit().putString("email", email).commit();
        app.getSharedPreferences("password", MODE_PRIVATE).edit().putString("password", password).commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Takes the next started intent and fails unless it targets the expected class. The intent
        // is returned so the test can launch that activity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheStoredAccountState() {
        SharedPreferenceManager.addDataToSharedPreferences(app, "user_id", "u1");
        storeCredentials("ali@mail.pk", "secret1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // When an email is stored, the status line names it, the button reads Sign Out, and the
        // sign-up button is GONE.
        assertEquals("You are signed in as ali@mail.pk", text(activity, R.id.loginStatusTextview));
        assertEquals("Your user ID is:\nu1", text(activity, R.id.userIDTextview));
        assertEquals("Sign Out", text(activity, R.id.signInButton));
        assertEquals(View.GONE, activity.findViewById(R.id.signUpButton).getVisibility());
        assertEquals("i-invest version: 1.0", text(activity, R.id.versionTextview));
    }

    @Test
    public void signInOpensSigninActivityWhichSignsInWithEmailAndPassword() {
        // An account made on SignupActivity: an anonymous user linked with an email and password.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Builds the account as sign-up does: an anonymous sign-in, then a link to an email
        // credential. It then signs out so Settings opens signed out, keeping the uid to compare
        // later.
        auth.signInAnonymously();
        idle();
        auth.getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential("ali@mail.pk", "secret1"));
        idle();
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("You are NOT signed in.", text(settings.get(), R.id.loginStatusTextview));
        settings.get().findViewById(R.id.signInButton).performClick();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, nextStarted(settings.get(), SigninActivity.class)).setup().get();

        ((EditText) signin.findViewById(R.id.emailEditText_SignInActivity)).setText("ali@mail.pk");
        ((EditText) signin.findViewById(R.id.passwordEditText_SignInActivity)).setText("wrong");
        // A wrong password shows a toast, leaves SigninActivity open and stores no user id.
        signin.findViewById(R.id.signInButton_SignInActivity).performClick();
        idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(signin.isFinishing());
        assertEquals("", SharedPreferenceManager.getDataFromSharedPreferences(app, "user_id"));

        ((EditText) signin.findViewById(R.id.passwordEditText_SignInActivity)).setText("secret1");
        // The right password finishes SigninActivity and stores the linked account's uid and the
        // password.
        signin.findViewById(R.id.signInButton_SignInActivity).performClick();
        idle();
        assertTrue(signin.isFinishing());
        assertEquals(uid, SharedPreferenceManager.getDataFromSharedPreferences(app, "user_id"));
        assertEquals("secret1", app.getSharedPreferences("password", MODE_PRIVATE).getString("password", ""));

        // Pausing and resuming Settings makes it read the stored account again, so the new status
        // and id show without recreating the activity.
        settings.pause().resume();
        assertEquals("You are signed in as ali@mail.pk", text(settings.get(), R.id.loginStatusTextview));
        assertEquals("Your user ID is:\n" + uid, text(settings.get(), R.id.userIDTextview));
    }

    @Test
    public void signOutForgetsTheAccountAndStartsAnAnonymousSession() {
        SharedPreferenceManager.addDataToSharedPreferences(app, "user_id", "u1");
        storeCredentials("ali@mail.pk", "secret1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.signInButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the confirmation dialog is the one that signs out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Sign-out empties both stored credentials rather than removing them, so the "x" default
        // is never returned.
        assertEquals("", app.getSharedPreferences("email", MODE_PRIVATE).getString("email", "x"));
        assertEquals("", app.getSharedPreferences("password", MODE_PRIVATE).getString("password", "x"));
        assertEquals("You are NOT signed in.", text(activity, R.id.loginStatusTextview));
        assertEquals("Sign In", text(activity, R.id.signInButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signUpButton).getVisibility());
        // A new anonymous uid replaces u1 in preferences, and its users entry starts with
        // numberOfVisits 1.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotEquals("u1", uid);
        assertEquals(uid, SharedPreferenceManager.getDataFromSharedPreferences(app, "user_id"));
        assertEquals(1L, read("users/" + uid + "/numberOfVisits"));
    }

    @Test
    public void signUpAndEditProfileOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // These buttons only start activities, and nextStarted checks each target in click order.
        activity.findViewById(R.id.signUpButton).performClick();
        nextStarted(activity, SignupActivity.class);
        activity.findViewById(R.id.editProfile).performClick();
        nextStarted(activity, EditProfileActivity.class);
    }

    @Test
    public void contactIconsOpenWhatsAppAndAMailApp() throws Exception {
        // A mail app, which takes mailto: addresses
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers a mail activity that accepts SENDTO on the mailto scheme, so the email intent
        // resolves to it; the final assertion checks this.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.whatsappIcon).performClick();
        // The chat icon starts a VIEW intent on a web link.
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("https://wa.me/15550100000", whatsapp.getDataString());

        activity.findViewById(R.id.gmailIcon).performClick();
        // The mail icon wraps a SENDTO mailto intent in a chooser and also puts the address in
        // EXTRA_EMAIL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@support.example", email.getDataString());
        assertEquals("contact@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(mail, app.getPackageManager().queryIntentActivities(email, 0).get(0).activityInfo.getComponentName());
    }
}
