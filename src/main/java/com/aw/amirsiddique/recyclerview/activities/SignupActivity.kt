/*
 * Sign-up screen that offers the email form only to holders of the annual_subscription purchase.
 * Each onResume reconnects billing. A successful setup shows the price on the subscribe button,
 * reads owned subscriptions and calls checkIfAlreadySignedUp, which shows one of three states: a
 * message if the order ID is already tied to an email, the subscribe layout if there is no
 * subscription, or the sign-up form. A successful sign-up links an email credential to the current
 * user, stores the uid, email and password strings, and records the order ID with the email.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_signup.*

var subscriptionOrderID: String = ""

class SignupActivity : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * Built in onCreate with this activity as the purchases listener; each onResume starts a new
     * connection on it.
     */
    private lateinit var billingClient :BillingClient
    /**
     * Set only by the queryPurchases loop and never reset in this class, so once true it stays
     * true for this activity instance, unlike the top-level subscriptionOrderID, which lives for
     * the whole process.
     */
    var hasAnnualSubscription : Boolean = false
    /**
     * Receives the result of the billing flow started by subscribe_button. It sets only the shared
     * isSubscriptionPurchased flag; hasAnnualSubscription, subscriptionOrderID and the visible
     * layout change only when billingClientConnection runs again.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (purchase in purchases) {
                if ("annual_subscription" == purchase.sku  ) {
                    isSubscriptionPurchased = true
                    // This screen has no recyclerView_main (it is MainActivity's), so the lookup gives null.
                    if (findViewById<RecyclerView>(R.id.recyclerView_main)?.adapter != null) {
                        findViewById<RecyclerView>(R.id.recyclerView_main).adapter!!.notifyDataSetChanged()
                    }
                    System.out.println("isSubscriptionPurchased: " + isSubscriptionPurchased)
                }
            }
        }
    }

    /**
     * Reconnects on every resume, so the subscription check and the layout choice are redone each
     * time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        billingClientConnection()
        System.out.println("isSubscriptionPurchased: " + isSubscriptionPurchased)
    }

    /**
     * Clears the status message so text from the last check is not left showing; the next
     * onResume's check can set it again.
     */
    override fun onPause() {
        super.onPause()
        messageTextview.text = ""
    }



    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        mFirebaseAnalytics.logEvent("signUp_screen",Bundle())

        // Both layouts start hidden and stay hidden until checkIfAlreadySignedUp decides what to
        // show; after a failed billing setup, only the error text appears.
        signup_layout.visibility = View.INVISIBLE
        subscription_layout.visibility = View.INVISIBLE

        billingClient = BillingClient.newBuilder(this).setListener(this).build()



        // Starts the purchase UI for annual_subscription as a subscription; the outcome arrives
        // asynchronously in onPurchasesUpdated.
        subscribe_button.setOnClickListener{
            mFirebaseAnalytics.logEvent("annual_subscription_clicked",Bundle())

            val flowParams = BillingFlowParams.newBuilder()
                .setSku("annual_subscription")
                .setType(BillingClient.SkuType.SUBS) // SkuType.SUBS for subscription
                .build()
            billingClient.launchBillingFlow(this, flowParams)
        }

        // hide keyboard when tapped any where other than keyboard
        relativeLayout_Signup.setOnClickListener {
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // Accepts the form only when the email contains both "@" and ".com" and the two password
        // fields hold equal text; otherwise nothing is sent and the failing fields turn red.
        signUpButton_SignUpActivity.setOnClickListener {
            mFirebaseAnalytics.logEvent("sign_up_attempted",Bundle())

            // check if email address is in correct format and passwords match
            if (
                emailEditText_SignUpActivity.text.contains("@") && emailEditText_SignUpActivity.text.contains(".com") &&
                passwordEditText_SignUpActivity.text.toString() == confirmPasswordEditText_SignUpActivity.text.toString()
            ) {
                // current user
                println("aqiqa ready to signUP")
                println("aqiqa mAuth.currentUser: " + mAuth.currentUser?.uid)

                val email = emailEditText_SignUpActivity.text.toString()
                val password = passwordEditText_SignUpActivity.text.toString()
                // Links the email credential to the user already signed in instead of creating a
                // new account, so the uid stays the same. If currentUser is null, the safe-call
                // chain yields null and no listener is added, so nothing visible happens.
                val credential = EmailAuthProvider.getCredential(email, password)
                mAuth.currentUser?.linkWithCredential(credential)
                    ?.addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            mFirebaseAnalytics.logEvent("sign_up_successful", Bundle())

                            println("aqiqa linkWithCredential: success")
                            println("aqiqa mAuth.currentUser: " + mAuth.currentUser?.uid)

                            // The uid is read after linking and persisted under "user_id", the key
                            // SettingsActivity reads from when its userID is empty.
                            userID = mAuth.currentUser!!.uid
                            SharedPreferenceManager.addDataToSharedPreferences(this, "user_id", userID)
                            // email
                            getSharedPreferences("email", Context.MODE_PRIVATE).edit().putString("email" , email).commit()
                            // password
                            getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password" , password).commit()


                            // for the first time user inputs the orderID and the email.
                            if (subscriptionOrderID != ""){
                                // Maps the processed order ID to this email;
                                // checkIfAlreadySignedUp reads this node and shows the
                                // already-signed-up message to any later sign-up with the same
                                // subscription.
                                databaseRef.child("orderIDs/" + subscriptionOrderID).setValue(email)
                            } else {
                                // When no order ID was found, every such sign-up writes to this
                                // one default node, and each write overwrites the email stored
                                // before.
                                databaseRef.child("orderIDs/default").setValue(email)
                            }

                            // finish() comes after the commit() calls, which write synchronously,
                            // so SettingsActivity's checkSignIn finds the new email and password
                            // when it resumes.
                            finish()  // close the activity
                        } else {
                            // If sign in fails, display a message to the user.
                            mFirebaseAnalytics.logEvent("sign_up_failed", Bundle())

                            println("aqiqa linkWithCredential: failure")
                            println("aqiqa mAuth.currentUser: " + mAuth.currentUser?.uid)

                            Toast.makeText(
                                baseContext, "Authentication failed.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
            } else {
                // mark the invalid fields in red
                println("aqiqa some error in signUP")


                // Together the two conditions mark the email red whenever either check fails: an
                // "@" without ".com" is caught by the first, and a missing "@" by the second.
                if (emailEditText_SignUpActivity.text.contains("@") && emailEditText_SignUpActivity.text.contains(".com")  == false) {
                    emailEditText_SignUpActivity.setTextColor(Color.RED)

                } else if (emailEditText_SignUpActivity.text.contains("@") == false) {
                    emailEditText_SignUpActivity.setTextColor(Color.RED)
                }

                // Both password fields are marked when their texts differ.
                if (passwordEditText_SignUpActivity.text.toString() != confirmPasswordEditText_SignUpActivity.text.toString()) {
                    passwordEditText_SignUpActivity.setTextColor(Color.RED)
                    confirmPasswordEditText_SignUpActivity.setTextColor(Color.RED)

                }

            }


        }

    }

    /**
     * Opens the billing connection. All product and purchase queries run inside
     * onBillingSetupFinished, so they happen only after a successful setup. A disconnect is not
     * retried here; the next onResume starts a new connection.
     */
    fun billingClientConnection() {

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {


            }

            override fun onBillingSetupFinished(responseCode: Int) {


                // Only an OK setup fetches prices and purchases; any other code logs
                // billing_startCon_failed and shows the error message, and both layouts stay
                // hidden.
                if (responseCode == BillingClient.BillingResponse.OK) {

                    mFirebaseAnalytics.logEvent("billing_startCon_successful", Bundle())

                    System.out.println("SUBS " + "BillingResponse.OK ")

                    // Fetching skuDetails for Subscription Products
                    val subsSkuList = ArrayList<String>()
                    subsSkuList.add("annual_subscription")

                    val subsParamsBuilder = SkuDetailsParams.newBuilder()
                    subsParamsBuilder.setSkusList(subsSkuList).setType(BillingClient.SkuType.SUBS)
                    // Asks for the annual_subscription details so the button can show the price;
                    // the purchase check and the layout choice are chained inside this callback.
                    billingClient!!.querySkuDetailsAsync(subsParamsBuilder.build(),
                        object : SkuDetailsResponseListener {

                            override fun onSkuDetailsResponse(responseCode: Int,
                                                              skuDetailsList: MutableList<SkuDetails>?) {

                                // Process the result.
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                                    for (skuDetails in skuDetailsList) {
                                        val sku = skuDetails.sku
                                        val price = skuDetails.price
                                        if ("annual_subscription" == sku) {
                                            System.out.println("SUBS " + "annual_subscription price : " + price)

                                            // Shows the store's formatted price string, currency
                                            // sign included, inside the button label.
                                            subscribe_button.text =
                                                "Annual Subscription (" + price + ")"
                                        } else if ("gas" == sku) {
                                            System.out.println("SUBS " + "OTHER price : " + price)
                                        }
                                    }


                                    // queryPurchases returns synchronously. Only
                                    // annual_subscription entries set the flags and the order ID,
                                    // and when there are several matches the last one's order ID
                                    // is kept.
                                    val purchasesResult =
                                        billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
                                    // check for other subscriptions as well if needed.
                                    for (purchase in purchasesResult.purchasesList) {
                                        println("SUBS purchase.purchaseTime: " + purchase.purchaseTime)
                                        val sku = purchase.sku
                                        if ("annual_subscription" == sku ) {
                                            hasAnnualSubscription = true

                                            isSubscriptionPurchased = true

                                            val dateAsMilliseconds: Long = purchase.purchaseTime

                                            // drop the order ID prefix and the dots so it can be used as a database key
                                            subscriptionOrderID = purchase.orderId.removeRange(0, 4).toString()
                                            // Worked example: an order ID of the form
                                            // ABCD1234.5678.9012 loses its first four characters
                                            // and then its dots, giving 123456789012.
                                            subscriptionOrderID = subscriptionOrderID.split(".").joinToString("")


                                            println("40th " + "inside purchase")
                                            println("40th " + "inside subscriptionOrderID != \"\" " + subscriptionOrderID)
                                            println("40th " + "inside subscriptionOrderID != \"\" " + subscriptionOrderID)
                                        }
                                    }

                                    // Runs only after the order ID and hasAnnualSubscription have
                                    // been updated above, and only when the product query returned
                                    // OK with a list; otherwise the layouts stay hidden.
                                    checkIfAlreadySignedUp()
                                }


                            }
                        })



                    // The in-app product query only logs its price; it changes no field and no
                    // view.
                    val inAppSkuList = ArrayList<String>()
                    inAppSkuList.add("test_purchase_amir")

                    val inAppSkuParamsBuilder = SkuDetailsParams.newBuilder()
                    inAppSkuParamsBuilder.setSkusList(inAppSkuList).setType(BillingClient.SkuType.INAPP)
                    billingClient!!.querySkuDetailsAsync(inAppSkuParamsBuilder.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(responseCode: Int,
                                                              skuDetailsList: MutableList<SkuDetails>?) {
                                // Process the result.

                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    for (skuDetails in skuDetailsList) {
                                        val sku = skuDetails.sku
                                        val price = skuDetails.price
                                        if ("test_purchase_amir" == sku) {
                                            System.out.println("SUBS " + "test_purchase_amir price : " + price)
                                        } else if ("gas" == sku) {
                                            System.out.println("SUBS " + "OTHER price : " + price)
                                        }
                                    }
                                }
                            }
                        })


                } else{
                    mFirebaseAnalytics.logEvent("billing_startCon_failed", Bundle())

                    messageTextview.text = "Looks like something wrong with the Android Billing. Contact us at support@app.example."
                }

            }

        })

    }

    /**
     * With an order ID, a single database read decides, and an existing node means the
     * subscription was already used to sign up. Without one, the choice is made locally from
     * hasAnnualSubscription alone. Because subscriptionOrderID is top-level, an ID set by an
     * earlier instance in the same process still triggers the read.
     */
    fun checkIfAlreadySignedUp() {
        if (subscriptionOrderID != "") {
            databaseRef.child("orderIDs/" + subscriptionOrderID).addListenerForSingleValueEvent(object : ValueEventListener {
                @SuppressLint("SetTextI18n", "ResourceAsColor")
                override fun onDataChange(snap: DataSnapshot) {
                        // this order ID was already used to sign up, so the user must use the previous email.
                        if (snap.exists()) {
                            // The stored value is the email written at sign-up; both layouts are
                            // hidden so only the message remains.
                            print("print snap: $snap")
                            signup_layout.visibility = View.INVISIBLE
                            subscription_layout.visibility = View.INVISIBLE
                            val email = snap.value
                            messageTextview.text =
                                "You have already signed up using $email. Each subscriber is allowed to sign up just once. Contact us at support@app.example if you need further help."

                        } else if (!hasAnnualSubscription) {
                            // This instance has seen no subscription, so only the subscribe layout
                            // is offered.
                            signup_layout.visibility = View.INVISIBLE
                            subscription_layout.visibility = View.VISIBLE
                        } else {

                            // A subscription whose order ID has not been used yet: only the
                            // sign-up form is shown.
                            signup_layout.visibility = View.VISIBLE
                            subscription_layout.visibility = View.INVISIBLE
                        }


                }
                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }


            })
        } else {
            // The same two-way choice as in the database callback, reached when no order ID has
            // been found.
            if (!hasAnnualSubscription) {
                signup_layout.visibility = View.INVISIBLE
                subscription_layout.visibility = View.VISIBLE
            } else {

                signup_layout.visibility = View.VISIBLE
                subscription_layout.visibility = View.INVISIBLE
            }
        }


    }

}
