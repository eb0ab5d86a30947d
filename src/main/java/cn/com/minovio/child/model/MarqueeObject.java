/*
 * A Serializable bean for one home banner entry, with a getter and setter for each field and no
 * other logic. Which group of fields carries data depends on type: the module fields for a marquee
 * entry, and content, summary and link for an activity.
 */
package cn.com.minovio.child.model;

import java.io.Serializable;

/**
 * 首页广告栏的一项：type 1 为跑马灯（marquee，指向某模块的一条内容），type 2 为活动（activity）
 */
public class MarqueeObject implements Serializable {
	/**
	 * Fixing the version id stops Java serialization from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String id;
	// 跑马灯：所指内容的模块名（advice/notice/news）与id
	private String moduleName;
	private long moduleId;
	private String educationId;
	private String title;
	private long createTime;
	// 活动：内容、摘要、外链
	private String content;
	private String summary;
	private String link;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public String getEducationId() {
		return educationId;
	}

	public void setEducationId(String educationId) {
		this.educationId = educationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
