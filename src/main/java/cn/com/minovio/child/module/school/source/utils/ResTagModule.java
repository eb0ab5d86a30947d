/*
 * Plain holder pairing one resource tag's code with its display name, filled and read through
 * accessors without checks.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * 资源标签筛选项（value/list 的 code、name），tagCode "-1" 为全部
 */
public class ResTagModule {
	private String tagCode;
	private String tagName;

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
