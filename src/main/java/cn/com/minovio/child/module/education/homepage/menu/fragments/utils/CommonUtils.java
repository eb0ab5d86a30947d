/*
 * A lazily created single instance that holds the selected region code and name, and derives the
 * region's level from the code.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments.utils;

import cn.com.minovio.child.education.Education;

/**
 * 学校简介中当前选中的地区（代码、名称）
 */
public class CommonUtils {

	private static CommonUtils instance;

	private String code;
	private String name;

	public static CommonUtils getInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}

	/** 由地区代码得出级别：xx0000省，xxxx00市，其余为区县；未选时为0 */
	public int getLevel() {
		if (code == null) {
			return 0;
		}
		// "0000" is tested before "00" because a code ending in "0000" also ends in "00". For
		// example, "110000" gives PROVINCE, "110100" gives CITY and "110105" gives COUNTY.
		if (code.endsWith("0000")) {
			return Education.PROVINCE;
		}
		return code.endsWith("00") ? Education.CITY : Education.COUNTY;
	}

	public String getRegionCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
