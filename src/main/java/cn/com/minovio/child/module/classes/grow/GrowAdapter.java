/*
 * Renders a growth timeline. Each record in the list becomes a row with a section header, a
 * timestamp, a collapsible description, a picture grid, tag chips and, for non-parents, a menu
 * button. The header is worked out by comparing the record's year and month with those of the row
 * before it, so the list is expected to be in time order. The menu opens GrowPopupWindow, handing
 * it the record, the whole list, the Refreshable passed to the constructor and the user object.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowPopupWindow;
import cn.com.minovio.child.module.classes.grow.tools.TagsAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GrowAdapter extends AbstractAdapter {

	private Refreshable refreshable;

	private JSONullableObject userObject;
	/**
	 * One expansion flag is shared by every row instead of being kept per row. Each description
	 * click flips it, so after one row is expanded, the next click on any row collapses that row.
	 */
	private int flag = 0;

	public GrowAdapter(Context context, Refreshable refreshable, JSONullableObject userObject) {
		super(context);
		this.refreshable = refreshable;
		this.userObject = userObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.grow_list_items, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.content_date);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			holder.tip = (TextView) convertView.findViewById(R.id.tip);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.more = (LinearLayout) convertView.findViewById(R.id.more);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.picGrid = (SquareGridView) convertView.findViewById(R.id.pic_grid);
			holder.tags = (GridView) convertView.findViewById(R.id.tags);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		final String year = DateFormat.format("yyyy", object.getLong("time")).toString();
		final String month = DateFormat.format("MM", object.getLong("time")).toString();
		// Later rows show a header only when something changes: a new year shows the year, the
		// same year with a new month shows the month, and the same month hides the header. For
		// example, a row in month 04 after one in month 05 of the same year shows 04月.
		if (position > 0) {
			JSONullableObject objectBefore = (JSONullableObject) getList().get(position - 1);
			String yearBefore = DateFormat.format("yyyy", objectBefore.getLong("time")).toString();
			String monthBefore = DateFormat.format("MM", objectBefore.getLong("time")).toString();
			if (yearBefore.equals(year)) {
				if (monthBefore.equals(month)) {
					holder.time.setVisibility(View.GONE);
				} else {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(month + "月");
				}
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(year + "年");
			}
		} else {
			// The first row always shows a header: 现在 when its year and month equal the current
			// ones, otherwise only its year, even if that is the current year.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");// 设置日期格式
			String dateNow = df.format(new Date());// new Date()为获取当前系统时间
			holder.time.setVisibility(View.VISIBLE);
			if (dateNow.equals(year + "-" + month)) {
				holder.time.setText("现在");
			} else {
				holder.time.setText(year + "年");
			}

		}

		holder.date.setText(new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(new Date(object.getLong("time"))));
		// A null description is replaced with an empty string so a reused row does not keep the
		// earlier text.
		if (object.getString("description") != null) {
			holder.description.setText(object.getString("description"));
		} else {
			holder.description.setText("");
		}
		// summary must be present. Its string value "true" marks the record with a visible tip and
		// a red dot; any other value hides the tip (INVISIBLE keeps its space) and uses a white
		// dot.
		if (object.getString("summary").equals("true")) {
			holder.tip.setVisibility(View.VISIBLE);
			holder.circle.setBackgroundResource(R.drawable.red_circle);
		} else {
			holder.tip.setVisibility(View.INVISIBLE);
			holder.circle.setBackgroundResource(R.drawable.white_circle);
		}
		holder.description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					holder.description.setMaxLines(10);
					flag = 1;
				} else {
					holder.description.setMaxLines(2);
					flag = 0;
				}

			}
		});

		// A new ImageAdapter is built on every bind from the record's student id, id, picture
		// count and time. The grid's height is set for 3 columns after the adapter is attached,
		// and the grid is hidden when the adapter is empty.
		ImageAdapter adapter = new ImageAdapter(super.getContext(), R.layout.weibo_pic_list);
		adapter.setGrowImage("grow", object.getLong("studentId"), object.getLong("id"), object.getInt("pic"),
				object.getLong("time"));
		holder.picGrid.setAdapter(adapter);
		UIUtils.setGridViewHeightBasedOnChildren(holder.picGrid, 3);
		if (adapter.getCount() == 0) {
			holder.picGrid.setVisibility(View.GONE);
		} else {
			holder.picGrid.setVisibility(View.VISIBLE);
		}


		// A fresh TagsAdapter on every bind clears tags left by a reused row. The label list is
		// set only when its first entry is not an empty string.
		TagsAdapter tagsAdapter = new TagsAdapter(getContext());
		holder.tags.setAdapter(tagsAdapter);
		ArrayList<String> labelList = object.getStringToList("labelNames");
		if (!labelList.get(0).equals("")) {
			tagsAdapter.setList(labelList);
		}

		// Parents never get the menu button; other roles get a listener that shows the popup at
		// the bottom center of the screen.
		if (Session.getInstance().isParents()) {
			holder.more.setVisibility(View.GONE);
		} else {
			holder.more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GrowPopupWindow popupWindow = new GrowPopupWindow(getContext(), object, refreshable, getList(),
							userObject);
					// 显示窗口
					popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once at inflation and reused on every later bind.
	 */
	class ViewHolder {

		public LinearLayout more;
		public TextView time;
		public TextView circle;
		public TextView tip;
		public TextView date;
		public TextView description;
		public GridView tags;
		public SquareGridView picGrid;
	}
}
