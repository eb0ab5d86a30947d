// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// One line of a line chart: its entries, label and drawing settings (held, not drawn).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int valueTextColor;
    private float valueTextSize;
    private int color;
    private float lineWidth;
    private int circleColorHole;
    private float circleSize;
    private int circleColor;
    private ValueFormatter valueFormatter;
    private int highLightColor;
    private boolean visible = true;
    private boolean drawFilled;
    private int fillColor;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stored as given, while MPAndroidChart clamps the width to 0.2 to 10 and converts it from dp
     * to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    /**
     * Kept as given, where the library converts the size from dp to pixels.
     */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public List<Entry> getYVals() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }
}
