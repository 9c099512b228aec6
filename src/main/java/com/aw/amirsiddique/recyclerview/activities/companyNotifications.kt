/*
 * Holds one notification's id, stock symbol, timestamp, body and URL, all as mutable strings.
 */
package com.aw.amirsiddique.recyclerview.activities

class companyNotifications(var notification_id: String, var stockSymbol: String, var timeStamp: String, var body: String, var url: String) {
}
