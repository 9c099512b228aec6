// Stand-in for MPAndroidChart 3.0.x PieData: a pie chart's single data set. A pie highlight's x
// is the index of the slice.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {

    public PieData() {
        super();
    }

    public PieData(PieDataSet dataSet) {
        super();
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = getDataSet();
        int index = (int) h.getX();
        // An index outside the data set gives null in this stub, unlike MPAndroidChart, which lets
        // the list lookup throw.
        if (set == null || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        return set.getEntryForIndex(index);
    }
}
