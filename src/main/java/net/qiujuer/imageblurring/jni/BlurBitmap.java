/*
 * Fetches an image by URL with Universal Image Loader, blurs it with the JNI FastBlur routine and
 * shows it in an ImageView. One shared instance keeps the last blurred result, which is shown
 * again when a later load starts, fails or is cancelled.
 */
package net.qiujuer.imageblurring.jni;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.simple.eventbus.EventBus;

public class BlurBitmap {
	/**
	 * Holds the blurred output of the last completed load, not the raw download; null until a load
	 * completes.
	 */
	private Bitmap cacheBitmap;
	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}
	public void setCacheBitmap(Bitmap cacheBitmap) {
		this.cacheBitmap = cacheBitmap;
	}
	private static BlurBitmap blurBitMap;
	/**
	 * Lazily creates the one shared instance, so every caller reads and replaces the same
	 * cacheBitmap.
	 */
	public static BlurBitmap getInstance()
	{
		if(blurBitMap == null)
		{
			blurBitMap = new BlurBitmap();
		}
		return blurBitMap;
	}
	public synchronized void blurBitmap(final ImageView imageView,String url,final int radidus)
	{
		ImageLoader.getInstance().loadImage(url,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, final View view) {
				// While loading, the cached bitmap, already blurred, is blurred again with this
				// call's radius.
				if(cacheBitmap != null)
				{
					imageView.setImageBitmap(FastBlur.doBlurJniBitMap(cacheBitmap, radidus, true));
				}
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				if(cacheBitmap != null)
				{
					imageView.setImageBitmap(FastBlur.doBlurJniBitMap(cacheBitmap, radidus, true));
				}
			}

			@Override
			public void onLoadingComplete(String s, final View view, final Bitmap bitmap) {
				if (bitmap != null) {


					// Blurs the loaded bitmap twice with the same radius, once for the cache and
					// once for display.
					cacheBitmap = FastBlur.doBlurJniBitMap(bitmap, radidus, true);
					imageView.setImageBitmap(FastBlur.doBlurJniBitMap(bitmap, radidus, true));
					// Posts true under this tag to EventBus subscribers registered for it.
					EventBus.getDefault().post(true,"cn.com.minovio.child.fragment_refresh_head");
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				if(cacheBitmap != null)
				{
					imageView.setImageBitmap(
							FastBlur.doBlurJniBitMap(cacheBitmap,radidus, true));
				}
			}
		});
	}
}
