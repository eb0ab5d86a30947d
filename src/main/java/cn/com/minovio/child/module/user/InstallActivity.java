/*
 * Displays an install QR code image and lets the user share it. The image URL is the education
 * config's install QR code URL with the global "asset.version" value appended as a query string.
 * The share button passes that same URL, plus a fixed install page address, to SharedActivity
 * inside a ShareObject.
 */
package cn.com.minovio.child.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.model.ShareObject;

import com.nostra13.universalimageloader.core.ImageLoader;

public class InstallActivity extends RefreshableActivity {

	private TextView shareTxt;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_install;
	}

	@Override
	protected int getTitleId() {
		return R.string.install;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar's submit view is reused as the share button by changing its text and
		// making it visible.
		shareTxt = (TextView) findViewById(R.id.submit);
		shareTxt.setText("分享");
		shareTxt.setVisibility(View.VISIBLE);
		shareTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstallActivity.this,
						SharedActivity.class);
				// Uses the same versioned QR code URL as the image shown below, so the shared
				// picture matches the displayed one.
				ShareObject shareObject = new ShareObject("0",
						"晨曦学苑","晨曦学苑",
						ChildApplication.education.getInstallQrcodeUrl() + "?"
								+ Session.getInstance().getGlobal().getString("asset.version"),
						OfficialEducation.URL
								+ "/child_spring_education/education/47/install.html");
				intent.putExtra("shareObject", shareObject);
				startActivity(intent);
			}
		});
		ImageView installImage = (ImageView) findViewById(R.id.install_img);
		// The version suffix changes the URL whenever the asset version changes, so the image
		// loader fetches the new image instead of reusing one cached under the old URL.
		ImageLoader.getInstance().displayImage(
				ChildApplication.education.getInstallQrcodeUrl() + "?"
						+ Session.getInstance().getGlobal().getString("asset.version"),
				installImage);
	}
}
