/*
 * Clips the image to a rectangle with 6 dp corners by drawing ImageView's content through a
 * rounded path that covers the whole view.
 */
package cn.com.minovio.child.widget.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（头像）
 */
public class RoundCornerImageView extends ImageView {

	private static final int RADIUS_DP = 6;

	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dp value is converted to pixels on each draw: density 3 gives an 18 px radius.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		// Restoring after super.onDraw keeps the clip from affecting anything drawn later.
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
