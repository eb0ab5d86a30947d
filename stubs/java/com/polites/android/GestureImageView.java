// Stand-in for GestureImageView (com.polites.android), written for this app.
// The library's view pans and pinch-zooms its image between a min and max scale;
// here it is a plain ImageView that keeps the scale limits it is given.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    private float maxScale = 5f;
    private float minScale = 0.75f;

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
