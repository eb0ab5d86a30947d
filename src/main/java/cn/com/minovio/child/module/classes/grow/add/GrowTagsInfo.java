/*
 * Holds one growth-record tag: its code, its display name, and whether the user has selected it.
 */
package cn.com.minovio.child.module.classes.grow.add;

/**
 * 成长记录标签（编码、名称、是否选中）
 */
public class GrowTagsInfo {
	private String id;// 标签编码
	private String title;// 标签名称
	private boolean isched;// 是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isIsched() {
		return isched;
	}

	public void setIsched(boolean isched) {
		this.isched = isched;
	}
}
