@file:JvmName("PortfolioDetailAdapterKt")

package com.aw.amirsiddique.recyclerview.adapters

// Tells whether the last item of the portfolio detail list has been deleted
var isLastItemDeletedFromPortfolioDetail = false
