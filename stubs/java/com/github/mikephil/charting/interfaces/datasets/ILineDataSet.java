// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// The type of a line data set held by LineData; the app uses it only as a type.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
