/*
 * Sets up process-wide state when the app starts. onCreate creates the FinalDb database and
 * initialises the image loader, and static members expose the Education configuration and a lazily
 * created map of running uploads.
 */
package cn.com.minovio.child;

import android.app.Application;

import cn.com.minovio.child.education.Education;
import cn.com.minovio.child.education.impl.Education510100;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

import java.util.HashMap;
import java.util.Map;

public class ChildApplication extends Application {

	public static Education education = new Education510100();

	public static FinalDb DB;

	private static Map<String, HttpHandler> uploadMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// DB stays null until this runs, so static users must not read it earlier.
		DB = FinalDb.create(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 正在上传的任务，以上传记录的uuid为键
	 */
	public static synchronized Map<String, HttpHandler> getUploadMapInstance() {
		// Created on first use under the class lock, so every caller gets the same map instance.
		if (uploadMap == null) {
			uploadMap = new HashMap<String, HttpHandler>();
		}
		return uploadMap;
	}
}
