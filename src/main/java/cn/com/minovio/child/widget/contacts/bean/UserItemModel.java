/*
 * Holds one contact row as strings: id, name, update time, course name and the group key. It has
 * getters and setters only, with nothing derived or checked, so sortLetters must be filled by
 * whoever builds the row.
 */
package cn.com.minovio.child.widget.contacts.bean;

/**
 * 通讯录列表里的一个人（教师或学生）
 */
public class UserItemModel {
	private String id;
	private String name;
	private String updateTime;
	private String courseName;
	// 分组字母：教师为"教师"，学生为姓名拼音首字母 A-Z
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
