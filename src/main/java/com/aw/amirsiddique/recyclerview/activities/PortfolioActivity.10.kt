package com.aw.amirsiddique.recyclerview.activities

/**
 * Top-level state is shared across activities and lives as long as the process, not one activity
 * instance.
 */
var numOfRowsInPortfolio = 0
var portfolioArray: ArrayList<PortfolioStocks> = ArrayList<PortfolioStocks>()
var tradesArray: ArrayList<Trades> = ArrayList<Trades>()
var portfolioRowClicked = -1
var portfolioRowSymbol = ""
var portfolioSelected = 1
var portfolio1Data  = portfolioData(0,0,0.0)
var portfolio2Data = portfolioData(0,0,0.0)
var portfolioDataCommulative = portfolioData(0,0,0.0)
var valueNowList = ArrayList<StockCurrentValue>()
var valueCostList = ArrayList<StockCurrentValue>()
var valueListForSector = ArrayList<StockCurrentValue>()
var valueNowListForSector = ArrayList<StockCurrentValue>()
