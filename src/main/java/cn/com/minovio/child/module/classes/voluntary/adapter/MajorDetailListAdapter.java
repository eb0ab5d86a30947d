/*
 * Binds one row per school for a chosen major. Each row shows the school name, which opens the
 * school detail screen when tapped, and the school's lowest score with the 分 suffix. Each inflated
 * view stores a ViewHolder in its tag, so the view lookups run once per inflation rather than on
 * every bind.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.voluntary.CollegeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/** 
 * 以专业为中心适配器
 */
public class MajorDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<JSONullableObject> schoolList = new ArrayList<JSONullableObject>();

	public MajorDetailListAdapter(Context context, List<JSONullableObject> list) {
		super();
		this.context = context;
		// Kept by reference, so the caller's list is the data the rows read.
		this.schoolList = list;
	}

	@Override
	public int getCount() {
		return schoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 加载并设置布局
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_major_item, null);
			viewHolder = new ViewHolder();
			viewHolder.schoolNameListTv = (TextView) convertView
					.findViewById(R.id.schoolNameListTv);
			viewHolder.minScoreListTv = (TextView) convertView
					.findViewById(R.id.minScoreListTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener can capture it. The listener is replaced on every bind, so a
		// recycled view always opens the school it currently shows.
		final String schId = schoolList.get(position).getString("schId");
		String schoolName = schoolList.get(position).getString("schName");
		String minScore = schoolList.get(position).getString("minScore");
		if(!TextUtils.isEmpty(schoolName)){
			viewHolder.schoolNameListTv.setText(schoolName);
		}else{
			viewHolder.schoolNameListTv.setText("");
		}
		// Only the name text is clickable, not the whole row.
		viewHolder.schoolNameListTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CollegeDetailActivity.class);
				intent.putExtra("schId", schId);
				context.startActivity(intent);
			}
		});
		// A score of "580" shows as 580分. An empty or null score blanks the view, so a recycled
		// row never keeps an earlier score.
		if(!TextUtils.isEmpty(minScore)){
			viewHolder.minScoreListTv.setText(minScore+"分");
		}else{
			viewHolder.minScoreListTv.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView schoolNameListTv; 
		private TextView minScoreListTv; 
	}
}
