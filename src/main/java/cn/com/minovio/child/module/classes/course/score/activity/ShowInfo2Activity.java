/*
 * Shows a two-line ranking summary for one exam as an overlay. onCreate reads "type", "position"
 * and the JSON list from the Intent, takes the entry at that position, and fills both text views
 * according to type. Type 0 blanks both lines, type 1 shows classRank over uploadNum with a
 * student count, and type 2 shows gradeRank over uploadNum with a class count. Other types leave
 * the layout's own text. Tapping the background closes the screen with a fade.
 */
package cn.com.minovio.child.module.classes.course.score.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class ShowInfo2Activity extends BaseActivity {
    private RelativeLayout bg;
    private ImageView cancel;
    private TextView showTxt1;
    private TextView showTxt2;

    private String dataString;
    private int type = 0;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_score_info2);

        type = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("position", 0);
        dataString = getIntent().getStringExtra("data");
        // dataString must hold a JSON list, and position must be a valid index, or get throws.
        // RankingActivity starts this screen only when its data string is non-empty.
        List<JSONullableObject> dataList = JSONUtils.nullableList(dataString);
        JSONullableObject dataObject = dataList.get(position);
        bg = (RelativeLayout) findViewById(R.id.rl_ranking_bg);
        cancel = (ImageView) findViewById(R.id.cancel);
        // The cancel image is hidden, so a tap on the background is how the overlay normally
        // closes.
        cancel.setVisibility(View.GONE);
        showTxt1 = (TextView) findViewById(R.id.tv_ranking1);
        showTxt2 = (TextView) findViewById(R.id.tv_ranking2);

        if (type == 0){
            showTxt1.setText("");
            showTxt2.setText("");
        }else if (type ==1){
            if (dataObject != null){
                // Both fields must be non-empty to show a fraction, for example classRank "3" and
                // uploadNum "40" give "您的排名：3/40"; otherwise a dash is shown.
                if (!TextUtils.isEmpty(dataObject.getString("classRank")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))){
                    showTxt1.setText("您的排名：" + dataObject.getString("classRank") + "/" + dataObject.getString("uploadNum"));
                }else {
                    showTxt1.setText("您的排名：-");
                }
                if (!TextUtils.isEmpty(dataObject.getString("gradeNum")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))){
                    showTxt2.setText("年级学生共：" + dataObject.getString("gradeNum") + "名    " + "其中已上传：" + dataObject.getString("uploadNum") + "名");
                }else {
                    showTxt2.setText("年级学生共：-名    其中已上传：-名");
                }
            }else {
                showTxt1.setText("您的排名：-");
                showTxt2.setText("年级学生共：-名    其中已上传：-名");
            }
        }else if(type ==2){
            if (dataObject != null){
                // For type 2 the first line is built from gradeRank with uploadNum as its
                // denominator.
                if (!TextUtils.isEmpty(dataObject.getString("gradeRank")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))){
                    showTxt1.setText("班级排名：" + dataObject.getString("gradeRank") + "/" + dataObject.getString("uploadNum"));
                }else {
                    showTxt1.setText("班级排名：-");
                }
                if (!TextUtils.isEmpty(dataObject.getString("gradeNum")) && !TextUtils.isEmpty(dataObject.getString("uploadNum"))){
                    showTxt2.setText("年级班级共：" + dataObject.getString("gradeNum") + "个    " + "其中已上传：" + dataObject.getString("uploadNum") + "个");
                }else {
                    showTxt2.setText("年级班级共：-个    其中已上传：-个");
                }
            }else {
                showTxt1.setText("班级排名：-");
                showTxt2.setText("年级班级共：-个    其中已上传：-个");
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Any tap on the background layout finishes the activity; the fade transition is set after
        // finish.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
}
