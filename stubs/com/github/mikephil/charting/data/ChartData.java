// Stand-in for MPAndroidChart 3.0.x ChartData: the data sets of one chart, with totals and
// ranges computed from their entries on each call.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> dataSets;

    public ChartData() {
        dataSets = new ArrayList<>();
    }

    public ChartData(List<T> sets) {
        dataSets = sets == null ? new ArrayList<T>() : sets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public void addDataSet(T set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) { max = Math.max(max, set.getYMax()); any = true; }
        }
        // Gives 0 when no set has entries, here and in the three methods below; MPAndroidChart
        // then keeps -Float.MAX_VALUE for maxima and Float.MAX_VALUE for minima.
        return any ? max : 0f;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) { min = Math.min(min, set.getYMin()); any = true; }
        }
        return any ? min : 0f;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) { max = Math.max(max, set.getXMax()); any = true; }
        }
        return any ? max : 0f;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) { min = Math.min(min, set.getXMin()); any = true; }
        }
        return any ? min : 0f;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : dataSets) set.setValueFormatter(formatter);
    }

    /**
     * The entry a highlight names: in its data set, the entry at its x (and at its y when the
     * highlight has one); null when there is none.
     */
    public Entry getEntryForHighlight(Highlight h) {
        T set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        Entry sameX = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                if (Float.isNaN(h.getY()) || e.getY() == h.getY()) {
                    return e;
                }
                if (sameX == null) {
                    sameX = e;
                }
            }
        }
        // Null when no entry has exactly the highlight's x, unlike MPAndroidChart, which returns
        // the entry closest to that x.
        return sameX;
    }
}
