/*
 * Previews a list of local image files in a swipeable pager and lets the user delete the one on
 * screen. The caller passes "fileList", "urlList" and "index" extras, and the two lists are kept
 * in step by position. Deleting removes the entry from both lists and records its url in
 * deletedUrlList. The done button, or deleting the last remaining image, returns the deleted urls
 * and both shrunken lists under RESULT_CODE_DELETE_CHANGED. The back button finishes without
 * setting a result, so that path reports no deletions. The inner adapter counts pages from urlList
 * but loads each page's picture from fileList, so both lists must stay the same length.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.widget.customviewpager.CustomViewPager;
import cn.com.minovio.child.widget.imagewebview.ZoomableImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DeleteImageActivity extends RefreshableActivity {
	private ImageView headImg;
	private CustomViewPager pager;
	private ImageAdapter adapter;
	/**
	 * Zero-based position of the page on screen; page changes keep it in step with the pager, and
	 * the delete button removes the entry at this position.
	 */
	private int index = 0;
	/**
	 * Result code sent both by the done button and by deleting the last image; the returned intent
	 * then carries "newDeletedSet", "urlList" and "fileList".
	 */
	public static int RESULT_CODE_DELETE_CHANGED = 6;
	private List<File> fileList;
	private TextView headTitleTxt;
	private TextView doneTv;
	private List<String> urlList;
	/**
	 * Urls removed during this visit, in the order they were deleted; returned to the caller as
	 * "newDeletedSet".
	 */
	private List<String> deletedUrlList = new ArrayList<String>();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_xiangce_delete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lists are later cast to ArrayList when they are returned, so the caller must pass
		// ArrayList instances; deletion also changes them in place.
		fileList = (List<File>) getIntent().getSerializableExtra("fileList");
		urlList = (List<String>)getIntent().getSerializableExtra("urlList");
		index = Integer.valueOf(getIntent().getIntExtra("index", 0));
		headTitleTxt = (TextView)findViewById(R.id.head_title);
		// The title shows the one-based position over the total, e.g. index 2 with 5 urls gives
		// "预览(3/5)".
		headTitleTxt.setText("预览("+(index+1)+"/"+urlList.size()+")");
		headImg = (ImageView)findViewById(R.id.img);
		doneTv = (TextView)findViewById(R.id.done_tv);
		adapter = new ImageAdapter(urlList,fileList);
		pager = (CustomViewPager) findViewById(R.id.image);
		pager.setAdapter(adapter);
		// The current item is set after the adapter is attached, so the pager opens on the picture
		// the caller chose.
		pager.setCurrentItem(index);
		initListener();
	}

	private void initListener(){
		// Without this listener, index would stay at its starting value and a delete would remove
		// the wrong entry after swiping.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				headTitleTxt.setText("预览("+(index+1)+"/"+urlList.size()+")");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		// Removes the entry at index from both lists together, so url and file keep matching
		// positions.
		headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletedUrlList.add(urlList.get(index));
				urlList.remove(index);
				fileList.remove(index);
				// When nothing is left to show, the result is returned at once instead of showing
				// an empty pager.
				if(urlList.size()<=0){
					Intent intent = new Intent();
					intent.putStringArrayListExtra("newDeletedSet",(ArrayList<String>) deletedUrlList);
					intent.putStringArrayListExtra("urlList",(ArrayList<String>) urlList);
					intent.putExtra("fileList",(ArrayList<File>) fileList);
					setResult(RESULT_CODE_DELETE_CHANGED, intent);
					finish();
				}else{
					headTitleTxt.setText("预览("+(index+1)+"/"+urlList.size()+")");
					if(index>=urlList.size()){ // 删的是最后一张，页面退到前一张；否则留在原位，显示的是后一张
						index -= 1;
					}
					// Because getItemPosition reports every page as gone, this call makes the
					// pager rebuild all pages from the shortened lists.
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Returns the current lists and deletions even if nothing was removed, still using
		// RESULT_CODE_DELETE_CHANGED.
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("newDeletedSet",(ArrayList<String>) deletedUrlList);
				intent.putStringArrayListExtra("urlList",(ArrayList<String>) urlList);
				intent.putExtra("fileList",(ArrayList<File>) fileList);
				setResult(RESULT_CODE_DELETE_CHANGED, intent);
		        finish();
			}
		});
	}
	/**
	 * Replaces only the adapter's url list; the activity's own urlList and fileList are unchanged,
	 * so pages are counted from the new list while pictures still come from fileList.
	 */
	public void setUrlList(List<String> urlList) {
		adapter.setUrlList(urlList);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pager's page views when the screen is destroyed.
		pager.removeAllViews();
	}

	/**
	 * Holds the same list objects as the activity, so removals made by the delete button are seen
	 * here without copying.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<String> urlList;
		private List<File> fileList;

		public ImageAdapter(List<String> urlList,List<File> fileList) {
			this.urlList = urlList;
			this.fileList = fileList;
		}

		public List<String> getUrlList() {
			return urlList;
		}

		public void setUrlList(List<String> urlList) {
			this.urlList = urlList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of failing.
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its own root view, as returned by instantiateItem.
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.pic_list, null);
			final ZoomableImageView imageView = (ZoomableImageView) v
					.findViewById(R.id.imageView);
			final ProgressBar progressbar = (ProgressBar) v
					.findViewById(R.id.progressbar);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setMax(100);
			// Loads the file through its file URI at a target size of 800 by 800; on completion
			// the bitmap is shown and the progress bar hidden.
			ImageLoader.getInstance().loadImage(Uri.fromFile(fileList.get(position)).toString(),new ImageSize(800, 800), null,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					imageView.setImageBitmap(loadedImage);
					progressbar.setVisibility(View.INVISIBLE);
				}},
					new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Converts bytes read into a percentage, e.g. current 300 of total 1200
						// gives 300*100/1200 = 25.
						progressbar.setProgress((int)(current*100/total));
					}
				});
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every page count as removed on notifyDataSetChanged,
			// so after a deletion all pages are destroyed and reloaded from the updated lists.
			return POSITION_NONE;
		}
	}
	/**
	 * Downloads the first given URL into file, disables the button while it runs, then adds the
	 * file to the media store.
	 */
	private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		private Button button;
		private Context context;
		private File file;

		public DownloadAsyncTask(Button button, File file) {
			this.button = button;
			this.context = button.getContext();
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			button.setEnabled(false);
		}

		@Override
		protected Void doInBackground(URL... params) {
			URL url = params[0];
			try {
				URLConnection conn = url.openConnection();
				conn.connect();
				// getContentLength gives -1 when the length is unknown, which falls into this
				// branch and cancels the task.
				long fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					Toast.makeText(context, "无法获知图片大小", Toast.LENGTH_SHORT)
							.show();
					cancel(true);
				} else {
					InputStream is = conn.getInputStream();
					if (is != null) {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						OutputStream os = new FileOutputStream(file);
						publishProgress(0);
						// Copies in 1024-byte chunks and reports a percentage after each chunk,
						// e.g. 256000 of 512000 bytes read gives 50.
						byte buf[] = new byte[1024];
						int readedTotal = 0;
						do {
							int readed = is.read(buf);
							if (readed == -1)
								break;
							os.write(buf, 0, readed);
							readedTotal += readed;
							publishProgress((int) (readedTotal * 100 / fileSize));
						} while (true);
						publishProgress(100);
						is.close();
						os.close();
					} else {
						Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
						cancel(true);
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		/**
		 * Re-enables the button when the task was cancelled, since onPostExecute does not run in
		 * that case.
		 */
		@Override
		protected void onCancelled(Void result) {
			button.setEnabled(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			button.setEnabled(true);
			try {
				// Copies the saved file into the system image store, then broadcasts a
				// media-mounted event for external storage; failures in either step are ignored.
				MediaStore.Images.Media.insertImage(context
						.getContentResolver(), file.getPath(), file.getName(),
						"");
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}
			Toast.makeText(context, "图片已下载", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
