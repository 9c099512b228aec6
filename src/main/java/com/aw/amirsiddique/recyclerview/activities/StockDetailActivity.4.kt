package com.aw.amirsiddique.recyclerview.activities

import android.graphics.Color
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.util.CustomMarkerView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {


    lateinit var barChart: BarChart
    var isDefault = false
    var isDailyLineChartOpen = false
    var isLineChartOpen = false
    lateinit var interstitialAd: InterstitialAd


    /**
     * One bar: xValue is its x position and yValue its height.
     */
    class yearlyEPSData(x: Float, y: Float) {
        var xValue = 0f
        var yValue = 0f

        init {
            xValue = x
            yValue = y

        }
    }

    private var stockSymbol: String? = null


    private class ValueFormatter_YealyEPS : IValueFormatter {
        /**
         * Two fixed decimals, e.g. 1.5 shows as "1.50".
         */
        var mFromat: DecimalFormat = DecimalFormat("####0.00")

        fun ValueFormatter() {
            mFromat = DecimalFormat("####0.00")

        }

        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return mFromat.format(value)

        }
    }

    private class XValueFormatter_YearlyEPS : IAxisValueFormatter {
        /**
         * No decimals, so a year value of 2019.0 shows as "2019".
         */
        var mFromat: DecimalFormat = DecimalFormat("#####")

        fun ValueFormatter() {
            mFromat = DecimalFormat("#####")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value)

        }
    }

    private class YValueFormatter_YearlyEPS : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0M")

        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0M")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value / 1000000)

        }
    }

    private class YValueFormatter_YearlyEPS_belowMillion : IAxisValueFormatter {
        var mFromat: DecimalFormat = DecimalFormat("0.0K")

        fun ValueFormatter() {
            mFromat = DecimalFormat("0.0K")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return mFromat.format(value / 1000)

        }
    }



    private class XValueFormatter_PriceGraph : IAxisValueFormatter {
        var mFromat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        fun ValueFormatter() {
            mFromat = SimpleDateFormat("yyyy-MM-dd")

        }

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // DateFormat.format takes a Number as milliseconds since the epoch, so x values in
            // price mode must be epoch milliseconds.
            return mFromat.format(value)

        }
    }


    private fun loadAndShowAds() {


        // Callbacks for this ad arrive on this activity through InterstitialAdListener.
        interstitialAd = InterstitialAd(this, this.getString(R.string.facebook_placement_id))


        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this)

        // Load a new interstitial ad
        interstitialAd.loadAd()
    }


    /**
     * Builds the bar chart from dataList; isLineChartOpen picks volume styling (date axis, hidden
     * values, inside labels) or yearly EPS styling.
     */
    fun setYearlyEPSData(dataList: ArrayList<yearlyEPSData>) {

        val values_quarterlyEPS = ArrayList<BarEntry>()


        for (data in dataList) {
            values_quarterlyEPS.add(BarEntry(data.xValue, data.yValue))

        }

        var set1: BarDataSet? = null

        // With the price chart open the bars show traded volume, otherwise yearly EPS
        if(isLineChartOpen){
            if(isDailyLineChartOpen) {
                // Needs at least one entry in stocksArray whose symbol equals stockSymbol; with
                // none, indexing the empty result throws, and with several only the first is used.
                var stocks = stocksArray.filter { stock -> stock.symbol == stockSymbol }[0]
                set1 = BarDataSet(values_quarterlyEPS, "Total Trd Volume = ${stocks.volumeWithCommas}")
            }else{
                set1 = BarDataSet(values_quarterlyEPS, "$stockSymbol - Daily Traded Volume")
            }
        }else{
            set1 = BarDataSet(values_quarterlyEPS, "$stockSymbol - Yearly EPS")
        }

        set1.highLightColor= Color.BLACK
        set1.setDrawValues(true)
        set1.color = myGreenColor
        set1.valueTextColor= Color.BLACK

        val data = BarData(set1)

        data.setValueTextSize(6f);
        data.setValueFormatter(ValueFormatter_YealyEPS())
        data.setDrawValues(true);
        barChart.data = data


        barChart.setDrawValueAboveBar(true)


        val l = barChart.legend
        l.isEnabled = true

        val description = barChart.description
        description.isEnabled = false

        barChart.setHighlightPerTapEnabled(true)
        barChart.setDrawValueAboveBar(true)
        barChart.invalidate();


        var xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        if (isLineChartOpen) {
            Log.d("KKL", "Formatting as Price X")

            xAxis.valueFormatter = XValueFormatter_PriceGraph()
            xAxis.labelCount = 4

            xAxis.setDrawLabels(false);
            // Values are set to draw above, then switched off here, so volume bars show no
            // numbers.
            barChart.getBarData().setDrawValues(false)

            barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
            barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

            // The tap marker is attached only when isDefault; otherwise markers stay off.
            if(isDefault) {
                barChart.setDrawMarkers(true)
                barChart.setMarker(CustomMarkerView(this, R.layout.custom_marker, "bar") as IMarker)
            }else{
                barChart.setDrawMarkers(false)
            }
            barChart.animateX(1250)
            var barData = barChart.barData
            // getYMax reads the data assigned above, so this must run after barChart.data is set.
            // At or below one million the left axis is in thousands, e.g. 250000 shows as
            // "250.0K"; above it, in millions, e.g. 2500000 shows as "2.5M".
            if(barData.getYMax() <= 1000000) {
                barChart.axisLeft.setValueFormatter(YValueFormatter_YearlyEPS_belowMillion())
            }else{
                barChart.axisLeft.setValueFormatter(YValueFormatter_YearlyEPS())
            }

        } else {
            Log.d("KKL", "Formatting as Yearly X")

            barChart.data.setValueFormatter(ValueFormatter_YealyEPS())
            xAxis.valueFormatter = XValueFormatter_YearlyEPS()
            xAxis.setDrawLabels(true);
            // About one label per two bars, e.g. 10 years gives 6 labels.
            xAxis.labelCount = dataList.size/2 + 1

            barChart.getBarData().setDrawValues(true)


            // The left axis reuses the whole-number format, so EPS ticks such as 1.4 show as "1".
            barChart.axisLeft.valueFormatter = XValueFormatter_YearlyEPS()
            barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

            barChart.animateX(750)
        }


    }

    fun setQuarterlyEPSData(dataList: ArrayList<quarterlyEPSData>, string: String) {

        val values = ArrayList<BarEntry>()


        for (data in dataList) {
            // Stack order Q1 to Q4 must match the stack labels and the four colors set below, or
            // the legend names the wrong segments.
            values.add(BarEntry(data.xAxisValue_year, arrayOf(data.q1, data.q2, data.q3, data.q4).toFloatArray()))
        }





        var set1 = BarDataSet(values, "$stockSymbol - $string")

        set1.setDrawIcons(false)
        set1.setStackLabels(arrayOf("Q1", "Q2", "Q3", "Q4"))


        set1.setColors(myBlueColor, myRedColor, myYellowColor, myGreenColor)

        val data = BarData(set1)
        data.setValueFormatter(ValueFormatter_QuarterlyEPS())

        data.setValueTextSize(10f)

        barChart.data = data
        barChart.animateX(750)


        val l = barChart.legend
        l.isEnabled = true

        barChart.invalidate();
        barChart.xAxis.setDrawLabels(true);
        barChart.setDrawMarkers(false)

        barChart.xAxis.valueFormatter = XValueFormatter_QuarterlyEPS()
        barChart.axisLeft.valueFormatter = XValueFormatter_YearlyEPS()

        // One x label per year entry.
        barChart.xAxis.labelCount = dataList.size



        barChart.setDrawValueAboveBar(false);

        barChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        barChart.axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

    }



}
