/*
 * Collects stateless UI helpers: keyboard hiding, dp/px conversion and screen size, Chinese
 * date-and-weekday text, Universal Image Loader display options, file-size text, and sizing of
 * nested grids and lists to their full content. Every image option is built from one shared
 * builder: the same placeholder for loading, empty and failed images, and RGB_565 bitmaps. Only
 * the progress dialog keeps state. One static dialog is shared by all screens, so a new call to
 * showProgressDialog replaces any dialog already shown.
 */
package cn.com.minovio.child.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UIUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because the Calendar value for Sunday is 1.
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/**
	 * Holds at most one dialog at a time. It stays null whenever no dialog is showing.
	 */
	private static ProgressDialog progressDialog;

	public static void closeKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, int px) {
		// This rounds the same way in the other direction. For example, 9 px at density 2 gives
		// 4.5 + 0.5 = 5.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 日期和星期，如 12月11日 星期五
	 */
	public static String formatDateTimeToDateAndWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Uses the default time zone and locale. For example, a Friday in December gives 12月11日
		// 星期五.
		return new SimpleDateFormat("MM月dd日").format(new Date(time)) + " " + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 日期、星期和时间，如 12-11 星期五 10:30
	 */
	public static String formatDateTimeToDateAndWeek2(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// The two formats and the weekday are read from the same instant, which gives text such as
		// 12-11 星期五 10:30.
		return new SimpleDateFormat("MM-dd").format(new Date(time)) + " " + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " "
				+ new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	private static DisplayImageOptions.Builder builder(int res, boolean cacheInMemory, boolean cacheOnDisc) {
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory at the cost of
		// transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res)
				.cacheInMemory(cacheInMemory).cacheOnDisc(cacheOnDisc).bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static DisplayImageOptions getDefaultImageOption(int res, boolean cacheInMemory, boolean cacheOnDisc) {
		// Each image fades in over 300 ms once it has loaded.
		return builder(res, cacheInMemory, cacheOnDisc).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public static DisplayImageOptions getDefaultRoundImageOptionWithOutAnimation(int radius, int res, boolean cacheInMemory,
			boolean cacheOnDisc) {
		return builder(res, cacheInMemory, cacheOnDisc).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public static DisplayImageOptions getHeadRoundImageOption(int radius, String gender, boolean cacheInMemory, boolean cacheOnDisc) {
		// The avatar placeholder is fixed, and corners are rounded to radius pixels with no
		// fade-in.
		return builder(R.drawable.default_head, cacheInMemory, cacheOnDisc).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public static DisplayImageOptions getHeadRoundImageOptionWithOutAnimation(int radius, String gender, boolean cacheInMemory,
			boolean cacheOnDisc) {
		// This produces exactly the same options as getHeadRoundImageOption.
		return getHeadRoundImageOption(radius, gender, cacheInMemory, cacheOnDisc);
	}

	/**
	 * 图片总大小，如 1.25MB
	 */
	public static String getImgFileListSizes(List<File> files) {
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		DecimalFormat format = new DecimalFormat("0.00");
		// Totals under 1 MiB are shown in KB and larger ones in MB, with two decimals. For
		// example, 512000 bytes gives 500.00KB, 1310720 bytes gives 1.25MB, and an empty list
		// gives 0.00KB.
		return size < 1024 * 1024 ? format.format(size / 1024.0) + "KB" : format.format(size / 1024.0 / 1024.0) + "MB";
	}

	/**
	 * 让嵌套的GridView显示全部行
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Measures only the first item of each row, because i steps by columns. For example, 7
		// items in 3 columns measure items 0, 3 and 6. columns must be at least 1, and vertical
		// spacing is not added.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			// measure(0, 0) asks for UNSPECIFIED size on both axes, so each item reports its
			// natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}

	/**
	 * 让嵌套的ListView显示全部条目
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items. For example, 4 items of 50 px with 2 px
		// dividers give 200 + 3 × 2 = 206. An empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setGrowListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	public static void showProgressDialog(Activity activity, String message, boolean cancelable, boolean cancelOnTouchOutside) {
		// Dismisses any earlier dialog first, so the static field never loses track of a showing
		// dialog.
		hideProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		progressDialog.show();
	}

	/**
	 * Safe to call when nothing is showing. Clearing the field lets the next show start fresh.
	 */
	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
