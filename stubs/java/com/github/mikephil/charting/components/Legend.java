// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// Settings of the chart's legend (held, not drawn).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
