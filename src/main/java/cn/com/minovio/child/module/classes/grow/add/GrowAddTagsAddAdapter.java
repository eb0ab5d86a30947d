/*
 * Adapter for the tag grid: it draws each GrowTagsInfo in the given list as a text item,
 * highlighted when its selected flag is set. It keeps the caller's list reference rather than a
 * copy, so flag changes made by the caller appear after notifyDataSetChanged.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.List;

public class GrowAddTagsAddAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<GrowTagsInfo> tagsInfoList;
	class ViewHolder {
		public TextView tagView;
	}
	
	
	public GrowAddTagsAddAdapter(Context context, List<GrowTagsInfo> tagsInfoList) {
		layoutInflater = LayoutInflater.from(context);
		this.tagsInfoList = tagsInfoList;
	}
	
	@Override
	public int getCount() {
		return tagsInfoList.size();
	}

	@Override
	public Object getItem(int postion) {
		return tagsInfoList.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0; the code here locates tags by position instead.
		return 0;
	}

	@Override
	public View getView(int postion, View layConverView, ViewGroup layGroup) {
		ViewHolder viewHolder = null;
		if (layConverView == null) {
			layConverView = layoutInflater.inflate(R.layout.item_lable, null);
			viewHolder = new ViewHolder();
			viewHolder.tagView = (TextView) layConverView.findViewById(R.id.tv_health);
			layConverView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) layConverView.getTag();
		}
		viewHolder.tagView.setText(tagsInfoList.get(postion).getTitle());
		
		// The background is set in both branches because a recycled view may still show another
		// tag's state.
		if (tagsInfoList.get(postion).isIsched()) {
			viewHolder.tagView.setBackgroundResource(R.drawable.textview_break_true);
		}else{
			viewHolder.tagView.setBackgroundResource(R.drawable.textview_break);
		}
		return layConverView;
	}

}
