// Stand-in for MPAndroidChart 3.0.x Description: the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * Empty by default; MPAndroidChart's default text is "Description Label".
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
