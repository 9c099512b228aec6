/*
 * Settings screen that shows sign-in state, user ID and app version, and routes to sign-in,
 * sign-up, profile editing, the contact icons and the other tabs. Sign-in state is read from the
 * "email" and "password" preference files each time the screen resumes. The sign-in button's label
 * then decides whether a tap opens SigninActivity or the sign-out dialog. Sign-out clears those
 * files and the stored user_id before calling signInAnonymously.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.disableShiftMode
import com.aw.amirsiddique.recyclerview.util.signInAnonymously
import com.aw.amirsiddique.recyclerview.util.SharedPreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {

    // userID is reloaded from the stored "user_id" only while it is empty, and before checkSignIn,
    // because checkSignIn prints it; a non-empty value already held in the process is kept as is.
    override fun onResume() {

        if(userID=="")
            userID = SharedPreferenceManager.getDataFromSharedPreferences(this, "user_id")

        checkSignIn()
        super.onResume()
    }
    // Treats the user as signed in only when both stored strings are non-empty; if either one is
    // blank, the signed-out state is shown. The label written to signInButton here is what its
    // click handler compares against, so the two texts must stay identical.
    private fun checkSignIn() {

        val emailSharedPrefs = getSharedPreferences("email", Context.MODE_PRIVATE)
        val email = emailSharedPrefs.getString("email", "")
        val passwordSharedPrefs = getSharedPreferences("password", Context.MODE_PRIVATE)
        val password = passwordSharedPrefs.getString("password", "")

        if (email != "" && password != "") {
            loginStatusTextview.text = "You are signed in as "+email
            signInButton.text = "Sign Out"
            signUpButton.visibility = View.GONE
        } else {
            loginStatusTextview.text = "You are NOT signed in."
            signInButton.text = "Sign In"
            signUpButton.visibility = View.VISIBLE
        }

        // Repeats setTextViews' line so that the ID reloaded in onResume replaces the one shown at
        // onCreate.
        userIDTextview.text = "Your user ID is:\n"+userID

    }

    // setTextViews runs here, before onResume has had a chance to reload userID, so the ID line is
    // only final after checkSignIn rewrites it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        mFirebaseAnalytics.logEvent("settings_screen", Bundle())

        setOnClickListeners()
        setTextViews()
        setBottomNav()
    }

    private fun setBottomNav() {

        bottomNav_Settings.disableShiftMode()
        // Checks the item at index 4 when the screen opens; the listener below never moves that
        // check.
        bottomNav_Settings.menu.getItem(4).isChecked = true
        bottomNav_Settings.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.home -> {
                        val intent = Intent(this@SettingsActivity, MainActivity::class.java)
                        // REORDER_TO_FRONT brings an existing instance of the target activity to
                        // the front instead of stacking a new one, so switching tabs keeps each
                        // screen's state; the other tabs use the same flag.
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.news -> {
                        val intent = Intent(this@SettingsActivity, NewsActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.watchlist -> {
                        val intent = Intent(this@SettingsActivity, WatchlistActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.portfolio -> {
                        val intent = Intent(this@SettingsActivity, PortfolioActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                    }
                    R.id.settings -> {
                        //already on settings screen
                    }
                }
                // Returning false tells BottomNavigationView not to show the tapped item as
                // selected, so the index-4 item stays checked while another tab opens.
                return false
            }
        })
    }

    private fun setOnClickListeners() {

        whatsappIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url = "https://wa.me/15550100000"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        })
        gmailIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.type = "text/plain"
                intent.action = Intent.ACTION_SENDTO
                val email = "contact@support.example"
                // ACTION_SENDTO needs a mailto: address (setting it drops the type) for a mail app to take it.
                intent.data = Uri.parse("mailto:$email")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                startActivity(Intent.createChooser(intent, "Send Email"))
            }
        })

        editProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SettingsActivity, EditProfileActivity::class.java)
                startActivity(intent)
            }
        })
        // Tapping the background hides the soft keyboard of whichever view has focus; when nothing
        // has focus there is no window token to use, so the tap does nothing.
        relativeLayout_Settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = currentFocus
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        })

        signInButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Compares against the exact label that checkSignIn or the sign-out handler last
                // wrote, so the button's text is the only sign-in state this handler sees.
                if(signInButton.text=="Sign In") {
                    mFirebaseAnalytics.logEvent("signIn_clicked_settingScreen", Bundle())
                    //sign in
                    val intent = Intent(this@SettingsActivity, SigninActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                } else {
                    mFirebaseAnalytics.logEvent("signOut_clicked_settingScreen", Bundle())
                    //sign out
                    val alert = AlertDialog.Builder(this@SettingsActivity).create()
                    alert.setMessage("Are you sure you want to SIGN OUT?")
                    // The sign-out action sits on the negative button and IGNORE on the neutral
                    // one; in both cases the dialog is dismissed first.
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "SIGN OUT", object: DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface, which: Int) {

                            dialog.dismiss()
                            // Clears the auth session, then the in-memory and stored user ID, then
                            // both preference strings, so the next onResume's checkSignIn also
                            // reports signed out.
                            mAuth.signOut()
                            userID = ""
                            SharedPreferenceManager.addDataToSharedPreferences(this@SettingsActivity, "user_id", userID)
                            getSharedPreferences("email", Context.MODE_PRIVATE).edit().putString("email", "").apply()
                            getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password", "").apply()
                            // Sets the same signed-out texts that checkSignIn would, because
                            // closing the dialog does not bring this screen through onResume
                            // again.
                            loginStatusTextview.text = "You are NOT signed in."
                            signInButton.text = "Sign In"
                            signUpButton.visibility = View.VISIBLE
                            // Called only after all stored sign-in data has been cleared.
                            signInAnonymously(this@SettingsActivity, this@SettingsActivity)

                        }
                    })
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, "IGNORE", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {

                            dialog.dismiss()
                        }
                    })
                    alert.show()
                }
            }
        })
        signUpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFirebaseAnalytics.logEvent("signUp_clicked_settingScreen", Bundle())
                //sign up
                val intent = Intent(this@SettingsActivity, SignupActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
        })
    }

    private fun setTextViews() {
        userIDTextview.text = "Your user ID is:\n"+ userID

        // getPackageInfo with flags 0 on this app's own package name reads its own package info,
        // and versionName is shown as is.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionNumber = packageInfo.versionCode
        val versionName = packageInfo.versionName

        versionTextview.text = "i-invest version: $versionName"
    }
}
