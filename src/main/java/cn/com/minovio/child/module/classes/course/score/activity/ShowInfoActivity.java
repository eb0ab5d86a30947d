/*
 * Shows the fixed score-info layout as an overlay that closes with a fade when its cancel image is
 * tapped.
 */
package cn.com.minovio.child.module.classes.course.score.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.R;

public class ShowInfoActivity extends BaseActivity {
    private ImageView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_score_info);

        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish runs first; overridePendingTransition then sets the fade used for this
                // closing transition.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
}
