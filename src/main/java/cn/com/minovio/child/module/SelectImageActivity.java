/*
 * Shows a swipeable full-screen preview of album images. The user can mark pages as selected, up
 * to a limit, and toggle an "original picture" option whose label shows the total size of the
 * selected files. The caller passes, through Intent extras, the URL list, a parallel File list,
 * the start page, the current set of selected positions and the limit. The activity then changes
 * that set as the star icon is tapped. The back button, system back and the done button each
 * return the set and the original flag through setResult, differing only in the isBackClicked
 * extra. A nested AsyncTask can copy a URL to a file and register it with the media store.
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.UIUtils;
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
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册图片选择界面
 */
public class SelectImageActivity extends RefreshableActivity {

	/**
	 * Result code passed to setResult on all three exit paths, so the caller can recognise and
	 * read the returned extras.
	 */
	public static int RESULT_CODE_SELECT_CHANGED = 5;

	private TextView headTitleTxt;
	private ImageView headImg;
	private LinearLayout originalLL;
	private TextView selectedNumTv;
	private ImageView originalImg;
	private TextView originalTv;
	private TextView doneTv;

	private CustomViewPager pager;
	private ImageAdapter adapter;

	private List<String> urlList;

	/**
	 * Most positions selectedSet may hold; every add checks size against it first, so the default
	 * of 0 lets nothing be added.
	 */
	private int num = 0;

	/**
	 * Page positions marked selected. onCreate replaces this with the caller's set, and the same
	 * positions index both urlList and fileList.
	 */
	private Set<Integer> selectedSet = new HashSet<Integer>();
	/**
	 * Whether the "original picture" option is on; it decides whether the size label is computed
	 * and is returned as isOriginalPic.
	 */
	private boolean isOriginalSelected = false;
	private boolean isShowOriginal = true;

	/**
	 * Parallel to urlList by position; only used to sum the sizes of the selected files.
	 */
	private List<File> fileList;
	/**
	 * Current page and the key that the star icon adds to or removes from selectedSet.
	 */
	private int index = 0;// 当前position;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_xiangce_select;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		num = getIntent().getIntExtra("num", 0);
		isOriginalSelected = getIntent().getBooleanExtra("isOriginalPic", false);
		// urlList and selectedSet are dereferenced below without null checks, so the caller must
		// always supply both extras.
		urlList = (List<String>) getIntent().getSerializableExtra("urlList");
		fileList = (List<File>) getIntent().getSerializableExtra("fileList");
		index = Integer.valueOf(getIntent().getIntExtra("index", 0));
		selectedSet = (Set<Integer>) getIntent().getSerializableExtra("selectedSet");
		isShowOriginal = getIntent().getBooleanExtra("isShowOriginal", true);
		headTitleTxt = (TextView) findViewById(R.id.head_title);
		// Position is zero-based, so index 2 of a five-item list shows (3/5).
		headTitleTxt.setText("相册(" + (index + 1) + "/" + urlList.size() + ")");
		headImg = (ImageView) findViewById(R.id.img);
		originalLL = (LinearLayout) findViewById(R.id.original_ll);
		originalImg = (ImageView) findViewById(R.id.original_img);
		originalTv = (TextView) findViewById(R.id.original_tv);
		selectedNumTv = (TextView) findViewById(R.id.selected_num_tv);
		initSelectedNum();
		doneTv = (TextView) findViewById(R.id.done_tv);
		// The star starts in the state that matches whether the opening page is already selected.
		if (selectedSet.contains(Integer.valueOf(index))) {
			headImg.setImageResource(R.drawable.ic_class_star_checked);
		} else {
			headImg.setImageResource(R.drawable.ic_class_star_unchecked);
		}
		adapter = new ImageAdapter(urlList);
		pager = (CustomViewPager) findViewById(R.id.image);
		pager.setAdapter(adapter);
		// Set after setAdapter so the requested page exists; index becomes the visible page.
		pager.setCurrentItem(index);
		// Runs after selectedSet is read so the size label reflects the caller's selection.
		initOriginal();
		initListener();
		if (isShowOriginal) {
			originalLL.setVisibility(View.VISIBLE);
		} else {
			originalLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Badge with the count of selected pages, hidden when the set is empty.
	 */
	private void initSelectedNum() {
		selectedNumTv.setText("" + selectedSet.size());
		if (selectedSet.size() > 0) {
			selectedNumTv.setVisibility(View.VISIBLE);
		} else {
			selectedNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Only recomputes the label while the original option is on. Positions outside fileList throw
	 * inside the loop and are skipped, and if the size sum throws, the label falls back to the
	 * zero string.
	 */
	private void initOriginal() {
		if (isOriginalSelected) {
			originalImg.setImageResource(R.drawable.ic_class_star_checked);
			List<File> selectFileList = new ArrayList<File>();
			for (Integer i : selectedSet) {
				try {
					selectFileList.add(fileList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String originalSize = "0.00MB";
			try {
				originalSize = UIUtils.getImgFileListSizes(selectFileList);
			} catch (Exception e) {
				originalSize = "0.00MB";
				e.printStackTrace();
			}
			originalTv.setText("原图(" + originalSize + ")");
		}
	}

	/**
	 * Turning the original option on also selects the current page when it is not yet selected and
	 * the limit allows. It then sums the sizes of the whole selection the same way initOriginal
	 * does.
	 */
	private void initOriginalClicked() {
		if (isOriginalSelected) {
			originalImg.setImageResource(R.drawable.ic_class_star_checked);
			List<File> selectFileList = new ArrayList<File>();
			if (!selectedSet.contains(Integer.valueOf(index))) {
				if (selectedSet.size() < num) {
					selectedSet.add(Integer.valueOf(index));
					headImg.setImageResource(R.drawable.ic_class_star_checked);
				} else {
					showToast("已超过可选图片数量");
				}
			}
			for (Integer i : selectedSet) {
				try {
					selectFileList.add(fileList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String originalSize = "0.00KB";
			try {
				originalSize = UIUtils.getImgFileListSizes(selectFileList);
			} catch (Exception e) {
				originalSize = "0.00KB";
				e.printStackTrace();
			}
			originalTv.setText("原图(" + originalSize + ")");
		}
	}

	private void initListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps index, the title count and the star state in step with the page being
				// shown.
				index = arg0;
				headTitleTxt.setText("相册(" + (index + 1) + "/" + urlList.size() + ")");
				if (selectedSet.contains(Integer.valueOf(index))) {
					headImg.setImageResource(R.drawable.ic_class_star_checked);
				} else {
					headImg.setImageResource(R.drawable.ic_class_star_unchecked);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Returns the possibly changed set with isBackClicked true, the same result as the system
		// back key.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				Intent intent = new Intent();
				intent.putExtra("newSelectedSet", (Serializable) selectedSet);
				if (isOriginalSelected) {
					intent.putExtra("isOriginalPic", true);
				} else {
					intent.putExtra("isOriginalPic", false);
				}
				intent.putExtra("isBackClicked", true);
				setResult(RESULT_CODE_SELECT_CHANGED, intent);
				SelectImageActivity.this.finish();
			}
		});

		// Toggles the current page. For example, with num 3 and three pages already selected,
		// tapping an unselected page only shows the limit toast and leaves the set unchanged.
		headImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (selectedSet.contains(Integer.valueOf(index))) {
					selectedSet.remove(Integer.valueOf(index));
					headImg.setImageResource(R.drawable.ic_class_star_unchecked);
				} else {

					if (selectedSet.size() < num) {
						selectedSet.add(Integer.valueOf(index));
						headImg.setImageResource(R.drawable.ic_class_star_checked);
					} else {
						showToast("已超过可选图片数量");
					}
				}
				// Refreshes the size label after the selection changes; it has no effect while the
				// original option is off.
				initOriginal();
				// Two-stage pulse on the badge: it grows from 0.8 to 1.15 over 300 ms, then the
				// listener chains a shrink from 1.15 to 1.0 over 200 ms.
				final ScaleAnimation mScaleAnimationStart = new ScaleAnimation(0.8f, 1.15f, 0.8f, 1.15f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mScaleAnimationStart.setDuration(300);
				final ScaleAnimation mScaleAnimationEnd = new ScaleAnimation(1.15f, 1.0f, 1.15f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mScaleAnimationEnd.setDuration(200);
				mScaleAnimationStart.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						selectedNumTv.startAnimation(mScaleAnimationEnd);
					}
				});
				// Only animated when the set is non-empty, because initSelectedNum hides the badge
				// at zero.
				if (selectedSet.size() > 0) {
					selectedNumTv.startAnimation(mScaleAnimationStart);
				}
				initSelectedNum();
			}
		});
		// Turning the option off resets the label to the plain text with no size; turning it on
		// goes through initOriginalClicked, which may add the current page.
		originalLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOriginalSelected) {
					isOriginalSelected = false;
					originalImg.setImageResource(R.drawable.ic_class_star_unchecked);
					originalTv.setText("原图");
				} else {
					isOriginalSelected = true;
					initOriginalClicked();
				}
			}
		});
		// Same extras as the back button, but isBackClicked false marks the selection as
		// confirmed.
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("newSelectedSet", (Serializable) selectedSet);
				if (isOriginalSelected) {
					intent.putExtra("isOriginalPic", true);
				} else {
					intent.putExtra("isOriginalPic", false);
				}
				intent.putExtra("isBackClicked", false);
				setResult(RESULT_CODE_SELECT_CHANGED, intent);
				SelectImageActivity.this.finish();
			}
		});
	}

	/**
	 * Only the adapter's list is replaced; the title count still reads the activity's own urlList
	 * field.
	 */
	public void setUrlList(List<String> urlList) {
		adapter.setUrlList(urlList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("newSelectedSet", (Serializable) selectedSet);
		if (isOriginalSelected) {
			intent.putExtra("isOriginalPic", true);
		} else {
			intent.putExtra("isOriginalPic", false);
		}
		intent.putExtra("isBackClicked", true);
		setResult(RESULT_CODE_SELECT_CHANGED, intent);
		finish();
	}

	/**
	 * One page per URL; each page is built when the pager asks for it and removed when it is
	 * dropped.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<String> urlList;

		public ImageAdapter(List<String> urlList) {
			this.urlList = urlList;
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
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a fresh layout and loads its URL asynchronously, aiming for
			// 800x800, while a 0–100 progress bar shows until loading completes.
			View v = getLayoutInflater().inflate(R.layout.pic_list, null);
			final ZoomableImageView imageView = (ZoomableImageView) v.findViewById(R.id.imageView);
			final ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setMax(100);
			ImageLoader.getInstance().loadImage(urlList.get(position), new ImageSize(800, 800), null,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageView.setImageBitmap(loadedImage);
							progressbar.setVisibility(View.INVISIBLE);
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Converts bytes to percent, for example 512 of 2048 gives 25.
							progressbar.setProgress(current * 100 / total);
						}
					});
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, which is also the key object.
			container.removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any page views still attached to the pager when the activity is destroyed.
		pager.removeAllViews();
	}

	/**
	 * Copies one URL to the given file in the background. The button stays disabled until the task
	 * finishes or is cancelled.
	 */
	private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		private Button button;
		private Context context;
		private File file;

		public DownloadAsyncTask(Button button, File file) {
			this.button = button;
			// Taken from the button so that toasts and the media store insert have a Context
			// without holding the activity directly.
			context = this.button.getContext();
			this.file = file;
		}

		protected void onPreExecute() {
			button.setEnabled(false);
		}

		/**
		 * Only the first URL is used. The content length must be positive because it is the
		 * divisor for the percent: with fileSize 4096, after 2048 bytes the progress is 50.
		 */
		protected Void doInBackground(URL... params) {
			URL url = params[0];
			URLConnection conn;
			try {
				conn = url.openConnection();
				conn.connect();
				long fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					Toast.makeText(context, "无法获知图片大小", Toast.LENGTH_SHORT).show();
					cancel(true);
					return null;
				} else {
					InputStream is = conn.getInputStream();
					if (is != null) {
						// Creates missing parent folders before the FileOutputStream opens the
						// file.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						OutputStream os = new FileOutputStream(file);
						publishProgress(0);
						byte[] buf = new byte[1024];
						int readed = -1;

						int readedTotal = 0;
						while ((readed = is.read(buf)) != -1) {
							os.write(buf, 0, readed);
							readedTotal += readed;
							publishProgress((int) (readedTotal * 100 / fileSize));
						}
						publishProgress(100);
						is.close();
						os.close();
						return null;
					} else {
						Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
						cancel(true);
						return null;
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
				return null;
			}
		}

		@Override
		protected void onCancelled(Void result) {
			button.setEnabled(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			button.setEnabled(true);
			try {
				// Registers the saved file with the media store and broadcasts a mount event for
				// external storage. Failures here are ignored, and the downloaded toast still
				// shows.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), file.getName(), "");
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}

			Toast.makeText(context, "图片已下载", Toast.LENGTH_SHORT).show();
		}
	}
}
