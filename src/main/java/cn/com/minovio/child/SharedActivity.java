/*
 * Share panel for one ShareObject. The WeChat and Moments buttons both send a plain-text share to
 * the WeChat package, the QQ button sends one to the QQ package, and copy puts the URL on the
 * clipboard. Every registered click, including the mask and cancel, closes the panel afterwards. A
 * favourite toggle is wired through Helper.favorite only when a collect JSON is passed and the
 * user is logged in.
 */
package cn.com.minovio.child;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.com.minovio.child.model.ShareObject;

/**
 * 分享面板：extras shareObject（ShareObject）、collect（可选，内容的JSON，用于收藏）。
 * 分享到微信、朋友圈、QQ（系统分享），复制链接，登录后可收藏
 */
public class SharedActivity extends BaseActivity implements View.OnClickListener {

	private ShareObject shareObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		shareObject = (ShareObject) getIntent().getSerializableExtra("shareObject");
		findViewById(R.id.mask).setOnClickListener(this);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_moments).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_copy).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		ToggleButton favoriteButton = (ToggleButton) findViewById(R.id.favorite);
		byte[] collect = getIntent().getByteArrayExtra("collect");
		if (collect != null && Session.getInstance().isLogined()) {
			JSONullableObject object = new JSONullableObject(collect);
			// The collect JSON supplies the id, title and createTime recorded with the favourite.
			Helper.favorite(this, shareObject.getModuleName(), object.getLong("id"), object.getString("title"),
					object.getLong("createTime"), favoriteButton, true);
		} else {
			favoriteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_wechat || id == R.id.share_moments) {
			share("com.tencent.mm");
		} else if (id == R.id.share_qq) {
			share("com.tencent.mobileqq");
		} else if (id == R.id.share_copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("label", shareObject.getUrl()));
			showToast("已复制到剪贴板");
		}
		finish();
	}

	/** 用系统分享发送标题、摘要和链接；没有安装指定应用时让用户选择 */
	private void share(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareObject.getTitle());
		// The text holds the title, summary and URL on separate lines.
		intent.putExtra(Intent.EXTRA_TEXT, shareObject.getTitle() + "\n" + shareObject.getSummary() + "\n" + shareObject.getUrl());
		intent.setPackage(packageName);
		// If the target app is not installed, the package is cleared and a chooser lists every app
		// that accepts plain text.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, getString(R.string.edu_share_to));
		}
		startActivity(intent);
	}
}
