/*
 * Shows the sector name, current value and percentage for a tapped pie slice in three text views
 * under rootView. The slice is looked up by position in valueList, and the divisor is read from a
 * shared IntRef on each tap, so later changes to it are seen.
 */
package com.aw.amirsiddique.recyclerview.activities

import android.util.Log
import android.view.View
import android.widget.TextView
import com.aw.amirsiddique.recyclerview.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.jvm.internal.Ref

class SectorValueChartListener(private val rootView: View, private val valueList: ArrayList<PieEntry>, private val totalInvestmentCost: Ref.IntRef) : OnChartValueSelectedListener{

    /**
     * Does nothing here, so the last selected slice's details stay on screen.
     */
    override fun onNothingSelected() {
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        Log.d("CHART_VAL","${e} ${h}")
        rootView.findViewById<TextView>(R.id.symbolText).text = "Sector Name: " + valueList[h!!.getX().toInt()].label
        rootView.findViewById<TextView>(R.id.symbolValue).text = "Revenue Now: " + valueList[h.getX().toInt()].value.toInt()
        // For example, a 300 value with a total of 1200 gives 0.25 × 100 = 25.0, which is shown as
        // 25%.
        val percent = ((valueList[h.getX().toInt()]).value/totalInvestmentCost.element)*100
        rootView.findViewById<TextView>(R.id.symbolPercentage).text = "Percentage: " + percent.toInt() + "%"
    }

}
