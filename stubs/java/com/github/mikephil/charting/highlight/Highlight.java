// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), written for this app.
// A highlighted value: its x index and the index of its data set.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
