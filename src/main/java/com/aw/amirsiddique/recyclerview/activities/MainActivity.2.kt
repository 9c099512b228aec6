package com.aw.amirsiddique.recyclerview.activities

import android.graphics.Color
import com.aw.amirsiddique.recyclerview.models.Stocks
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar

val databaseRef = FirebaseDatabase.getInstance().reference

lateinit var mFirebaseAnalytics: FirebaseAnalytics
var menuCollapseHappened = false
var rowAdsLoaded = 0
var isSubscriptionPurchased = false
var marketStatus = ""
/**
 * Read once when these top-level values are first initialised, so it keeps the same day if the
 * process stays alive past midnight.
 */
val dayOfTheMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)!!
var userID: String = ""
var timeInPakistan: String = ""
val BROKER_SATISFACTION_SURVEY: String = "brokerSatisfactionSurvey1"

//Stocks arrays
var stocksArray = ArrayList<Stocks>()//stocks (stocks array) is filtered mainStockArray that displays the data.
var mainStockArray = ArrayList<Stocks>()//this is the main stock array. All data streams into mainStockArray and then into stocks

var mAuth = FirebaseAuth.getInstance()

var isInterstitialShown = false
var numberOfVisits =0

//Global Colors
var redColorForArrow = Color.rgb(242,50,27)
var myBlueColor = Color.rgb(64,130,238)
var myRedColor = Color.rgb(234,67,53)//EA4335
var myYellowColor = Color.rgb(251,188,5)//FBBC05
var myGreenColor = Color.rgb(52,168,83)//34A853
var marketStatusRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Market Status")
var adViewArray = ArrayList<AdView>() //Array that holds the ad objects

/**
 * Firebase fills this location with the estimated offset, in milliseconds, between the local clock
 * and the server clock; adding it to local time approximates server time.
 */
val offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
