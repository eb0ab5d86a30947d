/*
 * Requests one notice by the "id" extra from the education REST address built in getUrl. The
 * response bytes arrive in ok, which binds the title, time, author and HTML body into the views
 * found in onCreate. If the parsed object is null, ok shows a toast and closes the screen instead.
 * The favorite toggle is wired only for a logged-in session and hidden otherwise.
 */
package cn.com.minovio.child.module.education.notice;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.DateUtils;

/**
 * 教育局通知详情（extras：id，module）
 */
public class EducationNoticeDetailActivity extends RefreshableActivity {

	private TextView titleText;
	private TextView timeText;
	private TextView nameText;
	private WebView descriptionWeb;
	private ToggleButton favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		nameText = (TextView) findViewById(R.id.name);
		descriptionWeb = (WebView) findViewById(R.id.description);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_notice_detail;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education_notice_detail;
	}

	@Override
	protected String getUrl() {
		// A missing id extra defaults to 0, giving a path ending in "/notice/0".
		return ChildApplication.education.getEducationRestUrl() + "/notice/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject object = new JSONullableObject(data);
		// A null result shows a toast and finishes the screen, and the return keeps the binding
		// below from running.
		if (object.isNull()) {
			showToast("内容获取失败(消息是否已被删除？)");
			finish();
			return;
		}
		titleText.setText(object.getString("title"));
		timeText.setText(DateUtils.format(object.getLong("createTime")));
		nameText.setText(object.getString("userName"));
		// A null description becomes an empty string, so the WebView loads a blank page.
		String description = object.getString("description") == null ? "" : object.getString("description");
		// Using the root URL as the base lets relative links and images in the HTML resolve
		// against the education server.
		descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), description, "text/html", "utf-8", null);
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		descriptionWeb.setBackgroundColor(0);
		if (Session.getInstance().isLogined()) {
			// Falls back to "notice_education" when the opener passed no module, the same value
			// NoticeAdapter and NewEducaionListAdapter send.
			String module = getIntent().getStringExtra("module") == null ? "notice_education" : getIntent().getStringExtra("module");
			Helper.favorite(this, module, object.getLong("id"), object.getString("title"), object.getLong("createTime"),
					favoriteButton, true);
		} else {
			favoriteButton.setVisibility(View.GONE);
		}
	}
}
