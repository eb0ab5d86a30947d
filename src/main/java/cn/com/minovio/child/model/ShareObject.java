/*
 * A Serializable value holding share content. All five fields are set once in the constructor and
 * only read afterwards, since the class has no setters.
 */
package cn.com.minovio.child.model;

import java.io.Serializable;

/**
 * 分享内容：模块名、标题、摘要、缩略图地址、链接
 */
public class ShareObject implements Serializable {

	/**
	 * Fixing the version id stops Java serialization from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String moduleName;
	private String title;
	private String summary;
	private String imageUrl;
	private String url;

	public ShareObject(String moduleName, String title, String summary, String imageUrl, String url) {
		this.moduleName = moduleName;
		this.title = title;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}
