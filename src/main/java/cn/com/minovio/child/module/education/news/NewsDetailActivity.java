/*
 * Shows a single news item. The base activity fetches JSON for the id extra, and ok() keeps the
 * raw bytes and the parsed object, then loads a news web page built from that id and the signed-in
 * user's id. When the page finishes loading, injected JavaScript sends the page HTML to
 * InJavaScriptLocalObj, which collects image URLs into urlList. It also makes each image call
 * JavascriptInterface.openImage, which opens a viewer. File inputs on the page reach
 * openFileChooserCallBack. A dialog then starts the gallery or the camera, and onActivityResult
 * sends the chosen file back through mUploadMsg.
 */
package cn.com.minovio.child.module.education.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.util.MainWorker;
import cn.com.minovio.child.widget.ImageUtil;
import cn.com.minovio.child.widget.ReWebChomeClient;
import cn.com.minovio.child.widget.ReWebViewClient;
import cn.com.minovio.child.widget.imagewebview.ShowWebImageActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends RefreshableActivity implements ReWebChomeClient.OpenFileChooserCallBack{
	/**
	 * Used as the log tag when a picked file path is missing.
	 */
	private static final String TAG = "ApplyMaterialActivity";
	/**
	 * Both request codes are handled by the same branch in onActivityResult.
	 */
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 0;

	/**
	 * Holds the page's pending file request from openFileChooserCallBack until a result or a
	 * cancel answers it. mSourceIntent below keeps the intent that was launched, so the result can
	 * be resolved against it.
	 */
	private ValueCallback<Uri> mUploadMsg;
	/** 来源Intent **/
	private Intent mSourceIntent;
	@Override
	public boolean showDialog() {
		return true;
	}
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by onKeyDown to change the music stream volume.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The shared submit view becomes a "more" button that opens the share screen.
		more = (TextView) findViewById(R.id.submit);
		more.setText("更多");
		more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (WebView) findViewById(R.id.description);
        favoriteButton = (ToggleButton) findViewById(R.id.favorite);
	}

	/**
	 * Raw response from the last ok(). onShare passes it unchanged as the "collect" extra.
	 */
	private byte[] bs;
	/**
	 * object is set only in ok(), so this button depends on a response having arrived.
	 */
	private void onShare(){
        Intent intent=new Intent(this, SharedActivity.class);
        // When the summary is empty, a fixed fallback text is shared instead. The link is the same
        // news page URL that ok() loads into the WebView.
        ShareObject shareObject=new ShareObject("news_education", object.getString("title"),
                TextUtils.isEmpty(object.getString("descriptionSummary"))?"想实时查看孩子在校情况吗？发通知，留作业，查成绩……扫码或点击下载最新家校沟通神器。":object.getString("descriptionSummary"),
                null,
                OfficialEducation.URL_EDUCATION_FILE+"/news.html?id="+object.getString("id")+"&from=app&m=news&userId="+ Session.getInstance().getAuthedId());
        intent.putExtra("shareObject",shareObject);
        intent.putExtra("collect",bs);
        startActivity(intent);
	}

	@Override
	protected String getUrl() {
		// The item id comes from the "id" long extra and is 0 when absent.
		return ChildApplication.education
				.getEducationRestUrl() + "/news/"
				+ getIntent().getLongExtra("id", 0);
	}

	private JSONullableObject object;
	@Override
	protected void onStop() {
		descriptionWeb.reload();
		super.onStop();
	}

	/**
	 * Stays null until showSource receives non-empty HTML. openImage uses it to choose between the
	 * single-image viewer and the gallery.
	 */
	private List<String> urlList;
	@Override
	protected void ok(byte[] bs,boolean more) {
        this.bs=bs;
		object = new JSONullableObject(bs);
		if (object.toString() == null || object.isNull()) {
			showToast("内容获取失败(消息是否已被删除？)");
			finish();
		}
		String URL=OfficialEducation.URL_EDUCATION_FILE+"/news.html?id="+object.getString("id")+"&from=app&m=news&userId="+ Session.getInstance().getAuthedId();
		descriptionWeb.getSettings().setSupportZoom(true);
		descriptionWeb.getSettings().setJavaScriptEnabled(true);// 支持js
		descriptionWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

		descriptionWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		descriptionWeb.getSettings().setAllowFileAccess(true);

		descriptionWeb.getSettings().setDefaultTextEncodingName("UTF-8");

		descriptionWeb.getSettings().setLoadWithOverviewMode(true);
		descriptionWeb.getSettings().setUseWideViewPort(true);

		descriptionWeb.setWebChromeClient(new WebChromeClient());
		// The names "imagelistner" and "local_obj" must match the window properties used in the
		// injected JavaScript strings.
		descriptionWeb.addJavascriptInterface(new JavascriptInterface(
				NewsDetailActivity.this), "imagelistner");

		descriptionWeb.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");

		// This activity is passed as the OpenFileChooserCallBack, so file inputs on the page end
		// up in openFileChooserCallBack.
		descriptionWeb.setWebChromeClient(new ReWebChomeClient(this));

		// Both scripts run after the page has finished loading, because they read the page's HTML
		// and img elements.
		descriptionWeb.setWebViewClient(new ReWebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The whole html innerHTML, wrapped in head tags, is handed to showSource. WebView
				// calls bridge methods on its own background thread, not the UI thread.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

				addImageClickListner();

			}
		});

		descriptionWeb.loadUrl(URL);
		// A color of 0 is fully transparent, so the layout behind shows through.
		descriptionWeb.setBackgroundColor(0);
		// Creates ImageUtil's directory when it does not exist yet.
		String path = ImageUtil.getDirPath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		this.more.setVisibility(View.VISIBLE);
        // The favorite toggle is hidden unless the "module" extra contains "news" and the session
        // is logged in. Otherwise Helper.favorite is given the module, id, title and createTime.
        if((getIntent().getStringExtra("module")==null || !getIntent().getStringExtra("module").contains("news")) || !Session.getInstance().isLogined()){
            favoriteButton.setVisibility(View.GONE);
        } else {
            Helper.favorite(this, getIntent().getStringExtra("module"), object.getLong("id"), object.getString("title"),
                    object.getLong("createTime"), favoriteButton, true);
        }
	}

	private ToggleButton favoriteButton;
	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;
	private TextView more;

	@Override
	protected int getLayoutId() {
		return R.layout.news_detail;
	}

	/**
	 * Sets an onclick on each img present when this runs. Images added to the page later get no
	 * handler.
	 */
	private void addImageClickListner() {

		descriptionWeb.loadUrl("javascript:(function(){"

		+ "var objs = document.getElementsByTagName(\"img\"); "

		+ "for(var i=0;i<objs.length;i++)  " + "{"

		+ "    objs[i].onclick=function()  " + "    {  "

		+ "          window.imagelistner.openImage(this.src);  "

		+ "    }  " + "}" + "})()");

	}

	// js通信接口
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(final String img) {
			MainWorker.post(new Runnable(){
				@Override
				public void run() {
					// With no collected list, only the clicked image goes to ShowWebImageActivity.
					// Otherwise ImageActivity gets the whole list and the clicked image's
					// position.
					if (urlList == null) {
						Intent intent = new Intent();
						intent.putExtra("image", img);
						intent.setClass(context, ShowWebImageActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("urlList", (Serializable) urlList);
						// indexOf gives -1 when the clicked src is not exactly equal to any
						// collected entry, for example when a relative src was prefixed
						// differently.
						int index = urlList.indexOf(img);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				}
			});
		}

	}

	public class InJavaScriptLocalObj {
		@android.webkit.JavascriptInterface
		public void showSource(String html) {
			if (!TextUtils.isEmpty(html)) {
				Document doc = Jsoup.parse(html);
				Elements imgs = doc.select("img");
				urlList = new ArrayList<>();
				for (Element el : imgs) {
					String url = el.attr("src");
					if (url.contains("http")) {
						urlList.add(url);
					} else {
						urlList.add(ChildApplication.education.getServiceUrl()+url);
					}
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick still answers the page's request with null, so the file
		// request ends instead of staying open.
		if (resultCode != RESULT_OK) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
			}
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_PICK_IMAGE:
			case REQUEST_CODE_IMAGE_CAPTURE: {
				try {
					if (mUploadMsg == null) {
						return;
					}
					// 相册或拍照
					String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
					if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
						Uri uri = Uri.fromFile(new File(sourcePath));
						if (mUploadMsg != null) {
							mUploadMsg.onReceiveValue(uri);
						}
					} else {
						Log.w(TAG, "sourcePath empty or not exists.");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		mUploadMsg = uploadMsg;
		showOptions();
	}
	/**
	 * Item 0 opens the gallery and any other item opens the camera. The launched intent is kept in
	 * mSourceIntent for resolving the result.
	 */
	public void showOptions() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Dismissing the dialog answers the pending request with null through ReOnCancelListener.
		alertDialog.setOnCancelListener(new ReOnCancelListener());
		alertDialog.setTitle("标题");
		alertDialog.setItems(new String[]{"选择图片", "拍照"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 相册
					mSourceIntent = ImageUtil.choosePicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
				} else {
					mSourceIntent = ImageUtil.takeBigPicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
				}
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&descriptionWeb.canGoBack()) {
			descriptionWeb.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else
			finish();
		return super.onKeyDown(keyCode, event);
	}

/** ==================================== 自定义类区域 ====================================== **/
	private class ReOnCancelListener implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
		}
	}
}
