package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.databases.HistoricalDatabase
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.ArrayList

class StockDetailActivity : AppCompatActivity(), OnChartValueSelectedListener, InterstitialAdListener {
    val TAG = "STOCK_DETAIL"
    lateinit var database: HistoricalDatabase

    class yearlyEPSData(var xValue: Float, var yValue: Float)

    class priceGraphData(var xValue: Float, var yValue: Float)

    var stockSymbol = ""

    var screenWidth = 0
    var screenHeight = 0
    lateinit var interstitialAd: InterstitialAd
    lateinit var lineChart: LineChart
    lateinit var barChart: BarChart
    var isLineChartOpen = false
    var isDailyLineChartOpen = false

    lateinit var lastOpenedButton: Button


    var timesOpenedStockDetailActivity: Int = 0
    private val FREE_STOCK_DETAIL_QUOTA = 15
    var dataList4yearlyEPS = ArrayList<yearlyEPSData>()
    var dataList4volumeTraded = ArrayList<yearlyEPSData>()
    var dataList4quarterlyEPS = ArrayList<quarterlyEPSData>()
    var dataList4priceGraph = ArrayList<priceGraphData>()
    var isDefault = true

    override fun onNothingSelected() {
        Log.d("LKL", "Nothing Selected")
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // The !! operators throw if the chart passes a null entry or highlight, so e is non-null
        // below.
        Log.d("LKL", "Entry Selected: " + h!! + "  " + e!!)
        // Highlight the bar whose date matches the selected line chart entry
        val barDataSize:Int = barDataList.size
        // An empty bar list gives the empty range 0..-1, so nothing is highlighted.
        for(i in 0..barDataSize-1)
        {
            // Exact float comparison, so a bar matches only when its date equals the entry's x
            // exactly. Each match highlights again, so with duplicate dates the last matching bar
            // wins.
            if(barDataList[i].date == e.x)
            {
                barChart.highlightValue(barDataList[i].count, 0)
            }
        }
    }


}
