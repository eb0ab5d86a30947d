/*
 * Supplies the marker shown above a tapped point on an MPAndroidChart line chart. The marker shows
 * the point's value as a score, or a dash for zero. Its offsets center it horizontally and place
 * it just above the point.
 */
package cn.com.minovio.child.widget;

import android.content.Context;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.util.CommonUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 成绩折线图上点击数据点时显示的提示框：显示该点的分数（保留一位小数）
 */
public class MyMarkerView extends MarkerView {
	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// The cast truncates the value, so any value strictly between -1 and 1 shows -分. For
		// example, 0.6 gives -分, while 85.35 is passed on for formatting as a score.
		if ((int) e.getVal() != 0) {
			tvContent.setText(CommonUtils.getCaculatedOneDecimalPoint(e.getVal() + "") + "分");
		} else {
			tvContent.setText("-分");
		}
	}

	/**
	 * 提示框水平居中于数据点
	 */
	@Override
	public int getXOffset(float xpos) {
		// Shifting left by half the marker width centers it on the point's x.
		return -(getWidth() / 2);
	}

	/**
	 * 提示框在数据点上方
	 */
	@Override
	public int getYOffset(float ypos) {
		return -getHeight();
	}
}
