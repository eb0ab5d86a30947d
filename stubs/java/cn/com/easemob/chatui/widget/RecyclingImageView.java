// Stand-in for the Easemob chat UI kit (cn.com.easemob.chatui.widget), written for this app.
// In the kit an ImageView that tracks bitmap-cache references; here a plain ImageView.
package cn.com.easemob.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
