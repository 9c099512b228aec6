package com.aw.amirsiddique.recyclerview.activities

/**
 * Top-level and mutable; stays empty until an order ID is assigned.
 */
var subscriptionOrderID: String = ""
