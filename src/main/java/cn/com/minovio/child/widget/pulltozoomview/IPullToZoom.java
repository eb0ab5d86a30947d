/*
 * Contract for a pull-to-zoom container over a root view of type T, exposing its header, the
 * zoomed view and its mode flags.
 */
package cn.com.minovio.child.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    View getHeaderView();

    View getZoomView();

    T getRootView();

    boolean isHideHeader();

    boolean isPullToZoomEnabled();

    boolean isZooming();

    boolean isParallax();

    /**
     * 处理PullToZoom的样式属性
     */
    void handleStyledAttributes(TypedArray attributes);
}
