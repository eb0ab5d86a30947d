// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// Settings of the chart's x axis (held, not drawn).
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private int textColor;
    private float textSize;
    private boolean avoidFirstLastClipping;
    private boolean drawGridLines = true;
    private int axisLineColor;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * This stub stores the size as given, while MPAndroidChart clamps it to between 6 and 24 and
     * converts it from dp to pixels.
     */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
