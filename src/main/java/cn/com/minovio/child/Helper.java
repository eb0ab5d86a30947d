/*
 * Static helpers shared across the app: preferences, storage paths, a phone number check, image
 * loader options, and URL builders for school and education images. Each URL builder joins an
 * OfficialEducation base constant with the school id from Session or the education code from
 * ChildApplication, then asks the global ImageLoader to load the result into an ImageView.
 * favorite() reads a module's favorite state over HTTP, then turns a ToggleButton into a control
 * that adds or removes the favorite. The rest formats times, dates and file sizes and builds a
 * grade list from session settings.
 */
package cn.com.minovio.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.school.source.utils.GradeModule;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class Helper {

	/**
	 * Resource type name to icon drawable; setResImages falls back to the folder icon for any
	 * other key.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	//图片格式图标
	static {
		map.put("image", R.drawable.ic_res_image);
		map.put("audio", R.drawable.ic_res_audio);
		map.put("doc",R.drawable.ic_res_doc);
		map.put("other",R.drawable.ic_res_other);
		map.put("pdf",R.drawable.ic_res_pdf);
		map.put("ppt",R.drawable.ic_res_ppt);
		map.put("video",R.drawable.ic_res_video);
		map.put("xls",R.drawable.ic_res_xls);
		map.put("zip",R.drawable.ic_res_zip);
	}

	//年级
	private static HashMap<Integer, String> gradeMap = new HashMap<Integer, String>();
	static {
		gradeMap.put(-3, "小班");
		gradeMap.put(-2, "中班");
		gradeMap.put(-1, "大班");
		gradeMap.put(0, "全部");
		gradeMap.put(1, "一年级");
		gradeMap.put(2, "二年级");
		gradeMap.put(3, "三年级");
		gradeMap.put(4, "四年级");
		gradeMap.put(5, "五年级");
		gradeMap.put(6, "六年级");
		gradeMap.put(7, "七年级");
		gradeMap.put(8, "八年级");
		gradeMap.put(9, "九年级");
		gradeMap.put(10, "十年级");
		gradeMap.put(11, "十一年级");
		gradeMap.put(12, "十二年级");
	}

	/**
	 * 获取应用的SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		// Mode 0 is private mode; the file is named after this class's package, so every caller
		// shares the same preferences.
		return context.getSharedPreferences(Helper.class.getPackage().getName(),
				0);
	}

	public static String getRootPath(){
		return Environment.getExternalStorageDirectory()+"/child";
	}

	//取得文件路径
	public static String getPath(String module, String name){
		// Depends on Session holding a school id, so files are kept apart per school under the
		// external storage root.
		return getRootPath() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + name;
	}

	public static boolean isMobile(String mobile) {
		// Rejects anything Long cannot parse, including null and text with letters. Then the value
		// needs 11 characters and a leading 1: "13800000000" passes, while "1380000000" (10
		// digits) fails.
		try {
			Long.parseLong(mobile);
		} catch (NumberFormatException e) {
			return false;
		}
		if (mobile.length() == 11 && mobile.startsWith("1")) {
			return true;
		}

		return false;
	}

	public static DisplayImageOptions getDisplayImageOptionsInstance(int imageRes) {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		// The same drawable covers the stub, loading, empty URI and failure states, so the view
		// never shows a blank.
		displayImageOptionsBuilder.showStubImage(imageRes);
		displayImageOptionsBuilder.showImageOnLoading(imageRes);
		displayImageOptionsBuilder.showImageForEmptyUri(imageRes);
		displayImageOptionsBuilder.showImageOnFail(imageRes);
		displayImageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha; power-of-2 sampling
		// shrinks large images cheaply.
		displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayImageOptionsBuilder.considerExifParams(true);
		displayImageOptionsBuilder.cacheInMemory(true);
		displayImageOptionsBuilder.cacheOnDisc(true);
		displayImageOptionsBuilder.resetViewBeforeLoading();

		return displayImageOptionsBuilder.build();
	}

	public static DisplayImageOptions getDefaultImageOptions() {
		DisplayImageOptions optionHead = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnFail(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder).build();

		return optionHead;
	}

	public static void displayEducationImage(ImageView imageView, String id,
			long time) {
		// The time value is appended as a query string, so a changed time gives a new URL and the
		// loader does not reuse the old cached image.
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/"
						+ ChildApplication.education.getCode() + id + "?"
						+ time, imageView);
	}

	public static void displayMarqueeImage(ImageView imageView, String id,
			String module, int index, int position) {
		// Index 1 loads a module image and index 2 loads one numbered image of an activity; any
		// other index loads nothing, and position is only used for index 2.
		switch (index) {
		case 1:
			ImageLoader.getInstance().displayImage(
					OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/"
							+ ChildApplication.education.getCode() + module
							+ id + ".jpg?", imageView,
					getDefaultImageOptions());
			break;
		case 2:
			ImageLoader.getInstance()
					.displayImage(
							OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL
									+ "/activity/" + id + "/"
									+ position + ".jpg?", imageView,
							getDefaultImageOptions());
			break;
		}
	}

	public static void displaySchoolMarqueeImage(ImageView imageView,
			String schoolId, String i) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId
						+ "/image/" + i + ".jpg", imageView,
				getDefaultImageOptions());
	}

	public static void displayEducationImage(ImageView imageView, String path,
			long id, long time) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/"
						+ ChildApplication.education.getCode() + "/" + path
						+ "/" + id + ".jpg" + OfficialEducation.URL_UCLOUD_SUFFIX
						+ "&time=" + time, imageView, getDefaultImageOptions());
	}
	
	public static void displayEducationBigImage(ImageView imageView, String path,
			long id) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/"
						+ ChildApplication.education.getCode() + "/" + path
						+ "/" + id + ".jpg", imageView, getDefaultImageOptions());
	}

	public static void displayFavoriteImage(ImageView imageView, String path,
			long id, long time, String AppName, DisplayImageOptions options) {
		String Url = null;
		// Any app name containing "education" selects the education file host; every other name
		// uses the school file host, but the path still starts with the education code, not the
		// school id.
		if (AppName.contains("education")) {
			Url = OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL
					+ "/" + ChildApplication.education.getCode() 
					+ "/" + path
					+ "/" + id + ".jpg?time=" + time;
		} else {
			Url = OfficialEducation.CHILD_SPRING_FILE_IMGURL
					+ "/" + ChildApplication.education.getCode() 
					+ "/" + path
					+ "/" + id + ".jpg?time=" + time;
		}
		ImageLoader.getInstance().displayImage(Url, imageView, options);
	}

	public static void displayCourceImage(ImageView imageView, String path
			,long id) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" 
						+ Session.getInstance().getSchoolId() + "/" + path + "/" + id + ".jpg",
				imageView);
	}

	/**
	 * No separator is added after the school id, so path must begin with "/".
	 */
	public static void displayImage(ImageView imageView, String path) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId()
						+ path, imageView);
	}

	public static void displayImage(ImageView imageView, String path, long id,
			long time) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/" + path
						+ "/" + id + ".jpg?time=" + time, imageView);
	}

	public static void displayImage(ImageView imageView, String path, long id,
			long time, DisplayImageOptions displayImageOptions) {
		String url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/" + path
					+ "/" + id + ".jpg?time=" + time;
		ImageLoader.getInstance().displayImage(url, imageView,
				displayImageOptions);
	}

	public static void displayFromImage(ImageView imageView, String path,
			String id, String time) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/" + path
						+ "/" + id + ".jpg?time=" + time, imageView);
	}

	public static void displayImage(ImageView imageView, String path, long id,
			int index, long time) {
		ImageLoader.getInstance().displayImage(
				OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/" + path
						+ "/" + id + "/" + index + ".jpg?time=" + time,
				imageView);
	}

	public static void favorite(final Context context, final String moduleName,
			final long moduleId, final String moduleTitle,final long moduleTime,
			final ToggleButton favoriteButton, final boolean logined) {
		HttpAsyncTask task = new HttpAsyncTask(context);
		task.setPath("/favorite/" + moduleName + "/" + moduleId);
		// The GET body is parsed as a boolean: only "true", ignoring case, checks the button. A
		// failed request leaves the button untouched.
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int arg0, byte[] arg1) {
				favoriteButton.setVisibility(View.VISIBLE);
				// The checked state is set before the listener is attached, so showing the stored
				// state sends no add or remove request.
				favoriteButton.setChecked(Boolean.parseBoolean(new String(arg1)));
				if (logined) {
					favoriteButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Checking posts the module details to /favorite, and
									// unchecking deletes /favorite/name/id; each result is
									// reported through MessageCallback.
									if (buttonView.isChecked()) {
										HttpAsyncTask task = new HttpAsyncTask(
												buttonView.getContext());
										task.setPath("/favorite");
										task.addParameter("moduleName",
												moduleName);
										task.addParameter("moduleTitle",
												moduleTitle);
										task.addParameter("moduleId",
												Long.toString(moduleId));
										task.addParameter("moduleTime",
												Long.toString(moduleTime));
										task.post(new MessageCallback(
												buttonView.getContext(), "收藏成功",
												"收藏失败"));
									} else {
										HttpAsyncTask task = new HttpAsyncTask(
												buttonView.getContext());
										task.setPath("/favorite/" + moduleName
												+ "/" + moduleId);
										task.delete(new MessageCallback(
												buttonView.getContext(),
												"取消收藏成功", "取消收藏失败"));
									}
								}
							});
				} else {
					// A user who is not logged in is sent to the login screen as soon as the state
					// loads, and the button gets no listener.
					Intent i = new Intent();
					i.setClass(context, LoginActivity.class);
					context.startActivity(i);
				}

			}
			@Override
			public void failure(int arg0, byte[] arg1) {
			}
		});

	}

	public static CharSequence getLong2String(long longTime) {
		Date d = new Date(longTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return sdf.format(d);
	}
	
	/**
	 * 24小时制
	 */
	public static String getTime(long longTime) {
		Date d = new Date(longTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return sdf.format(d);
	}

	public static boolean CompareDate(String dateGet, String dateNow) {
		String[] strGet = dateGet.split("-");
		String[] strNow = dateNow.split("-");
		// Each date becomes year*10000 + month*100 + day, so zero padding makes no difference; the
		// result is true only when dateGet is strictly later. Strings with fewer than three
		// dash-separated numeric parts throw.
		return Integer.parseInt(strGet[0]) * 10000 + Integer.parseInt(strGet[1]) * 100 + Integer.parseInt(strGet[2])
				> Integer.parseInt(strNow[0]) * 10000 + Integer.parseInt(strNow[1]) * 100 + Integer.parseInt(strNow[2]);
	}
	
	public static String getTimeYear(long time){
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		return sdf.format(d);
	}
	
	public static void setResImages(ImageView imageView, String string, View v) {
		if(map.get(string) == null){
			imageView.setBackgroundResource(R.drawable.ic_res_folder);
		}else{
			imageView.setBackgroundResource(map.get(string));
		}
	}

   public static String bytes2kb(long bytes) {
       BigDecimal filesize = new BigDecimal(bytes);
       BigDecimal megabyte = new BigDecimal(1024 * 1024);
       // Divides with two decimals, rounding up. 1572864 bytes gives 1.5 and returns "1.5MB".
       // 512000 bytes gives 0.49 MB, which is not above 1, so it returns "500.0KB". Exactly
       // 1048576 bytes gives 1.00, which is not above 1, so it returns "1024.0KB".
       float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
               .floatValue();
       if (returnValue > 1)
           return (returnValue + "MB");
       BigDecimal kilobyte = new BigDecimal(1024);
       returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
               .floatValue();
       return   (returnValue + "KB");
   }
   
	public static List<GradeModule> getGradeList(){
	   List<GradeModule> list = new ArrayList<GradeModule>();
	   // Any exception, such as a missing setting, is swallowed, and the list built so far
	   // (possibly empty) is returned.
	   try {
		   	int gradeNums = Session.getInstance().getGlobal().getInt("elective.grade");
			GradeModule module;
			int yearType = Session.getInstance().getSchool().getInt("years");
			// Years type 0 names entries from the negative keys. With elective.grade = 3 the
			// entries are grades 0 to 3, named by keys 0, -1, -2 and -3; past 3 the name is null.
			// Other types use keys 0 to 12 directly, and the stored grade is always the
			// non-negative i.
			if(yearType == 0){
				for (int i = 0; i < gradeNums+1; i++) {
					module = new GradeModule();
					module.setGrade(i);
					module.setGradeName(gradeMap.get(0-i));
					list.add(module);
				}
			}else{
				for (int i = 0; i < gradeNums+1; i++) {
					module = new GradeModule();
					module.setGrade(i);
					module.setGradeName(gradeMap.get(i));
					list.add(module);
				}
			}
		} catch (Exception e) {
		}
		return list;
   }
	
	/**
	 * 图片
	 * @param imageView
	 */
	public static void displayVolImage(ImageView imageView, String string) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://news.ufile.ucloud.cn/");
		buffer.append(string).append("?");
		// Asks the image host for a 200 by 200 thumbnail instead of the full image.
		buffer.append("iopcmd=thumbnail&type=6&width=200&height=200");
		ImageLoader.getInstance().displayImage(buffer.toString(), imageView,getDefaultImageOptions());
	}
}
