/*
 * Keeps one shared record of the user's current search selections: place, type, keyword, batch,
 * school level and major name, plus the list position picked for each. Every caller reads and
 * writes the same object, which is obtained through getInstance. destroy swaps in a new object, so
 * all fields go back to their starting values. Callers that kept a reference from before destroy
 * still see the old object.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

/**
 * 小帮手-志愿填报
 * 用于记录用户搜索时，选中的项
 */
public class SearchItems {

	//禁止外部实例化
	private SearchItems() {
	}

	//内部数据
	private static SearchItems item = new SearchItems();

	//获得实例
	public static SearchItems getInstance() {
		// Returns whatever object is current at the moment of the call, so do not hold it across a
		// destroy.
		return item;
	}

	//销毁实例
	public void destroy() {
		item = null;
		// A new object resets every field: empty strings, zero indexes, and -1 for the major-name
		// index.
		item = new SearchItems();
	}
	
	//属性
	private String  location = "";//查找位置
	private String type = "";//类型
	private String searchItem = "";//搜索词
	private int SearchIndex = 0;//搜索项
	private String batch = "";//搜索批次
	private String schLevel = "";//学校层次
	private int SearchIndexBatch = 0;//搜索的批次index
	private int SearchIndexLevel = 0;//搜索的level Index
	private int SearchIndexMajor = 0;//搜索的 大分类index
	/**
	 * Starts at -1 rather than 0, unlike the other indexes.
	 */
	private int SearchIndexMajorName = -1;//搜索的 专业name index
	private String MajorName = "";//搜索的专业名称
	
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSearchItem() {
		return searchItem;
	}

	public void setSearchItem(String searchItem) {
		this.searchItem = searchItem;
	}

	public int getSearchIndex() {
		return SearchIndex;
	}

	public void setSearchIndex(int searchIndex) {
		SearchIndex = searchIndex;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getSchLevel() {
		return schLevel;
	}

	public void setSchLevel(String schLevel) {
		this.schLevel = schLevel;
	}

	public int getSearchIndexBatch() {
		return SearchIndexBatch;
	}

	public void setSearchIndexBatch(int searchIndexBatch) {
		SearchIndexBatch = searchIndexBatch;
	}

	public int getSearchIndexLevel() {
		return SearchIndexLevel;
	}

	public void setSearchIndexLevel(int searchIndexLevel) {
		SearchIndexLevel = searchIndexLevel;
	}

	

	public int getSearchIndexMajor() {
		return SearchIndexMajor;
	}

	public void setSearchIndexMajor(int searchIndexMajor) {
		SearchIndexMajor = searchIndexMajor;
	}

	public int getSearchIndexMajorName() {
		return SearchIndexMajorName;
	}

	public void setSearchIndexMajorName(int searchIndexMajorName) {
		SearchIndexMajorName = searchIndexMajorName;
	}

	public String getMajorName() {
		return MajorName;
	}

	public void setMajorName(String majorName) {
		MajorName = majorName;
	}
}
