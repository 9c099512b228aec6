/*
 * Formats chart axis values as dates in "MMM dd, yyyy" form, using the device's default locale.
 */
package com.aw.amirsiddique.recyclerview.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateValueFormatter implements IAxisValueFormatter {

    private SimpleDateFormat formatter;

    public DateValueFormatter() {
        formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {


        // SimpleDateFormat accepts a Number here, boxing the float and reading it as epoch
        // milliseconds.
        return formatter.format(value);

    }
}
