package com.aw.amirsiddique.recyclerview.activities

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.util.formatDoubleToTwoDecimalDouble
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.text.DecimalFormat

class PortfolioActivity : AppCompatActivity(),HistoricalDataListener,
        ItemClickListener, ListOperations {

    private val s = ""

    private val decimalFormat = DecimalFormat()


    private fun setSummary() {

        val overallGainView = findViewById<TextView>(R.id.overallGain)
        val totalCostView = findViewById<TextView>(R.id.totalCost)
        val currentValueView = findViewById<TextView>(R.id.portfolioCurrentValue)
        val todayGainView = findViewById<TextView>(R.id.todayGain)
        val iconTodayView = findViewById<ImageView>(R.id.statusIconToday)
        val iconOverallView = findViewById<ImageView>(R.id.statusIconOverall)

        var portfolioArraySize = portfolioArray.size - 1

        var overallGainPercent: String = ""

        var totalCost = 0.0
        var currentValue = 0.0

            for( i in 0..portfolioArraySize) {
                var numOfSharesRow: Int = 0
                var purchasePriceRow:Double =0.0
                for ( j in 0..portfolioArray[i].numOfShares!!.size-1){


                    numOfSharesRow += portfolioArray[i].numOfShares!![j]

                    println("ARSLAN i: $i, j:$j")

                }

                println("ARSLAN numOfSharesRow: $numOfSharesRow")
                for ( k in 0..portfolioArray[i].purchasePrices!!.size-1){



                    // purchasePrices and numOfShares are parallel lists: the price at k is
                    // weighted by the share count at k, so purchasePrices must not be longer than
                    // numOfShares. Prices [100.0, 120.0] with shares [10, 5] give 1000 + 600 =
                    // 1600.
                    purchasePriceRow += portfolioArray[i].purchasePrices!![k] * portfolioArray[i].numOfShares!![k]

                    println("ARSLAN i: $i, k:$k")

                }
                println("ARSLAN purchasePriceRow: $purchasePriceRow")

                totalCost += purchasePriceRow


                // Only the first quote with a matching symbol is used. A holding with no quote
                // adds nothing to currentValue, but its cost still counts in totalCost.
                if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.size > 0) {
                    currentValue += numOfSharesRow * stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).current
                }
            }


        // Totals are cut to whole numbers for display and for the stored values.
        totalCostView.text = "Total Cost: " + "%,d".format(totalCost.toInt())
        currentValueView.text = "PKR " + "%,d".format(currentValue.toInt())

        var portfolioKey = if(portfolioSelected==1) "portfolio1Data" else "portfolio2Data"

        // store the totals under the selected portfolio and clear the portfolioData entry
        databaseRef.child("users/" + userID + "/" + portfolioKey + "/totalCost").setValue(totalCost.toInt())
        databaseRef.child("users/" + userID + "/" + portfolioKey + "/valueNow").setValue(currentValue.toInt())

        databaseRef.child("users/" + userID + "/" + "portfolioData" + "/valueNow").setValue(null)


        var overallGainInt = (currentValue - totalCost).toInt()

        // A gain of exactly zero takes the down arrow and red.
        if (overallGainInt > 0) {

            iconOverallView.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
            overallGainView.setTextColor(resources.getColor(R.color.colorPrimary))

        } else {

            iconOverallView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            overallGainView.setTextColor(resources.getColor(R.color.red))

        }

        // With totalCost 0 the division gives NaN or Infinity, which the check below replaces with
        // "0.0". Cost 1600 and value 2000 give 25.
        overallGainPercent = decimalFormat.format((100 * (currentValue - totalCost)) / totalCost)
        if (totalCost == 0.0){
            overallGainPercent = 0.0.toString()

        }
        overallGainView.text = "%,d".format(overallGainInt) + " (" + overallGainPercent + "%)"


        databaseRef.child("users/" + userID + "/" + portfolioKey + "/totalPL%").setValue(overallGainPercent.toDouble())
        databaseRef.child("users/" + userID + "/" + "portfolioData" + "/totalPL%").setValue(null)

        if(portfolioSelected == 1){

            portfolio1Data.totalCost = totalCost.toInt()
            portfolio1Data.valueNow = currentValue.toInt()
            portfolio1Data.totalPLPercent = formatDoubleToTwoDecimalDouble(overallGainPercent.toDouble())





        }  else{

            portfolio2Data.totalCost = totalCost.toInt()
            portfolio2Data.valueNow = currentValue.toInt()
            portfolio2Data.totalPLPercent = formatDoubleToTwoDecimalDouble(overallGainPercent.toDouble())

            // the cumulative summary combines both portfolios
            portfolioDataCommulative.totalCost = portfolio1Data.totalCost + portfolio2Data.totalCost
            portfolioDataCommulative.valueNow = portfolio1Data.valueNow + portfolio2Data.valueNow

            // Guards the percentage below against division by zero when both portfolios have no
            // cost.
            if(portfolioDataCommulative.totalCost == 0){
                portfolioDataCommulative.totalPLPercent = 0.0
            }else{
                portfolioDataCommulative.totalPLPercent = formatDoubleToTwoDecimalDouble(((portfolioDataCommulative.valueNow.toDouble()-portfolioDataCommulative.totalCost)*100)/portfolioDataCommulative.totalCost)
            }


            databaseRef.child("users/" + userID + "/portfolioDataCommulative/totalCost").setValue(portfolioDataCommulative.totalCost)
            databaseRef.child("users/" + userID + "/portfolioDataCommulative/valueNow").setValue(portfolioDataCommulative.valueNow)

            databaseRef.child("users/" + userID + "/portfolioDataCommulative/totalPLPercent").setValue(portfolioDataCommulative.totalPLPercent)

        }



        portfolioArraySize = portfolioArray.size - 1
        var totalTodayGain = 0.0
        for (i in 0..portfolioArraySize) {


            var todayGain: Double = 0.0
            // The gain per share is current minus ldcp. It is 0 when there is no quote or ldcp is
            // 0, so such holdings add nothing. A price of 105 against an ldcp of 100 on 30 shares
            // gives 150.
            todayGain = if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.size > 0) {
                if (stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).ldcp != 0.0) {

                    stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).current - stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0).ldcp


                } else 0.0
            } else
                0.0

            var totalNumOfShares = 0
            for (j in 0..portfolioArray[i].numOfShares!!.size-1){

                totalNumOfShares += portfolioArray[i].numOfShares!![j]



            }


            totalTodayGain += todayGain * (totalNumOfShares)


        }


        if (marketStatus == "Pre-Open" || marketStatus == "PreOpen"){
            todayGainView.text = "N/A"
        }else{

        val todayGainPercent = (if (totalCost == 0.0) 0.0.toString() else decimalFormat.format(totalTodayGain/totalCost * 100)) + "%"

        todayGainView.text = "%,d".format(totalTodayGain.toInt()) + " (" + todayGainPercent + ")"
        }


        // When the ratio is exactly 0, or NaN because totalCost is 0, neither branch runs and the
        // icon and colour stay as they were. This also runs when the text shows "N/A".
        if ((totalTodayGain/totalCost * 100) > 0) {

            iconTodayView.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
            todayGainView.setTextColor(resources.getColor(R.color.colorPrimary))

        } else if ((totalTodayGain/totalCost * 100) < 0) {

            iconTodayView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            todayGainView.setTextColor(resources.getColor(R.color.red))

        }







    }

    private fun loadTradeDataFromFirebase(): Pair<Double, Double> {

        var profitRealized = 0.0
        var lossRealized = 0.0
        // Portfolio 2 reads "trades2", and every other selection reads "trades".
        var tradesKey = if(portfolioSelected == 2) "trades2" else "trades"
        var trades: Trades

        // tradeTime is compared as a number inside this range, and limitToLast(1000) keeps only
        // the 1000 highest tradeTime entries that fall in it.
        val query = databaseRef.child("users/" + userID + "/" + tradesKey).orderByChild("tradeTime").startAt(19750000000000.0).endAt(20500000000000.0).limitToLast(1000)

        // The query completes asynchronously, so the totals reach the screen through
        // setProfitLossRealizationUI inside the callback, not through the pair this method
        // returns.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {

                println("return home: " + snap.value)
                // The list is rebuilt from scratch on each load, so earlier results are dropped.
                tradesArray.clear()

                    for (member in snap.children) {
                        println("member return home: " + member)

                        // Any field missing from the record keeps the default given here.
                        trades = Trades(0, "", 0.0, "", 0, "",null)
                        for (management in member.children) {

                            when (management.key) {
                                "tradeType" -> {
                                    trades.tradeType = "${management.value}"
                                }
                                "stockSymbol" -> {
                                    trades.stockSymbol = "${management.value}"

                                }
                                "profitOrLoss" -> {
                                    trades.profitOrLoss = "${management.value}".toDouble()

                                }
                                "numOfShares" -> {
                                    trades.numOfShares =
                                        "${management.value}".toInt()

                                }
                                "sellingDate" -> {


                                    // sellingDate and purchaseDate share one field, so if a record
                                    // held both, whichever child is read later would win.
                                    trades.purchaseOrSellingDate = "${management.value}"

                                }
                                "purchaseDate" -> {

                                    trades.purchaseOrSellingDate = "${management.value}"

                                }
                                "sellingPrice" -> {


                                    trades.purchaseOrSellingPrice =
                                        "${management.value}".toDouble()


                                }
                                "purchasePrice" -> {

                                    trades.purchaseOrSellingPrice =
                                        "${management.value}".toDouble()

                                }
                                "tradeTime" -> {
                                    trades.tradeTime =
                                            "${management.value}".toLong()
                                }
                                else -> {
                                    println("default in when clause")
                                }
                            }


                        }
                        println("trade return home: " + trades)

                        tradesArray.add(trades)


                    }

                println("tradesArray.count() return home: " + tradesArray.size)






                // only sell trades carry a realized profit or loss
                for (i in 0..tradesArray.size - 1){

                    println("inside for-loop profitRealized return home: "+tradesArray[i].profitOrLoss)

                    // A SELL with profitOrLoss of exactly zero is added to lossRealized, so
                    // lossRealized sums only values of zero or less.
                    if(                tradesArray[i].tradeType == "SELL") {
                        if (tradesArray[i].profitOrLoss!! > 0) {


                                println(" profitLoss > 0 return home: "+ tradesArray[i].profitOrLoss!!)
                            profitRealized += tradesArray[i].profitOrLoss!!

                        } else {

                            println(" profitLoss > 0 return home: "+ tradesArray[i].profitOrLoss!!)

                            lossRealized += tradesArray[i].profitOrLoss!!
                        }

                    }

                }



                println("return home: profitRealized $profitRealized -- lossRealized $lossRealized")

                setProfitLossRealizationUI(profitRealized, lossRealized)



                showEncourageSignUp()



            }
        })

        return Pair(profitRealized, lossRealized)
    }



}
