/*
 * Shows a popup that lists a student's parents for one action chosen by type: call, private
 * message or weibo. The title matches the action. The rows are shown by a ClassmatePopAdapter,
 * which also handles item clicks, and a cancel button closes the popup. The popup passes itself
 * and the student's name to the adapter.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class ClassesClickPopupWindow extends PopupWindow {

	private View view;
	/**
	 * These codes match the ones ClassmatePopAdapter switches on. Any other type leaves the title
	 * as the layout defines it.
	 */
	private static final int Call = 2;
	private static final int Message = 3;
	private static final int Weibo = 4;
	private ClassmatePopAdapter popAdapter;
	private ListView listView;
	private TextView title;
	

	public ClassesClickPopupWindow(Context context, int type, long studentId,
			String studentName, long updateTime,List<JSONullableObject> rowList) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.classes_onclick_popup, null);
		listView = (ListView) view.findViewById(R.id.list);
		title = (TextView) view.findViewById(R.id.title);
		switch (type) {
		case Call:
			title.setText("选择要拨打电话的家长号码");
			break;

		case Message:
			title.setText("选择要私信的家长");
			break;

		case Weibo:
			title.setText("选择要访问微博的家长");
			break;

		}
		popAdapter =new ClassmatePopAdapter(view.getContext(),type,studentName,this);
		// The adapter reads name, mobile and id from each row.
		popAdapter.setList(rowList);
		UIUtils.setListViewHeightBasedOnChildren(listView);
        popAdapter.notifyDataSetChanged();
		listView.setAdapter(popAdapter);
		setContentView(view);
		TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}
	
	/**
	 * Public way for other code to close the popup; it only calls dismiss.
	 */
	public void cancle(){
		dismiss();
	}
}
