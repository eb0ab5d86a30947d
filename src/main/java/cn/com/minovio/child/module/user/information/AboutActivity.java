package cn.com.minovio.child.module.user.information;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.user.CopyrightActivity;
import cn.com.minovio.child.module.user.FeedbackActivity;
import cn.com.minovio.child.util.MyContext;
import cn.com.minovio.child.widget.download.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

// 关于与帮助
public class AboutActivity extends RefreshableActivity {
    /**
     * Set as a side effect of getVersionCode; stays 0 until the update check has run at least
     * once.
     */
    public static int version_code = 0;
    /**
     * Set as a side effect of getVersionName, which onCreate calls to fill the version label.
     */
    public static String version_name;

    private TextView helper;
    private ImageView installImage;
    private TextView suggest;
    private TextView service,update,version;
    private TextView add;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected String getTitleText() {
        return "关于与帮助";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        add = (TextView) findViewById(R.id.add);
        add.setText("分享");
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a logged-in session; otherwise the user only sees a failure toast.
                if (Session.getInstance().isLogined()) {
                    String imgUrl = OfficialEducation.CHILD_SPRING_EDUCATION_IMGURL + "/education/47/install_store.png";//缩略图
                    LogUtil.e("logo地址",imgUrl);
                    String shareUrl = OfficialEducation.URL + "/child_spring_education/file/47/install.html";
                    LogUtil.e("分享链接",shareUrl);
                    Intent intent = new Intent(AboutActivity.this, SharedActivity.class);
                    // The ShareObject carries an id "0", a title, a description, the thumbnail URL
                    // and the install page link; SharedActivity reads it from the shareObject
                    // extra.
                    ShareObject shareObject = new ShareObject("0",
                            "新津教育官方手机应用",
                            "想实时查看孩子在校情况吗？发通知，留作业，查成绩……扫码或点击下载最新家校沟通神器。",
                            imgUrl,
                            shareUrl);
                    intent.putExtra("shareObject", shareObject);
                    startActivity(intent);
                } else {
                    showToast("分享失败");
                }
            }
        });
        helper = (TextView) findViewById(R.id.helper);
        installImage = (ImageView) findViewById(R.id.install_image);
        suggest = (TextView) findViewById(R.id.suggest);
        service = (TextView) findViewById(R.id.service);
        update = (TextView) findViewById(R.id.update);
        version = (TextView) findViewById(R.id.version);
        // Same image path as the share thumbnail, loaded asynchronously into installImage.
        String imgUrl = OfficialEducation.CHILD_SPRING_EDUCATION_IMGURL + "/education/47/install_store.png";
        ImageLoader.getInstance().displayImage(imgUrl, installImage);
        // Both URLs are final so the click listeners below can capture them.
        final String urlHelper = OfficialEducation.URL + "/help.html";
        final String urlService = OfficialEducation.URL + "/privacy.html";
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), CopyrightActivity.class);
                intent.putExtra("title", "使用帮助");
                intent.putExtra("url",urlHelper);
                startActivity(intent);
            }
        });

        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), CopyrightActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url",urlService);
                startActivity(intent);
            }
        });

        // A failed package lookup leaves the version label unset instead of ending onCreate.
        try {
            String ver = "For Android v" + getVersionName();
            version.setText(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateApk();
            }
        });

        suggest.setOnClickListener(new IntentClickListener(FeedbackActivity.class));

    }

    /**
     * Asks the server for the latest version of this education's app on the platform; the response
     * gives version, url, optional and description.
     */
    private void UpdateApk() {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setUrl(ChildApplication.education.getEducationRestUrl() + "/version/"+ChildApplication.education.getAbsoluteCodeId()+"/platform");
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int statusCode, byte[] responseBody) {

                JSONullableObject object = new JSONullableObject(responseBody);
                if (object.getString("version")!=null)
                {
                    String version = object.getString("version");
                    // The remote version is compared as a number by dropping the dots: "1.2.3"
                    // becomes 123, so an installed versionCode of 122 shows the dialog and 123
                    // does not. The string must contain only digits and dots, because parseInt
                    // throws on anything else.
                    int mVersion = Integer.parseInt(version.replace(".", ""));
                    // The download URL is stored before the comparison; the dialog's confirm
                    // button reads it later from this shared field.
                    MyContext.getAPKPath = object.getString("url");
                    // optional false means the update is forced, which makes the dialog
                    // non-cancelable.
                    boolean OptionDo = !object.getBoolean("optional");
                    String Description = object.getString("description");
                    try {

                        if (getVersionCode() < mVersion){
                            showUpdateDialogs(OptionDo, Description,version);
                        }else {
                            Toast.makeText(AboutActivity.this,"暂无可用更新",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                else {
                    // A response without a version field is treated as no update available.
                    Toast.makeText(AboutActivity.this,"暂无可用更新",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(int statusCode, byte[] responseBody) {
                Toast.makeText(AboutActivity.this,"检查更新失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * isforce only changes whether back or an outside touch can dismiss the dialog; the title and
     * description text are the same in both cases.
     */
    public void showUpdateDialogs(boolean isforce, String description, String version) {
        View view = LayoutInflater.from(this).inflate(R.layout.diaog_main_sign, null);
        final Dialog dialogs = new Dialog(this, R.style.MyDialog);
        TextView textView = (TextView) view.findViewById(R.id.conten_tv);
        TextView texttile = (TextView) view.findViewById(R.id.tv_title);
        if (isforce) {
            dialogs.setCanceledOnTouchOutside(false);
            dialogs.setCancelable(false);
            textView.setText(description);
            texttile.setText("发现新版本：" + version);
        } else {
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            textView.setText(description);
            texttile.setText("发现新版本：" + version);
        }
        dialogs.setContentView(view);
        // The confirm button closes the dialog and hands MyContext.getAPKPath to any app that
        // handles ACTION_VIEW for that URI, such as a browser.
        TextView btn_no = (TextView) view.findViewById(R.id.button_ok);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.cancel();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(MyContext.getAPKPath);
                intent.setData(content_url);
                AboutActivity.this.startActivity(intent);
            }
        });

        // The second button only closes the dialog.
        TextView but_on = (TextView) view.findViewById(R.id.bt_s_no);
        but_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.cancel();
            }
        });
        dialogs.show();
    }

    /**
     * 获取当前程序的版本号
     */
    private int getVersionCode() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Looks up this app's own package; any failure surfaces as the declared Exception to the
        // caller.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                PackageManager.GET_ACTIVITIES);
        // versionCode is the integer the update check compares against the dot-free server
        // version.
        version_code = packInfo.versionCode;
        return version_code;
    }

    /**
     * 获取当前程序的版本名称
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                PackageManager.GET_ACTIVITIES);
        // versionName is the display string, e.g. "1.2.3" gives the label "For Android v1.2.3".
        version_name = packInfo.versionName;
        return version_name;
    }

}
