package com.aw.amirsiddique.recyclerview.activities

import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.models.Stocks
import java.text.DecimalFormat
import org.puder.highlight.HighlightManager

// Members used here but declared elsewhere in the class:
//   fun presentInterstitialAsPerDay(dayModuleToFive: Int)
//   private fun setCharts()
//   private fun setSummary()
//   private fun loadTradeDataFromFirebase(): Pair<Double, Double>
//   private fun sortPortfolioAsPerSpinner()
class PortfolioActivity : AppCompatActivity(), HistoricalDataListener, ItemClickListener, ListOperations {

    lateinit var toast: Toast
    private lateinit var highlightManager: HighlightManager

    private val decimalFormat: DecimalFormat = DecimalFormat()

    private val s = ""

    fun thingsToDoAfterPortfolioLoadFromFirebase() {
        // Both lists are cleared so that a repeated load does not add duplicate entries.
        valueNowList.clear()
        valueCostList.clear()
        for (i in portfolioArray.indices) {
            println("portfolioArray[$i]" + portfolioArray[i])
            println("portfolioArray[$i].stockSymbol" + portfolioArray[i].stockSymbol)
            println("portfolioArray[$i].numOfEntries" + portfolioArray[i].numberOfEntries)
            println("portfolioArray[$i].numOfShares" + portfolioArray[i].numOfShares)
            println("portfolioArray[$i].purchasePrices" + portfolioArray[i].purchasePrices)
            println("portfolioArray[$i].purchaseDates" + portfolioArray[i].purchaseDates)
            println("portfolioArray[$i].firebaseKeys" + portfolioArray[i].firebaseKeys)
        }

        for (i in portfolioArray.indices) {
            // numberOfEntries must be non-null, and numOfShares and purchasePrices must each hold
            // at least that many items. A count of 0 gives an empty range.
            val noOfEntries = portfolioArray[i].numberOfEntries!!
            var costPrice = 0.0
            var noOfShares = 0
            // Sum shares and cost over all purchase entries of this stock
            for (j in 0..(noOfEntries - 1)) {
                noOfShares += portfolioArray[i].numOfShares!![j]
                costPrice += portfolioArray[i].purchasePrices!![j] * portfolioArray[i].numOfShares!![j]
            }
            portfolioArray[i].numOfSharesTotal = noOfShares
            // Dividing and then multiplying by noOfShares gives back the total. For 10 shares at
            // 100 and 5 at 130: 1650 / 15 * 15 = 1650. With zero shares the result is NaN, and
            // toInt() turns that into 0.
            costPrice = (costPrice / noOfShares)
            costPrice *= noOfShares
            portfolioArray[i].totalCost = costPrice.toInt()

            val quoteDetails = stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }
            // If no quote matches the symbol, this zero-valued placeholder is used, so the current
            // value becomes 0.
            var stocks = Stocks(0.0, 0.0, 0.0, 0.0, 0.0, 0, "", "", "", 0, "", "")
            if (quoteDetails.isNotEmpty()) {
                stocks = stocksArray.filter { it.symbol == portfolioArray[i].stockSymbol }.get(0)
            }
            valueCostList.add(StockCurrentValue(stocks.symbol, portfolioArray[i].totalCost!!, stocks.sector))
            valueNowList.add(StockCurrentValue(stocks.symbol, (stocks.current * noOfShares).toInt(), stocks.sector))
            portfolioArray[i].sector = stocks.sector
            val dayPlPercent = ((stocks.current - stocks.ldcp) * 100 / stocks.ldcp)
            // The result is stored only when ldcp is non-zero, which avoids dividing by zero.
            if (stocks.ldcp != 0.0) portfolioArray[i].daysPLpercent = decimalFormat.format(dayPlPercent).toDouble()
            val totalPLpercent = (((stocks.current * noOfShares) - costPrice) * 100 / costPrice)
            portfolioArray[i].totalPLpercent = decimalFormat.format(totalPLpercent).toDouble()

        }
        if (portfolioArray.size > 1) {
            sortPortfolioAsPerSpinner()
        }
        if (!portfolioArray.isEmpty()){

            highlightManager = HighlightManager(this)
            highlightManager.addView(R.id.performance_barChart)
                    .setTitle(R.string.line_chart_title)
                    .setDescriptionId(R.string.line_chart_desc)

        }

        // The adapter must already be set, or the !! throws.
        findViewById<RecyclerView>(R.id.recyclerView_Portfolio).adapter!!.notifyDataSetChanged()


        setSummary()
        setCharts()
        loadTradeDataFromFirebase()
        // toast must be initialized before this runs, or the lateinit access throws.
        toast.cancel()

    }

    fun setProfitLossRealizationUI(profitRealized: Double, lossRealized: Double) {
        // toInt() truncates toward zero, and %,d adds grouping separators. For example, 1234.9
        // becomes "1,234".
        findViewById<TextView>(R.id.profitValue).text = String.format("%,d", profitRealized.toInt())
        findViewById<TextView>(R.id.lossValue).text = String.format("%,d", lossRealized.toInt())
        // The net value adds the two values after each has been truncated.
        findViewById<TextView>(R.id.netValue).text = String.format("%,d", profitRealized.toInt() + lossRealized.toInt())
        presentInterstitialAsPerDay(1)
        presentInterstitialAsPerDay(3)
        presentInterstitialAsPerDay(5)
    }

}
