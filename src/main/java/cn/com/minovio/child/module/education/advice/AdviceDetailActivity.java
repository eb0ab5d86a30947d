/*
 * Shows one advice item, fetched by the id in the launching Intent, with its title, author,
 * deadline and description. refresh() copies the id into a field before the base class builds the
 * URL from it. ok() picks the current user's name from the session, teacher or parent, and
 * compares the item's end date with today's date. Depending on that comparison it enables an
 * action button that opens AdviceRequstActivity with that name and the item id.
 */
package cn.com.minovio.child.module.education.advice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdviceDetailActivity extends RefreshableActivity {
	private Context context;
	private TextView titleText;
	private TextView nameText;
	private TextView timeText;
	private TextView descriptionWeb;
	private TextView add;
	private Long id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (TextView) findViewById(R.id.description);
		nameText = (TextView) findViewById(R.id.name);
		add = (TextView) findViewById(R.id.add);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.advice_detail;
	}

	@Override
	protected String getTitleText() {
		return "征求详情";
	}

	@Override
	protected String getUrl() {
		// Relies on refresh() having set id first. Otherwise the URL ends in "null".
		return ChildApplication.education.getEducationRestUrl() + "/advice/"+id;
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		// The name sent with an opinion is the teacher's or parent's "name" from the session, or
		// an empty string when no one is logged in.
		if (Session.getInstance().isLogined()) {
			if (Session.getInstance().isTeacher()) {
				name = Session.getInstance().getTeacher().getString("name");
			} else {
				name = Session.getInstance().getParents().getString("name");
			}
		} else {
			name = "";
		}

		final JSONullableObject object = new JSONullableObject(bs);
		String timeGet = object.getString("endDate");
		// Today's date comes from Helper.getTimeYear on the current time. A response whose
		// toString() is null ends the screen with a toast before anything is bound. Otherwise the
		// button label follows Helper.CompareDate(endDate, today).
		String timeNow = Helper.getTimeYear(System.currentTimeMillis());		if(object.toString()==null){			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)",					Toast.LENGTH_SHORT).show();		finish();	return;		}		boolean isOutDate = Helper.CompareDate(timeGet,timeNow);		add.setText(isOutDate==true?"提意见":"已过期");
		add.setVisibility(View.VISIBLE);
		// The button is always made visible, but a click listener is attached only when the
		// comparison is true, so otherwise it is a plain label.
		if (isOutDate) {
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("name", name);
					// The id is forwarded as the item's String field, which the request screen
					// reads back with getStringExtra.
					i.putExtra("id", object.getString("id"));
					i.setClass(context, AdviceRequstActivity.class);
					startActivity(i);
				}
			});
		}
		titleText.setText(object.getString("title"));
		nameText.setText(object.getString("userName"));
		// Combines the endDate string with an HH:mm time formatted from the separate "time"
		// millisecond field.
		timeText.setText("截止日期："+object.getString("endDate")+" "+new SimpleDateFormat("HH:mm").format(new Date(object.getLong("time"))));
		String description;
		if (object.getString("description") == null) {
			description = "";
		} else {
			description = object.getString("description");
		}
		descriptionWeb.setText(description);
	}

	@Override
	public void refresh() {
		// Must run before super.refresh() so getUrl() sees this load's id.
		id = getIntent().getExtras().getLong("id");
		super.refresh();
	}
}
