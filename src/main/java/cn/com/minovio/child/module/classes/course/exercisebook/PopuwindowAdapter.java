/*
 * Binds rows of a course selection list: each row shows courseName and takes its highlight from
 * the item's own isSelected flag. A selected item gets white text on a blue background with the
 * icon visible; any other item gets black on white with the icon hidden. The selection is stored
 * only on the list items, so the adapter keeps no selected position of its own.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class PopuwindowAdapter extends AbstractAdapter{

	public PopuwindowAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.popwindowlistcontent, null);
			holder = new ViewHolder();
			holder.bgLL = (LinearLayout) convertView.findViewById(R.id.ll_select_subject);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_select_subject);
			holder.titleIv = (ImageView) convertView.findViewById(R.id.iv_select_subject);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Starts from the unselected look so a recycled row never keeps an earlier highlight; the
		// branch below then sets the final state.
		holder.titleIv.setVisibility(View.INVISIBLE);
		holder.bgLL.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		JSONullableObject object = (JSONullableObject) getList().get(position);
		// A null item gets an empty title rather than keeping the recycled row's text.
		if(object!=null){
			holder.titleTv.setText(object.getString("courseName"));
		}else{
			holder.titleTv.setText("");
		}
		// Colour, icon and background are all switched together so the three never disagree.
		if(((JSONullableObject) getList().get(position)).isSelected()){
			holder.titleTv.setTextColor(getContext().getResources().getColor(R.color.white));
			holder.titleIv.setVisibility(View.VISIBLE);
			holder.bgLL.setBackgroundColor(getContext().getResources().getColor(R.color.blue_text_title));
		}else{
			holder.titleTv.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.titleIv.setVisibility(View.INVISIBLE);
			holder.bgLL.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		}
		return convertView;
	}

	class ViewHolder {
		private LinearLayout bgLL;
		private ImageView titleIv;
		private TextView titleTv;
	}

}
