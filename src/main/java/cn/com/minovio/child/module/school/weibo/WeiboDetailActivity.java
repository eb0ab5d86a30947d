/*
 * Shows a single weibo post loaded from /weibo/{id}, where the id comes from the intent extra. The
 * response reaches ok, which fills the header, favourite toggle, delete button, picture grid,
 * comment list, like button and the line of users who liked the post. Liking or unliking calls
 * refresh on success. Comment adapters and popups call back into callNotifyDataSetChanged, which
 * also calls refresh, so every such change reloads the whole post rather than patching views.
 */
package cn.com.minovio.child.module.school.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeiboDetailActivity extends RefreshableActivity implements
		CallbackDataSet {

	private TextView contentView;
	private TextView commentText;
	private TextView zanText;
	private TextView zansText;
	private Button deleteBtn;
	private LinearLayout moreLayout;
	private GridView gridView;
	private TextView dateView;
	private HeightListView commentListView;
	private ToggleButton favoriteButton;
	private TextView titleView;
	private TextView classesView;
	private ImageView imageView;
	/**
	 * Keeps the activity as a Context for toasts shown from network callbacks and for loading
	 * drawables.
	 */
	private Context context;

	@Override
	protected int getLayoutId() {
		return R.layout.weibo_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dateView = (TextView) findViewById(R.id.weibo_date);
		titleView = (TextView) findViewById(R.id.weibo_title);
		classesView = (TextView) findViewById(R.id.weibo_classes);
		imageView = (ImageView) findViewById(R.id.weibo_image);
		contentView = (TextView) findViewById(R.id.weibo_content);
		commentText = (TextView) findViewById(R.id.comment);
		zanText = (TextView) findViewById(R.id.zan);
		zansText = (TextView) findViewById(R.id.zans);
		deleteBtn = (Button) findViewById(R.id.weibo_delete);
		moreLayout = (LinearLayout) findViewById(R.id.more);
		gridView = (GridView) findViewById(R.id.weibo_pic_grid);
		commentListView = (HeightListView) findViewById(R.id.comments);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
	}

	@Override
	protected String getTitleText() {
		return "微博详情";
	}

	@Override
	protected String getPath() {
		// A missing extra gives id 0, so the path becomes /weibo/0.
		return "/weibo/" + getIntent().getLongExtra("id", 0L);
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		final JSONullableObject object = new JSONullableObject(bs);
		// A response object whose toString is null is taken as a failed load, for example a
		// deleted post; the user is told and the screen closes.
		if (object.toString() == null) {
			Toast.makeText(this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final List<JSONullableObject> zanList = object.getList("zanList");
			final List<JSONullableObject> commentList = object.getList("commentList");

			// createTime is read as epoch milliseconds and formatted in the device's default time
			// zone.
			dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
					object.getLong("createTime"))));
			// Without a class name the view keeps its layout text.
			if (object.getString("classesName") != null) {
				classesView.setText(object.getString("classesName"));
			}
			Helper.favorite(this, "weibo", object.getLong("id"),
					object.getString("description"),
					object.getLong("createTime"), favoriteButton, Session
							.getInstance().isLogined());
			titleView.setText(object.getString("createUserName"));
			// createUserType 1 selects the "parents" image category; any other value selects
			// "teacher".
			Helper.displayImage(imageView, object.getInt("createUserType") == 1 ? "parents" : "teacher", object.getLong("createUserId"), object.getLong("createUserUpdateTime"));
			// Same rule as comment deletion: a teacher admin or the post's creator sees the delete
			// button.
			if (!Session.getInstance().isTeacherAdmin()
					&& Session.getInstance().getAuthedId() != object
							.getLong("createUserId")) {
				deleteBtn.setVisibility(View.GONE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(view.getContext())
							.setTitle(R.string.weibo_delete)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											HttpAsyncTask task = new HttpAsyncTask(
													getContext());
											task.setMessage("删除中...");
											task.setPath("/weibo/"
													+ object.getLong("id"));
											task.delete(new DeleteCallback(
													getContext()) {
												// The screen closes only from this success callback,
												// after the server has deleted the post.
												@Override
												protected void more() {
													WeiboDetailActivity.this.finish();
												}
											});
										}
									}).setNegativeButton("取消", null).show();
				}
			});

			// Each load builds a new adapter. The activity is passed both as Refreshable and as
			// CallbackDataSet, so comment changes lead to refresh.
			final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(
					getContext(), this, this);
			commentAdapter.setList(commentList);
			commentText
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Null userId and commentTo make the popup post a top-level comment.
							WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(
									WeiboDetailActivity.this, commentAdapter,
									object.getLong("id"), null, null,
									WeiboDetailActivity.this);
							window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
			zanText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses zanList from the last load: DELETE if the user already liked the post,
					// POST otherwise. The success refresh reloads the list so the next click sees
					// the new state.
					boolean iszaned = isZaned(zanList);
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setMessage("操作中...");
					task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
					HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] bs) {
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();
							refresh();
						}

						@Override
						public void failure(int statusCode, byte[] bs) {
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
									.show();
						}
					};
					if (iszaned) {
						task.delete(callback);
					} else {
						task.post(callback);
					}
				}
			});
			// A null description is shown as empty text.
			String description;
			if (object.getString("description") == null) {
				description = "";
			} else {
				description = object.getString("description");
			}
			contentView.setText(description);
			contentView
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							// Copies the raw description. Returning false leaves the long click
							// unconsumed.
							setClipBoard(object.getString("description"));
							Toast.makeText(view.getContext(), "已复制到剪贴板",
									Toast.LENGTH_SHORT).show();
							return false;
						}
					});
			ImageAdapter adapter = new ImageAdapter(super.getContext(),
					R.layout.weibo_pic_list);
			adapter.setSchoolImage("weibo", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
			gridView.setAdapter(adapter);
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			// Heights are computed after the adapters are set because they are measured from the
			// rows.
			commentListView.setAdapter(commentAdapter);
			UIUtils.setListViewHeightBasedOnChildren(commentListView);

			// 赞
			boolean zaned = isZaned(zanList);
			// Drawable and label follow the current user's like state: zan_normal with "已赞" when
			// liked, zan_pressed with "赞" otherwise.
			zanText.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							zaned ? R.drawable.zan_normal
									: R.drawable.zan_pressed), null, null, null);
			zanText.setText(zaned ? "已赞" : "赞");

			// 赞列表
			if (zanList == null || zanList.size() == 0) {
				zansText.setVisibility(View.GONE);
			} else {
				zansText.setVisibility(View.VISIBLE);
				zansText.setMovementMethod(LinkMovementMethod.getInstance());
				zansText.setText(addClickablePart(zanList),
						TextView.BufferType.SPANNABLE);
			}
			// The section below the post is hidden only when both the likes and the comments are
			// null or empty.
			if (((zanList == null || zanList.size() == 0) && (commentList == null || commentList
					.size() == 0))) {
				moreLayout.setVisibility(View.GONE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * From API 11 the text is stored as ClipData under the label "label"; older releases use the
	 * text-only ClipboardManager.
	 */
	@SuppressLint("NewApi") public void setClipBoard(String content) {
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	/**
	 * Returns true if any entry's userId equals the authenticated id; a null list gives false. The
	 * loop keeps scanning after a match.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		boolean zaned = false;
		if (zanList != null) {
			for (JSONullableObject object : zanList) {
				if (object.getLong("userId") == Session.getInstance()
						.getAuthedId()) {
					zaned = true;
				}
			}
		}
		return zaned;
	}

	/**
	 * Builds an icon followed by the names, separated by "，". Position 0 holds "p", which the
	 * ImageSpan draws as the icon, and a space follows. index counts the name characters plus one
	 * separator per name, so start = index + 2. For names "ab" and "c" the text is "p ab，c", with
	 * spans on 2..4 and then, index being 3, on 5..6. The spans only colour the names.
	 */
	private SpannableStringBuilder addClickablePart(
			List<JSONullableObject> zanList) {
		ImageSpan span = new ImageSpan(getContext(), R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");
		spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		String summary = " ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);
		int index = 0;
		for (JSONullableObject object : zanList) {
			if (index > 0) {
				ssb.append("，");
			}
			ssb.append(object.getString("userName"));
			final String userName = object.getString("userName");
			int start = index + summary.length() + spanStr.length();
			ssb.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#3a8897"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, start, start + userName.length(), 0);
			index += userName.length() + 1;
		}
		return ssb;
	}

	/**
	 * Comment changes reload the whole post, not just the comment list.
	 */
	@Override
	public void callNotifyDataSetChanged() {
		refresh();
	}
}
