/*
 * Builds each row of a school module menu from the JSON module records held by the base adapter's
 * list. getView reuses rows through a ViewHolder stored as the view tag, sets the row block to a
 * third of the display width, and fills in the name, description and icon. Icons load
 * asynchronously through Universal Image Loader. Each row gets a SchoolMenuClickListener that
 * picks the activity to open from the module's integer "tag" and passes along the module's name
 * and url.
 */
package cn.com.minovio.child.fragment.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.broadcast.BroadcastListActivity;
import cn.com.minovio.child.module.classes.webview.NewsUrlActivity;
import cn.com.minovio.child.module.school.news.NewsListLActivity;
import cn.com.minovio.child.module.school.news.NewsListSActivity;
import cn.com.minovio.child.module.school.source.SchoolSourceActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SchoolMenuAdapter extends AbstractAdapter {
	
	private Context context;

	public SchoolMenuAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated view.
		if (convertView == null) {
			// 初始化holder及控件
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.menu_school_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			convertView.setTag(holder);// 控件加入标签
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records are fetched by position from the base adapter's list and are assumed to be
		// JSONullableObject instances.
		JSONullableObject module = (JSONullableObject) super.getList().get(position);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.linear.getLayoutParams();
		// Integer division sets the width, so a 1080-pixel display gives 360 and a 1000-pixel
		// display gives 333.
		lp.width = width / 3;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		holder.linear.setLayoutParams(lp); 
		
		holder.name.setText(module.getString("name"));
		// 设置模块图片
		setSchoolSummaryImage(module, holder, position);
		// The placeholder text is used when the "description" field is null or an empty string.
		String des = "暂时没有添加描述哦";
		if (module.getString("description") != null
				&& !module.getString("description").equals("")) {
			des = module.getString("description");
		}
		holder.description.setText(des);
		// A new listener is attached on every bind, so a recycled row opens the module now shown
		// rather than the one it held before.
		convertView.setOnClickListener(new SchoolMenuClickListener(module
				.getInt("tag"), module.getString("name"), module
				.getString("url")));
		return convertView;
	}

	/**
	 * <p>
	 * Title: setSchoolSummaryImage
	 * </p>
	 * <p>
	 * Description: 设置学校模块的图片
	 * </p>
	 * 
	 * @param module
	 * @param holder
	 * @param postition
	 */
	private void setSchoolSummaryImage(final JSONullableObject module,
			final ViewHolder holder, int postition) {
		// The default menu drawable replaces the icon on a failed load or an empty URI, and
		// results are cached in memory and on disk.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_menu_default)
				.showImageForEmptyUri(R.drawable.ic_menu_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The first row first tries the school logo at a path built from the session's school id.
		// The logo request passes no options, so the default drawable and caching apply only to
		// the fallback load of the module icon in onLoadingFailed.
		if (postition == 0) {
			// 第一个模块优先显示学校logo，加载失败时改用模块图标
			ImageLoader.getInstance().displayImage(
					OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
							+ Session.getInstance().getSchoolId()
							+ "/logo.png", holder.icon,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// This builds the same icon URL as the non-logo branch: base, "/", the
							// icon path, then "?updateTime=" and the module's updateTime. A new
							// updateTime gives a different URL, so an image cached under the old
							// URL is not reused.
							String Url = OfficialEducation.CHILD_SPRING_FILE_IMGURL
									+ "/"
									+ module.getString("icon")
									+ "?updateTime="
									+ module.getLong("updateTime");
							ImageLoader.getInstance().displayImage(Url,
									holder.icon, options);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {

			String Url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
					+ module.getString("icon") + "?updateTime="
					+ module.getLong("updateTime");
			ImageLoader.getInstance().displayImage(Url, holder.icon, options);
		}
	}

	/**
	 * <p>
	 * Title: SchoolMenuClickListener
	 * </p>
	 * <p>
	 * Description: 学校模块点击监听器
	 * </p>
	 */
	class SchoolMenuClickListener implements View.OnClickListener {

		/**
		 * This is the module's "tag" value, which selects the target screen in onClick.
		 */
		private int tag;
		private String name;//点击的标题
		private String url;

		public SchoolMenuClickListener(int tag, String name, String url) {
			this.tag = tag;
			this.name = name;
			this.url = url;
		}

		@Override
		public void onClick(View v) {

			Intent i = new Intent();
			// Tags 0 and 1 open different news list activities with type "0" and "1". Tag 2 opens
			// the school source screen, tag 3 opens the broadcast list, and tag 99 opens the
			// module url in a web page.
			if (tag == 0) {// 跳转到学校新闻列表
				i.putExtra("module", "news_child");
				i.putExtra("type", "0");
				i.putExtra("educationType", 1);
				i.putExtra("row", 100);
				i.putExtra("title", name);
				i.setClass(v.getContext(),NewsListLActivity.class);
				v.getContext().startActivity(i);
			} else if (tag == 1) {// 跳转到班级新闻列表
				i.putExtra("module", "news_child");
				i.putExtra("type", "1");
				i.putExtra("educationType", 1);
				i.putExtra("row", 100);
				i.putExtra("title", name);
				i.setClass(v.getContext(), NewsListSActivity.class);
				v.getContext().startActivity(i);
			} else if (tag == 2) {// 跳转到校园风采模块

				i.putExtra("title", name);
				i.setClass(v.getContext(),SchoolSourceActivity.class);
				v.getContext().startActivity(i);
			}else if (tag == 3) {// 跳转到广播模块
				i.setClass(getContext(),BroadcastListActivity.class);
				i.putExtra("title", name);
				i.putExtra("fromSchool", true);
				v.getContext().startActivity(i);
			}else if (tag == 99) {// 跳转到自定义链接页面
				i.setClass(v.getContext(),NewsUrlActivity.class);
				i.putExtra("url", url);
				i.putExtra("title", name);
				v.getContext().startActivity(i);
			} 
			else if (100 <= tag && tag <= 150) {
				i.putExtra("module", "news_child");
				i.putExtra("type", String.valueOf(tag));
				i.putExtra("educationType", 1);
				i.putExtra("row", 100);
				i.putExtra("title", name);
				i.setClass(v.getContext(), NewsListSActivity.class);
				v.getContext().startActivity(i);
			}
		}

	}

	/**
	 * <p>
	 * Title: ViewHolder
	 * </p>
	 * <p>
	 * Description: ViewHolder存放各个控件，方便适配器取控件时获取
	 * </p>
	 */
	private static class ViewHolder {
		/**
		 * These views are looked up once when the row is inflated and reused on every later bind
		 * of that row.
		 */
		private TextView name;
		private ImageView icon;
		private TextView description;
		private LinearLayout linear;
	}
}
