/*
 * Shows one news item as a refreshable screen: getUrl builds the REST address from the "id" extra,
 * and ok() receives the JSON bytes and fills a WebView with either the hosted news page or the
 * item's inline HTML. After each page load, injected JavaScript makes every image call back into
 * Java to open an image viewer. WebView file-upload requests go through a pick-or-capture dialog,
 * and the chosen file comes back through onActivityResult to the pending callback. The share
 * button does nothing until ok() has stored the parsed object and its raw bytes.
 */
package cn.com.minovio.child.module.school.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.util.DateUtils;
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

@SuppressLint("SetJavaScriptEnabled")
public class NewsSummaryDetailActivity extends RefreshableActivity implements ReWebChomeClient.OpenFileChooserCallBack {
    private AudioManager audioManager;//音量管理器
    private TextView titleText;
    private TextView timeText;
    private TextView cutLine;
    private WebView descriptionWeb;
    /**
     * Parsed response; stays null until ok() runs, which is what onShare checks.
     */
    private JSONullableObject object;
    /**
     * Absolute image URLs collected by showSource, created on first call; openImage picks the
     * gallery viewer when this is non-null.
     */
    private List<String> urlList;
    /**
     * Intent last launched from the upload dialog, kept so the result handler can locate the
     * captured or picked file.
     */
    private Intent mSourceIntent;
    /**
     * Pending WebView upload callback; it is answered with a file URI, or with null on cancel or
     * failure, so the page is not left waiting.
     */
    private ValueCallback<Uri> mUploadMsg;
    private final static int REQUEST_CODE_PICK_IMAGE = 0;
    private final static int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private final static int REQUEST_CODE_PICK_FILE = 2;
    /**
     * Raw response bytes, forwarded unchanged to the share screen as the "collect" extra.
     */
    private byte[] collectData;
    private TextView more;

    @Override
    protected int getLayoutId() {
        return R.layout.news_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        more = (TextView) findViewById(R.id.submit);
        more.setText("更多");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.time);
        cutLine = (TextView) findViewById(R.id.cut_line);
        descriptionWeb = (WebView) findViewById(R.id.description);
        more.setVisibility(View.VISIBLE);

    }

    /**
     * Builds a share card whose text is the item's descriptionSummary, or a fixed promotional line
     * when that is empty, and links to the hosted news page for the same id and user.
     */
    private void onShare() {
        if (object == null) {
            return;
        }
        Intent intent = new Intent(this, SharedActivity.class);
        ShareObject shareObject = new ShareObject("news_child", object.getString("title"), TextUtils.isEmpty(object.getString("descriptionSummary")) ? "想实时查看孩子在校情况吗？发通知，留作业，查成绩……扫码或点击下载最新家校沟通神器。" : object.getString("descriptionSummary"), null, OfficialEducation.URL_FILE + "/news.html?id=" + object.getString("id") + "&from=app&m=news" + "&userId=" + Session.getInstance().getAuthedId());
        intent.putExtra("shareObject", shareObject);
        intent.putExtra("collect", collectData);
        startActivity(intent);
    }

    @Override
    protected String getUrl() {
        // Reads the news id as a long extra, so for id 42 the request goes to the REST root plus
        // "/news/42".
        Bundle b = getIntent().getExtras();
        return ChildApplication.education.getRestUrl() + "/news/" + b.getLong("id");
    }

    @Override
    protected void ok(byte[] data, boolean fromCache) {
        // Keeps the bytes before parsing so onShare can pass the same payload on.
        this.collectData = data;
        object = new JSONullableObject(data);
        if (object.toString() == null) {
            Toast.makeText(this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
            finish();
        }
        titleText.setText(object.getString("title"));
        timeText.setText(DateUtils.format(object.getLong("createTime")));
        String description = object.getString("description") == null ? "" : object.getString("description");
        // Without a "loadUrl" extra the default is true, so the hosted page is used and the native
        // title, time and divider views keep their layout visibility.
        boolean loadUrl = getIntent().getBooleanExtra("loadUrl", true);
        descriptionWeb.getSettings().setJavaScriptEnabled(true);
        descriptionWeb.setWebChromeClient(new ReWebChomeClient(this));
        descriptionWeb.setWebViewClient(new ReWebViewClient() {
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                // Runs after every finished load, including back navigation, so images on any page
                // get their click handlers.
                addImageClickListner();
            }
        });
        descriptionWeb.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        descriptionWeb.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

        if (loadUrl) {
                String URL = OfficialEducation.URL_FILE + "/news.html?id=" + object.getString("id") + "&userId=" + Session.getInstance().getAuthedId() + "&from=app&m=news";
                descriptionWeb.loadUrl(URL);
            descriptionWeb.setBackgroundColor(0);
        } else {
            titleText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            cutLine.setVisibility(View.VISIBLE);
            // The root URL serves as the base so that relative image and link paths in the stored
            // HTML resolve against the server.
            descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), description, "text/html", "utf-8", null);
        }
        // Creates the image directory if it is not there yet.
        String dirPath = ImageUtil.getDirPath();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    //注入js函数监听
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        descriptionWeb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    " +
                "objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * Any non-OK result hands null to the pending upload callback; an OK result for any of the
     * three request codes resolves a file path from the launch intent and the returned intent, and
     * passes a file URI only when that path is non-empty and exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE:
            case REQUEST_CODE_PICK_FILE:
                try {
                    if (mUploadMsg != null) {
                        String filePath = ImageUtil.retrievePath(this, mSourceIntent, intent);
                        if(!TextUtils.isEmpty(filePath)){
                            if(new File(filePath).exists()){
                                Uri uri = Uri.fromFile(new File(filePath));
                                if(mUploadMsg != null){
                                    mUploadMsg.onReceiveValue(uri);
                                }
                            }
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Stores the WebView callback before opening the dialog, because the answer arrives later
        // through onActivityResult or the cancel listener.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle("标题");
        // Item 0 opens a picture picker, item 1 opens the camera; either way the launch intent is
        // kept in mSourceIntent for result handling.
        alertDialog.setItems(new String[]{"选择图片", "拍照"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } else if (which == 1) {

                    mSourceIntent = ImageUtil.takeBigPicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Dismissing the dialog without choosing answers the page with null and clears the callback,
     * so a later result cannot reuse it.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with web history only navigates the WebView and consumes the key; volume keys
        // change the music stream and show the system slider, and every other key, including back
        // with no history, finishes the activity before reaching super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && descriptionWeb.canGoBack()) {
            descriptionWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//增加音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//减少音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from page script: parses the HTML with Jsoup and appends every img src to urlList,
     * prefixing the service URL when the src has no "http", so "/a.jpg" becomes the service URL
     * plus "/a.jpg".
     */
    final class InJavaScriptLocalObj {
        @android.webkit.JavascriptInterface
        public void showSource(String html) {
            Document doc = Jsoup.parse(html);
            Elements eles = doc.select("img");
            if (null == urlList) {
                urlList = new ArrayList<>();
            }
            for (Element ele : eles) {
                String url = ele.attr("src");
                if (url.contains("http")) {
                    urlList.add(url);
                } else {
                    urlList.add(ChildApplication.education.getServiceUrl() + url);
                }
            }
        }
    }

    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Invoked from the injected onclick on a WebView thread, so the launch is posted to the
         * main thread.
         */
        @android.webkit.JavascriptInterface
        public void openImage(final String img) {
            MainWorker.post(new Runnable() {
                @Override
                public void run() {
                    if (null != urlList) {
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("urlList", (Serializable) urlList);
                        // Index of the clicked src in the collected list; String.indexOf semantics
                        // give -1 when the exact URL was not collected.
                        int index = urlList.indexOf(img);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("image", img);
                        intent.setClass(context, ShowWebImageActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        descriptionWeb.reload();
        super.onStop();
    }
}
