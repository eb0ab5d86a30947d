/*
 * A full-width popup with two choices. Each choice starts ClassesWeiboAddActivity with the extra
 * "flag" set to 0 or 1 and then closes the popup; cancel only closes it. The context passed in
 * must be an Activity, because add casts it in order to start the screen for a result.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.R;

/**
 * 学校管理员发微博时选择：班级微博（flag 0）或校园微博（flag 1）
 */
public class WeiboPopupWindow extends PopupWindow {

	@SuppressLint("InflateParams")
	public WeiboPopupWindow(final Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.weibo_onclick_popup, null);
		setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("请选择发布的微博：");
		TextView classesWeibo = (TextView) view.findViewById(R.id.classes_weibo_item);
		TextView schoolWeibo = (TextView) view.findViewById(R.id.school_weibo_item);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		classesWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add(context, 0);
			}
		});
		schoolWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add(context, 1);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives touches and the back key while it is shown.
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}

	/**
	 * Starts the compose screen for a result with request code 0, so the host Activity's
	 * onActivityResult sees that code when the screen returns. The popup is then dismissed so it
	 * does not stay on top.
	 */
	private void add(Context context, int flag) {
		Intent intent = new Intent(context, ClassesWeiboAddActivity.class);
		intent.putExtra("flag", flag);
		((Activity) context).startActivityForResult(intent, 0);
		dismiss();
	}
}
