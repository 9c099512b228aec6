/*
 * Holds a bar's count and date, both as mutable Float values.
 */
package com.aw.amirsiddique.recyclerview.activities

class BarDate(var count :Float, var date : Float)
