/*
 * Holds one stock's mutable quotes, volume as number and text, and listing details.
 */
package com.aw.amirsiddique.recyclerview.models

class Stocks(var ldcp:Double,var open:Double,var current:Double,var high:Double,
                  var low:Double,var volume:Int,var volumeWithCommas:String,var name:String,var symbol:String,var compliant:Int,var sector:String,var index:String
)
