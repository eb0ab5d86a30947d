/*
 * Builds the cells of the class menu from a list of JSON module entries, each with a numeric tag,
 * a name, an icon file and an update time, and opens a screen when a cell is tapped. getView fills
 * a recycled cell, makes it a square a third of the screen wide, loads its icon and attaches a
 * ClassMenuClick holding the entry's tag, name and URL. Shared preferences record which tags the
 * user has already seen. The first rendering pass records every tag it draws. Later passes mark
 * unrecorded tags as new, and a click records its tag. The click target depends on the tag and on
 * whether the session user is a teacher.
 */
package cn.com.minovio.child.fragment.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.broadcast.BroadcastListActivity;
import cn.com.minovio.child.module.classes.course.CourseActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;
import cn.com.minovio.child.module.classes.course.score.GradeBookDetailForParentActivity;
import cn.com.minovio.child.module.classes.course.score.GradeBookDetailForTeacherActivity;
import cn.com.minovio.child.module.classes.grow.GrowActivity;
import cn.com.minovio.child.module.classes.grow.GrowTeacherActivity;
import cn.com.minovio.child.module.classes.signcard.SignCardActivity;
import cn.com.minovio.child.module.classes.signcard.SignDetailActivity;
import cn.com.minovio.child.module.classes.star.StarActivity;
import cn.com.minovio.child.module.classes.voluntary.VoluntaryMenuActivity;
import cn.com.minovio.child.module.classes.webview.NewsUrlActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ClassesMenuAdapter extends AbstractAdapter {

	/**
	 * Kept so getView can reach the window service to measure the display.
	 */
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor spEditor;
	/**
	 * Badge counters: getView shows a cell's toggle badge when the counter for its tag is above
	 * zero, checking only weibo, homework, grow and sign.
	 */
	int notice = 0;
	int weibo = 0;
	int message = 0;
	int homework = 0;
	int health = 0;
	int chartmessage = 0;
	int grow = 0;
	int sign = 0;

	public ClassesMenuAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * These values match the "tag" field of the module entries; only WEBNEWS entries also carry a
	 * "url".
	 */
	private static final int WEIBO = 0;
	private static final int COURSE = 1;
	private static final int ACTIVITYS = 2;
	private static final int STAR = 3;
	private static final int GROW = 4;
	private static final int VOLUNTARY = 6;
	private static final int BROADCAST = 7;
	private static final int GRADEBOOK = 8;
	private static final int WEBNEWS = 99;
	private static final int SIGNCARD=9;
	/**
	 * Default destination for each tag in both roles. GROW and GRADEBOOK have no entry because
	 * onClick picks role-specific screens for them, and onClick also overrides SIGNCARD in both
	 * roles.
	 */
	private static HashMap<Integer, Class<? extends RefreshableActivity>> map = new HashMap<Integer, Class<? extends RefreshableActivity>>();

	static {
		map.put(WEIBO, WeiboClassesActivity.class);
		map.put(COURSE, CourseActivity.class);
		map.put(ACTIVITYS, ExerciseBookListActivity.class);
		map.put(STAR, StarActivity.class);
		map.put(VOLUNTARY, VoluntaryMenuActivity.class);
		map.put(BROADCAST, BroadcastListActivity.class);
		map.put(WEBNEWS, NewsUrlActivity.class);
		map.put(SIGNCARD, SignCardActivity.class);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(
					R.layout.menu_class_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.new_menu = (ImageView) convertView
					.findViewById(R.id.new_menu);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.toggle = (TextView) convertView.findViewById(R.id.toggle);
			
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		JSONullableObject module = (JSONullableObject) getList().get(position);

		final String url;
		final int tag = module.getInt("tag");
		final String name = module.getString("name");

		url = tag == WEBNEWS ? module.getString("url") : "";

		// Fetched on every call; the click listeners reuse this editor to record clicked tags.
		spEditor= Helper.getSharedPreferences(getContext()).edit();
		sp = Helper.getSharedPreferences(getContext());
		// On the first pass every menu entry is remembered as seen; afterwards unseen entries are marked as new
		int class_ic_count = sp.getInt("classCount", 0);
		if (class_ic_count == 0) {
			spEditor.putString("ClassMenuIcon_" + tag, tag + "");
			spEditor.commit();
		} else {
			if (sp.getString("ClassMenuIcon_" + tag, null) == null)
				holder.new_menu.setVisibility(View.VISIBLE);
			else
				holder.new_menu.setVisibility(View.GONE);
		}


		// Drawing the last position during the first pass sets classCount to 1, so afterwards any
		// tag without a recorded key counts as new. With 6 entries, drawing position 5 ends the
		// first pass.
		if (position == getList().size() - 1 && class_ic_count == 0) {
			spEditor.putInt("classCount", 1);
			spEditor.commit();

		}

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Despite the variable name this is the display width: on a screen 1080 px wide each cell
		// becomes 360 by 360.
		int height = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.linear.getLayoutParams();
		lp.width = height / 3;
		lp.height = lp.width;
		holder.linear.setLayoutParams(lp);

		// Appending updateTime changes the URL whenever the icon is updated, so the memory and
		// disc caches, which are keyed by URL, do not return the old image.
		String Url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ module.getString("icon") + "?updateTime="
				+ module.getLong("updateTime");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_menu_default)
				.showImageForEmptyUri(R.drawable.ic_menu_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(Url, holder.icon, options);

		holder.name.setText(module.getString("name"));

		// Only these four tags have a badge counter.
		if (tag == WEIBO && weibo > 0)
			holder.toggle.setVisibility(View.VISIBLE);
		if (tag == ACTIVITYS && homework > 0)
			holder.toggle.setVisibility(View.VISIBLE);
		if (tag == GROW && grow > 0)
			holder.toggle.setVisibility(View.VISIBLE);
		if(tag==SIGNCARD && sign >0)
			holder.toggle.setVisibility(View.VISIBLE);

		// A new listener is attached on every binding and replaces the one on a recycled cell, so
		// a click always uses the entry now shown.
		convertView.setOnClickListener(new ClassMenuClick(tag, holder, name,
				url));

		return convertView;
		 
	}

	class ClassMenuClick implements View.OnClickListener {
		/**
		 * These fields are computed when the listener is built in getView, not when the cell is
		 * clicked. getMonth is zero-based, hence the +1, and getDay gives the weekday from 0 for
		 * Sunday to 6. On Wednesday 5 March this gives month 3, day 5, week 3.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");      
		Date currTime = new Date();
		int year=currTime.getYear();
		int month=currTime.getMonth()+1;
		int week=currTime.getDay();
		int day=currTime.getDate();
		String date=month+"月"+day+"日  星期 "+week;
		private ViewHolder holder;
		private String name, url;
		private int type;
		private int months = 8;

		public ClassMenuClick(int type, ViewHolder holder, String name,
				String url) {
			this.type = type;
			this.holder = holder;
			this.name = name;
			this.url = url;

		}

		@Override
		public void onClick(View v) {
			// Hides both markers on the cell this holder belongs to. It also saves the tag as
			// seen, so the new marker stays hidden on later passes.
			if (holder.toggle.getVisibility() == View.VISIBLE)
				holder.toggle.setVisibility(View.INVISIBLE);
			if (holder.new_menu.getVisibility() == View.VISIBLE) {
				holder.new_menu.setVisibility(View.GONE);
				spEditor.putString("ClassMenuIcon_" + type, type + "");
				spEditor.commit();
			}

			Intent i = new Intent();

			// Teachers get their own grow, grade book and sign card screens; other tags fall back
			// to the shared map.
			if (Session.getInstance().isTeacher()) {

				if (type == GROW)
					i.setClass(getContext(), GrowTeacherActivity.class);

				else if (type == GRADEBOOK) {
					i.setClass(getContext(),
							GradeBookDetailForTeacherActivity.class);
				} 
				else if(type==SIGNCARD){
					i.setClass(getContext(),SignCardActivity.class);
				}
				else {
					i.setClass(getContext(), map.get(type));

				}

			} else {
				// Parents get their own grow and grade book screens. The sign card detail screen
				// also receives the month, day and weekday string as "timeday".
				if (type == GROW)
					i.setClass(getContext(), GrowActivity.class);
				else if (type == GRADEBOOK){
					i.setClass(getContext(),
							GradeBookDetailForParentActivity.class);
				}
				else if (type==SIGNCARD){
					i.setClass(getContext(),SignDetailActivity.class);
					i.putExtra("timeday", date);
					Log.v("datetetetetettetetetet",month+"月"+date+"日星期三");

				}

				else
					i.setClass(getContext(), map.get(type));
			}
			// Every target receives the entry name as its title; only WEBNEWS also receives the
			// page URL.
			i.putExtra("title", name);
			if (type == WEBNEWS)
				i.putExtra("url", url);
			v.getContext().startActivity(i);

		}

	}

	/**
	 * Caches a cell's child views and is stored as its tag, so a recycled cell skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private LinearLayout linear;
		private ImageView new_menu;
		private TextView name;
		public TextView toggle;
	}

}
