package com.aw.amirsiddique.recyclerview.activities

/**
 * Top-level list shared across the package; starts empty.
 */
var barDataList: ArrayList<BarDataL> = arrayListOf()
