// Stand-in for MPAndroidChart 3.0.x ILineDataSet: the type of a line chart's data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
