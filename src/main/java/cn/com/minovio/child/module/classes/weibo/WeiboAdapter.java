/*
 * Renders each weibo row from JSONullableObject items held by AbstractAdapter: author, time,
 * class, text, image grid, likes and an embedded comment list. Row actions call the server through
 * HttpAsyncTask. Delete drops the row locally at once. The like button posts or deletes a like,
 * then getZanList refetches that row's likes. The comment button opens a popup that shares the
 * row's comment adapter. The adapter also serves as the CallbackDataSet handed to comment adapters
 * and popups, and getZanList refreshes its own rows.
 */
package cn.com.minovio.child.module.classes.weibo;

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
import cn.com.minovio.child.module.user.ChatUserCenterActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeiboAdapter extends AbstractAdapter implements CallbackDataSet {

	/**
	 * Passed to comment adapters and popups, and used to start the detail screen for a result.
	 */
	private Refreshable refreshable;

	public WeiboAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder in the tag, so every visibility, listener and adapter below must be set again on
		// each call.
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
			holder.gridView = (SquareGridView) v.findViewById(R.id.weibo_pic_grid);
			holder.commentListView = (HeightListView) v.findViewById(R.id.comments);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The listeners below capture these finals, so rebinding a recycled view points all its
		// listeners at the current row.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		final List<JSONullableObject> zanList = object.getList("zanList");
		final List<JSONullableObject> commentList = object.getList("commentList");
		
		// createTime is read as epoch milliseconds and shown as year-month-day hour:minute in the
		// device's default time zone.
		holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(object.getLong("createTime"))));
		
		holder.classesView.setText(object.getString("classesName"));
		
		// A null classesName marks a school post, so the class label is hidden.
		if (object.getString("classesName") == null) {// 校园微博不显示班级
			holder.classesView.setVisibility(View.GONE);
		} else {
			holder.classesView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(object.getString("createUserName"));
		// Avatar folder chosen by creator type: 1 gives "parents", any other value gives
		// "teacher".
		Helper.displayImage(holder.imageView, object.getInt("createUserType") == 1 ? "parents" : "teacher", 
				object.getLong("createUserId"), object.getLong("createTime"),UIUtils.getHeadRoundImageOption(5,object.getString("gender"),true,true));
		holder.imageView.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("id", ""+object.getLong("createUserId"));
				i.putExtra("type", object.getInt("createUserType"));
				i.putExtra("title", object.getString("createUserName"));
				
				i.setClass(WeiboAdapter.this.context, ChatUserCenterActivity.class);
				WeiboAdapter.this.context.startActivity(i);
			}
			
		});
		// 是否显示删除按钮及监听器
		String id;
		// The current user's id comes from the teacher or the parents record, depending on the
		// session role.
		if (Session.getInstance().isTeacher()) {
			id = Session.getInstance().getTeacher().getString("id");

		} else {
			id = Session.getInstance().getParents().getString("id");
		}
		// Teachers see delete on every post; others see it only where the post's createUserId
		// string equals their own id.
		if (Session.getInstance().isTeacher() || object.getString("createUserId").equals(id)) {// 老师可删除班级微博,家长自己删自己
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		holder.deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(arg0.getContext()).setTitle(R.string.weibo_delete)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								HttpAsyncTask task = new HttpAsyncTask(getContext());
								task.setMessage("删除中...");
								task.setPath("/weibo/" + object.getLong("id"));
								// The row is removed locally straight after the request is sent,
								// without waiting for the reply; DeleteCallback handles the
								// response.
								task.delete(new DeleteCallback(getContext()));
								getList().remove(object);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).show();

			}
		});

		// A fresh comment adapter per bind, shared by the embedded list and the popup opened
		// below.
		final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(v.getContext(), refreshable, this);
		commentAdapter.setList(commentList);
		holder.commentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(refreshable, commentAdapter,
						object.getLong("id"), null, null, WeiboAdapter.this);
				window.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		holder.zanText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like state is read at tap time: if already liked, a DELETE undoes it; otherwise
				// a POST is sent, both to /weiboZan/{id}/zan.
				boolean zaned = isZaned(zanList);
				HttpAsyncTask task = new HttpAsyncTask(getContext());
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {

					@Override
					public void success(int statusCode, byte[] data) {
						// On an undo, the current user's entries are removed locally; a new like
						// adds nothing here, because the refetch below replaces the list either
						// way.
						boolean zaned = isZaned(zanList);
						if(zaned){
							for (Iterator<JSONullableObject> iterator = zanList.iterator();iterator.hasNext();) {
								JSONullableObject zan = iterator.next();
								if (zan.getLong("userId") == Session.getInstance().getAuthedId())
									iterator.remove();
							}
						}
						// Refetches the likes and stores them back into the row at the captured
						// position.
						getZanList(""+object.getLong("id"),position);
						Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}

					@Override
					public void failure(int statusCode, byte[] data) {
						Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};
				if (zaned) {
					task.delete(callback);
				} else {
					task.post(callback);
				}
			}
		});

		holder.contentView.setText(object.getString("description"));
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				setClipBoard(object.getString("description"));
				Toast.makeText(arg0.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed after the copy.
				return false;
			}
		});

		holder.gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Any touch lifted on the image grid opens the detail screen with a plain
				// startActivity; returning false leaves the event to the grid.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
					intent.putExtra("id", object.getLong("id"));
					getContext().startActivity(intent);
				}
				return false;
			}
		});

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				// Tapping the row itself opens the detail screen through refreshable for a result
				// with request code 0, unlike the grid touch.
				refreshable.startActivityForResult(intent, 0);
			}
		});
		ImageAdapter adapter = new ImageAdapter(super.getContext(), R.layout.weibo_pic_list);
		
		// The image grid is filled from the post's id, its "pic" value and createTime.
		adapter.setSchoolImage("weibo", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
		
		holder.gridView.setAdapter(adapter);
		
		// Heights are recomputed after the adapters are set, so the nested grid and comment list
		// size themselves to their contents.
		UIUtils.setGridViewHeightBasedOnChildren(holder.gridView, 3);

		holder.commentListView.setAdapter(commentAdapter);
		UIUtils.setListViewHeightBasedOnChildren(holder.commentListView);

		boolean zaned = isZaned(zanList);
		
		// A liked post shows the zan_normal icon with "已赞"; an unliked one shows zan_pressed with
		// "赞".
		holder.zanText.setCompoundDrawablesWithIntrinsicBounds(
				v.getContext().getResources().getDrawable(zaned ? R.drawable.zan_normal : R.drawable.zan_pressed), null,
				null, null);
		holder.zanText.setText(zaned ? "已赞" : "赞");
		// The likers line shows only when there is at least one like; LinkMovementMethod lets its
		// ClickableSpans receive taps.
		if (zanList == null || zanList.size() == 0) {
			holder.zansText.setVisibility(View.GONE);
		} else {
			holder.zansText.setVisibility(View.VISIBLE);
			holder.zansText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.zansText.setText(addZanClickablePart(zanList), TextView.BufferType.SPANNABLE);
		}
		// The likes-and-comments area is hidden only when both lists are null or empty.
		if ((zanList == null || zanList.size() == 0) && (commentList == null || commentList.size() == 0)) {
			holder.moreLayout.setVisibility(View.GONE);
		} else {
			holder.moreLayout.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Holds the child views of one inflated row, stored in its tag.
	 */
	class ViewHolder {
		TextView dateView;
		TextView titleView;
		TextView classesView;
		ImageView imageView;
		TextView contentView;
		TextView commentText;
		TextView zanText;
		TextView zansText;
		TextView feedbackText;
		TextView deleteText;
		LinearLayout moreLayout;
		SquareGridView gridView;
		HeightListView commentListView;
	}

	@SuppressLint("NewApi")
	public void setClipBoard(String text) {
		// Honeycomb and later use content.ClipboardManager with a ClipData; older devices use
		// text.ClipboardManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = android.content.ClipData.newPlainText("label", text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	/**
	 * True when any entry's userId equals the session's authed id; a null or empty list counts as
	 * not liked.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		boolean zaned = false;
		if (zanList != null) {
			for (JSONullableObject object : zanList) {
				if (object.getLong("userId") == Session.getInstance().getAuthedId()) {
					zaned = true;
				}
			}
		}
		return zaned;
	}

	/**
	 * Builds: like icon, a space, then user names joined by Chinese commas, each name coloured
	 * through a ClickableSpan whose click does nothing.
	 */
	private SpannableStringBuilder addZanClickablePart(List<JSONullableObject> zanList) {
		// 添加一个图片到第一个位置
		ImageSpan span = new ImageSpan(getContext(), R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");
		// The placeholder 'p' at index 0 is drawn as the like icon by the ImageSpan.
		spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		String summary = " ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);
		// index is where the next name starts: 1 for the icon plus 1 for the space, so 2. Names
		// "A" and "BC" get spans 2..3 and 4..6, with index++ stepping over the comma at 3.
		int index = summary.length() + 1;// 前面有一个图片
		int i = 0;
		for (JSONullableObject object : zanList) {
			String userName = object.getString("userName");
			// Entries with a null userName are skipped and do not advance i, so no extra comma is
			// written for them.
			if (userName != null) {
				if (i > 0) {
					ssb.append("，");// 逗号为中文逗号
					index++;
				}
				ssb.append(userName);
				ClickableSpan click = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						return;
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3a8897"));

						// 去掉下划线
						ds.setUnderlineText(false);
					}
				};
				ssb.setSpan(click, index, index + userName.length(), 0);
				index += userName.length();
				i++;
			}
		}
		return ssb;
	}

	@Override
	public void callNotifyDataSetChanged() {
		notifyDataSetChanged();

	}
	
	/**
	 * 根据微博ID，获取其赞列表
	 * 
	 * @param weiId
	 *            微博的ID
	 * @param position
	 *            该微博在列表中的位置
	 */
	public void getZanList(String weiId,final int position) {

		HttpAsyncTask task = new HttpAsyncTask(this.getContext());
		task.setMessage("操作中...");
		task.setPath("/weiboZan");
		task.addParameter("page", "0");
		// Asks for page 0 with up to 1000 rows, so likes beyond 1000 are not loaded.
		task.addParameter("rows", "1000");
		task.addParameter("weiboId", weiId);
		HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback(){

			@Override
			public void success(int statusCode, byte[] data) {
				// 赞列表
				List<JSONullableObject> rowList = JSONUtils.nullableList(data);
				// The parsed list replaces zanList on the row at the given position; a failed
				// request leaves the row unchanged.
				JSONullableObject js = (JSONullableObject) WeiboAdapter.this.getList().get(position);
				js.setList("zanList", rowList);
				WeiboAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] data) {
			}};
		
		task.get(callback);
	}
}
