// Stand-in for MPAndroidChart 3.0.x ViewPortHandler: the chart's drawing area. The stand-in
// renderer does no viewport work, so this only exists as the type passed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public ViewPortHandler() {
    }
}
