/*
 * Shows a full-width pop-up date picker that starts at today. Confirm posts the chosen year and
 * month as a string on the default EventBus under a fixed tag, then closes; cancel only closes.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.Calendar;
import java.util.Locale;

import org.simple.eventbus.EventBus;

public class MonthChoosePickerPopuWindow extends PopupWindow {

	private Context context;
	private View view;

	private ImageView calendarIv;
	
	public MonthChoosePickerPopuWindow(Context context,ImageView calendarIv) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.calendarIv = calendarIv;
		view = inflater.inflate(R.layout.popuwindow_monthchoose_datepicker, null);

		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView confirm = (TextView)view.findViewById(R.id.tv_confirm);

		// Calendar.MONTH is zero-based, which is what DatePicker.init expects.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mYear = datePicker.getYear()+"";
				// DatePicker months are zero-based, hence +1; months below 10 are zero-padded, so
				// 3 becomes "03" and 11 stays "11".
				int monthNum = datePicker.getMonth()+1;
				String mMonth = "";
				if (monthNum < 10)
					mMonth = "0" + monthNum;
				else
					mMonth = monthNum + "";
				String mDay = "";
				// mDay is empty, so the posted string is the year and the two-digit month followed
				// by a trailing "-", with no day.
				String str = mYear + "-" + mMonth + "-" + mDay   ;
				// Only subscribers registered under this exact tag receive the string.
				EventBus.getDefault().post(str, "cn.com.minovio.child.cookbook.CookBookActivity.refresh_ui_by_date");
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the pop-up takes key input, including the back key.
		setFocusable(true);
		setAnimationStyle(R.style.popwin_anim_style_down);// 设置动画
	}

	  
}
