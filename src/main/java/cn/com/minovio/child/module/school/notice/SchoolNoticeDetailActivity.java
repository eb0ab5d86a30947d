/*
 * Shows one school notice fetched over REST. refresh reads the notice id from the launching
 * intent, getUrl builds the request from it, and ok turns the returned bytes into a JSON object
 * that fills the views, the avatar and the picture grid, and sets up the popup, copy, delete and
 * voice handlers. onCreate must have looked up the view fields before ok uses them. The voice
 * listener is created once and stopped in both onStop and onDestroy.
 */
package cn.com.minovio.child.module.school.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class SchoolNoticeDetailActivity extends RefreshableActivity {
	private TextView deleteText;
	private TextView dateView;
	private TextView classesView;
	private TextView titleView;
	private TextView contentView;
	private TextView userName;
	private TextView moreBtn;
	private ImageView imageView;
	public ImageView imagePraiseView;
	private GridView gridView;
	private ImageView voiceImage;
	private TextView voiceText;
	private ProgressBar voiceProgress;
	private ImageAdapter adapter;
	/**
	 * Set in refresh from the intent extra "id" before super.refresh runs, because getUrl reads it
	 * when building the request path.
	 */
	private Long noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateView = (TextView) findViewById(R.id.notice_date);
		titleView = (TextView) findViewById(R.id.notice_title);
		classesView = (TextView) findViewById(R.id.notice_classes);
		imageView = (ImageView) findViewById(R.id.notice_image);
		contentView = (TextView) findViewById(R.id.notice_content);
		contentView.setBackgroundResource(R.drawable.selector);
		moreBtn = (TextView) findViewById(R.id.more);
		userName = (TextView) findViewById(R.id.notice_userName);
		deleteText = (TextView) findViewById(R.id.notice_delete);
		voiceProgress = (ProgressBar) findViewById(R.id.notice_voice_progressbar);
		voiceProgress.setMax(100);
		voiceText = (TextView) findViewById(R.id.notice_voice_text);
		voiceImage = (ImageView) findViewById(R.id.notice_voice);
		adapter = new ImageAdapter(this, R.layout.list_notice_pic);
		gridView = (GridView) findViewById(R.id.notice_pic_grid);
		gridView.setAdapter(adapter);
	}

	/**
	 * Built lazily in ok at most once, so a later call to ok keeps the first listener with its
	 * original voice length, path and file.
	 */
	private VoiceClickListener voiceClickListener;
	/**
	 * Passed to setResult once a delete request has been started, so the calling activity can tell
	 * from the result code that its list may need reloading.
	 */
	private static final int REFRESH = 0;

	@Override
	protected void ok(byte[] bs, boolean more) {
		// Null bytes are treated as a failed fetch (the toast suggests the notice may have been
		// deleted), and the screen closes instead of showing empty fields.
		if (bs == null) {
			Toast.makeText(this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final JSONullableObject object = new JSONullableObject(bs);
		dateView.setText(DateUtils.format(object.getLong("createTime"), "yyyy.MM.dd HH:mm"));
		classesView.setText(object.getString("classesName"));
		titleView.setText(object.getString("title"));
		userName.setText(object.getString("createUserName"));
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the parsed notice, this activity and a flag that is true only
				// when "signed" equals 1.
				new NoticePopupWindow(v.getContext(), object, SchoolNoticeDetailActivity.this, object.getInt("signed") == 1).showAtLocation(
						v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		String module;
		// createUserType 1 picks the "parents" avatar folder and any other value picks "teacher";
		// for example schoolId 5, parent 42 and update time 1000 give ".../5/parents/42.jpg?1000",
		// so a new update time yields a new URL.
		if (object.getInt("createUserType") == 1) {
			module = "parents";
		} else {
			module = "teacher";
		}
		// Shows the default head while loading, for an empty URI and on failure; draws corners of
		// radius 10, waits 1000 ms before loading and caches neither in memory nor on disk.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head).displayer(new RoundedBitmapDisplayer(10))
				.showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
				.resetViewBeforeLoading(false).delayBeforeLoading(1000).cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + object.getLong("schoolId") + "/" 
				+ module + "/" + object.getLong("createUserId") + ".jpg?" + object.getLong("createUserUpdateTime"),
				imageView, mOptions);
		contentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves the long click unconsumed, so other long-press handling
				// on the view can still run after the copy.
				setClipBoard(object.getString("description"));
				Toast.makeText(SchoolNoticeDetailActivity.this, "已复制到剪贴板",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		if (Session.getInstance().isTeacherAdmin()) {
			deleteText.setVisibility(View.VISIBLE);
		}
		deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("是否删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends DELETE to /notice/{id} with a progress message;
								// DeleteCallback handles the response, and setResult is set right
								// away without waiting for it.
								HttpAsyncTask task = new HttpAsyncTask(SchoolNoticeDetailActivity.this);
								task.setMessage("删除中...");
								task.setPath("/notice/" + object.getLong("id"));
								task.delete(new DeleteCallback(SchoolNoticeDetailActivity.this));
								setResult(REFRESH);
							}
						}).setNegativeButton("取消", null).show();

			}
		});
		// Decides the final visibility: the delete link is visible for teacher admins or the
		// notice's own author and GONE for everyone else.
		if (Session.getInstance().isTeacherAdmin()
				|| Session.getInstance().getAuthedId() == object.getLong("createUserId")) {
			deleteText.setVisibility(View.VISIBLE);
		} else {
			deleteText.setVisibility(View.GONE);
		}
		if (voiceClickListener == null) {
			// The local cache file is named by notice id under "notice", while the remote URL uses
			// the session's school id rather than the notice's schoolId used for the avatar.
			File file = new File(Helper.getPath("notice", object.getLong("id") + ".amr"));
			String path=OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/notice/"+ object.getLong("id") + "/voice.amr";
			voiceClickListener = new VoiceClickListener(this, voiceImage, voiceProgress, voiceText,
					object.getInt("voiceLength"), path,
					file);
			voiceImage.setOnClickListener(voiceClickListener);
			voiceImage.setOnLongClickListener(voiceClickListener);
		}
		// The voice controls are only made visible when voiceLength is nonzero; this code never
		// hides them again.
		if (object.getInt("voiceLength") != 0) {
			voiceImage.setVisibility(View.VISIBLE);
			voiceProgress.setVisibility(View.VISIBLE);
			voiceText.setVisibility(View.VISIBLE);

		}
		// A missing description is shown as an empty string, and the same field is what the
		// long-press copy puts on the clipboard.
		String description;
		if (object.getString("description") == null) {
			description = "";
		} else {
			description = object.getString("description");
		}
		contentView.setText(description);
		// The adapter is given the "notice" module, the notice id, the "pic" value and the
		// creation time; notifyDataSetChanged then redraws the grid before its height is set from
		// its children.
		adapter.setOldPathSchoolImage("notice", object.getLong("id"), object.getInt("pic"),
				object.getLong("createTime"));
		adapter.notifyDataSetChanged();
		UIUtils.setGridViewHeightBasedOnChildren(gridView, 1);
	}

	@Override
	public void refresh() {
		// A missing "id" extra gives 0, so the request goes to "/notice/0".
		noticeId = getIntent().getLongExtra("id", 0);
		super.refresh();
	}

	@Override
	protected String getUrl() {
		return ChildApplication.education.getRestUrl() + "/notice/" + noticeId;
	}

	@Override
	protected void onStop() {
		// The listener is still null if ok never ran, which happens when leaving before the fetch
		// returns.
		if(voiceClickListener !=null){
			voiceClickListener.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stopped again here as well as in onStop.
		if(voiceClickListener !=null){
		voiceClickListener.stop();
		}
		super.onDestroy();
	}

	@Override
	protected int getTitleId() {
		return R.string.noticeDetail;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notice_detail;
	}
	/**
	 * On API 11 and above, the text goes into a plain-text ClipData labelled "label" through the
	 * content ClipboardManager; older versions use the text ClipboardManager. The lint suppression
	 * covers the newer class, which only the version-checked branch uses.
	 */
	@SuppressLint("NewApi")
	public void setClipBoard(String chat) {
        // 获取剪贴板管理器：
        if (Build.VERSION.SDK_INT >= 11) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData clipData = ClipData.newPlainText("label", chat);
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 赋值
            clipboard.setText(chat);
        }

    }
}
