/*
 * Shows a single image, named by the "image" intent extra, in a zoomable view under a titled
 * header with a back button that finishes the activity. The path is also printed in a text view.
 * The bitmap is fetched asynchronously through the shared ImageLoader singleton.
 */
package cn.com.minovio.child.widget.imagewebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShowWebImageActivity extends Activity {
    private TextView Text = null;
    private String imagePath = null;
    private ZoomableImageView Image = null;
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webimage);
        // These StrictMode policies only log violations and never crash the app: disk and network
        // access on this thread, and leaked SQLite and closable objects VM-wide.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(threadPolicy);

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().build();
        StrictMode.setVmPolicy(vmPolicy);

        Intent intent = this.getIntent();
        this.imagePath = intent.getStringExtra("image");


        this.Text = (TextView) findViewById(R.id.text);
        this.Image = (ZoomableImageView) findViewById(R.id.image);

        tv_title = (TextView) findViewById(R.id.head_title);
        iv_back = (ImageView) findViewById(R.id.back);


        // String concatenation turns a missing extra into the text "null".
        this.Text.setText("" + this.imagePath);
        tv_title.setText("图片详情");
        iv_back.setVisibility(View.VISIBLE);

        // The callback runs after the load finishes, and only the completion case is handled, so a
        // failed load leaves the zoomable view empty.
        ImageLoader.getInstance().loadImage(this.imagePath, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Image.setImageBitmap(loadedImage);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
