/*
 * Detail screen for one FAQ entry: the entry id comes from the launching intent and names the
 * entry in the URL built here, and ok fills the title, formatted time, HTML description and image
 * from the returned JSON object. The views are looked up in onCreate, so ok relies on them already
 * being bound.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

public class GuidenceDetailActivity extends RefreshableActivity {

	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (WebView) findViewById(R.id.description);
		imageView = (ImageView) findViewById(R.id.image);
	}

	@Override
	protected String getUrl() {
		// A missing "id" extra yields 0, giving a path ending in /faq/0.
		return ChildApplication.education.getEducationRestUrl() + "/faq/" +  getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject json = new JSONullableObject(data);
		titleText.setText(json.getString("title"));
		timeText.setText(DateUtils.format(json.getLong("time")));
		
		descriptionWeb.getSettings().setSupportZoom(true);
		// Using the education root URL as the base lets relative links and images in the HTML
		// resolve against that site.
		descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(),
				  json.getString("description"), "text/html", "utf-8", null);
		descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
		Helper.displayEducationImage(imageView, "news", json.getLong("id"), json.getLong("updateTime"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_detail;
	}
}
