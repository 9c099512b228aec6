package com.aw.amirsiddique.recyclerview.activities

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.entities.HistoricalData
import com.aw.amirsiddique.recyclerview.entities.HistoricalDataEntry
import com.aw.amirsiddique.recyclerview.util.CustomMarkerView
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * This screen shows one symbol's price as a line chart and traded volume as a bar chart. It loads
 * from the Firebase database, either the daily intraday data directly or the longer history after
 * saving it to the local database first.
 */
class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener,
        InterstitialAdListener {
    lateinit var barChart: BarChart

    lateinit var lineChart: LineChart

    private val TAG: String

    var stockSymbol: String


    /**
     * Each instance is one bar point, an x position and a value. The daily load uses it for
     * volume.
     */
    class yearlyEPSData(var xValue: Float, var yValue: Float)


    /**
     * Each instance is one line point, an x in epoch milliseconds and the price.
     */
    class priceGraphData(var xValue: Float, var yValue: Float)

    private fun setPriceGraph(dataList: ArrayList<priceGraphData>) {

        val yValues: ArrayList<Entry> = ArrayList()

        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        for (index in dataList.indices) {
            // This reads xValue as epoch milliseconds, the same way the axis formatter does.
            Log.d(TAG, "ADDING ENTRY DATE: ${sdf.format(Date(dataList[index].xValue.toLong()).time)}")
            yValues.add(Entry(dataList[index].xValue, dataList[index].yValue))
        }
        val set1 = LineDataSet(yValues, "$stockSymbol - Historical Stock Price")
        set1.setDrawCircles(false)
        set1.setDrawFilled(true)
        set1.fillColor = getMyGreenColor()
        set1.color = getMyGreenColor()
        set1.highLightColor = Color.BLACK
        set1.setDrawHighlightIndicators(true)

        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(set1)
        val data = LineData(dataSets)

        Log.d("KKL", "" + data.entryCount)

        lineChart.data = data
        /**
         * The line draws left to right over 1250 ms.
         */
        lineChart.animateX(1250)
        lineChart.description.isEnabled = false
        val plotData: LineData = lineChart.data as LineData
        plotData.setDrawValues(false)

        lineChart.setMinimumWidth(60)
        lineChart.setDrawMarkers(true)
        lineChart.setTouchEnabled(true)
        val mv: CustomMarkerView = CustomMarkerView(this, R.layout.custom_marker, "line")
        lineChart.markerView = mv as IMarker?
        lineChart.setOnChartValueSelectedListener(this)

        var xAxis: XAxis = lineChart.xAxis
        xAxis.valueFormatter = XValueFormatter_PriceGraph() as IAxisValueFormatter?
        xAxis.setLabelCount(4)

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.invalidate()

        val y2Axis: YAxis = lineChart.axisRight

        /**
         * The right axis is kept only for its grid and bounds, with its labels hidden. Both axes
         * place their labels inside the chart area.
         */
        y2Axis.isEnabled = true
        lineChart.axisRight.setDrawLabels(false)

        lineChart.axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        lineChart.axisRight.position = YAxis.YAxisLabelPosition.INSIDE_CHART


    }

    private class XValueFormatter_PriceGraph : IAxisValueFormatter {

        var mFromat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        fun ValueFormatter() {
            mFromat = SimpleDateFormat("yyyy-MM-dd")
        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds. That
            // makes each axis value render as a yyyy-MM-dd date.
            return mFromat.format(value)
        }

    }

    fun setPriceGraphDaily(dataList: ArrayList<priceGraphData>) {

        val yValues: ArrayList<Entry> = ArrayList()

        for (index in dataList.indices) {
            yValues.add(Entry(dataList[index].xValue, dataList[index].yValue))
        }

        val set1 = LineDataSet(yValues, "Intra-day Stock Price")
        set1.setDrawCircles(false)
        set1.setDrawFilled(true)
        set1.fillColor = getMyGreenColor()
        set1.color = getMyGreenColor()
        set1.highLightColor = Color.BLACK

        Log.d("LKI", "Highlight: ${set1.isHighlightEnabled}")

        set1.setDrawHighlightIndicators(true)


        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(set1)
        val data = LineData(dataSets)



        lineChart.data = data
        lineChart.animateX(1250)
        lineChart.description.isEnabled = false
        val plotData: LineData = lineChart.data as LineData
        plotData.setDrawValues(false)


        lineChart.setDrawMarkers(true)
        lineChart.setTouchEnabled(true)
        val mv: CustomMarkerView = CustomMarkerView(this, R.layout.custom_marker, "line")
        lineChart.markerView = mv as IMarker?
        barChart.setDrawValueAboveBar(true)
        lineChart.setOnChartValueSelectedListener(this)

        val xAxis: XAxis = lineChart.xAxis
        xAxis.valueFormatter = XValueFormatter_PriceGraphDaily() as IAxisValueFormatter?
        xAxis.setLabelCount(4)

        xAxis.position = XAxis.XAxisPosition.BOTTOM

        lineChart.invalidate()


        val y2Axis = lineChart.axisRight
        y2Axis.isEnabled = true
        lineChart.axisRight.setDrawLabels(false)

        lineChart.axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        lineChart.axisRight.position = YAxis.YAxisLabelPosition.INSIDE_CHART


    }

    private fun loadHistoricalStockPricesDaily() {
        getDatabaseRef().child("historical-data-daily/$stockSymbol").
                addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                throw NotImplementedError("An operation is not implemented: " +
                        "not implemented")
            }

            override fun onDataChange(snap: DataSnapshot) {

                var numOfDays: Float

                // The lists are cleared first so a repeated load replaces the previous result
                // instead of appending to it.
                dataList4priceGraph.clear()
                dataList4volumeTraded.clear()
                barDataList.clear()

                if(snap.exists()) {
                    //STOCK IS TRADING TODAY -> WE HAVE SOME DATA TO BE DISPLAYED

                    //LOG THAT DATA WAS LOADED
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1D_$stockSymbol", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded_1D", Bundle())
                    mFirebaseAnalytics.logEvent("historicalPrice_loaded", Bundle())

                    numOfDays = 0f

                    var currVol = 0f
                    var previousVol = 0f
                    var xAxisVal: Float

                    // Each child is one intraday sample, and it may hold time, volTrd and
                    // stockPrice keys. A key that is absent leaves that field at 0, except volTrd,
                    // which keeps the previous delta.
                    for(snapshot: DataSnapshot? in snap.children) {
                        println(snapshot)
                        var timeFloat: Float = 0f
                        var stockPrice: Float = 0f
                        for(snap in snapshot!!.children) {
                            when(snap!!.key) {
                                "time" -> {
                                    // Times are epoch milliseconds held in a Float. Between 2^40
                                    // and 2^41 ms, adjacent Floats are 131072 ms apart, so the
                                    // plotted times are only that precise.
                                    timeFloat = snap.value.toString().toFloat()
                                }

                                "volTrd" -> {
                                    // volTrd is cumulative, so keep only the change since the previous entry
                                    currVol = snap.value.toString().toFloat()
                                    xAxisVal = currVol - previousVol
                                    previousVol = currVol
                                    currVol = xAxisVal
                                }

                                "stockPrice" -> {
                                    stockPrice = snap.value.toString().toFloat()
                                }

                                else -> println("default in when clause")
                            }
                        }
                        // numOfDays is a 1-based running index, so bars sit at x = 1, 2, 3 and so
                        // on. The price line uses the time values instead.
                        numOfDays += 1f
                        barDataList.add(BarDataL(numOfDays, timeFloat))

                        dataList4priceGraph
                                .add(priceGraphData(timeFloat, stockPrice))
                        dataList4volumeTraded
                                .add(yearlyEPSData(numOfDays, currVol))

                    }

                    showLineChart()


                    setPriceGraphDaily(dataList4priceGraph)
                    setYearlyEPSData(dataList4volumeTraded)


                    lineChart.visibility = View.VISIBLE
                    barChart.visibility = View.VISIBLE

                } else {

                    // With no snapshot, the chart stays visible and shows this text in place of
                    // data. The bar chart is left as it was.
                    lineChart.setNoDataText("Looks like this stock hasn't traded today!")


                    lineChart.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun loadAndSaveAllData(numOfDays: Int) {
        //numOfDays IS PASSED ON TO loadHistoricalStockPrices ONCE THE DATA IS SAVED
        findViewById<TextView>(R.id.noDataFound).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.stockProgressBar).visibility = View.VISIBLE

        //DISABLE ALL THE TIME CONTROL BUTTONS
        findViewById<Button>(R.id.W1_button).isEnabled = false
        findViewById<Button>(R.id.M1_button).isEnabled = false
        findViewById<Button>(R.id.M3_button).isEnabled = false
        findViewById<Button>(R.id.Y1_button).isEnabled = false
        findViewById<Button>(R.id.Y5_button).isEnabled = false

        getDatabaseRef().child("historical-data/$stockSymbol")
                .limitToLast(1320)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        for(snap: DataSnapshot? in snapshot.children) {

                            // Each field is stored as a String. A missing child becomes the text
                            // "null" through toString().
                            database.getDAO().insertHistoricalData(HistoricalData(stockSymbol,
                                snap!!.child("volTrd").value.toString(),
                            snap.child("stockPrice").value.toString(),
                            snap.child("timeStamp").value.toString()))
                        }

                        //DELETE PREVIOUS ENTRY
                        database.getDAO().deleteHistoricalEntry(stockSymbol)

                        //INSERT TIMESTAMP TO LOCAL DB
                        database.getDAO().insertHistoricalEntry(HistoricalDataEntry(stockSymbol,
                                Calendar.getInstance().timeInMillis.toString()))

                        // The load runs after the save, so it sees the rows just written.
                        loadHistoricalStockPrices(numOfDays)

                    }

                    override fun onCancelled(p0: DatabaseError) {}
                })
    }


}
