/*
 * List adapter for microblog rows. Each row shows author, date, class, text, images, likes and
 * comments. Each item is a JSONullableObject carrying zanList and commentList arrays. Tapping like
 * sends POST or DELETE to /weiboZan/{id}/zan, depending on whether the current user already
 * appears in zanList. getZanList then reloads the whole like list and stores it back into the
 * item. The comment popup and comment adapter receive this adapter as a CallbackDataSet, so they
 * can trigger callNotifyDataSetChanged. The Refreshable supplies startActivityForResult for
 * opening detail.
 */
package cn.com.minovio.child.module.school.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeiboAdapter extends AbstractAdapter  implements CallbackDataSet{
	/**
	 * Used to start the detail screen for a result and passed on to comment widgets.
	 */
	private Refreshable refreshable;
	public WeiboAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable=refreshable;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = super.getLayoutInflater().inflate(R.layout.weibo_list, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) v.findViewById(R.id.weibo_date);
			holder.titleView = (TextView) v.findViewById(R.id.weibo_title);
			holder.classesView = (TextView) v.findViewById(R.id.weibo_classes);
			holder.imageView = (ImageView) v.findViewById(R.id.weibo_image);
			holder.contentView = (TextView) v.findViewById(R.id.weibo_content);
			holder.commentText = (TextView) v.findViewById(R.id.comment);
			holder.zanText = (TextView) v.findViewById(R.id.zan);
			holder.feedbackText = (TextView) v.findViewById(R.id.weibo_feedback);
			holder.zansText = (TextView) v.findViewById(R.id.zans);
			holder.deleteText = (TextView) v.findViewById(R.id.weibo_delete);
			holder.moreLayout = (LinearLayout) v.findViewById(R.id.more);
			holder.gridView = (GridView) v.findViewById(R.id.weibo_pic_grid);
			holder.commentListView = (HeightListView) v.findViewById(R.id.comments);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Row data is read fresh on every bind, while the holder caches view lookups across
		// recycled rows.
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);
		final List<JSONullableObject> zanList = object.getList("zanList");
		final List<JSONullableObject> commentList = object.getList("commentList");
		// createTime is treated as epoch milliseconds and shown like 2020-01-31 09:05.
		holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(object.getLong("createTime"))));
		holder.classesView.setText(object.getString("classesName"));
		if(object.getString("classesName") == null){
			holder.classesView.setVisibility(View.GONE);
		}
		holder.titleView.setText(object.getString("createUserName"));
		
		// createUserType 1 selects the "parents" avatar folder; any other value selects "teacher".
		Helper.displayImage(holder.imageView, (object.getInt("createUserType")==1)?"parents":"teacher", object.getLong("createUserId"), object.getLong("createTime"));
		
		// Only teacher admins see the delete control.
		if (Session.getInstance().isTeacherAdmin()) {
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext()).setTitle(R.string.weibo_delete)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(WeiboAdapter.super.getContext());
								task.setMessage("删除中...");
								task.setPath("/weibo/" + object.getLong("id"));
								task.delete(new DeleteCallback(getContext()));
								// The row is removed locally right after the DELETE is queued,
								// without waiting for its response.
								getList().remove(object);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		
		// A new comment adapter is built on every bind, wrapping this item's commentList.
		final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(v.getContext(), refreshable, this);
		commentAdapter.setList(commentList);
		holder.commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboCommentPopupWindow popupWindow = new WeiboCommentPopupWindow(
						refreshable, commentAdapter, 
						object.getLong("id"), null, null, WeiboAdapter.this);
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		holder.zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like state is read when tapped: already liked sends DELETE, otherwise POST.
				boolean isZan = isZaned(zanList);
				HttpAsyncTask task = new HttpAsyncTask(WeiboAdapter.super.getContext());
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] bytes) {
						// After success, the current user's entries are dropped locally.
						// getZanList then refetches the server list for this row.
						boolean isZan = isZaned(zanList);
						if (isZan) {
							Iterator<JSONullableObject> iterator = zanList.iterator();
							while (iterator.hasNext()) {
								if (iterator.next().getLong("userId") == Session.getInstance().getAuthedId()) {
									iterator.remove();
								}
							}
						}
						// position is the value captured when the row was bound, so it indexes the
						// list as it was at that time.
						getZanList("" + object.getLong("id"), position);
						notifyDataSetChanged();
					}
					@Override
					public void failure(int statusCode, byte[] bytes) {
						Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};
				if (isZan) {
					task.delete(callback);
				} else {
					task.post(callback);
				}
			}
		});
		
		holder.contentView.setText(object.getString("description"));
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				setClipBoard(object.getString("description"));
				Toast.makeText(v.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		holder.gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP opens detail. Returning false lets the grid keep handling the
				// touch normally.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
					intent.putExtra("id", object.getLong("id"));
					getContext().startActivity(intent);
				}
				return false;
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				// Row taps go through Refreshable with request code 0, so the host can react to
				// the detail screen's result.
				refreshable.startActivityForResult(intent, 0);
			}
		});
		ImageAdapter adapter = new ImageAdapter(super.getContext(), R.layout.weibo_pic_list);
		// The image adapter is given the post id, the picture count from "pic" and createTime. It
		// builds the grid cells from these.
		adapter.setSchoolImage("weibo", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
		holder.gridView.setAdapter(adapter);
		UIUtils.setGridViewHeightBasedOnChildren(holder.gridView, 3);
		
		holder.commentListView.setAdapter(commentAdapter);
		UIUtils.setListViewHeightBasedOnChildren(holder.commentListView);
		
		
		// The like button's icon and label both come from whether the current user id appears in
		// zanList.
		boolean isZan = isZaned(zanList);
		holder.zanText.setCompoundDrawablesWithIntrinsicBounds(
				v.getContext().getResources().getDrawable(isZan ? R.drawable.zan_normal : R.drawable.zan_pressed), null, null, null);
		holder.zanText.setText(isZan ? "已赞" : "赞");
		
		// The liker line is shown only when at least one like exists.
		if (zanList == null || zanList.size() == 0) {
			holder.zansText.setVisibility(View.GONE);
		} else {
			holder.zansText.setVisibility(View.VISIBLE);
			holder.zansText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.zansText.setText(addZanClickablePart(zanList), TextView.BufferType.SPANNABLE);
		}
		
		// The block holding likes and comments is hidden only when both lists are null or empty.
		if ((zanList == null || zanList.size() == 0) && (commentList == null || commentList.size() == 0)) {
			holder.moreLayout.setVisibility(View.GONE);
		} else {
			holder.moreLayout.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") public void  setClipBoard(String  content){
		if(Build.VERSION.SDK_INT  >=  11)
		{
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		}	else{	
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
		} 
		
	} 
	
	
	
	class ViewHolder {
		TextView dateView;
		TextView titleView;
		TextView classesView;
		TextView commentText;
		TextView contentView;
		TextView zanText;
		TextView zansText;
		TextView deleteText;
		TextView feedbackText;
		LinearLayout moreLayout;
		ImageView imageView;
		GridView gridView;
		HeightListView commentListView;
	}

	/**
	 * Scans the whole list and returns true if any entry's userId equals the signed-in user's id.
	 * A null list returns false.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		boolean isZan = false;
		if (zanList != null) {
			for (JSONullableObject zan : zanList) {
				if (zan.getLong("userId") == (Session.getInstance().getAuthedId())) {
					isZan = true;
				}
			}
		}
		return isZan;
	}
	
	/**
	 * Builds a line made of an icon followed by liker names separated by "，". Each name gets its
	 * own colored, non-underlined span. Entries with a null userName are skipped and get no comma.
	 */
	private SpannableStringBuilder addZanClickablePart(final List<JSONullableObject> zanList) {
		ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");
		spanStr.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		String summary = " ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);
		// The icon placeholder "p" and the following space take 2 characters, so the first name
		// starts at index 2.
		int index = summary.length() + 1;
		int count = 0;
		for (final JSONullableObject zan : zanList) {
			final String userName = zan.getString("userName");
			if (userName != null) {
				// Example: for names Li and Wang, Li spans 2 to 4. The comma moves the index to 5,
				// and Wang spans 5 to 9.
				if (count > 0) {
					ssb.append("，");
					index++;
				}
				ssb.append(userName);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3a8897"));
						ds.setUnderlineText(false);
					}
				}, index, index + userName.length(), 0);
				// index must track the builder's length exactly, or later spans would cover the
				// wrong characters.
				index += userName.length();
				count++;
			}
		}
		return ssb;
	}
	
	/**
	 * Loads up to 1000 likes in a single page for one post. The result replaces that item's
	 * zanList and triggers a redraw. On failure nothing changes.
	 */
	public void getZanList(String weiboId, final int position) {
		HttpAsyncTask asyncTask = new HttpAsyncTask(super.getContext());
		asyncTask.setMessage("操作中...");
		asyncTask.setPath("/weiboZan");
		asyncTask.addParameter("page", "0");
		asyncTask.addParameter("rows", "1000");
		asyncTask.addParameter("weiboId", weiboId);
		HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bytes) {
				List<JSONullableObject> rowList = JSONUtils.nullableList(bytes);
				((JSONullableObject) getList().get(position)).setList("zanList", rowList);
				notifyDataSetChanged();
			}
			@Override
			public void failure(int statusCode, byte[] bytes) {
			}
		};
		asyncTask.get(callback);
	}
	@Override
	public void callNotifyDataSetChanged() {
		notifyDataSetChanged();
	}
}
