// Stand-in for MPAndroidChart 3.0.x Legend: keeps the custom entries it is given.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean custom;

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
        this.custom = true;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }

    public boolean isLegendCustom() {
        return custom;
    }
}
