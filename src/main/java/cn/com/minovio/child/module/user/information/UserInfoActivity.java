/*
 * Shows the signed-in user's profile screen. refresh fetches the teacher or parents record for the
 * authenticated id, then fills in the name, the stored username and the head image. Tapping the
 * head image opens a capture screen, and the picked file is uploaded with a PUT. On success that
 * file becomes the session's head image, so later refreshes show it instead of the server copy.
 * setUserInfo writes to views bound in onCreate, and several handlers read sp and imageLoader,
 * which only refresh assigns.
 */
package cn.com.minovio.child.module.user.information;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.fragment.user.UserFragment;
import cn.com.minovio.child.module.user.PasswordActivity;
import cn.com.minovio.child.module.user.UsernameActivity;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 个人信息界面
 * 
 */
public class UserInfoActivity extends RefreshableActivity {
	private CircleImageView img_head;
	private RelativeLayout head;
	private RelativeLayout name;
	private RelativeLayout num;
	private TextView tv_name, tv_num;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionHead;
	private SharedPreferences sp;
	private File file;
	/**
	 * Request code for the capture screen; onActivityResult checks it both in its switch and in
	 * the upload success callback.
	 */
	private static final int CAPTURE_IMAGE = 1;
	/**
	 * Sent to the capture screen as the "w" and "h" extras.
	 */
	private static final int PERSON_IMAGE_W = 800;// 宽
	private static final int PERSON_IMAGE_H = 800;// 长

	@Override
	public void refresh() {
		// The username row's click handler and setUserInfo read sp, and the upload callbacks use
		// imageLoader, so all of them depend on refresh having run.
		sp = Helper.getSharedPreferences(this);
		imageLoader = ImageLoader.getInstance();
		getUserInfo();
	}

	private void getUserInfo() {
		// The endpoint follows the role, so a teacher with id 42 is fetched from "/teacher/42".
		final String path = Session.getInstance().isTeacher() ? "/teacher" : "/parents";
		HttpAsyncTask asy = new HttpAsyncTask(this);
		asy.setPath(path + "/" + Session.getInstance().getAuthedId());
		asy.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bytes) {
				JSONullableObject result = new JSONullableObject(bytes);
				setUserInfo(result);

			}

			// Failures are ignored, so the views keep whatever text they already had.
			@Override
			public void failure(int statusCode, byte[] bytes) {
			}
		});
	}

	private void setUserInfo(JSONullableObject result) {
		tv_name.setText(result.getString("name"));
		// The number row shows the username saved in preferences, not a field of the response.
		tv_num.setText(sp.getString("username", null));
		long uid = Session.getInstance().getAuthedId();
		optionHead = UIUtils.getHeadRoundImageOption(0, result.getString("gender"), false, false);
		/**
		 * 头像加载
		 */
		long time = 0;
		// The timestamp is taken from updateTime if present, then createTime, then the current
		// time, and it becomes the time query parameter. A changed timestamp gives a new URL, so
		// the loader fetches again. For example, with no updateTime and a createTime of 1000, the
		// URL ends in "uid.jpg?time=1000".
		if (result.getString("updateTime") != null && !result.getString("updateTime").contains("null")) {
			time = result.getLong("updateTime");
		} else if (result.getString("createTime") != null && !result.getString("createTime").contains("null")) {
			time = result.getLong("createTime");
		} else {
			time = System.currentTimeMillis();
		}
		String IMAGE_URL = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
				+ Session.getInstance().getSchoolId() + "/"
				+ (Session.getInstance().isTeacher() ? "teacher" : "parents")
				+ "/" + uid + ".jpg?time=" + time;

		// A head image chosen in this session and flagged as changed takes precedence over the
		// server URL.
		if (Session.getInstance().getHeadImageFile() != null && Session.getInstance().isHeadChanged()) {
			imageLoader.displayImage(
					"file://" + Session.getInstance().getHeadImageFile(),
					img_head, optionHead);
		} else {
			imageLoader.displayImage(IMAGE_URL, img_head, optionHead);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected int getTitleId() {
		return R.string.information;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		head = (RelativeLayout) findViewById(R.id.head);
		name = (RelativeLayout) findViewById(R.id.name);
		num = (RelativeLayout) findViewById(R.id.num);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		// The capture screen is asked for one custom 800 by 800 image, tagged with the user's role
		// as its module.
		img_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent fromPerson = new Intent(v.getContext(), CaptureImageActivity.class);
				fromPerson.putExtra("w", PERSON_IMAGE_W);
				fromPerson.putExtra("h", PERSON_IMAGE_H);
				fromPerson.putExtra("custom", true);
				fromPerson.putExtra("module", Session.getInstance().isTeacher() ? "teacher" : "parents");
				fromPerson.putExtra("num", 1);
				startActivityForResult(fromPerson, CAPTURE_IMAGE);
			}
		});

		// Opens the username screen with the current username in the "nums" extra.
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("nums", sp.getString("username", null));
				i.setClass(getContext(), UsernameActivity.class);
				startActivity(i);
			}
		});
		Button fixPassword=(Button)findViewById(R.id.password);
		fixPassword.setOnClickListener(new IntentClickListener(PasswordActivity.class));
		Button logout = (Button) findViewById(R.id.quit);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Confirming calls UserFragment.Unlogin with the tapped view and then closes this
				// screen; cancelling only dismisses the dialog.
				new AlertDialog.Builder(v.getContext()).setTitle("确定退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UserFragment.Unlogin(v);
								finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns RESULT_CANCELED and closes with a slide-right animation.
				setResult(RESULT_CANCELED);
				UserInfoActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	/**
	 * Starts the login flow; both callbacks are empty, so this screen does nothing with the
	 * outcome.
	 */
	private void login() {
		LoginHelper.login(getContext(), new LoginCallback() {
			@Override
			public void unlogin() {
			}

			@Override
			public void logined() {
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result, including a cancelled capture, starts the login flow.
		if (resultCode == RESULT_CANCELED) {
			login();
		}
		// the capture screen reports a picked image with result code 1
		if(resultCode == 1){
			@SuppressWarnings("unchecked")
			List<File> fList = (List<File>) data.getSerializableExtra("fileList");
			if(fList != null){
				// Only the first element is taken. If the list is null, file keeps the value from
				// an earlier pick.
				for (int i = 0; i < 1; i++) {
					file = fList.get(i);
					Log.v("file", file.getPath());
				}
			}
			String url = null;
			// Only CAPTURE_IMAGE builds a path; a parent with uid 7 uploads to "/parents/7/image".
			switch (requestCode) {
			case CAPTURE_IMAGE:
				long uid = Session.getInstance().getAuthedId();
				if (Session.getInstance().isParents()) {
					url = "parents/" + uid + "/image";
				} else {
					url = "teacher/" + uid + "/image";
				}
				break;
			default:
				break;
			}
			HttpAsyncTask ht = new HttpAsyncTask(UserInfoActivity.this);
			ht.setPath("/" + url);
			Log.v("file_skdfja", file.getPath());
			ht.addParameter("image", file);
			ht.setMessage("正在上传头像中...");
			ht.put(new HttpAsyncTask.Callback() {
				@Override
				public void success(int statusCode, byte[] bytes) {
					if (requestCode == CAPTURE_IMAGE) {
						// Both caches are cleared so the old server image is not shown again.
						// Setting the session file and the changed flag makes later setUserInfo
						// calls display this local file.
						imageLoader.clearMemoryCache();
						imageLoader.clearDiskCache();
						Session.getInstance().setHeadImageFile(
								"" + file);
						Session.getInstance().setHeadChanged(true);
						ImageLoader.getInstance().displayImage(
								"file://" + file, img_head, optionHead);
						showToast("保存头像成功");

					}
				}

				@Override
				public void failure(int statusCode, byte[] bytes) {
					// On failure the previous head image stays on screen.
					showToast("保存头像失败");
					Log.v("file", file.getPath());
				}
			});
		}
	}

}
