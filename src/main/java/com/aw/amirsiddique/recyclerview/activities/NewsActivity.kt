package com.aw.amirsiddique.recyclerview.activities

/**
 * Top-level mutable state, shared by every screen in this process.
 */
var commentAdded = false
var filterApplied =false

var wasTabChangedFromComments = false
var newsArray = ArrayList<NewsItem>()
var lastSelected = ""
var notificationsArray = ArrayList<companyNotifications>()
var commentsArray = ArrayList<Comment>()
