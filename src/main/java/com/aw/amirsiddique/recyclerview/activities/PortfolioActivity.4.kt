package com.aw.amirsiddique.recyclerview.activities

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.aw.amirsiddique.recyclerview.R
import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener
import com.aw.amirsiddique.recyclerview.interfaces.ItemClickListener
import com.aw.amirsiddique.recyclerview.interfaces.ListOperations
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate

class PortfolioActivity : AppCompatActivity(),
    HistoricalDataListener,
    ItemClickListener,
    ListOperations {

    //declare variable
    var isLineChartShowing: Boolean = false
    var isPieChartShowing: Boolean = false
    private val s = javaClass.simpleName
    var isStockWiseShowing: Boolean = false

    /**
     * Wires the pie chart, line chart and swap toggles, then draws the pie charts for the current
     * mode.
     */
    private fun setCharts() {
        findViewById<CardView>(R.id.chartsDropDown).setOnClickListener {

            // The pie and line panels are exclusive. Showing the pie panel hides the line chart
            // and clears its flag, and the line toggle does the same the other way.
            if (isPieChartShowing) {
                mFirebaseAnalytics.logEvent("pie_chart_hidden", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.pie_chart_text)
                findViewById<PieChart>(R.id.stockWiseCostChart).visibility = View.INVISIBLE
                findViewById<PieChart>(R.id.stockWiseCostNowChart).visibility = View.INVISIBLE
                isPieChartShowing = false
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            } else {
                mFirebaseAnalytics.logEvent("pie_chart_shown", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.VISIBLE
                findViewById<PieChart>(R.id.stockWiseCostChart).visibility = View.VISIBLE
                findViewById<PieChart>(R.id.stockWiseCostNowChart).visibility = View.VISIBLE
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.hide_text)
                isPieChartShowing = true
                isLineChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.line_chart_text)
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.VISIBLE
            }
        }
        findViewById<CardView>(R.id.lineChartDropDown).setOnClickListener {

            if (isLineChartShowing) {
                mFirebaseAnalytics.logEvent("line_chart_hidden", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.line_chart_text)
                findViewById<TextView>(R.id.visibilityText).text
                isLineChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            } else {
                // The line data is set before its container becomes visible.
                setLineChartData()
                mFirebaseAnalytics.logEvent("line_chart_shown", Bundle())
                findViewById<TextView>(R.id.stockWiseText).visibility = View.GONE
                findViewById<ImageView>(R.id.swapChartBtn).visibility = View.GONE
                findViewById<TextView>(R.id.lineVisibilityText).text =
                    getString(R.string.hide_text)
                findViewById<TextView>(R.id.visibilityText).text =
                    getString(R.string.pie_chart_text)
                isLineChartShowing = true
                isPieChartShowing = false
                findViewById<RelativeLayout>(R.id.lineChartContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.stockWiseChartsLayout).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.swapChartBtn).setOnClickListener {
            // The flag flips before the check. Because it starts false, the first tap switches
            // from sector-wise to stock-wise.
            isStockWiseShowing = !isStockWiseShowing
            if (isStockWiseShowing) {
                findViewById<TextView>(R.id.stockWiseText).text =
                    getString(R.string.stock_wise_text)
                setStockWiseChart()
            } else {
                findViewById<TextView>(R.id.stockWiseText).text =
                    getString(R.string.sector_wise_text)
                setSectorWiseChart()
            }
        }
        // Both pie charts are cleared and restyled before either data set is drawn.
        initiateChart()
        if (isStockWiseShowing)
            setStockWiseChart()
        else
            setSectorWiseChart()
    }

    /**
     * Fills the popup pie chart with one slice per stock, sized by its current value, and shows
     * the total in PKR in the centre.
     */
    private fun initiatePopUpChartStockCost(
        popUpView: View
    ) {
        mFirebaseAnalytics.logEvent("Stockwise_cost_chart_clicked", Bundle())
        val mChart = popUpView.findViewById<PieChart>(R.id.pieChart)
        val symbolText = popUpView.findViewById<TextView>(R.id.symbolText)
        val symbolValue = popUpView.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = popUpView.findViewById<TextView>(R.id.symbolPercentage)
        popUpView.findViewById<TextView>(R.id.popUpTitle).text =
            getString(R.string.stockwise_chart)
        symbolText.text = getString(R.string.tap_me)
        symbolValue.text = getString(R.string.tap_me)
        symbolPercentage.text = getString(R.string.tap_me)
        var totalValue = 0

        val entriesPortfolio: MutableList<PieEntry> = mutableListOf()
        mChart.legend.setCustom(mutableListOf<LegendEntry>())
        mChart.legend.setCustom(mutableListOf<LegendEntry>())
        mChart.setDrawEntryLabels(true)
        mChart.description = null
        var i = 0

        // Loops over the indices of portfolioArray but reads valueCostList, so valueCostList needs
        // at least as many items as portfolioArray.
        for (stock in portfolioArray.indices) {
            // Int sum, so a very large portfolio would wrap around silently instead of failing.
            totalValue += valueCostList[stock].valueNow
            Log.d(
                s + "_SHIT",
                valueCostList[stock].stockSymbol + " " + valueCostList[stock].valueNow.toFloat() + " " + i
            )
            entriesPortfolio.add(
                PieEntry(
                    valueCostList[stock].valueNow.toFloat(),
                    valueCostList[stock].stockSymbol,
                    i
                )
            )
            // i always equals stock here. It is stored as the entry's data so the selection
            // listener can find the entry.
            i++
        }

        // totalValue is an Int, so the centre text never shows decimals.
        mChart.setCenterText("$totalValue PKR")
        mChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Shows the tapped slice's symbol, value and share of the total in the popup
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // A null entry is ignored, so the popup keeps its previous text.
                if (e == null) return
                // Each entry's data is its position in entriesPortfolio, so the tapped slice maps
                // back to its own entry. A non-Int data value would fail this cast.
                val entry = entriesPortfolio[e.data as Int]
                popUpView.findViewById<TextView>(R.id.symbolText).text = entry.label
                popUpView.findViewById<TextView>(R.id.symbolValue).text =
                    "${entry.value.toInt()} PKR"
                popUpView.findViewById<TextView>(R.id.symbolPercentage).text =
                    "%.2f %%".format(entry.value * 100 / totalValue)
            }

            override fun onNothingSelected() {
            }
        })
        val dataSet = PieDataSet(entriesPortfolio, "")
        dataSet.valueTextSize = 12F
        dataSet.valueTextColor = Color.WHITE
        dataSet.xValuePosition =
            PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.yValuePosition =
            PieDataSet.ValuePosition.OUTSIDE_SLICE
        val colors = ArrayList<Int>()

        // The palettes are joined into one longer list that the data set uses for its slices.
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        dataSet.colors = colors
        val pieData = PieData(dataSet)
        mChart.data = pieData
        // Animates both axes over 3000 ms.
        mChart.animateXY(3000, 3000)
    }

    /**
     * Clears both pie charts, empties their legends and sets black 5F entry labels with no
     * description.
     */
    private fun initiateChart() {
        findViewById<PieChart>(R.id.stockWiseCostChart).clear()
        findViewById<PieChart>(R.id.stockWiseCostNowChart).clear()
        findViewById<PieChart>(R.id.stockWiseCostNowChart).legend.setCustom(
            mutableListOf<LegendEntry>()
        )
        findViewById<PieChart>(R.id.stockWiseCostChart).legend.setCustom(
            mutableListOf<LegendEntry>()
        )
        findViewById<PieChart>(R.id.stockWiseCostChart).setDrawEntryLabels(true)
        findViewById<PieChart>(R.id.stockWiseCostChart).setEntryLabelColor(Color.BLACK)
        findViewById<PieChart>(R.id.stockWiseCostChart).setEntryLabelTextSize(5F)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setDrawEntryLabels(true)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setEntryLabelColor(Color.BLACK)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setEntryLabelTextSize(5F)
        findViewById<PieChart>(R.id.stockWiseCostChart).description = null
        findViewById<PieChart>(R.id.stockWiseCostNowChart).description = null
    }
}
