// Stand-in for the Easemob chat UI kit's ImageResizer (cn.com.easemob.chatui.video.util),
// written for this app. Loads a small thumbnail of a local video (or, failing
// that, of an image file) off the main thread and shows it in an ImageView.
package cn.com.easemob.chatui.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageResizer {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final int size;
    private final Handler main = new Handler(Looper.getMainLooper());
    // the path each view should show now (rows are recycled)
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    public ImageResizer(Context context, int size) {
        this.size = size > 0 ? size : 100;
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        final String path = String.valueOf(data);
        Bitmap cached = CACHE.get(path);
        if (cached != null) {
            wanted.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        wanted.put(imageView, path);
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                if (bitmap != null) {
                    CACHE.put(path, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(wanted.get(imageView))) {
                            wanted.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        Bitmap thumb = null;
        try {
            thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            thumb = null;
        }
        if (thumb == null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= size) {
                opts.inSampleSize *= 2;
            }
            thumb = BitmapFactory.decodeFile(path, opts);
            if (thumb == null) {
                return null;
            }
        }
        return ThumbnailUtils.extractThumbnail(thumb, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
