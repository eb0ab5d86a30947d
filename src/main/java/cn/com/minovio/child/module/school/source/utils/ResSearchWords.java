/*
 * Holds the current resource filter choices as one shared instance reached through getInstance, so
 * screens that set a filter and screens that query with it see the same values. The id-like fields
 * start as null, meaning no filter, while the two display names start as the label for all.
 * destroy replaces the shared instance with a fresh one. Callers must fetch it again through
 * getInstance, because a reference kept from before still sees the old values.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * 资源筛选条件（课程、年级、标签、类型），单例；null 表示不筛选
 */
public class ResSearchWords {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ResSearchWords searchWords = new ResSearchWords();
	private String courseId = null;
	private String grade = null;
	private String gradeName = "全部";
	private String tags = null;
	private String tagsName = "全部";
	private String contentType = null;
	private String state = null;
	private String from = null;

	private ResSearchWords() {

	}

	public static ResSearchWords getInstance() {
		return searchWords;
	}

	public void destroy() {
		searchWords = null;
		searchWords = new ResSearchWords();
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTagsName() {
		return tagsName;
	}

	public void setTagsName(String tagsName) {
		this.tagsName = tagsName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getState() {
		return state;
	}

	public String getFrom() {
		return from;
	}

}
