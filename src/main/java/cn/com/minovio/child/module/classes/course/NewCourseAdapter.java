/*
 * Turns each course row into a fixed-size grid tile holding a subject cover image and a short
 * coloured label. A static map from course name to a Lession pair picks the cover drawable and the
 * label colour, with defaults for names not in the map. Tapping a tile's image forwards its
 * courseId and name through a MyOnClickListener to the OnNewsItem given at construction. Both
 * course fragments implement that callback.
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.bookbox.UtilMethod;

import java.util.HashMap;

public class NewCourseAdapter extends AbstractAdapter {
	private Context mContext;
	
	private OnNewsItem clickListener;
	
	/**
	 * Callback for a tapped tile, receiving the row's courseId and courseName.
	 */
	public interface OnNewsItem {

		public void oNitemClick(long coureseId,String courseName);

	}
	
	public NewCourseAdapter(Context context,OnNewsItem clickListener) {

		super(context);
		mContext = context;
		this.clickListener = clickListener;

}
	
	/**
	 * Pairs a colour resource id with a cover drawable resource id for one subject.
	 */
	static class Lession {
		public Lession(int color, int cover) {
			super();
			this.color = color;
			this.cover = cover;
		}

		private int color;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		private int cover;

		public int getCover() {
			return cover;
		}

		public void setCover(int cover) {
			this.cover = cover;
		}
	}

	/**
	 * Built once when the class loads and shared by every adapter instance. A courseName must
	 * match a key exactly to get its own cover and colour; any other name falls back to the
	 * defaults in getView.
	 */
	private static HashMap<String, Lession> mCoverMap;
	static {
		mCoverMap = new HashMap<String, Lession>();
		mCoverMap.put("语文", new Lession(R.color.ic_color_chi, R.drawable.ic_cover_chinese));
		mCoverMap.put("数学", new Lession(R.color.ic_color_mat, R.drawable.ic_cover_math));
		mCoverMap.put("英语", new Lession(R.color.ic_color_eng, R.drawable.ic_cover_english));
		mCoverMap.put("物理", new Lession(R.color.ic_color_phy, R.drawable.ic_cover_physical));
		mCoverMap.put("化学", new Lession(R.color.ic_color_che, R.drawable.ic_cover_chemistry));
		mCoverMap.put("生物", new Lession(R.color.ic_color_bio, R.drawable.ic_cover_biology));
		mCoverMap.put("政治", new Lession(R.color.ic_color_pol, R.drawable.ic_cover_politics));
		mCoverMap.put("历史", new Lession(R.color.ic_color_his, R.drawable.ic_cover_histroy));
		mCoverMap.put("地理", new Lession(R.color.ic_color_geo, R.drawable.ic_cover_geography));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		if (convertView == null) {
			layout = new RelativeLayout(mContext);
			// Each tile is 90 by 150 dp. The padding is in raw pixels, so if the height converts
			// to 300 px, the top padding is 30 and the bottom padding is 20.
			int width = UtilMethod.DipToPixels(mContext, 90);
			int height = UtilMethod.DipToPixels(mContext, 150);
			layout.setLayoutParams(new AbsListView.LayoutParams(width, height));
			layout.setPadding(5, height / 10, 5, height / 15);
		} else {
			layout = (RelativeLayout) convertView;
			// recycled cell: drop the previous item's views before adding new ones
			layout.removeAllViews();
		}

		// The child views are recreated on every call, because the recycled branch has already
		// emptied the layout.
		JSONullableObject ob = (JSONullableObject) getList().get(position);
		ImageView image = new ImageView(layout.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		TextView text = new TextView(layout.getContext());
		text.setGravity(Gravity.LEFT);
		text.setTextColor(layout.getResources().getColor(R.color.blue_switch));
		// Unit 0 is pixels, the same unit getTextSize returns. The size is truncated and then
		// grows by one pixel, so 28.5 becomes 29.
		text.setTextSize(0, (int) text.getTextSize() + 1);
		RelativeLayout.LayoutParams layoutImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutText.setMargins(UIUtils.dp2px(getContext(), 14), 0, 0, UIUtils.dp2px(getContext(), 24));
		String name = ob.getString("courseName");

		// Names missing from the map get the generic ic_cover_others image.
		image.setImageResource(mCoverMap.get(name) != null ? mCoverMap.get(name).getCover()
				: R.drawable.ic_cover_others);
		layout.addView(image, layoutImage);

		// Labels longer than four characters are cut to their first four; a six-character name
		// shows only its first four characters.
		text.setText(name.length() > 4 ? name.substring(0, 4) : name);

		// The label colour comes from the map entry, or ic_color_bio when the name has none.
		text.setTextColor(getContext().getResources().getColor(
				mCoverMap.get(name) != null ? mCoverMap.get(name).getColor() : R.color.ic_color_bio));

		layout.addView(text, layoutText);
		
		// Only the image takes clicks. The listener is rebuilt for each call with this row's id
		// and name, so a recycled tile reports the row it now shows.
		image.setOnClickListener(new MyOnClickListener(ob.getLong("courseId"),name));
		return layout;

	}
	
	
	class MyOnClickListener implements View.OnClickListener {

		private long id;

		private String name;
		
		public MyOnClickListener(long id,String name) {
			this.id = id;
			this.name=name;
		}

		@Override
		public void onClick(View v) {
			clickListener.oNitemClick(id,name);

		}
	}

}
