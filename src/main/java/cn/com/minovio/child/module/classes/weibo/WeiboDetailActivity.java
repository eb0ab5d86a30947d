/*
 * Shows a single class post ("weibo") loaded from the server and handles every action on it.
 * RefreshableActivity fetches getPath() and passes the response bytes to ok(), which fills the
 * author header, text, picture grid, like ("zan") names and comment list. It also attaches the
 * delete, like, comment, avatar and copy listeners, each built over the parsed object. Liking and
 * comment changes (through callNotifyDataSetChanged) call refresh(), which reloads the post and
 * runs ok() again. Deleting posts an EventBus refresh event and closes the screen.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.user.ChatUserCenterActivity;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 微博详情页面
 *
 */
public class WeiboDetailActivity extends RefreshableActivity implements
		CallbackDataSet {

	private Context context;
	private TextView  dateView;
	private TextView classesView;
	private ImageView imageView;
	private TextView contentView;
	private TextView titleView;
	private TextView commentText;
	private TextView zanText;
	private TextView zansText;
	private TextView feedbackText;
	private Button deleteBtn;
	private LinearLayout moreLayout;
	private SquareGridView gridView;
	private Refreshable refreshable;
	private HeightListView commentListView;
	private ToggleButton favoriteButton;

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
		feedbackText = (TextView) findViewById(R.id.weibo_feedback);
		deleteBtn = (Button) findViewById(R.id.weibo_delete);
		moreLayout = (LinearLayout) findViewById(R.id.more);
		gridView = (SquareGridView) findViewById(R.id.weibo_pic_grid);
		commentListView = (HeightListView) findViewById(R.id.comments);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
		// Set up front so the launching screen gets RESULT_OK when this one closes, whatever the
		// user did here.
		setResult(Activity.RESULT_OK);



	}

	@Override
	protected String getTitleText() {
		return "动态详情";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.weibo_detail;
	}

	@Override
	protected String getPath() {
		// A missing "id" extra falls back to 0, so the request goes to "/weibo/0".
		return "/weibo/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		final JSONullableObject object = new JSONullableObject(bs);
			// A response whose toString() is null is treated as a missing post: a toast is shown
			// and the screen closes without binding anything.
			if(object.toString()==null)
			{
				Toast.makeText(this, "内容获取失败(消息是否已被删除？)",
						Toast.LENGTH_SHORT).show();
				finish();
			}else {
		final List<JSONullableObject> zanList = object.getList("zanList");
		final List<JSONullableObject> commentList = object.getList("commentList");

		// createTime is epoch milliseconds, shown as local minute-precision date and time.
		dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
				object.getLong("createTime"))));
		if (object.getString("classesName") != null)
		{
			classesView.setText(object.getString("classesName"));
		}
		// Binds the favorite toggle to this post's id, description and createTime, along with
		// whether a user is logged in.
		Helper.favorite(this, "weibo", object.getLong("id"),
				object.getString("description"), object.getLong("createTime"),
				favoriteButton, Session.getInstance().isLogined());
		titleView.setText(object.getString("createUserName"));
		// createUserType 1 loads the avatar from the "parents" category and any other value from
		// "teacher". The author's update time is passed along with the id.
		Helper.displayImage(
				imageView, object.getInt("createUserType") == 1 ? "parents"
						: "teacher",object.getLong("createUserId"),object.getLong("createUserUpdateTime"),
				UIUtils.getHeadRoundImageOption(5,object.getString("gender"),false,false));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent();
				// The author id is passed to the user-center screen as a String, built by
				// concatenation, while the type is passed as an int.
				i.putExtra("id",object.getLong("createUserId")+"");
				i.putExtra("type",object.getInt("createUserType"));
				i.putExtra("title",object.getString("createUserName"));
				i.setClass(context,ChatUserCenterActivity.class);
				context.startActivity(i);
			}
		});
		// Only a teacher admin or the post's own author sees the delete button. The listener below
		// is attached either way but can only be reached when the button is visible.
		if(Session.getInstance().isTeacherAdmin() || Session.getInstance().getAuthedId()==object.getLong("createUserId")){
			deleteBtn.setVisibility(View.VISIBLE);
		}else {
			deleteBtn.setVisibility(View.GONE);
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				new AlertDialog.Builder(view.getContext())
						.setTitle(R.string.weibo_delete)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HttpAsyncTask task = new HttpAsyncTask(
												getContext());
										task.setMessage("删除中...");
										// The DELETE goes to the same resource path the post was
										// loaded from.
										task.setPath("/weibo/"
												+ object.getLong("id"));
										task.delete(new DeleteCallback(
												getContext()) {
											@Override
											protected void more() {
												// On success this tells listeners of that tag to
												// reload their post lists, then finishes. Finishing
												// keeps the user from staying on a post that no
												// longer exists.
												EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.weibo_add_refresh");
												WeiboDetailActivity.this.finish();
											}
										});
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		// The activity is passed as the callback, so a change the adapter reports ends in
		// callNotifyDataSetChanged and a full reload.
		final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(
				getContext(), this, this);
		commentAdapter.setList(commentList);
		commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup posts a new comment on this post's id. The two nulls leave out the
				// optional targets, and it is anchored to the bottom centre of the window.
				WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(
						WeiboDetailActivity.this, commentAdapter,
						object.getLong("id"), null, null,
						WeiboDetailActivity.this);
				window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like state is worked out on each tap from the zanList of the last load, so
				// it stays current only because every success reloads the post.
				final boolean iszaned = isZaned(zanList);
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
								.show();
						WeiboDetailActivity.this.refresh();
					}

					@Override
					public void failure(int statusCode, byte[] bs) {
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}
				};
				// The same "/weiboZan/{id}/zan" path is used both ways: DELETE removes an existing
				// like and POST adds one. Success refreshes the screen, while failure only shows a
				// toast.
				if (iszaned) {
					task.delete(callback);
				} else {
					task.post(callback);
				}
			}
		});
		String description;
		if(object.getString("description")==null){
			description ="";
		}else {
			description = object.getString("description");
		}
		contentView.setText(description);
		contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
					public boolean onLongClick(View v){
						// Copies the raw "description" field rather than the text shown in the
						// view. Returning false leaves the long-click unconsumed.
						WeiboDetailActivity.this.setClipBoard(object.getString("description"));
						Toast.makeText(v.getContext(),"已复制到剪贴板",Toast.LENGTH_SHORT)
								.show();
						return false;
					}
				});
		ImageAdapter adapter = new ImageAdapter(super.getContext(),
				R.layout.weibo_pic_list);
		// Gives the grid adapter the post id, its "pic" value and createTime to build the picture
		// list from.
		adapter.setSchoolImage("weibo", object.getLong("id"),
				object.getInt("pic"), object.getLong("createTime"));
		gridView.setAdapter(adapter);
		commentListView.setAdapter(commentAdapter);
		// The height is set after the adapter is attached, so it is measured from the comment rows
		// just bound.
		UIUtils.setListViewHeightBasedOnChildren(commentListView);
		final boolean zaned = isZaned(zanList);
		zanText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
				zaned ? R.drawable.zan_normal : R.drawable.zan_pressed), null, null, null);
		zanText.setText(zaned ? "已赞" : "赞");
		// The like-names line is shown only when at least one like exists. LinkMovementMethod is
		// required for the ClickableSpans in it to receive taps.
		if (zanList != null && zanList.size() != 0) {
			zansText.setVisibility(View.VISIBLE);
			zansText.setMovementMethod(LinkMovementMethod.getInstance());
			zansText.setText(addClickablePart(zanList), TextView.BufferType.SPANNABLE);
		} else {
			zansText.setVisibility(View.GONE);
		}

		// The likes/comments area is hidden only when both lists are null or empty.
		if ((zanList != null && zanList.size() != 0)
				|| (commentList != null && commentList.size() != 0)) {
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			moreLayout.setVisibility(View.GONE);
		}
	}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setClipBoard(String content) {
		//判断系统版本号
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);//将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	/**
	 * Returns true if any entry's userId equals the logged-in user's id, and false for a null or
	 * empty list. The loop does not stop at the first match.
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

	private SpannableStringBuilder addClickablePart(
			List<JSONullableObject> zanList) {
		// The line starts with a one-character "p" placeholder drawn as the like icon, followed by
		// a space, then the names separated by full-width commas.
		ImageSpan span = new ImageSpan(getContext(), R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");// 需要处理的文本，
		spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		String summary = " ";
		int index = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);
		for (JSONullableObject object : zanList) {
			if (index > 0) {
				ssb.append("，");
			}
			ssb.append(object.getString("userName"));
			final String userName = object.getString("userName");
			object.getLong("userId");
			object.getInt("userType");
			// start = 1 (space) + 1 (icon) + index, where index counts each earlier name plus its
			// comma. For "Li" and then "Wang": Li spans 2–4, index becomes 3, the comma sits at 4,
			// and Wang spans 5–9.
			int start = summary.length() + index + spanStr.length();
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Each name is drawn in a fixed colour with no underline. Its click handler is
					// empty.
					ds.setColor(Color.parseColor("#3a8897"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, start, start + userName.length(), 0);
			// Advances by the name's length plus one for the comma appended before the next name.
			index += +userName.length() + 1;
		}

		return ssb;
	}

	@Override
	public void callNotifyDataSetChanged() {
		// Adapter or popup changes trigger a full reload from the server instead of an in-place
		// list update.
		refresh();
	}
}
