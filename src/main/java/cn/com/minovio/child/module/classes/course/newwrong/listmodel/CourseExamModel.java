/*
 * Holds one exam filter choice as an id and a display name, with no checks on either value.
 */
package cn.com.minovio.child.module.classes.course.newwrong.listmodel;

/**
 * 错题来源（考试）筛选项
 * id: null 全部，"0" 作业错题，其余为考试id
 */
public class CourseExamModel {
	private String id;
	private String name;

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
}
