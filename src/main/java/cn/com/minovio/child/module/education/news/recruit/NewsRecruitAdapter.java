/*
 * Flattens an array of NewsRecruitType groups into one row list, where each group's header row is
 * followed by its news rows, and shows them with two view types. A header row opens
 * NewsRecruitTypeActivity for its group through its "more" view. A news row opens the news detail
 * through NewsClickListener with the default module. setTypes rebuilds the rows but does not call
 * notifyDataSetChanged itself.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsClickListener;
import cn.com.minovio.child.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘考试资讯按类别分组：每组一行类别名（点“更多”打开该类别的全部资讯），下面是该类别的资讯
 */
public class NewsRecruitAdapter extends BaseAdapter {

	private Context context;
	/** 每行：NewsRecruitType为组标题，JSONullableObject为资讯 */
	private List<Object> rows = new ArrayList<Object>();

	public NewsRecruitAdapter(Context context) {
		this.context = context;
	}

	public void setTypes(NewsRecruitType[] types) {
		// Clearing first means each call replaces the rows rather than appending, and null entries
		// are skipped. For example, two types with 3 and 2 news give 7 rows: header, 3 news,
		// header, 2 news.
		rows.clear();
		for (NewsRecruitType type : types) {
			if (type != null) {
				rows.add(type);
				rows.addAll(type.getList());
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types stop the ListView from handing a header view to a news row or the
		// reverse, which matters because getView inflates only when convertView is null.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for headers and 1 for news, matching the instanceof check in getView.
		return rows.get(position) instanceof NewsRecruitType ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		Object row = rows.get(position);
		if (row instanceof NewsRecruitType) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_recruit_type_items, null);
			}
			final NewsRecruitType type = (NewsRecruitType) row;
			((TextView) convertView.findViewById(R.id.title)).setText(type.getTypeName());
			// Only the "more" view is clickable on a header; the header row itself gets no
			// listener here.
			convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, NewsRecruitTypeActivity.class);
					i.putExtra("type", type.getType());
					context.startActivity(i);
				}
			});
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_recruit_items, null);
			}
			JSONullableObject object = (JSONullableObject) row;
			((TextView) convertView.findViewById(R.id.title)).setText(object.getString("title"));
			((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
			// The two-argument listener is used, so these rows open with the module
			// "news_education".
			convertView.setOnClickListener(new NewsClickListener(context, object.getLong("id")));
		}
		return convertView;
	}
}
