// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// Settings of one of the chart's y axes (held, not drawn).
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean enabled = true;
    private boolean drawLabels = true;
    private float axisMaxValue = Float.NaN;
    private boolean drawGridLines = true;
    private int axisLineColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }
}
