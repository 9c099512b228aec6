package com.aw.amirsiddique.recyclerview.activities

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate

/**
 * Shows the portfolio as two stock-wise pie charts, one built from valueCostList and one from
 * valueNowList. Tapping a slice opens a popup with a detailed chart.
 */
class PortfolioActivity : AppCompatActivity(), HistoricalDataListener, ItemClickListener, ListOperations {

    private val s = ""

    /**
     * Fills both stock-wise charts, sets their centre totals and wires each one to its popup. The
     * centre totals are summed in the same loops that build the slices, so each total matches its
     * chart.
     */
    private fun setStockWiseChart(){
        val symbol = ArrayList<PieEntry>()
        val valueNow = ArrayList<PieEntry>()
        var counter = 0
        var num = 0

        // Each entry carries its list index as data
        for(i in 0 until portfolioArray.size){
            counter += valueCostList[i].valueNow
            Log.d("${s}_SHIT", "${valueCostList[i].stockSymbol} ${valueCostList[i].valueNow.toFloat()} $i")
            symbol.add(PieEntry(valueCostList[i].valueNow.toFloat(), valueCostList[i].stockSymbol, i))
        }

        for(i in valueNowList.indices){
            num += valueNowList[i].valueNow
            Log.d("${s}_SHIT", "${valueNowList[i].stockSymbol} ${valueNowList[i].valueNow} $i")
            valueNow.add(PieEntry(valueNowList[i].valueNow.toFloat(), valueNowList[i].stockSymbol, i))
        }

        findViewById<PieChart>(R.id.stockWiseCostChart).centerText = "$counter PKR"
        findViewById<PieChart>(R.id.stockWiseCostNowChart).centerText = "$num PKR"

        findViewById<PieChart>(R.id.stockWiseCostChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                Log.d("CHART_VALUE", "$e$h")
                // Every tap builds a new PopupWindow and inflates a fresh layout, so nothing
                // carries over from an earlier popup.
                val popUpWindow = PopupWindow(this@PortfolioActivity)
                val viewInflated = LayoutInflater.from(this@PortfolioActivity).inflate(R.layout.activity_pie_chart, null, false)
                // The popup chart is filled before it becomes the content view and is shown.
                initiatePopUpChartStockCost(viewInflated)
                popUpWindow.contentView = viewInflated
                popUpWindow.showAtLocation(viewInflated, Gravity.CENTER, 50, 50)
                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                // The popup is shown first and then resized to the full display size, offset 50 px
                // on each axis.
                popUpWindow.update(50, 50, metrics.widthPixels, metrics.heightPixels)
                // The close icon and the cancel text both dismiss the popup.
                viewInflated.findViewById<ImageView>(R.id.closeButton).setOnClickListener { popUpWindow.dismiss() }
                viewInflated.findViewById<TextView>(R.id.cancelText).setOnClickListener { popUpWindow.dismiss() }
            }
        })


        findViewById<PieChart>(R.id.stockWiseCostNowChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                Log.d("CHART_VALUE", "$e$h")
                val popUpWindow = PopupWindow(this@PortfolioActivity)
                val viewInflated = LayoutInflater.from(this@PortfolioActivity).inflate(R.layout.activity_pie_chart, null, false)
                initiatePopUpChartStockVal(viewInflated)
                popUpWindow.contentView = viewInflated
                popUpWindow.showAtLocation(viewInflated, Gravity.CENTER, 50, 50)
                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                popUpWindow.update(50, 50, metrics.widthPixels, metrics.heightPixels)
                viewInflated.findViewById<ImageView>(R.id.closeButton).setOnClickListener { popUpWindow.dismiss() }
                viewInflated.findViewById<TextView>(R.id.cancelText).setOnClickListener { popUpWindow.dismiss() }

            }
        })

        findViewById<PieChart>(R.id.stockWiseCostChart).description = null
        findViewById<PieChart>(R.id.stockWiseCostNowChart).description = null

        val pieDataSet = PieDataSet(symbol, "")
        pieDataSet.valueTextSize = 8F
        pieDataSet.setValueTextColor(Color.BLACK)
        pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()
        // The palettes are joined into one list. When there are more entries than colours, the
        // colours repeat from the start.
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        pieDataSet.colors = colors

        val pieDataSet2 = PieDataSet(valueNow, "")
        pieDataSet2.valueTextSize = 8F
        pieDataSet2.setValueTextColor(Color.BLACK)
        pieDataSet2.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet2.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        Log.d("${s}_L", "${pieDataSet2.entryCount}")

        val pieData2 = PieData(pieDataSet2)

        val pieData = PieData(pieDataSet)
        findViewById<PieChart>(R.id.stockWiseCostChart).data = pieData
        findViewById<PieChart>(R.id.stockWiseCostNowChart).data = pieData2

        // The value-now chart reuses the cost chart's palette, so the same index gets the same
        // colour in both charts. It is set before the charts animate.
        pieDataSet2.colors = pieDataSet.colors
        findViewById<PieChart>(R.id.stockWiseCostChart).animateXY(3000,3000)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).animateXY(3000,3000)
    }

    /**
     * Builds the value-now popup chart. Tapping a slice fills in the symbol, value and share of
     * the total.
     */
    private fun initiatePopUpChartStockVal(viewInflated: View){
        val mPieChart = viewInflated.findViewById<PieChart>(R.id.pieChart)
        val symb = viewInflated.findViewById<TextView>(R.id.symbolText)
        val valueCost = viewInflated.findViewById<TextView>(R.id.symbolValue)
        val perc = viewInflated.findViewById<TextView>(R.id.symbolPercentage)

        mFirebaseAnalytics.logEvent("Stockwise_val_now_chart_clicked", Bundle())
        viewInflated.findViewById<TextView>(R.id.popUpTitle).text = "Stock Wise Value Now Chart"
        symb.text = "Tap On Any Pie"
        valueCost.text = "Tap On Any Pie"
        perc.text = "Tap On Any Pie"
        // An empty custom legend hides the legend, so slices are named by their entry labels
        // instead.
        mPieChart.legend.setCustom(ArrayList())
        mPieChart.legend.setCustom(ArrayList())
        mPieChart.setDrawEntryLabels(true)
        mPieChart.description = null
        var valueNowAll = 0

        val pieEntries = ArrayList<PieEntry>()
        var listId = 0

        for(i in valueNowList.indices){
            valueNowAll += valueNowList[i].valueNow
            Log.d("${s}_SHIT", "${valueNowList[i].stockSymbol} ${valueNowList[i].valueNow} $listId")
            // listId always equals i, which is the entry's index in pieEntries, and the tap
            // handler looks the entry up by this index.
            pieEntries.add(PieEntry(valueNowList[i].valueNow.toFloat(), valueNowList[i].stockSymbol, listId))
            listId ++
        }

        mPieChart.centerText = "$valueNowAll PKR"
        mPieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // A tap on an entry whose data is missing or not an Int is ignored.
                val index = e?.data as? Int ?: return
                val entry = pieEntries[index]
                viewInflated.findViewById<TextView>(R.id.symbolText).text = entry.label
                viewInflated.findViewById<TextView>(R.id.symbolValue).text = "${entry.value} PKR"
                // entry.value is a Float, so this is float division. For example, 250 of 1000
                // gives 25.0%. A zero total gives Infinity or NaN rather than an exception.
                viewInflated.findViewById<TextView>(R.id.symbolPercentage).text = "${entry.value * 100 / valueNowAll}%"
            }
        })

        val pieDataSet = PieDataSet(pieEntries, "")
        pieDataSet.valueTextSize = 12F
        pieDataSet.setValueTextColor(Color.WHITE)
        pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        pieDataSet.colors = colors
        mPieChart.data = PieData(pieDataSet)
        mPieChart.animateXY(3000,3000)
    }

}
