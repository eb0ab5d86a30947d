/*
 * Supplies the rows of a tag filter list, one per ResTagModule, each showing the tag name. Tapping
 * a row writes the chosen tag code and name into the shared ResSearchWords singleton, then asks
 * the owning ClassCourseResDetailActivity to reset its view and reload. The row at position 0 acts
 * as the "all" choice. Until setList is called, the adapter reports no rows.
 */
package cn.com.minovio.child.module.classes.course.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.util.List;

public class ClassResTagsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ResTagModule> list;

	private ClassCourseResDetailActivity activity;

	public ClassResTagsAdapter(Context context, ClassCourseResDetailActivity mactivity) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = mactivity;
	}

	public Context getContext() {
		return this.context;
	}

	protected LayoutInflater getLayoutInflater() {
		return this.layoutInflater;
	}

	public List<ResTagModule> getList() {
		return list;
	}

	public void setList(List<ResTagModule> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty rather than failing before
		// setList is called.
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		// Any exception from get, such as an out-of-range position, is swallowed, so callers get
		// null instead of a crash.
		Object ret = null;
		try {
			ret = getList() == null ? null : getList().get(position);
		} catch (Exception ex) {
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new item_grade_select row is inflated only when there is no recycled one to reuse; its
		// holder is kept in the view's tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_grade_select, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This line has no null check: it relies on getCount having reported rows, which only
		// happens when the list is non-null.
		final ResTagModule tag = (ResTagModule) getList().get(position);
		holder.name.setText(tag.getTagName());
		// A new listener is set on every bind so that a recycled row acts on its current position
		// and tag, not the ones it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 0 clears the tag filter to null and shows "全部". Any other row stores
				// the tag code as a string through concatenation, so code 5 becomes "5".
				if(position==0){
					ResSearchWords.getInstance().setTags(null);
					ResSearchWords.getInstance().setTagsName("全部");
				}else {
					ResSearchWords.getInstance().setTags(tag.getTagCode()+"");
					ResSearchWords.getInstance().setTagsName(tag.getTagName());
				}
				// The search words are updated before the refresh call so that the reload reads
				// the new filter.
				activity.setDefaultView();
				activity.refresh();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}

}
