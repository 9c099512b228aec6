/*
 * Holds portfolio totals: cost and current value as integers, and totalPLPercent as a double.
 */
package com.aw.amirsiddique.recyclerview.activities

class portfolioData (var totalCost: Int, var valueNow: Int, var totalPLPercent: Double){
}
