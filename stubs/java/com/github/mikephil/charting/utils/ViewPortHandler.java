// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// Describes the chart's drawing area in the library; here only a parameter type
// of ValueFormatter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
