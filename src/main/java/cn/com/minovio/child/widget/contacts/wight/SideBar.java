/*
 * A vertical letter index drawn as evenly spaced labels. Touching it maps the finger's y to a
 * label, reports each newly touched label to the listener, highlights it, and shows it in an
 * optional overlay TextView. Drawing and touch handling share the same row-height formula, so the
 * label under the finger is the one drawn there. Releasing or cancelling clears the highlight and
 * hides the overlay.
 */
package cn.com.minovio.child.widget.contacts.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条，触摸时通知选中的字母并在中间显示
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted label, or -1 when none is highlighted. Replacing the letters resets
	 * it.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前触摸字母的浮层
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setLetter(String[] letters) {
		this.letters = letters;
		choose = -1;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		int width = getWidth();
		float density = getResources().getDisplayMetrics().density;
		// Each row gets the view height split evenly, but at most 20 dp. For example, a height of
		// 1620 px at density 2 with 27 letters gives min(60, 40) = 40, so the labels fill only the
		// top 1080 px.
		float singleHeight = Math.min((float) getHeight() / letters.length, 20 * density);
		for (int i = 0; i < letters.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Labels longer than one character are drawn smaller, at 9 dp instead of 12 dp.
			paint.setTextSize((letters[i].length() > 1 ? 9 : 12) * density);
			paint.setColor(i == choose ? Color.parseColor("#2fa8e1") : Color.parseColor("#666666"));
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// y is the text baseline, so each label sits at the bottom of its own row.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return true;
		}
		float density = getResources().getDisplayMetrics().density;
		float singleHeight = Math.min((float) getHeight() / letters.length, 20 * density);
		// Uses the same row height as onDraw, so the index matches the label drawn there. Touches
		// below the last label give an index past the end.
		int index = (int) (event.getY() / singleHeight);
		// Release or cancel clears the highlight and hides the overlay.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Reports only when the label changes and is in range, so a finger resting on one label
		// does not repeat the callback.
		if (index != choose && index >= 0 && index < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[index]);
				textDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		return true;
	}
}
