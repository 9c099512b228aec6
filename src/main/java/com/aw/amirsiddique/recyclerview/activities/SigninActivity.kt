/*
 * Validates the two fields on a button click and signs in through the shared mAuth. Success sets
 * the shared userID, saves it through SharedPreferenceManager along with the email and password,
 * and closes the screen; failure shows a toast. Each outcome logs an event to mFirebaseAnalytics.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import kotlinx.android.synthetic.main.activity_signin.*

/**
 * Signs in with the email and password of an account made on SignupActivity. On success it stores
 * them in the "email" and "password" preferences, which SettingsActivity and
 * MainActivity.checkEmailAndPassword read back, and closes.
 */
class SigninActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        mFirebaseAnalytics.logEvent("signIn_screen", Bundle())

        signInButton_SignInActivity.setOnClickListener {
            // Only the email is trimmed, so spaces around the password stay part of it.
            val email = emailEditText_SignInActivity.text.toString().trim()
            val password = passwordEditText_SignInActivity.text.toString()
            // A blank email fails after trimming, but a password made only of spaces passes.
            if (email == "" || password == "") {
                Toast.makeText(this, "Please enter your email and password.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Passing the activity scopes the listener to it, so the result is dropped if the
            // activity stops first.
            mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        mFirebaseAnalytics.logEvent("signIn_successful_settingScreen", Bundle())
                        userID = mAuth.currentUser!!.uid
                        SharedPreferenceManager.addDataToSharedPreferences(this, "user_id", userID)
                        // commit writes synchronously before finish runs, and each value gets its
                        // own preference file named like its key.
                        getSharedPreferences("email", Context.MODE_PRIVATE).edit().putString("email", email).commit()
                        getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password", password).commit()
                        finish()
                    } else {
                        mFirebaseAnalytics.logEvent("signIn_failed_settingScreen", Bundle())
                        Toast.makeText(baseContext, "Authentication failed.", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
