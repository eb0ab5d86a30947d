/*
 * Fills a list of broadcast and notice items, held as JSON objects, into rows that show the
 * author's photo, date, title and description. For each row, getView finds whether the current
 * user still has to sign the item and picks a highlighted border if so. It then attaches a click
 * listener that opens the detail screen with the item's type, id and sign state. The type, sign,
 * signed and needSign fields are overwritten on every getView call and are only read within that
 * call. toRoundCorner is a standalone bitmap helper.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.com.minovio.child.widget.roundimageview.RoundCornerImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BroadcastAdapter extends AbstractAdapter {
	private LayoutInflater inflater;
	/**
	 * Set from the item's "type" text in getView. If the text contains neither "notice" nor
	 * "broadcast", it keeps the value left by the previous row.
	 */
	private int type = BROADCAST;
	private boolean sign;
	private boolean signed;
	private boolean needSign;
	private final static int NOTICE = 0;
	private final static int BROADCAST = 1;

	public BroadcastAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View groupItem, ViewGroup viewGroup) {
		ViewHolder holder;
		JSONullableObject obj = (JSONullableObject) getList().get(position);
		// The check uses contains, so any type string with "notice" in it counts as a notice.
		if (obj.getString("type").contains("notice")) {
			type = NOTICE;

		} else if (obj.getString("type").contains("broadcast")) {
			type = BROADCAST;
		}
		// New rows are inflated and their child views cached in a ViewHolder tag. Recycled rows
		// reuse that holder, so findViewById runs once per row view.
		if (groupItem == null) {
			holder = new ViewHolder();
			groupItem = createViewByType(position, type);
			holder.context = (RelativeLayout) groupItem
					.findViewById(R.id.rl_context);
			holder.head_image = (RoundCornerImageView) groupItem.findViewById(R.id.head_image);
			holder.dateView = (TextView) groupItem.findViewById(R.id.broadcast_date);
			holder.contentView = (TextView) groupItem.findViewById(R.id.broadcast_content);
			holder.titleView = (TextView) groupItem.findViewById(R.id.broadcast_title);
			groupItem.setTag(holder);
		} else {
			holder = (ViewHolder) groupItem.getTag();
		}
		// The URL stays empty unless there is a creator id, so no teacher photo URL is built for
		// items without one.
		String url = "";
		// Rejects both a Java null and a value whose text contains "null".
		if (obj.getString("createUserId") != null && !obj.getString("createUserId").contains("null")) {
			// Example: school 3, creator 42, updateTime 1000 gives
			// ".../3/teacher/42.jpg?time=1000". The URL therefore changes whenever updateTime
			// changes.
			url= OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/"+Session.getInstance().getSchoolId()+"/teacher/" + obj.getLong("createUserId") + ".jpg?time="
					+ obj.getLong("updateTime");
		}
		sign = obj.getBoolean("sign");
		signed = obj.getBoolean("signed");
		// Parents and non-admin teachers must sign items created by someone else. The author,
		// teacher admins and every other role never need to sign.
		if (Session.getInstance().isParents()) {
			if (obj.getLong("createUserId") != Session.getInstance()
					.getAuthedId()) {
				needSign = true;
			} else {
				needSign = false;
			}
		} else if (Session.getInstance().isTeacher()
				&& !Session.getInstance().isTeacherAdmin()) {
			if (obj.getLong("createUserId") != Session.getInstance()
					.getAuthedId()) {
				needSign = true;
			} else {
				needSign = false;
			}
		} else {
			needSign = false;
		}
		// The signed border is used only when the item asks for signing, the user has not signed
		// yet, and this user must sign.
		if (sign == true && signed == false && needSign == true) {
			holder.context
					.setBackgroundResource(R.drawable.broadcast_list_border_signed);
		} else {
			holder.context
					.setBackgroundResource(R.drawable.broadcast_list_border);

		}
		ImageLoader.getInstance().displayImage(url, holder.head_image,
				UIUtils.getHeadRoundImageOption(10,obj.getString("gender"),true,true));
		// createTime is epoch milliseconds, shown as month and day. A new formatter is built for
		// every row.
		Date date = new Date(obj.getLong("createTime"));
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		holder.dateView.setText(sdf.format(date));
		holder.titleView.setText(obj.getString("title"));
		holder.contentView.setText(obj.getString("description"));
		// A fresh listener is attached on every bind so that a recycled view opens the item it
		// currently shows.
		groupItem.setOnClickListener(new MyDetailClick(obj));
		return groupItem;
	}

	@SuppressLint("InflateParams")
	private View createViewByType(int position, int type) {
		// Every type inflates the same broadcast_list layout. It has no parent here, so layout
		// params come from the list when the row is added.
		return inflater.inflate(R.layout.broadcast_list, null);
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size whose corners, with radius pixels on both
	 * axes, are transparent. An opaque rounded rectangle is drawn first; SRC_IN then keeps the
	 * source bitmap's pixels only where that shape was drawn. The input bitmap is only read.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Caches the child views of one row so getView can skip repeated lookups.
	 */
	class ViewHolder {
		public TextView titleView;
		public RoundCornerImageView head_image;
		public TextView contentView;
		public TextView dateView;
		public LinearLayout viewGroup;
		public AutoScrollViewPager adv_pager;
		public RelativeLayout context;
	}

	/**
	 * Opens the detail screen for the JSON item captured when its row was bound.
	 */
	class MyDetailClick implements View.OnClickListener {

		private JSONullableObject obj;

		public MyDetailClick(JSONullableObject obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View view) {
			// indexOf looks up the captured object and gives -1 if it has since left the list.
			setSelectedIdex(getList().indexOf(obj));
			// The type defaults to 1 (broadcast) when the type text matches neither word.
			int type = 1;
			if (obj.getString("type").contains("notice")) {
				type = 0;
			} else if (obj.getString("type").contains("broadcast")) {
				type = 1;
			}
			// The "sign" extra starts as the item's signed flag and is forced to true when the
			// viewer is the author or a teacher admin.
			boolean sign = obj.getBoolean("signed");
			if (obj.getLong("createUserId") == Session.getInstance()
					.getAuthedId()) {
				sign = true;
			}
			if (Session.getInstance().isTeacherAdmin()) {
				sign = true;
			}
			long id = obj.getLong("id");
			Intent intent = new Intent();
			intent.setClass(view.getContext(), BroadcastNoticeDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("id", id);
			intent.putExtra("sign", sign);
			view.getContext().startActivity(intent);
		}

	}
}
