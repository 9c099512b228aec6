/*
 * One news article for the list, with its Firebase node so clicks can raise score.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.firebase.database.DatabaseReference

class NewsItem(
    var newsURL: String,
    var heading: String,
    var excerpt: String,
    var imageURL: String,
    var source: String,
    var score: Int,
    var databaseRef: DatabaseReference
)
