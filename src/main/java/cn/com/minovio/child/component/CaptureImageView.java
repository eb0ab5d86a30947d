/*
 * Wraps an inflated image and opens CaptureImageActivity when that image is tapped. The listener
 * given to setOnCaptureListener is kept by the click handler and copied into the static
 * captureListener just before the activity starts. The stored value therefore belongs to the most
 * recently tapped view.
 */
package cn.com.minovio.child.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.R;

import java.io.Serializable;

public class CaptureImageView extends RelativeLayout implements Serializable {
    // 点击的图片的监听器，由 CaptureImageActivity 取用（不放进 Intent：监听器多半持有 Activity，不能序列化）
    static OnCaptureListener captureListener;
    private ImageView imageView;
    private Context context;

    public CaptureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public CaptureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CaptureImageView(Context context) {
        super(context);

        init(context);
    }

    public void setOnCaptureListener(OnCaptureListener onCaptureListener) {
        // Until this is called, the image has no click handler and taps do nothing. Each call
        // replaces the previous handler.
        imageView.setOnClickListener(new OnClickListener(onCaptureListener));
    }

    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, so layout params from the layout file's root are dropped.
        // addView then attaches the view with default params.
        View view = LayoutInflater.from(context).inflate(R.layout.component_capture_image, null);
        imageView = (ImageView) view.findViewById(R.id.component_capture_image_image);
        addView(view);
    }

    class OnClickListener implements android.view.View.OnClickListener {
        OnCaptureListener onCaptureListener;

        OnClickListener(OnCaptureListener onCaptureListener) {
            this.onCaptureListener = onCaptureListener;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CaptureImageActivity.class);
            // Assigned before startActivity so the value is already set when the new activity is
            // created. This field is shared by every instance.
            captureListener = onCaptureListener;
            context.startActivity(intent);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public interface OnCaptureListener extends Serializable {
        void onCapture(String path);
    }


}
