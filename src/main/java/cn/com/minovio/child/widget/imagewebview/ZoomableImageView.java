/*
 * Shows a drawable through three matrices: baseMatrix fits the whole image centered in the view,
 * suppMatrix holds the user's zoom and pan on top of it, and drawMatrix is their product handed to
 * setImageMatrix. Pinch and double tap change the scale of suppMatrix, and drags translate it
 * while zoomed. Every change goes through applyMatrix, which also clamps the position. A new frame
 * size refits baseMatrix, and a new drawable also clears the zoom.
 */
package cn.com.minovio.child.widget.imagewebview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、放大后拖动、双击放大/还原，单击回调 {@link OnImageTouchedListener}
 */
public class ZoomableImageView extends ImageView {
	/**
	 * zoomBy keeps the zoom between 1 and 4 times the fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so no array is allocated on each touch event.
	 */
	private final float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnImageTouchedListener onImageTouchedListener;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// MATRIX is required, otherwise ImageView ignores the matrix passed to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report scrolls, taps and
				// double taps for this gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onImageTouchedListener != null) {
					onImageTouchedListener.onImageTouched();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, a double tap drops all zoom and pan; at fitted size it zooms 2x
				// around the tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setOnImageTouchedListener(OnImageTouchedListener listener) {
		this.onImageTouchedListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The null check is needed because ImageView's constructor can call setImageDrawable
		// before this class's fields are assigned.
		if (suppMatrix != null) {
			suppMatrix.reset();
			fitCenter();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Refits only when the size really changes; suppMatrix keeps its zoom across the change.
		if (changed) {
			fitCenter();
		}
		return changed;
	}

	/**
	 * 当前相对于"整图居中显示"的放大倍数
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		// Reads only the x scale of suppMatrix, so 1 means fitted; this holds because the class
		// only scales and translates.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时自己处理拖动，不让外层ViewPager翻页
		if (getParent() != null) {
			// Claims the touch stream from parents while zoomed or during multi-touch, so an outer
			// pager does not take drags meant for panning.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at scale 3 a factor of 2 gives target min(6, 4) = 4, so the factor becomes 4/3
		// and the result is exactly 4; zooming out below 1 stops at 1.
		float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		factor = target / scale;
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		// Without a drawable, a laid-out view or a positive intrinsic size (color drawables report
		// -1), baseMatrix stays the identity.
		if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewW, viewH);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * 限制拖动范围：图片小于控件时居中，大于控件时不露出空白
	 */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			// Example: view 1000 wide, image mapped to 600 wide at left 100, so dx = (1000 - 600)
			// / 2 - 100 = 100, which centers it. An image wider than the view is moved back only
			// far enough that no gap shows at either edge.
			if (rect.width() <= viewW) {
				dx = (viewW - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewW) {
				dx = viewW - rect.right;
			}
			if (rect.height() <= viewH) {
				dy = (viewH - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewH) {
				dy = viewH - rect.bottom;
			}
			// The correction goes into suppMatrix so the next gesture starts from the clamped
			// position; drawMatrix is then rebuilt from it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}
}
