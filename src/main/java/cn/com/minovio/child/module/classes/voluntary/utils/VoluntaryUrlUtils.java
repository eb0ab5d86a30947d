/*
 * Builds the volunteer-helper endpoint addresses once, when the class loads, by joining fixed
 * paths onto the education server URL plus "/newchild". It hands them out through static getters.
 * The common query parameters are kept separate and are not added to any path here, so callers
 * must join them on themselves. Because the fields are computed at class load,
 * OfficialEducation.URL is read only then.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

import cn.com.minovio.child.education.OfficialEducation;

/**
 * 小帮手-志愿填报
 * 搜索地址、参数管理类
 */
public class VoluntaryUrlUtils {
	
	//接口-主机
	private static String Voluntary_Host = OfficialEducation.URL+"/newchild";
	//接口-地址-通用参数
	private static String Common_Params ="?_appid=gaokao&_platform=Android&_vcode=270&_vinterface=1";
	//接口-地址-专业列表
	private static String Major_List =  Voluntary_Host + "/college/major/getList";
	//接口-地址-学校列表
	private static String College_List = Voluntary_Host + "/college/schools/getList";
	//接口-地址-搜索专业
	private static String Major_Search = Voluntary_Host + "/college/major/searcMajor";
	//接口-地址-搜索学校
	private static String School_Search = Voluntary_Host + "/college/schools/searchSchool";
	//接口-地址-学校名录-首页接口地址
	private static String School_HomePage = Voluntary_Host + "/news/news?isRecommend=0";
	//接口-地址-学校名录-列表页接口地址
	private static String School_NewsList = Voluntary_Host + "/news/news";
	//接口-地址-学校名录-首页头图 接口地址
	private static String School_HomePage_Banner = Voluntary_Host + "/news/news";
	//接口-地址-学校名录-文章内容接口地址
	private static String School_News_Detail = Voluntary_Host + "/news/news/";
	
	
	/**
	 * 获得-学校名录-列表页接口地址
	 */
	public static String getSchool_NewsList() {
		return School_NewsList;
	}

	/**
	 * 获得-学校名录-文章内容 接口地址
	 */
	public static String getSchool_News_Detail() {
		// Ends with '/', so a path segment such as an article id can be appended directly.
		return School_News_Detail;
	}

	/**
	 * 获得- 学校名录-首页头图接口地址
	 */
	public static String getSchool_HomePage_Banner() {
		// Returns exactly the same address as getSchool_NewsList().
		return School_HomePage_Banner;
	}

	/**
	 * 获得-学校名录-首页接口地址
	 */
	public static String getSchool_HomePage() {
		// Already carries "?isRecommend=0", so any further parameters must be joined with '&'.
		return School_HomePage;
	}

	/**
	 * 获得-搜索学校的 接口地址
	 */
	public static String getSchool_Search() {
		return School_Search;
	}
	/**
	 * 获得-代表主机的主地址
	 */
	public static String getVoluntary_Host() {
		// The prefix that every other address here is built from.
		return Voluntary_Host;
	}
	
	
	/**
	 * 获得-公共参数
	 */
	public static String getCommon_Params() {
		// Begins with '?', so it only fits directly after a path that has no query string yet.
		return Common_Params;
	}

	
	/**
	 * 获得-专业列表接口地址
	 */
	public static String getMajor_List() {
		return Major_List;
	}

	
	/**
	 * 获得-学校列表接口地址
	 */
	public static String getCollege_List() {
		return College_List;
	}

	/**
	 * 获得-搜索专业的 接口地址
	 */
	public static String getMajor_Search() {
		return Major_Search;
	}
	
	
	
	
}
