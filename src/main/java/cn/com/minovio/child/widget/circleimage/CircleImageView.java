/*
 * An ImageView that draws its image clipped to the largest circle that fits inside the padding.
 * The circle path is rebuilt on each size change and applied around the normal ImageView drawing.
 */
package cn.com.minovio.child.widget.circleimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪显示图片
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// CENTER_CROP fills the whole content box, so the circle has no empty edges.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int contentW = w - getPaddingLeft() - getPaddingRight();
		int contentH = h - getPaddingTop() - getPaddingBottom();
		clipPath.reset();
		// Centers the circle in the content box, with a radius of half the shorter side. For
		// example, 100×80 with no padding gives center (50, 40) and radius 40.
		clipPath.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f,
				Math.min(contentW, contentH) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable, nothing is drawn, not even a background handled by this onDraw.
		if (getDrawable() == null) {
			return;
		}
		// Saving and restoring keeps the clip from affecting later drawing on the same canvas.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
