// Stand-in for MPAndroidChart 3.0.x BarDataSet: bars, with labels for the parts of stacked bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    /**
     * Empty by default; MPAndroidChart starts with the single label "Stack".
     */
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    public void setStackLabels(String[] labels) {
        this.stackLabels = labels;
    }

    /** The largest number of stacked values in one bar (1 when no bar is stacked). */
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : values) {
            if (e.getYVals() != null) size = Math.max(size, e.getYVals().length);
        }
        return size;
    }
}
