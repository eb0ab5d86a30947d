/*
 * Binds news entries to rows and serves as the base that the grid and small-image lists extend
 * through three hooks: item layout, image visibility and click listener. getView looks up the
 * summary and time views once per new row and skips them when the layout lacks them, so a subclass
 * layout can leave them out. The module chosen at construction decides which server helper loads
 * the picture. It also decides which detail screen a tap opens.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 资讯列表（大图）：大图、标题、摘要、日期
 * 小图列表、宫格等子类只换布局（getItemLayoutId），布局中没有摘要、日期时不显示
 */
public class NewsListLAdapter extends NewsAdapter {

	/**
	 * Set once in the constructor and read by displayImage and by the default click listener.
	 */
	private String module;

	public NewsListLAdapter(Context context) {
		this(context, "news_education");
	}

	public NewsListLAdapter(Context context, String module) {
		super(context);
		this.module = module;
	}

	/**
	 * 条目布局
	 */
	protected int getItemLayoutId() {
		return R.layout.news_list_l_items;
	}

	/**
	 * 是否显示图片：有图（pic）时显示
	 */
	protected boolean hasImage(JSONullableObject object) {
		// By default shows the image only when the entry's "pic" flag is true; NewsGridAdapter
		// overrides this to always return true.
		return object.getBoolean("pic");
	}

	/**
	 * 点击条目：打开资讯详情
	 */
	protected View.OnClickListener getItemClickListener(JSONullableObject object) {
		// Passes this adapter's module, not the entry's, so every row in one list opens the same
		// kind of detail screen.
		return new NewsClickListener(getContext(), object.getLong("id"), module);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout comes from the hook and is fixed per adapter, so a recycled row always
			// has the right views.
			convertView = getLayoutInflater().inflate(getItemLayoutId(), null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		// findViewById returns null when the layout has no such id, and these checks skip the
		// field in that case.
		if (holder.summaryView != null) {
			holder.summaryView.setText(object.getString("descriptionSummary"));
		}
		if (holder.timeView != null) {
			holder.timeView.setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
		}
		// Visibility is set in both branches, so a recycled row that showed an image does not keep
		// showing it.
		if (hasImage(object)) {
			holder.imageView.setVisibility(View.VISIBLE);
			displayImage(holder.imageView, module, object);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		// The hook is asked for a fresh listener on every bind, so a recycled row opens its
		// current entry.
		convertView.setOnClickListener(getItemClickListener(object));
		return convertView;
	}

	/** 学校资讯的图片在学校文件服务器，其余在教育局文件服务器 */
	static void displayImage(ImageView imageView, String module, JSONullableObject object) {
		// Both helpers receive the same "news" type, the id and the updateTime; only the server
		// differs, chosen by the exact module "news_child".
		if ("news_child".equals(module)) {
			Helper.displayImage(imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		} else {
			Helper.displayEducationImage(imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		}
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView summaryView;
		public TextView timeView;
	}
}
