// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// Formats the value labels drawn over a data set's points.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
