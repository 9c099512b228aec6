package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.helpers.PortfolioHelper
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.aw.amirsiddique.recyclerview.models.HistoricalDataModel
import com.aw.amirsiddique.recyclerview.util.DateValueFormatter
import com.aw.amirsiddique.recyclerview.util.PortfolioChartMarker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PortfolioActivity : AppCompatActivity(),
    HistoricalDataListener, ItemClickListener,  ListOperations {

    private val label: String = ""
    private val valueData: ArrayList<Entry> = ArrayList()
    private val costData: ArrayList<Entry> = ArrayList()

    private val linePortfolioData: LineData = LineData() // Main line data that will be shown in chart, made from cost and value data
    private var isLineChartShowing = false // To check user is on line chart; otherwise the data is exported to a sheet
    private lateinit var costDataSet: LineDataSet

    private fun prepareValueLineChartData(dataMap: Map<String, Map<String, HistoricalDataModel>>) {
        val dateToStart = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        // These are the holdings carried into the first day. Purchases inside the window are added
        // by the loop below.
        val stockTillDate = checkStockBeforeStartDate() //Stocks and their Shares till start date

        // Purchase dates may be stored with or without a zero-padded day
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        val dateFormatPadded = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

        var dateToStartString = dateFormat.format(dateToStart.time)
        var dateToStartPadded = dateFormatPadded.format(dateToStart.time)

        val currentDateString = dateFormat.format(currentDate.time)

        // Walks one day at a time from two years ago, adding one entry per day, and stops before
        // today's date string, so today is never priced from historical data. An empty portfolio
        // still loops through about 730 days, each with a total of 0.
        while (dateToStartString != currentDateString) {
            Log.d("LINE_VAL_CHART", "Stocks till date $dateToStartString are ${stockTillDate.size}")
            for (counter in portfolioArray.indices) {
                    for (i in portfolioArray[counter].purchaseDates!!.indices) {
                        // A purchase date matches in either form, for example "Mar 5, 2022" or
                        // "Mar 05, 2022", so shares bought on this day join the running holdings
                        // before the day is valued.
                        if (portfolioArray[counter].purchaseDates!![i] == dateToStartString || portfolioArray[counter].purchaseDates!![i] == dateToStartPadded) {
                            val stockSymbol = portfolioArray[counter].stockSymbol

                            if (stockTillDate.containsKey(stockSymbol)) {
                                val totalShares =
                                    (stockTillDate[portfolioArray[counter].stockSymbol]!!.toInt() + portfolioArray[counter].numOfShares!![i]).toString()
                                stockTillDate[portfolioArray[counter].stockSymbol!!] = totalShares
                            } else {
                                stockTillDate[portfolioArray[counter].stockSymbol!!] =
                                    portfolioArray[counter].numOfShares!![i].toString()
                            }
                        }
                    }
            }
            // Add the total value to list
            val totalValue = calculateTotalValueOfDate(
                dateToStartString,
                stockTillDate,
                dataMap
            )
            // The x value is epoch milliseconds stored as a Float. Near 1.7e12 a Float can only
            // step by 131072 ms (about 2 minutes), which still keeps daily points apart.
            valueData.add(Entry(dateToStart.timeInMillis.toFloat(), totalValue.toFloat()))

            if (totalValue != 0.0)
                Log.d(
                    "LINE_VAL_CHART",
                    "Total Value For $dateToStartString $totalValue"
                )

            // Increase date by one
            dateToStart.add(Calendar.DAY_OF_MONTH, 1)

            dateToStartString = dateFormat.format(dateToStart.time)
            dateToStartPadded = dateFormatPadded.format(dateToStart.time)
        }

        // Takes the second space-separated token of the displayed value, for example "$ 1,234.56"
        // gives "1,234.56". The text must contain a space, or the index throws.
        val currentValueText = findViewById<TextView>(R.id.portfolioCurrentValue).text.split(" ")[1]

        // Remove thousands separators from the displayed value
        var valueText: String
        if (currentValueText.contains(",")) {
            val list = currentValueText.split(",")
            valueText = list.joinToString("")
        } else
            valueText = currentValueText

        // Today's point comes from the on-screen value, not from the historical prices.
        valueData.add(Entry(currentDate.timeInMillis.toFloat(), java.lang.Float.parseFloat(valueText)))

        // The same series feeds either the chart or the exported sheet.
        if (isLineChartShowing)
            setValueLineChart(valueData)
        else
            PortfolioHelper.createExcelSheetAndShare(this, costData, valueData)
    }


    /**
     * Calendar.MONTH is zero-based. Any unrecognised name falls back to 0, which is January.
     */
    private fun getMonthNumber(name: String): Int {
        return when (name) {
            "Jan" -> 0
            "Feb" -> 1
            "Mar" -> 2
            "Apr" -> 3
            "May" -> 4
            "Jun" -> 5
            "Jul" -> 6
            "Aug" -> 7
            "Sep" -> 8
            "Oct" -> 9
            "Nov" -> 10
            "Dec" -> 11
            else -> 0
        }
    }

    /**
     *
     * @return Map of stock symbols and their share count available at start date
     */
    private fun checkStockBeforeStartDate(): MutableMap<String, String> {

        // Share counts are kept as strings and parsed with toInt each time one is added to.
        val stockTillDate = mutableMapOf<String, String>()
        val dateToStart = Calendar.getInstance()
        val purchaseDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        for (stocks in portfolioArray) {
            // i indexes numOfShares, which must line up position by position with purchaseDates.
            var i = 0
            for (dateString in stocks.purchaseDates!!) {
                // Expects "MMM d, yyyy". For example, "Mar 5, 2022" splits into "Mar 5" and "
                // 2022".
                val list = dateString.split(",")

                val monthText = list[0].split(" ")[0]
                val monthNumber = getMonthNumber(monthText.trim())
                val dayText = list[0].split(" ")[1]
                val dayNumber = dayText.trim().toInt()
                val yearText = list[1]
                val yearNumber = yearText.trim().toInt()
                Log.d("HJK", "Extracted Date: $dayNumber $monthNumber $yearNumber")
                // Only the date fields are set, so the time of day from getInstance stays. The
                // before() check below therefore compares times of day as well as dates.
                purchaseDate.set(Calendar.YEAR, yearNumber)
                purchaseDate.set(Calendar.MONTH, monthNumber)
                purchaseDate.set(Calendar.DAY_OF_MONTH, dayNumber)

                if (purchaseDate.before(dateToStart)) {
                    Log.d( "HJK", "Purchase Before Start Date: ${stocks.stockSymbol} on date ${purchaseDate.time} of ${stocks.numOfShares!![i]} Shares")
                    if (stockTillDate.containsKey(stocks.stockSymbol!!)) {
                        val totalShares = stockTillDate[stocks.stockSymbol!!]!!.toInt() + stocks.numOfShares!![i]
                        stockTillDate[stocks.stockSymbol!!] = totalShares.toString()
                    } else {
                        stockTillDate[stocks.stockSymbol!!] = stocks.numOfShares!![i].toString()
                    }
                }
                i++
            }
        }

        return stockTillDate
    }

    /**
     * Go through all the stocks in list and check if stock was available on that date and its value.
     * @param dateToStartString Date for which value is required
     * @return Total value of the Stocks provided
     */
    private fun calculateTotalValueOfDate(
        dateToStartString: String,
        stockTillDate: MutableMap<String, String>,
        dataMap: Map<String, Map<String, HistoricalDataModel>>?
    ): Double {
        var totalValue = 0.0

        stockTillDate.forEach {
            Log.d("LINE_HQ", "Adding: $dateToStartString for ${it.key} with shares ${it.value}") //it.key is for example AAPL, it.value is for example 21 shares

            // Go through the list and search if that stock is available at that date or not
            val priceOfDay = searchStockForDate(dateToStartString, dataMap!![it.key]!!, it.key)
            // The share count string is parsed to a double and multiplied by that day's price, for
            // example 21 shares at 150.0 add 3150.0.
            totalValue += (priceOfDay * it.value.toDouble())
        }

        Log.d("LINE_HG", "Value of day: $dateToStartString is ${totalValue}")

        return totalValue
    }

    private fun setValueLineChart(valueData: ArrayList<Entry>) {
        findViewById<ProgressBar>(R.id.lineChartProgress).visibility = View.INVISIBLE
        findViewById<LineChart>(R.id.stockWiseLineChart).visibility = View.VISIBLE

        // Without this, each call would stack another pair of data sets onto the chart.
        linePortfolioData.clearValues() //To clear old data

        val valueDataSet = LineDataSet(valueData, "Value Now")
        valueDataSet.setDrawValues(false)
        valueDataSet.lineWidth = 1f
        valueDataSet.setDrawFilled(true)
        valueDataSet.color = myBlueColor
        valueDataSet.fillColor = myBlueColor
        valueDataSet.setDrawCircles(false)

        linePortfolioData.addDataSet(valueDataSet)

        // costDataSet is lateinit and must be assigned before this runs, or the access throws.
        costDataSet.setDrawValues(false)
        costDataSet.lineWidth = 1f
        costDataSet.setDrawFilled(true)
        costDataSet.color = myGreenColor
        costDataSet.fillColor = myGreenColor

        linePortfolioData.addDataSet(costDataSet)

        findViewById<LineChart>(R.id.stockWiseLineChart).data = linePortfolioData
        findViewById<LineChart>(R.id.stockWiseLineChart).description.isEnabled = false
        findViewById<LineChart>(R.id.stockWiseLineChart).axisLeft.isEnabled = false
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.valueFormatter = DateValueFormatter()
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.labelCount = 4
        findViewById<LineChart>(R.id.stockWiseLineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        findViewById<LineChart>(R.id.stockWiseLineChart).setDrawMarkers(true)
        findViewById<LineChart>(R.id.stockWiseLineChart).setPinchZoom(false)
        findViewById<LineChart>(R.id.stockWiseLineChart).marker = PortfolioChartMarker(this, R.layout.custom_marker)

        findViewById<LineChart>(R.id.stockWiseLineChart).invalidate()
    }

    /**
     *
     * @return Total Cost of the Shares before start date , i.e 2 years previous to current date.
     */
    private fun calculateCostBeforeStartDate(): Float {
        var totalCost = 0f
        val dateToStart = Calendar.getInstance()
        val purchaseDate = Calendar.getInstance()
        dateToStart.add(Calendar.YEAR, -2)

        for (stocks in portfolioArray) {
            var i = 0
            for (dateString in stocks.purchaseDates!!) {
                val list = dateString.split(",")

                val monthText = list[0].split(" ")[0]
                val monthNumber = getMonthNumber(monthText.trim())
                val dayText = list[0].split(" ")[1]
                val dayNumber = dayText.trim().toInt()
                val yearText = list[1]
                val yearNumber = yearText.trim().toInt()
                Log.d("KJK", "Extracted Date: $dayNumber $monthNumber $yearNumber")
                purchaseDate.set(Calendar.YEAR, yearNumber)
                purchaseDate.set(Calendar.MONTH, monthNumber)
                purchaseDate.set(Calendar.DAY_OF_MONTH, dayNumber)

                if (purchaseDate.before(dateToStart)) {
                    Log.d(
                        "KJK",
                        "Purchase Before Start Date: ${stocks.stockSymbol} on date ${purchaseDate.time} of ${stocks.numOfShares!![i]} Shares"
                    )
                    // Cost is purchase price times shares, counted only for purchases before the
                    // start date. purchasePrices must line up with purchaseDates.
                    totalCost += (stocks.purchasePrices!![i] * stocks.numOfShares!![i]).toFloat()
                }
                i++
            }
        }
        Log.d("KJK", "Total Cost Before Start Date: $totalCost")

        return totalCost
    }
}
