package com.aw.amirsiddique.recyclerview.activities

/**
 * Both fields are mutable floats; date is stored as a Float.
 */
class BarDataL(var count :Float, var date : Float)
