/*
 * Draws the image first. Then, if a content description is set, writes that text centred over the
 * image in white with a black shadow, at 12sp unless that is too wide for the view.
 */
package cn.com.minovio.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只靠图片表示的按钮：在图片上写出 android:contentDescription 的字，让人看出按钮做什么
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() == null) {
			return;
		}
		String word = getContentDescription().toString();
		paint.setTextSize(textSize);
		float width = paint.measureText(word);
		if (width > getWidth()) {
			// Shrinks the text in proportion so it fits: 150px of text in a 100px view is drawn at
			// two thirds of 12sp.
			paint.setTextSize(textSize * getWidth() / width);
		}
		// ascent is negative, so this baseline puts the middle of the text at the view's vertical
		// centre.
		canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
