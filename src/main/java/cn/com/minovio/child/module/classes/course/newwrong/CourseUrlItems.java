/*
 * Holds the course, student, teacher, filter (typical, selected, from) and exam-source choices
 * that the wrong-question screens share through one static instance. Screens read and write it via
 * getInstance, and destroy swaps in a blank instance so every field starts over as null.
 */
package cn.com.minovio.child.module.classes.course.newwrong;

import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;

import java.util.List;

/**
 * 数据存储类
 * 
 */
public class CourseUrlItems {
	public String CourseId;
	public String StudentId;
	public String TeacherId;
	public String typicalName;
	public String typicalCode;
	public String SelectedName;
	public String SelectedCode;
	public String FromName;
	public String FromCode;
	// 单例模式
	private static CourseUrlItems UrlItems = new CourseUrlItems();

	/**
	 * Private so getInstance is the only way to reach the shared object.
	 */
	private CourseUrlItems() {

	}

	public static CourseUrlItems getInstance() {

		return UrlItems;
	}

	/**
	 * Replaces the static instance with a new empty one; references already taken from getInstance
	 * still point at the old object and keep its values.
	 */
	public void destroy() {
		UrlItems = null;
		UrlItems = new CourseUrlItems();
	};

	public String getCourseId() {
		return CourseId;
	}

	public void setCourseId(String courseId) {
		CourseId = courseId;
	}

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		StudentId = studentId;
	}

	public String getTeacherId() {
		return TeacherId;
	}

	public void setTeacherId(String teacherId) {
		TeacherId = teacherId;
	}

	public String getTypicalName() {
		// When no typical code is set this returns "全部" whatever typicalName holds, so the label
		// follows the code, not the name.
		if (typicalCode == null) {
			// 全部
			return "全部";
		} else {
			// 典型
			return typicalName;
		}
	}

	public void setTypicalName(String typicalName) {
		this.typicalName = typicalName;
	}

	public String getTypicalCode() {
		return typicalCode;
	}

	public void setTypicalCode(String typicalCode) {
		this.typicalCode = typicalCode;
	}

	public String getSelectedName() {
		return SelectedName;
	}

	public void setSelectedName(String selectedName) {
		SelectedName = selectedName;
	}

	public String getSelectedCode() {
		return SelectedCode;
	}

	public void setSelectedCode(String selectedCode) {
		SelectedCode = selectedCode;
	}

	public String getFromName() {
		return FromName;
	}

	public void setFromName(String fromName) {
		FromName = fromName;
	}

	public String getFromCode() {
		return FromCode;
	}

	public void setFromCode(String fromCode) {
		FromCode = fromCode;
	}

	// tag列表
	private List<CourseExamModel> examList;

	/**
	 * Returns the stored list as is, null until setExamList runs; CourseWrongAddActivity builds
	 * its source tags from it starting at index 0 + 1.
	 */
	public List<CourseExamModel> getExamList() {
		return examList;
	}

	public void setExamList(List<CourseExamModel> examList) {
		this.examList = examList;
	}

}
