/*
 * Shows one school record from the education REST service. getUrl builds the request address from
 * the "id" extra. The refreshable base class then hands the response bytes to ok, which fills the
 * title, time and image views found in onCreate. ok also fills a WebView with the description
 * HTML, followed by the record's web address and phone links.
 */
package cn.com.minovio.child.module.education.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

import java.util.regex.Pattern;

public class NewsSchoolDetailActivity extends RefreshableActivity{

    private TextView titleText;
    private TextView timeText;

    private WebView descriptionWeb;
    private ImageView imageView;


    @Override
    protected String getTitleText() {
        // Returns the "name" extra, or null when the intent has none.
        if (getIntent().getStringExtra("name")!=null){
            return getIntent().getStringExtra("name");
        }else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText=(TextView) findViewById(R.id.title);
        timeText= (TextView) findViewById(R.id.time);
        descriptionWeb= (WebView) findViewById(R.id.description);
        imageView= (ImageView) findViewById(R.id.image);
    }

    @Override
    protected String getUrl() {
        // For example, an id extra of "12" requests the rest URL followed by "/school/12".
        return ChildApplication.education.getRestUrl()+"/school/"+getIntent().getStringExtra("id");
    }

    @Override
    protected void ok(byte[] bytes, boolean more) {
        JSONullableObject news=new JSONullableObject(bytes);
        if (news.toString()==null){
            Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
            finish();
        }
        /**
         * 电话
         * 多个电话以"、"分割
         * finalPhone为返回的显示电话
         * */
        String finalPhone="";
        /**
         * 当电话不为空时
         * */
        if (news.getString("phone")!=null) {
            String phoneName = news.getString("phone");
            String phone = news.getString("phone");
            //正则匹配汉字，将汉字去掉
            String reg = "[\u4e00-\u9fa5]";
            Pattern pat = Pattern.compile(reg);
            // Dropping CJK characters and colons leaves the dialable part, so a value of two CJK
            // characters, a colon and 123 becomes 123. phoneName keeps the original text to use as
            // the link label.
            phone = pat.matcher(phone).replaceAll("");
            phone = phone.replace(":", "");
            if (phone.contains("、")) {
                String[] name = phoneName.split("、");
                String[] phones = phone.split("、");
                // Pairs the i-th stripped number with the i-th unmodified segment, so each link
                // dials the number and shows its labelled text, separated by two non-breaking
                // spaces.
                for (int i = 0; i < phones.length; i++) {
                    finalPhone += "<a href=\"tel://" + TextUtils.htmlEncode(phones[i]) + "\">" + TextUtils.htmlEncode(name[i]) + "</a>&nbsp;&nbsp;";
                }
            } else {
                // A single entry becomes one tel link with no trailing spacing.
                finalPhone = "<a href=\"tel://" + TextUtils.htmlEncode(phone) + "\">" + TextUtils.htmlEncode(phoneName) + "</a>";
            }
        }
        titleText.setText(news.getString("name"));
        timeText.setText(DateUtils.format(news.getLong("createTime")));
        descriptionWeb.getSettings().setSupportZoom(true);

        // Using the root URL as base lets relative links and images in the description resolve
        // against the service. The record's url is escaped once for the href attribute and once
        // for the visible text.
        descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(),news.getString("description") +
                        "<p style=word-break:break-all>网址:" +
                        "<a href=\""+
                        htmlText(news.getString("url")) + "\">" + htmlText(news.getString("url")) +
                        "</a></p>" +
                        "<p>电话:"+finalPhone+"" +
                        "</p>",
                "text/html", "utf-8", null);
        //webview背景设为透明
		descriptionWeb.setBackgroundColor(0);
        // Passes the record's id and updateTime along with the "news" type to pick the image to
        // show.
        Helper.displayEducationImage(imageView, "news", news.getLong("id"), news.getLong("updateTime"));
    }

    private static String htmlText(String text) {
        // Null is returned unchanged rather than passed to htmlEncode.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_detail;
    }

    @Override
    protected void onStop() {
        descriptionWeb.reload();
        super.onStop();
    }
}
