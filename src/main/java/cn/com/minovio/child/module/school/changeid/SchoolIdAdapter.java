/*
 * Binds each entry of the school list into an item_change_id row and reuses recycled rows through
 * a ViewHolder kept in the view tag. Each row shows the entry's name, school name and a round
 * avatar whose URL depends on the entry's type. Row 0 shows the text marker and every other row
 * shows the arrow. Tapping a row posts that entry's indexFromApps string on the default EventBus
 * under the ChangeId tag.
 */
package cn.com.minovio.child.module.school.changeid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

public class SchoolIdAdapter extends AbstractAdapter {

	public SchoolIdAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView=super.getLayoutInflater().inflate(R.layout.item_change_id, null);
			holder=new ViewHolder();
			holder.image=(CircleImageView) convertView.findViewById(R.id.head_img);
			holder.nameView=(TextView) convertView.findViewById(R.id.name);
			holder.description=(TextView) convertView.findViewById(R.id.description);
			holder.arrow=(TextView) convertView.findViewById(R.id.arrow);
			holder.right=(TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);
		String name=object.getString("name");
		final String index = object.getString("indexFromApps");
		String schoolName=object.getString("schoolName");
		holder.nameView.setText(name);
		holder.description.setText(schoolName);
		String path="";
		// Type 0 uses the teacher folder and any other type uses the parents folder. For example,
		// schoolId "s1", id 42 and updateTime 1000 give IMGURL/s1/teacher/42.jpg?1000. A new
		// updateTime therefore gives a new URL, so a changed avatar is not served from the cache
		// under the old one.
		if(object.getInt("type")==0){
			path = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/"
					+ object.getString("schoolId")
					+ "/teacher/"
					+ object.getLong("id")
					+ ".jpg?" + object.getLong("updateTime");
		}else{
			path = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/"
					+ object.getString("schoolId")
					+ "/parents/"
					+ object.getLong("id")
					+ ".jpg?" + object.getLong("updateTime");
		}
		ImageLoader.getInstance()
				.displayImage(
						path,
						holder.image,
						UIUtils.getHeadRoundImageOption(0, object.getString("gender"), false, false));
		// Both branches set both views, so a recycled row never keeps the marker or arrow state of
		// its previous position.
		if(position==0){
			holder.right.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
		}else{
			holder.right.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind, so a recycled row posts the index of the entry
		// it shows now, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(index,"cn.com.minovio.child.SchoolFragment.ChangeId");
			}
		});
		return convertView;
	}
	class ViewHolder{
		public CircleImageView image;
		public TextView nameView;
		public TextView description;
		public TextView arrow;
		public TextView right;
	}
}
