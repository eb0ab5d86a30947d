/*
 * Renders notice rows for a list whose item order the adapter takes as given, with a date header
 * only where a row's day differs from the row above and "today" in place of the current date. Each
 * row gets one of four colour blocks chosen from findGroupPosition, so rows of one day share a
 * colour. Tapping a row opens SchoolNoticeDetailActivity with the notice id, through the owning
 * activity for a result when one was given, otherwise through the context.
 */
package cn.com.minovio.child.module.school.notice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 学校通知列表适配器
 */
public class NoticeAdapter extends NewsAdapter {
	private ProgressDialog progressDialog;
	private RefreshableActivity activity;

	public NoticeAdapter(Context context, RefreshableActivity activity) {
		super(context);
		this.activity = activity;
	}

	/**
	 * Walks back from index while rows share the given day and returns the first earlier index
	 * with a different day, or 0. With days A,A,B,B at positions 0 to 3, position 3 returns 1 and
	 * position 1 returns 0.
	 */
	private int findGroupPosition(int index, String date) {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
		for (int i = index; i >= 0; i--) {
			String thisDate = df.format(new Date(
					getList().get(i).getLong("createTime")));
			if (!date.equals(thisDate))
				return i;
		}
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.notice_item, null);
			holder = new ViewHolder();
			holder.headImgView = (TextView)convertView.findViewById(R.id.color);//颜色块
			holder.dateView = (TextView)convertView.findViewById(R.id.date);//日期
			holder.titleView = (TextView)convertView.findViewById(R.id.title);//标题
			holder.timeView = (TextView)convertView.findViewById(R.id.time);//时间
			holder.imageView = (ImageView)convertView.findViewById(R.id.image);//图片
			holder.line = (TextView)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		progressDialog =  new ProgressDialog(super.getContext());
		progressDialog.setMessage("操作中...");
	
		final JSONullableObject object = getList().get(position);

		DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
		String date = df.format(new Date(object.getLong("createTime")));
		
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
		String time = sdf3.format(new Date(object.getLong("createTime")));
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date_now = sdf.format(new Date(System.currentTimeMillis()));//现在的日期
		String date_current = sdf.format(new Date(getList().get(position).getLong("createTime")));//当前item的日期
		// The divider starts hidden and is shown only on a row whose day differs from the previous
		// row, so position 0 never gets one.
		holder.line.setVisibility(View.GONE);
		holder.dateView.setText(date_current);
		holder.timeView.setText(time);
		holder.titleView.setText(object.getString("title"));
		//当前item的日期是否与今天相同
		if(date_current.equals(date_now) ){
         	holder.dateView.setText(R.string.today);//显示“今天”
			if(position-1 >= 0) {
				String date_pre =sdf.format(new Date(getList().get(position-1).getLong("createTime")));
				if(date_current.equals(date_pre)){
					holder.dateView.setVisibility(View.GONE);
				}else{
					holder.dateView.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
				}
			}else{
				holder.dateView.setVisibility(View.VISIBLE);
			}
		}else{
			if(position-1 >= 0){
				String date_pre = sdf.format(new Date(getList().get(position-1).getLong("createTime")));
				if(date_current.equals(date_pre)){
					holder.dateView.setVisibility(View.GONE);
				}else{
					holder.dateView.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
				}
			}else{
				holder.dateView.setVisibility(View.VISIBLE);
			}
		}
		int color = R.color.notice0;
		// Uses the group boundary index modulo 4, so in the A,A,B,B example the A rows get notice0
		// and the B rows notice1.
		switch(findGroupPosition(position, date) % 4) {
		case 1:
			color = R.color.notice1;
			break;
		case 2:
			color = R.color.notice2;
			break;
		case 3:
			color = R.color.notice3;
			break;
		default:
			color = R.color.notice0;
		}
		holder.headImgView.setBackgroundResource(color);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), SchoolNoticeDetailActivity.class);
				i.putExtra("id", object.getLong("id"));
				i.putExtra("module","notice_child");
				if (activity != null) {
					activity.startActivityForResult(i, 0);
				} else {
					getContext().startActivity(i);
				}
			}
		});
		return convertView;
	}
	class ViewHolder{
		public TextView headImgView;
		public TextView dateView;
		public TextView titleView;
		public TextView timeView;
		public ImageView imageView;
		public TextView line;
	}
}
