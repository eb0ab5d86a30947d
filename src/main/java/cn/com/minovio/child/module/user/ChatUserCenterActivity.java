/*
 * Shows one user's profile header above a pull-to-refresh list of that user's weibo posts.
 * onCreate reads "id", "type" and "title" from the intent, starts loadUserInfo(), and adds a 16:9
 * header view to the list. When the fetch succeeds, setUpUserView loads the avatar and a blurred
 * backdrop made from the same image. updateDBChatUserinfo then saves or refreshes the local copy
 * of the profile. onScroll switches the title bar between a transparent style over the header and
 * an opaque style once the list scrolls past it, while the base class loads the posts through
 * url() and getAdapter().
 */
package cn.com.minovio.child.module.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.model.user.ChatUserInfo;
import cn.com.minovio.child.module.classes.weibo.WeiboAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.qiujuer.imageblurring.jni.FastBlur;

@SuppressLint("NewApi")
public class ChatUserCenterActivity extends RefreshableListActivity implements
		AbsListView.OnScrollListener {
	private CircleImageView head;
	private TextView tv_user_name;
	private ImageView iv_zoom;
	private ImageView backView;
	private AbstractAdapter adapter;
	private TextView head_title;
	private RelativeLayout headRelative;
	private PullToRefreshListView pullToRefreshListView;
	private String userId;
	/**
	 * A type of 1 selects the parents image folder in setUpUserView; any other value, including
	 * the default 0, selects the teacher folder.
	 */
	private int type = 0;
	private TextView sendMessage;
	private TextView callVoice;
	private int layoutHeight;
	private int layoutTop;
	private String title;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.layout_chat_usercenter_head_view, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("unused")
		int mScreenHeight = dm.heightPixels;
		int mScreenWidth = dm.widthPixels;
		// The header height is 9/16 of the screen width. For example, a 1080-pixel-wide screen
		// gives 1080/16 = 67.5, and 67.5 × 9 = 607.5, which is truncated to 607 pixels.
		float height = mScreenWidth / 16.0f;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mScreenWidth, (int) (height * 9));
		headView.setLayoutParams(layoutParams);
		userId = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		// Starts the profile request with the userId read just above, so the intent extras must be
		// read before this call.
		loadUserInfo();
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(title);
		headRelative = (RelativeLayout) findViewById(R.id.head);
		backView = (ImageView) findViewById(R.id.back);
		sendMessage = (TextView) findViewById(R.id.sendMessage);
		callVoice = (TextView) findViewById(R.id.call_voice);
		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		callVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The white title and back icon match the transparent bar state that onScroll sets while
		// firstVisibleItem is below 2.
		head_title.setTextColor(getResources().getColor(R.color.white));
		backView.setImageResource(R.drawable.back_white);
		head = (CircleImageView) headView.findViewById(R.id.iv_user_head);
		iv_zoom = (ImageView) headView.findViewById(R.id.iv_zoom);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		tv_user_name.setVisibility(View.GONE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_list);
		// The header is added to the inner ListView, so it takes up an adapter position counted by
		// firstVisibleItem. Registering this activity as the scroll listener is what drives the
		// title bar styling in onScroll.
		pullToRefreshListView.getRefreshableView().addHeaderView(headView);
		pullToRefreshListView.getRefreshableView().setOnScrollListener(this);
		// listView is the base class's pull-to-refresh field; PULL_FROM_END limits pulling to the
		// bottom of the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chat_user_center;
	}
	public void refresh() {
		super.refresh();
	}
	private void setUpUserView(ChatUserInfo info) {
		String headUrl = "";
		String headZoom = "";
		// The avatar and the backdrop use the same URL. It is built from the image root, the
		// session's school id, a "parents" or "teacher" folder chosen by type, and userId followed
		// by ".jpg?".
		if (1 == type) {
			headUrl = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/" + Session.getInstance().getSchoolId()
					+ "/parents/" + userId + ".jpg?";
			headZoom = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/" + Session.getInstance().getSchoolId()
					+ "/parents/" + userId + ".jpg?";
		}else{
			headUrl = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/" + Session.getInstance().getSchoolId()
					+ "/teacher/" + userId + ".jpg?";
			headZoom = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/" + Session.getInstance().getSchoolId()
					+ "/teacher/" + userId + ".jpg?";
		}
		// The round avatar's display option depends on the gender in the fetched info.
		ImageLoader.getInstance().displayImage(headUrl,
				head, UIUtils.getHeadRoundImageOption(0,
						info.getGender(), false, false));
		// A default zoom drawable is shown if the backdrop fails to load or its URI is empty.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_user_fragment_default_zoom)
				.showImageForEmptyUri(R.drawable.ic_user_fragment_default_zoom)
				.build();
		ImageLoader.getInstance().displayImage(headZoom,
				iv_zoom, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Once the backdrop loads, the bitmap is replaced by a blurred copy made
						// with a blur radius of 10.
						iv_zoom.setImageBitmap(FastBlur.doBlur(loadedImage, 10,
								false));
					}
				});
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new WeiboAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.weibo_list;
	}

	@Override
	protected String url() {
		// For any type, this requests "/weibo" filtered by teacherId equal to userId.
		return type == 0?URLUtils.url("/weibo","teacherId",userId):URLUtils.url("/weibo","teacherId",userId);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At position 2 or beyond, the bar gets a fully opaque background, the blue title color
		// and the dark back icon. Below 2, the background alpha is 0 and the white title and icon
		// show over the header.
		if(firstVisibleItem>=2){
			headRelative.getBackground().setAlpha(255);
			head_title.setTextColor(getResources().getColor(R.color.blue_text_title));
			backView.setImageResource(R.drawable.activity_head_back);
		}else if(firstVisibleItem<2){
			headRelative.getBackground().setAlpha(0);
			head_title.setTextColor(Color.WHITE);
			backView.setImageResource(R.drawable.back_white);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reads the bar height and the backdrop's top only once the window has focus, because
			// layout has been measured by then; before that, getHeight can return 0.
			layoutHeight = headRelative.getHeight();
			layoutTop = iv_zoom.getTop();
		}
	}
	
	public void loadUserInfo() {
		HttpAsyncTask asyncTask = new HttpAsyncTask(null);
		// Sends a GET to "/user/" plus userId with the session's classesId. A non-null response
		// body is parsed as JSON into ChatUserInfo, which fills the header and is then stored
		// locally.
		asyncTask.setPath("/user/"+userId);
		asyncTask.addParameter("classesId", Session.getInstance().getClassesId());
		asyncTask.get(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] response) {
				if(response!=null){
					Gson gson = new Gson();
					ChatUserInfo info = gson.fromJson(new String(response), ChatUserInfo.class);
					setUpUserView(info);
					updateDBChatUserinfo(info);
				}
			}
			
			@Override
			public void failure(int statusCode, byte[] response) {

			}
		});
	}
	public void updateDBChatUserinfo(ChatUserInfo userInfo) {
		ChatUserInfo chatUserInfodb = null;
		// Looks up the stored row by id. An exception during the lookup is printed and treated as
		// not found, so the fetched record is then saved as a new row.
		try {
			chatUserInfodb = ChildApplication.DB.findById(userInfo.getId(),
					ChatUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (chatUserInfodb != null) {// 数据库中存在
				// An existing row is updated only when the fetched update_time is non-null and
				// differs from the stored one. For example, stored "a" and fetched "b" triggers an
				// update, while fetched null leaves the row alone. A null stored update_time makes
				// equals throw, and that exception is caught and printed below.
				if (userInfo.getUpdate_time() != null&&!chatUserInfodb.getUpdate_time().equals(userInfo.getUpdate_time())) {// 数据有更新
					ChildApplication.DB.update(userInfo);
				}
			} else {// 数据库中不存在，创建新的
				ChildApplication.DB.save(userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
