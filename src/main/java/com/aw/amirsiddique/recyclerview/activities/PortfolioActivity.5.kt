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
import com.github.mikephil.charting.utils.ColorTemplate

class PortfolioActivity : AppCompatActivity()
        , HistoricalDataListener
        , ItemClickListener
        , ListOperations {

    // Prefix for log tags
    private val s: String

    // Builds the two sector charts, one from valueCostList and one from valueNowList. Each list is
    // first collapsed to one entry per distinct sector, in the order each sector first appears, so
    // the two charts can list sectors in different orders.
    private fun setSectorWiseChart() {

        val pieEntries = ArrayList<PieEntry>()
        val pieEntriesNow = ArrayList<PieEntry>()
        val sectorList: ArrayList<String> = ArrayList()

        // Both aggregate lists are cleared so a repeat call rebuilds them instead of appending a
        // second copy of every sector. The popup charts read these same lists later.
        valueListForSector.clear()
        valueNowListForSector.clear()

        for (i in valueCostList.indices) {
            Log.d("SAME_SECTOR", "Searching for Sector: ${valueCostList[i].sector}")
            // sectorList makes sure each sector is summed only once. findSameSector rescans the
            // whole list, so this costs one full scan per distinct sector.
            if (!sectorList.contains(valueCostList[i].sector)) {
                findSameSector(valueCostList[i].sector)
                sectorList.add(valueCostList[i].sector)
            }
        }

        // Cleared so the second pass dedupes valueNowList on its own and does not skip sectors
        // already seen in the cost list.
        sectorList.clear()

        for (i in valueNowList.indices) {
            Log.d("SAME_SECTOR", "Searching for Sector: ${valueNowList[i].sector}")
            if (!sectorList.contains(valueNowList[i].sector)) {
                findSameSectorNow(valueNowList[i].sector)
                sectorList.add(valueNowList[i].sector)
            }
        }

        // The totals are Int sums of valueNow, shown as center text. A sum past Int.MAX_VALUE
        // would wrap to a negative number.
        var totalCostAllSectors = 0
        var iCost = 0
        var t1 = 0F

        for (i in valueListForSector.indices) {
            totalCostAllSectors += valueListForSector[i].valueNow
            t1 = valueListForSector[i].valueNow.toFloat()
            Log.d("${s}_SHIT", "${valueListForSector[i].sector} ${t1} ${iCost}")
            // The third argument is the entry's data: its index in valueListForSector, counting 0,
            // 1, 2 and so on.
            pieEntries.add(PieEntry(t1, valueListForSector[i].sector, iCost))
            iCost++
        }

        var totalValueNowAllSectors = 0
        var iNow = 0
        for (i in valueNowListForSector.indices) {
            totalValueNowAllSectors += valueNowListForSector[i].valueNow
            Log.d("${s}_SHIT", "${valueNowListForSector[i].sector} ${valueNowListForSector[i].valueNow} ${iNow}")
            pieEntriesNow.add(PieEntry(valueNowListForSector[i].valueNow.toFloat(), valueNowListForSector[i].sector, iNow))
            iNow++
        }
        // ---------------- DRAWING PIE CHART FOR COST--------------------------------------------
        val dataSetCost = PieDataSet(pieEntries, "")
        dataSetCost.valueTextSize = 6F
        dataSetCost.valueTextColor = Color.BLACK
        dataSetCost.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetCost.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetCost.valueLinePart1OffsetPercentage = 80F
        dataSetCost.valueLinePart1Length = 0.2f
        dataSetCost.valueLinePart2Length = 0.4f

        // ---------------- DRAWING PIE CHART FOR VALUE NOW--------------------------------------
        val dataSetNow = PieDataSet(pieEntriesNow, "")
        dataSetNow.valueTextSize = 6F
        dataSetNow.valueTextColor = Color.BLACK
        dataSetNow.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetNow.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        Log.d("${s}_L", "${dataSetNow.entryCount}")

        val dataVNow =  PieData(dataSetNow)
        val dataCost =  PieData(dataSetCost)

        findViewById<PieChart>(R.id.stockWiseCostChart).data = dataCost
        findViewById<PieChart>(R.id.stockWiseCostNowChart).data = dataVNow

        // ---------------- DRAWING PIE CHART FOR COST--------------------------------------------
        findViewById<PieChart>(R.id.stockWiseCostChart).centerText = "$totalCostAllSectors PKR"

        // ---------------- DRAWING PIE CHART FOR VALUE NOW--------------------------------------
        findViewById<PieChart>(R.id.stockWiseCostNowChart).centerText = "$totalValueNowAllSectors PKR"


        // ------------------------------CLICK LISTENER FOR COST CHART------------------------------
        findViewById<PieChart>(R.id.stockWiseCostChart).setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            // Any slice opens the same popup with every sector, and the tapped entry is only
            // logged.
            override fun onValueSelected(e: Entry?, h: Highlight?) {

                Log.d("CHART_VALUE", "${e}${h}")

                val popUp = PopupWindow(this@PortfolioActivity)

                val layout = LayoutInflater.from(this@PortfolioActivity)
                // Inflated with no parent, so the popup size comes only from the update call
                // below.
                val screenView = layout.inflate(R.layout.activity_pie_chart, null)

                // ---------------------- INITIATING POPUP CHART-------------------------------------
                initiatePopUpChartSectorCost(screenView)

                popUp.contentView = screenView

                // These offsets are replaced by update, which moves the popup to 50,50 and sizes
                // it to the full display width and height in pixels.
                popUp.showAtLocation(screenView, Gravity.CENTER, 50, 50)

                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val display = wm.defaultDisplay

                val size = DisplayMetrics()

                display.getMetrics(size)

                popUp.update(50, 50, size.widthPixels, size.heightPixels)

                // ----------- CLOSE BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })

                // ----------- CANCEL BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<TextView>(R.id.cancelText).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })
            }

            // Clearing the selection leaves any open popup as it is.
            override fun onNothingSelected() {
            }
        })

        // ------------------------------CLICK LISTENER FOR VALUE CHART------------------------------
        findViewById<PieChart>(R.id.stockWiseCostNowChart).setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                Log.d("CHART_VALUE", "${e}${h}")

                val popUp = PopupWindow(this@PortfolioActivity)

                val layout = LayoutInflater.from(this@PortfolioActivity)
                val screenView = layout.inflate(R.layout.activity_pie_chart, null)

                // ---------------------- INITIATING POPUP CHART-------------------------------------
                initiatePopUpChartSectorVal(screenView)

                popUp.contentView = screenView

                popUp.showAtLocation(screenView, Gravity.CENTER, 50, 50)

                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val display = wm.defaultDisplay

                val size = DisplayMetrics()

                display.getMetrics(size)

                popUp.update(50, 50, size.widthPixels, size.heightPixels)

                // ----------- CLOSE BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })

                // ----------- CANCEL BUTTON CLICK LISTENER ON POPUP CHART-----------------------
                screenView.findViewById<TextView>(R.id.cancelText).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        popUp.dismiss()
                    }
                })
            }
            override fun onNothingSelected() {
            }
        })

            // ---------------- FILLING COLOR IN COST PIE CHART-----------------------------------
        val colors = ArrayList<Int>()

        // Colors are applied by slice index and start over from the first once a chart has more
        // slices than the list holds.
        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        // These data sets are already attached to both charts. The colors still show because
        // animateXY below redraws them.
        dataSetCost.colors = colors
        // Both charts take colors by position, so a sector gets the same color in both only when
        // it sits at the same index in both aggregate lists.
        dataSetNow.colors = dataSetCost.colors

        findViewById<PieChart>(R.id.stockWiseCostChart).animateXY(3000, 3000)
        findViewById<PieChart>(R.id.stockWiseCostNowChart).animateXY(3000, 3000)
    }

    // Fills the popup with one slice per sector from valueListForSector, labelled by stockSymbol.
    // The slice tapped on the main chart is not preselected.
    private fun initiatePopUpChartSectorCost(view: View) {

        mFirebaseAnalytics.logEvent("Sectorkwise_cost_chart_clicked", Bundle())

        val chart = view.findViewById<PieChart>(R.id.pieChart)
        val symbolName = view.findViewById<TextView>(R.id.symbolText)
        val symbolValue = view.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = view.findViewById<TextView>(R.id.symbolPercentage)
        val title = view.findViewById<TextView>(R.id.popUpTitle)

        title.text = "Sector Wise Cost Chart"
        symbolName.text = "Tap On Any Pie"
        symbolValue.text = "Tap On Any Pie"
        symbolPercentage.text = "Tap On Any Pie"

        // An empty custom legend leaves the popup chart with no legend entries, and the entry
        // labels enabled below name each slice instead.
        chart.legend.setCustom(ArrayList())
        chart.legend.setCustom(ArrayList())
        chart.setDrawEntryLabels(true)

        chart.description = null

        // ----------------------------------DRAW ON POPUP CHART-------------------------------------
        var total = 0
        val pieEntries = ArrayList<PieEntry>()

        // i becomes each entry's data, unique per entry, and the tap handler matches on it.
        var i = 0
        var t : Float
        for (j in valueListForSector.indices) {
            total += valueListForSector[j].valueNow
            t = valueListForSector[j].valueNow.toFloat()
            Log.d("${s}_SHIT", "${valueListForSector[j].stockSymbol} ${t} ${i}")
            pieEntries.add(PieEntry(t, valueListForSector[j].stockSymbol, i))
            i++
        }

        // --------------------------------- CENTER TEXT ON PIE CHART ----------------------------------------------
        chart.centerText = "$total PKR"


        chart.setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                // This matches on both y and data because two sectors can hold the same value, and
                // data (the index) tells them apart. For example, a slice of 250 with a total of
                // 1000 shows "250.0 PKR" and "25.00%".
                pieEntries.forEach{
                    if (e!!.y == it.value && e.data == it.data) {
                        symbolName.text = it.data.toString()
                        symbolValue.text = it.value.toString() + " PKR"
                        // it.value is a Float, so the division is floating point. A zero total
                        // gives NaN or Infinity instead of a percentage.
                        val d = "%.2f".format(((it.value/total)*100))+"%"
                        symbolPercentage.text = d
                    }

                }
            }

            // Leaving the slice unselected keeps the last shown name, value and percentage.
            override fun onNothingSelected() {
            }
        })
        val set1 = PieDataSet(pieEntries, "")
        set1.valueTextSize = 12F
        set1.valueTextColor = Color.WHITE
        set1.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        set1.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        set1.colors = colors

        val data = PieData(set1)

        chart.data = data

        chart.animateXY(3000, 3000)
    }

    // Same as initiatePopUpChartSectorCost, but it reads valueNowListForSector, so the slices and
    // center total show value now per sector.
    private fun initiatePopUpChartSectorVal(view: View) {

        mFirebaseAnalytics.logEvent("Sectorwise_value_now_chart_clicked", Bundle())

        val chart = view.findViewById<PieChart>(R.id.pieChart)
        val symbolName = view.findViewById<TextView>(R.id.symbolText)
        val symbolValue = view.findViewById<TextView>(R.id.symbolValue)
        val symbolPercentage = view.findViewById<TextView>(R.id.symbolPercentage)
        val title = view.findViewById<TextView>(R.id.popUpTitle)

        title.text = "Sector Wise Value Now Chart"
        symbolName.text = "Tap On Any Pie"
        symbolValue.text = "Tap On Any Pie"
        symbolPercentage.text = "Tap On Any Pie"

        chart.legend.setCustom(ArrayList())
        chart.legend.setCustom(ArrayList())
        chart.setDrawEntryLabels(true)

        chart.description = null

        // ----------------------------------DRAW ON POPUP CHART-------------------------------------
        var total = 0
        val pieEntries = ArrayList<PieEntry>()

        var i = 0
        var t : Float
        // As in the cost popup, i is the entry data used to match taps.
        for (j in valueNowListForSector.indices) {
            total += valueNowListForSector[j].valueNow
            t = valueNowListForSector[j].valueNow.toFloat()
            Log.d("${s}_SHIT", "${valueNowListForSector[j].stockSymbol} ${t} ${i}")
            pieEntries.add(PieEntry(t, valueNowListForSector[j].stockSymbol, i))
            i++
        }

        // --------------------------------- CENTER TEXT ON PIE CHART ----------------------------------------------
        chart.centerText = "$total PKR"


        chart.setOnChartValueSelectedListener(object : com.github.mikephil.charting.listener.OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {

                pieEntries.forEach{
                    if (e!!.y == it.value && e.data == it.data) {
                        symbolName.text = it.data.toString()
                        symbolValue.text = it.value.toString() + " PKR"
                        val d = "%.2f".format(((it.value/total)*100))+"%"
                        symbolPercentage.text = d
                    }

                }
            }

            override fun onNothingSelected() {
            }
        })
        val set1 = PieDataSet(pieEntries, "")
        set1.valueTextSize = 12F
        set1.valueTextColor = Color.WHITE
        set1.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        set1.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        set1.colors = colors

        val data = PieData(set1)

        chart.data = data

        chart.animateXY(3000, 3000)
    }

    // Sums valueNow over every valueCostList item in the given sector and appends one aggregate,
    // with the sector name in both text arguments. A second call for the same sector would append
    // a duplicate, which the sectorList check in the caller prevents.
    private fun findSameSector(sector: String) {

        var total = 0

        for (i in valueCostList.indices) {

            if (valueCostList[i].sector == sector) {
                Log.d("SAME_SECTOR", "Found Same Sector with rev: ${valueCostList[i].valueNow}")
                total += valueCostList[i].valueNow
            }
        }

        Log.d("SAME_SECTOR", "Total Rev of Sector: $total")
        valueListForSector.add(StockCurrentValue(sector, total, sector))

    }

    // Same as findSameSector, but over valueNowList and into valueNowListForSector.
    private fun findSameSectorNow(sector: String) {

        Log.d("SAME_SECTOR", "Searching for Sector: $sector")

        var total = 0

        for (i in valueNowList.indices) {

            if (valueNowList[i].sector == sector) {
                Log.d("SAME_SECTOR", "Found Same Sector with rev: ${valueNowList[i].valueNow}")
                total += valueNowList[i].valueNow
            }
        }

        Log.d("SAME_SECTOR", "Total Rev of Sector: $total")
        valueNowListForSector.add(StockCurrentValue(sector, total, sector))
    }
}
