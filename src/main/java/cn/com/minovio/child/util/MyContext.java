/*
 * Holds process-wide static values that any screen may read or overwrite; nothing here resets
 * them.
 */
package cn.com.minovio.child.util;

public class MyContext {

	/** 新版本安装包地址 */
	public static String getAPKPath;

	/** 课堂视频是否全屏 */
	public static boolean ISFULLSCREEN = false;

	/** 课堂视频播放位置 */
	public static int PALY_TIME = 0;
}
