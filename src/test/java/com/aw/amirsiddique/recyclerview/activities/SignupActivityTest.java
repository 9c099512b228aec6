/*
 * Tests SignupActivity's two stages. First the annual subscription is bought through a test
 * billing store, then a sign-up form links the anonymous user to an email. setUp clears the
 * database, the purchased flag, the user ID and the stored order id, so every test begins unpaid.
 * Store products and purchases are added before the activity is built. An order id can back only
 * one account: a second sign-up on the same purchase is refused with a message.
 */
package com.aw.amirsiddique.recyclerview.activities;

import static android.content.Context.MODE_PRIVATE;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.idle;
import static com.aw.amirsiddique.recyclerview.AppTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.aw.amirsiddique.recyclerview.AppTestSupport;
import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * After sign-up, the order id "GPA.1234-5678" is stored under the key 1234-5678, the part
     * after the dot.
     */
    private final Purchase annual = new Purchase("annual_subscription", "GPA.1234-5678", 1765000000000L, "purchase-token");

    @Before
    public void setUp() {
        AppTestSupport.reset(null);
        MainActivityKt.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
        MainActivityKt.setSubscriptionPurchased(false);
        MainActivityKt.setUserID("");
        SignupActivityKt.setSubscriptionOrderID("");
    }

    private static int visibility(SignupActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void type(SignupActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void annualSubscriptionIsBoughtThroughBillingThenTheFormShows() {
        // The product's price text is placed into the subscribe button's label.
        TestStore.addProduct("annual_subscription", BillingClient.SkuType.SUBS, "Rs 2,999");
        ActivityController<SignupActivity> controller = Robolectric.buildActivity(SignupActivity.class).setup();
        idle();
        SignupActivity activity = controller.get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.subscription_layout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.signup_layout));
        // Until a purchase is made, only the subscription layout is visible and the form is
        // INVISIBLE.
        assertEquals("Annual Subscription (Rs 2,999)", ((TextView) activity.findViewById(R.id.subscribe_button)).getText().toString());

        // Cancelled in the store: still unpaid
        activity.findViewById(R.id.subscribe_button).performClick();
        idle();
        assertFalse(MainActivityKt.isSubscriptionPurchased());

        // With a pending purchase set, the next store flow succeeds and sets the purchased flag.
        TestStore.setPendingPurchase(annual);
        activity.findViewById(R.id.subscribe_button).performClick();
        idle();
        assertTrue(MainActivityKt.isSubscriptionPurchased());

        // Back from the store's purchase screen
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.signup_layout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.subscription_layout));
    }

    @Test
    public void aSubscriberCreatesOneAccountPerOrderId() {
        // An already owned subscription makes the form show directly at start.
        TestStore.addOwnedPurchase(BillingClient.SkuType.SUBS, annual);
        // MainActivity signs every launch in anonymously; sign-up links that user.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.signup_layout));

        type(activity, R.id.emailEditText_SignUpActivity, "ali@mail.com");
        type(activity, R.id.passwordEditText_SignUpActivity, "secret1");
        type(activity, R.id.confirmPasswordEditText_SignUpActivity, "secret2");
        activity.findViewById(R.id.signUpButton_SignUpActivity).performClick();
        idle();
        // Mismatched passwords turn the confirm field red and write nothing under orderIDs.
        assertEquals(Color.RED, ((EditText) activity.findViewById(R.id.confirmPasswordEditText_SignUpActivity)).getCurrentTextColor());
        assertNull(read("orderIDs"));

        type(activity, R.id.confirmPasswordEditText_SignUpActivity, "secret1");
        activity.findViewById(R.id.signUpButton_SignUpActivity).performClick();
        idle();
        // Matching passwords finish the activity. The order key maps to the email, and the linked
        // uid, unchanged from the anonymous one, is stored in preferences. The email is saved in
        // its preference file and set on the Firebase user.
        assertTrue(activity.isFinishing());
        assertEquals("ali@mail.com", read("orderIDs/1234-5678"));
        assertEquals(uid, SharedPreferenceManager.getDataFromSharedPreferences(app, "user_id"));
        assertEquals("ali@mail.com", app.getSharedPreferences("email", MODE_PRIVATE).getString("email", ""));
        assertEquals("ali@mail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // A second start with the same owned purchase finds its order id already used. It hides
        // both layouts and shows a message naming the email on record.
        SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
        idle();
        assertEquals(View.INVISIBLE, visibility(again, R.id.signup_layout));
        assertEquals(View.INVISIBLE, visibility(again, R.id.subscription_layout));
        assertTrue(((TextView) again.findViewById(R.id.messageTextview)).getText().toString()
                .startsWith("You have already signed up using ali@mail.com."));
    }
}
