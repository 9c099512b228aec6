// Stand-in for MPAndroidChart 3.0.x ColorTemplate: palettes of plain, distinct colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These palettes and getHoloBlue hold other RGB values than MPAndroidChart's, so colours seen
     * here won't match what the library draws.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(220, 50, 47), Color.rgb(245, 130, 32), Color.rgb(240, 200, 40),
            Color.rgb(60, 170, 80), Color.rgb(40, 110, 200)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 90, 150), Color.rgb(30, 160, 160), Color.rgb(160, 200, 50),
            Color.rgb(130, 80, 190), Color.rgb(250, 120, 100)
    };

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(250, 235, 150), Color.rgb(170, 225, 160), Color.rgb(150, 200, 235),
            Color.rgb(250, 190, 130), Color.rgb(240, 150, 150)
    };

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(90, 110, 130), Color.rgb(200, 180, 140), Color.rgb(120, 130, 60),
            Color.rgb(40, 60, 110), Color.rgb(130, 40, 60)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(200, 180, 230), Color.rgb(180, 230, 210), Color.rgb(250, 210, 180),
            Color.rgb(180, 215, 245), Color.rgb(245, 190, 205)
    };

    public static int getHoloBlue() {
        return Color.rgb(50, 160, 220);
    }
}
