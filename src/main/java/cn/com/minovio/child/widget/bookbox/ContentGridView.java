/*
 * A GridView that draws one shelf background behind each row before drawing its children, so the
 * covers sit on top of the shelves. Row height and the first row's position come from the first
 * visible child.
 */
package cn.com.minovio.child.widget.bookbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.com.minovio.child.R;

/**
 * 书架式的GridView：每一行书（课程封面）的后面画一层书架背景
 */
public class ContentGridView extends GridView {
	private Drawable shelf;

	public ContentGridView(Context context) {
		super(context);
		init();
	}

	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		shelf = getResources().getDrawable(R.drawable.bookshelf_layer);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() > 0) {
			View first = getChildAt(0);
			// Before layout, the child height is 0 and nothing is drawn. This guard also keeps the
			// loop step positive.
			int rowHeight = first.getHeight();
			if (rowHeight > 0) {
				int step = rowHeight + getVerticalSpacing();
				// Starts at the first child's top, which can be negative while scrolled, and
				// repeats every row plus vertical spacing until the view's bottom. For example,
				// top -100, row 300 and spacing 20 put shelves at -100, 220 and 540.
				for (int top = first.getTop(); top < getHeight(); top += step) {
					shelf.setBounds(0, top, getWidth(), top + rowHeight);
					shelf.draw(canvas);
				}
			}
		}
		super.dispatchDraw(canvas);
	}
}
