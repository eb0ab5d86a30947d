/*
 * Grid adapter for picking students: it shows each student's name and avatar from the JSON rows in
 * getList() and stores the chosen rows as positions in selectedSet. Tapping a cell toggles its
 * position and swaps the selected and unselected icons at once. getView redraws the icons from the
 * set, so recycled cells stay correct. getSelectedList and getSelectedNames map the stored
 * positions back to id and name strings for the selection screen.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrowStudentAddAdapter extends AbstractAdapter {
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.displayer(new RoundedBitmapDisplayer(10))
	.showImageForEmptyUri(R.drawable.default_head)
	.showImageOnFail(R.drawable.default_head)
	.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
	.considerExifParams(false)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	/**
	 * Stores positions into getList(), not student ids, so a selection refers to whatever row sits
	 * at that position.
	 */
	private Set<Integer> selectedSet = new HashSet<Integer>();

	class ViewHolder {
		public ImageView selectedView;
		public ImageView unSelectedView;
		public TextView titleText;
		public ImageView imageView;
	}

	public GrowStudentAddAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_student_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.selected);
			viewHolder.unSelectedView = (ImageView) convertView.findViewById(R.id.unselected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final JSONullableObject students = (JSONullableObject) getList().get(position);
		viewHolder.titleText.setText(students.getString("name"));
		// The avatar URL is the base, school id, "/student/", student id, ".jpg?" and update time.
		// School 3, student 42 and time 1000 give .../3/student/42.jpg?1000, so a new updateTime
		// yields a new URL.
		ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ students.getLong("schoolId") + "/student/" + students.getLong("id") + ".jpg?"
				+ students.getLong("updateTime"), viewHolder.imageView,
				UIUtils.getHeadRoundImageOption(10, students.getString("gender"),false,true));
		final ViewHolder holder1 = viewHolder;
		// A new listener is set on every bind, so a recycled cell always toggles the position and
		// holder it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (selectedSet.contains(position)) {
					selectedSet.remove(position);
					holder1.selectedView.setVisibility(View.INVISIBLE);
					holder1.unSelectedView.setVisibility(View.VISIBLE);
				} else {
					selectedSet.add(position);
					holder1.selectedView.setVisibility(View.VISIBLE);
					holder1.unSelectedView.setVisibility(View.INVISIBLE);
				}
			}
		});
		if(holder1.selectedView.getVisibility()==View.INVISIBLE||holder1.selectedView.getVisibility()==View.GONE){
			holder1.unSelectedView.setVisibility(View.VISIBLE);
		}
		// The set decides the final icon state, replacing whatever a recycled cell showed for its
		// previous row.
		if (selectedSet.contains(position)) {
			holder1.selectedView.setVisibility(View.VISIBLE);
			holder1.unSelectedView.setVisibility(View.INVISIBLE);
		}else{
			holder1.selectedView.setVisibility(View.INVISIBLE);
			holder1.unSelectedView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 获取选中的学生
	 * @return
	 */
	public List<String> getSelectedList(){
		List<String> set = new ArrayList<String>();
    	// The order follows the HashSet's iteration, not the order of the taps.
    	for(Integer integer : selectedSet){
    		JSONullableObject students = (JSONullableObject) getList().get(integer);
    		set.add(students.getString("id"));
    	}
    	
		return set;
	}
	 
	/**
	 * 获取选中的名字
	 * @return
	 */
	public List<String> getSelectedNames(){
		List<String> set = new ArrayList<String>();
    	for(Integer integer : selectedSet){
    		JSONullableObject students = (JSONullableObject) getList().get(integer);
    		set.add(students.getString("name"));
    	}
		return set;
	}
	
	/**
	 * 全选所有学生
	 */
	public void selecteAll(){
		// Adds every index from 0 to size minus 1. Positions already chosen stay selected, and
		// nothing is ever deselected here.
		for (int i = 0; i < getList().size(); i++) {
			selectedSet.add(i);
			notifyDataSetChanged();
		}
	}
}
