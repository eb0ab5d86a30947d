/*
 * Checks and cleans user-entered names. A character counts as Chinese only inside the CJK Unified
 * Ideographs range U+4E00 to U+9FA5. The filter strips ASCII and full-width punctuation and
 * whitespace.
 */
package cn.com.minovio.child.util;

public class StringUtils {

	/**
	 * 是否汉字（姓名只允许汉字）
	 */
	public static boolean isChineseName(char c) {
		return c >= 0x4E00 && c <= 0x9FA5;
	}

	/**
	 * 去掉特殊字符
	 */
	public static String StringFilter(String str) {
		return str == null ? null : str.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\s]", "");
	}

	/**
	 * 姓名是否只由汉字组成
	 */
	public static boolean checkString(String str) {
		// An empty string passes, because the loop never runs. Letters, digits or spaces make the
		// name fail.
		for (int i = 0; i < str.length(); i++) {
			if (!isChineseName(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
