/*
 * Supplies the day cells of a sign-in calendar grid from a list of DateEntity given through
 * setDateList. Each getView call shades weekend days, marks today in blue, greys later days of the
 * current month and blanks days outside the displayed month. Tapping a cell looks up that day's
 * arrival and leave times in the rows held by CalendarTool. It then opens SignDetailActivity with
 * those times and the date, and finishes the host, so the context must be an Activity.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.JSONullableObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: CalendarGridViewAdapter
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setDateList is called; getCount then reports zero cells.
	 */
	private List<DateEntity> mDataList;
	
	private Resources mRes;
	
	/**
	 * These are set on each click and sent as extras, so they only ever hold the last tapped day.
	 */
	private String timeday;
	private String amtime;
	private String pmtime;
	public CalendarGridViewAdapter(Context context, Resources res) {
		this.mContext = context;
		mRes = res;
	}

	public void setDateList(List<DateEntity> list) {
		this.mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call; convertView is not reused.
		LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.calendar_item_layout, null);
		TextView tvDay = (TextView)layout.findViewById(R.id.calendar_item_tv_day);
		TextView cstate=(TextView) layout.findViewById(R.id.calendar_tip);
		cstate.setVisibility(View.GONE);
		if(mDataList != null){    //非空判断
			tvDay.setText(mDataList.get(position).day +"");
			//周六周日设成背景色
            Log.v("mDataList", "\u96c6\u5408\u662f\u5927\u5927\u53d4\u5927\u53d4\u6253\u5927\u53d4\u5927\u53d4\u5927\u53d4\u5927\u53d4\u5927\u53d4\u5927\u53d4\u5927\u53d4\u7684\u6492\u65e6\u6492"+mDataList);
			// Matches the Chinese names for Saturday and Sunday exactly.
			if(TextUtils.equals("星期六",mDataList.get(position).weekDay)||TextUtils.equals("星期日",mDataList.get(position).weekDay)){
				tvDay.setBackgroundColor(mRes.getColor(R.color.light_gray_line));
				tvDay.setTextColor(mRes.getColor(R.color.text_dark));
			}else{
				tvDay.setTextColor(mRes.getColor(R.color.text_dark));
			}
			//是现在的日期用蓝色背景
			if(mDataList.get(position).isSelfMonthDate && mDataList.get(position).isNowDate){
				// This runs after the weekend colouring, so today's blue wins even on a weekend.
				tvDay.setBackgroundColor(mRes.getColor(R.color.sign_blue));
				tvDay.setTextColor(mRes.getColor(R.color.white));
			}
			//当前日期之后用浅色
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			int year  = date.getYear();
			int month  = date.getMonth()+1;
			int day  = date.getDay();
			int data  = date.getDate();
			if(!mDataList.get(position).isNowDate){
				// Only a later day with the same month number is greyed. With today on the 10th,
				// day 15 of this month turns grey and day 5 keeps dark text.
				if(mDataList.get(position).day > data && mDataList.get(position).month == month){
					tvDay.setTextColor(mRes.getColor(R.color.text_gray));
				}
			}
			//不是本月的天数设为空
			if(!mDataList.get(position).isSelfMonthDate){
				// Filler days from neighbouring months keep their cell but show no number.
				tvDay.setText("");
			}
			//设置日期控件tag数据（年月日）
			layout.setTag(mDataList.get(position));
			
		}
		
		tvDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				timeday=mDataList.get(position).month + "月" + mDataList.get(position).day + "日" + "   " +mDataList.get(position).weekDay;
				// 当天的打卡记录（上午到校、下午离校）
				DateEntity date = mDataList.get(position);
				// Zero-pads month and day to two digits so the text can prefix the formatted time
				// strings.
				String day = String.format("%d-%02d-%02d", date.year, date.month, date.day);
				amtime = null;
				pmtime = null;
				// If several rows match, the last one's times are kept; if none match, both stay
				// null.
				for (JSONullableObject row : CalendarTool.getInstance().getrowList()) {
					if (String.valueOf(row.getString("reachTimeFormat")).startsWith(day)
							|| String.valueOf(row.getString("leaveTimeFormat")).startsWith(day)) {
						amtime = row.getString("reachTimeFormat");
						pmtime = row.getString("leaveTimeFormat");
					}
				}
				Intent i = new Intent();
				i.setClass(mContext,SignDetailActivity.class);
				i.putExtra("timeday",timeday);
				i.putExtra("amtime",amtime);
				i.putExtra("pmtime",pmtime);
				i.putExtra("month", date.month);
				i.putExtra("year", date.year);
				// Passes on the studentId from the host Activity's own intent.
				i.putExtra("studentId", ((Activity) mContext).getIntent().getStringExtra("studentId"));
				
				mContext.startActivity(i);
				((Activity) mContext).finish();
			}
		});

		
		
		return layout;
	}

	
	
}
