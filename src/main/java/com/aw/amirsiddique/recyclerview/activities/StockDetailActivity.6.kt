package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows price and volume history for one stock from the local HistoricalDatabase, and yearly and
 * quarterly earnings read from Firebase under earning-data.
 */
class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {

    lateinit var barChart : BarChart
    lateinit var database : HistoricalDatabase
    lateinit var lineChart : LineChart

    private val TAG : String = ""
    private var stockSymbol : String = ""

    /**
     * Also reused for volume bars, where xValue is the running counter rather than a year.
     */
    class yearlyEPSData(var xValue: Float, var yValue: Float)

    // PRICE HISTORY DECLARATIONS
    class priceGraphData(var xValue: Float, var yValue: Float)
    private var dataList4volumeTraded : ArrayList<StockDetailActivity.yearlyEPSData> = ArrayList()
    private var dataList4priceGraph : ArrayList<priceGraphData> = ArrayList()

    /**
     * Draws the last numOfDays rows returned for stockSymbol. Fewer rows than requested draws all
     * of them; none shows the no-data message.
     */
    fun loadHistoricalStockPrices(numOfDays: Int){

        // Hide the loader and re-enable the range buttons

        val loader = findViewById<ProgressBar>(R.id.stockProgressBar)
        /**
         * The loader is hidden and the buttons re-enabled before the query, so this also happens
         * when no data is found.
         */
        loader.visibility = View.GONE

        val W1_button = findViewById<Button>(R.id.W1_button)
        W1_button.isEnabled = true
        val M1_button = findViewById<Button>(R.id.M1_button)
        M1_button.isEnabled = true
        val M3_button = findViewById<Button>(R.id.M3_button)
        M3_button.isEnabled = true
        val Y1_button = findViewById<Button>(R.id.Y1_button)
        Y1_button.isEnabled = true
        val Y5_button = findViewById<Button>(R.id.Y5_button)
        Y5_button.isEnabled = true

        Log.d(TAG, "Loading from database " + numOfDays + " days")

        // Query
        val list = database.getDAO().getHistoricalData(stockSymbol)
        val size = list.size

        // Check to see if there are any data returned by the query. If there isn't, show the no-data message
        if (size == 0) {
            val noData = findViewById<TextView>(R.id.noDataFound)
            // Returns without clearing the lists or charts, so a previous range's charts stay as
            // they were.
            noData.visibility = View.VISIBLE
            return
        }

        // Now let's sublist the last numOfDays entries from the data we get back
        var start: Int = size - numOfDays

        // Fewer rows than requested: take the whole list
        if (start < 0) {
            start = 0
        }

        /**
         * Keeps the tail of the list. With 30 rows and numOfDays 7, start is 23 and rows 23..29
         * are drawn. With numOfDays 60, start is clamped to 0 and all 30 rows are drawn.
         */
        val subList = list.subList(start, size)

        // Running index used as the x value of the volume chart
        var counter = 0f

        // Make sure the charts are empty and ready to accept new entries
        dataList4priceGraph.clear()
        /**
         * Clearing first stops a second range selection from appending to the previous one.
         */
        dataList4volumeTraded.clear()
        barDataList.clear()

        // Running the for-loop on the last elements of the list (list where every val is a HistoricalData)
        for (data in subList) {
            println(data)
            val price = data.price.toFloat()
            val volumeTraded = data.vol_trd.toFloat()

            // Parse the timestamp; its epoch time is used as the x value of the price graph
            var date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // parse throws ParseException if a timestamp is not in yyyy-MM-dd form. The result is
            // midnight in the device's default time zone.
            date = simpleDateFormat.parse(data.timestamp)
            println("dateAmir: " + date.time)
            // Epoch milliseconds as a Float keep only about 24 bits of precision, so at current
            // magnitudes (around 1.7e12 ms) neighbouring values are 131072 ms apart. Days are
            // 86400000 ms apart, so each day still gets its own x value.
            val convertedDate = date.time.toFloat()
            println("dateAmir: " + convertedDate)

            // Counter for the x-axis in barChart
            counter++

            Log.d(TAG, "Adding graph data for: " + data.timestamp)

            // add data to the arrayLists
            barDataList.add(BarDataL(counter, convertedDate))
            dataList4priceGraph.add(StockDetailActivity.priceGraphData(convertedDate, price))
            dataList4volumeTraded.add(StockDetailActivity.yearlyEPSData(counter, volumeTraded))
        }

        // Show the loaded data in the charts
        showLineChart()
        setPriceGraph(dataList4priceGraph)
        setYearlyEPSData(dataList4volumeTraded)
        lineChart.visibility = View.VISIBLE
        barChart.visibility = View.VISIBLE

    }


    private fun loadQuarterlyEPS() {
        //database reference pointing to this stock's quarterly EPS node
        val demoRef: DatabaseReference =
            databaseRef.child("earning-data/quarterly-EPS/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        demoRef.addListenerForSingleValueEvent(object : ValueEventListener {
            // A single-value listener fires once with the node's current contents and is then
            // removed.
            override fun onDataChange(snap: DataSnapshot) {
                // A missing node returns before clearing, so the chart keeps whatever it showed
                // before.
                if (!snap.exists()) return

                dataList4quarterlyEPS.clear()

                var itr = 0

                var quarter = ""
                var q1 = 0f
                var q2 = 0f
                var q3 = 0f
                var q4 = 0f
                for (snapshot in snap.children) {
                    println(snapshot)
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "quarter" -> quarter = snapshot.value.toString()
                            "quarterlyEPS" -> {
                                // The quarter slot comes from the child's position, not from its
                                // quarter string. Children must arrive in groups of four in
                                // quarter order, or values land in the wrong slot.
                                when(itr % 4){
                                    0 -> q1 = snapshot.value.toString().toFloat()
                                    1 -> q2 = snapshot.value.toString().toFloat()
                                    2 -> q3 = snapshot.value.toString().toFloat()
                                    3 -> q4 = snapshot.value.toString().toFloat()
                                }
                            }
                            else -> println("default in when clause")
                        }
                    }
                    // A year is only emitted after its fourth child. A trailing group of one to
                    // three quarters is never added to the list.
                    if(itr % 4 == 3) {
                        // Every fourth entry completes a year; the year is taken from
                        // characters 2..5 of the quarter string.
                        val YearData = quarter.substring(2,6).toFloat()
                        println("quarter.substring(2,5): " + quarter.substring(2,6))

                        dataList4quarterlyEPS.add(quarterlyEPSData(YearData, q1, q2, q3, q4))
                    }
                    itr++
                }
                barChart.visibility = View.VISIBLE
                setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly EPS")
                println("dataList4quarterlyEPS.size: " + dataList4quarterlyEPS.size)
                for (i in 0 until dataList4quarterlyEPS.size){
                    println("dataList4quarterlyEPS[$i]: ${dataList4quarterlyEPS[i].xAxisValue_year} ${dataList4quarterlyEPS[i].q1} ${dataList4quarterlyEPS[i].q2} ${dataList4quarterlyEPS[i].q3} ${dataList4quarterlyEPS[i].q4}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }


    private fun loadQuarterlyDividend(){
        //database reference pointing to this stock's quarterly dividend node
        val demoRef: DatabaseReference =
            databaseRef.child("earning-data/quarterly-dividend/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        demoRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (!snap.exists()) return
                // This shares its list and chart with loadQuarterlyEPS. Clearing here discards any
                // EPS entries, and whichever load finishes last is what the chart shows.
                dataList4quarterlyEPS.clear()

                var itr = 0

                var quarter = ""
                var q1 = 0f
                var q2 = 0f
                var q3 = 0f
                var q4 = 0f
                for (snapshot in snap.children) {
                    println(snapshot)
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "quarter" -> quarter = snapshot.value.toString()
                            "quarterlyDividend" -> {
                                when(itr % 4){
                                    0 -> q1 = snapshot.value.toString().toFloat()
                                    1 -> q2 = snapshot.value.toString().toFloat()
                                    2 -> q3 = snapshot.value.toString().toFloat()
                                    3 -> q4 = snapshot.value.toString().toFloat()
                                }
                            }
                            else -> println("default in when clause")
                        }
                    }
                    if(itr % 4 == 3) {
                        // Every fourth entry completes a year; the year is taken from
                        // characters 2..5 of the quarter string.
                        val YearData = quarter.substring(2,6).toFloat()
                        println("quarter.substring(2,5): " + quarter.substring(2,6))
                        dataList4quarterlyEPS.add(
                            quarterlyEPSData(
                                YearData, q1, q2,
                                q3, q4
                            )
                        )
                    }
                    itr++
                }
                barChart.visibility = View.VISIBLE
                setQuarterlyEPSData(dataList4quarterlyEPS, "Quarterly Dividend")
                println("dataList4quarterlyEPS.size: " + dataList4quarterlyEPS.size)
                for (i in 0 until dataList4quarterlyEPS.size){
                    println("dataList4quarterlyEPS[$i]: ${dataList4quarterlyEPS[i].xAxisValue_year} ${dataList4quarterlyEPS[i].q1} ${dataList4quarterlyEPS[i].q2} ${dataList4quarterlyEPS[i].q3} ${dataList4quarterlyEPS[i].q4}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }



    private fun loadYearlyEPS() {
        //database reference pointing to this stock's yearly EPS node
        val demoRef: DatabaseReference =
            databaseRef.child("earning-data/yearly-EPS/$stockSymbol")

        //Now get your data from the reference. Just like you get your data from a room setup, but different
        demoRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                // A missing node leaves the bar chart showing the no-data text instead of staying
                // hidden.
                if (!snap.exists()){
                    barChart.setNoDataText("This data not available.")
                    barChart.visibility = View.VISIBLE
                    return
                }
                dataList4yearlyEPS.clear()
                for (snapshot in snap.children) {
                    println(snapshot)
                    // Reset for every child, so a child without a year or yearlyEPS key
                    // contributes 0 for that value.
                    var Year = 0f
                    var yearlyEPS = 0f
                    for (snapshot in snapshot.children) {
                        when(snapshot.key){
                            "yearlyEPS" -> yearlyEPS = snapshot.value.toString().toFloat()
                            "year" -> Year = snapshot.value.toString().toFloat()
                            else -> println("default in when clause")
                        }
                        Log.d("OIU", "" + Year)
                        Log.d("OIU", "INCOMING")
                    }
                    dataList4yearlyEPS.add(yearlyEPSData(xValue = Year, yValue = yearlyEPS))
                }
                barChart.visibility = View.VISIBLE
                setYearlyEPSData(dataList4yearlyEPS)
                println("dataList4yearlyEPS.size: " + dataList4yearlyEPS.size)
                for (i in 0 until dataList4yearlyEPS.size){
                    println("dataList4yearlyEPS[$i]: ${dataList4yearlyEPS[i].xValue} ${dataList4yearlyEPS[i].yValue}")
                }
            }
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }
        })
    }

}
