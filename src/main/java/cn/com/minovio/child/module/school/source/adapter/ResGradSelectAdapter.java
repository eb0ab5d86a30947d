/*
 * Lists grades for a CourceResDetailActivity to choose from, using a list the caller supplies
 * through setList. A tap on a row writes that grade's code and name into the shared ResSearchWords
 * singleton. Position 0 always means all grades, so its code is cleared. The tap then calls
 * setDefaultView and refresh on the activity, in that order.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.GradeModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.util.List;

/**
 * 类描述：年级选择适配器
 * 
 */

public class ResGradSelectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<GradeModule> list;
	/**
	 * Kept so a row tap can call back setDefaultView and refresh on the owning screen.
	 */
	private CourceResDetailActivity activity;

	public ResGradSelectAdapter(Context context, CourceResDetailActivity activity) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public Context getContext() {
		return context;
	}

	protected LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public List<GradeModule> getList() {
		return this.list;
	}

	public void setList(List<GradeModule> list) {
		// The list is stored as given, and nothing is notified here, so callers must call
		// notifyDataSetChanged themselves.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setList is
		// called.
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		GradeModule gradeModule = null;
		try {
			// The catch swallows out-of-range positions and failed casts, so this returns null
			// instead of throwing.
			gradeModule = getList() == null ? null : (GradeModule) getList().get(position);
		} catch (Exception e) {
		}
		return gradeModule;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and tags it with a holder only once. Recycled views reuse the tagged
		// holder.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_grade_select, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GradeModule module = getList().get(position);
		holder.name.setText(module.getGradeName());
		// A new listener is set on every bind and captures this row's position and module, so a
		// recycled view never acts for its old row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第一项表示全部年级
				if(position == 0){
					// A null grade code with the label "全部" stands for no grade filter. The module
					// at position 0 is not read for its code.
					ResSearchWords.getInstance().setGrade(null);
					ResSearchWords.getInstance().setGradeName("全部");
				}else{
					// The grade is stored as text through string concatenation; for example, a
					// grade of 3 becomes "3".
					ResSearchWords.getInstance().setGrade(module.getGrade() + "");
					ResSearchWords.getInstance().setGradeName(module.getGradeName());
				}
				// The view is reset before the refresh runs, so the new query starts from the
				// default layout.
				activity.setDefaultView();
				//然后刷新
				activity.refresh();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}

}
