/*
 * Plain holder for one grade filter choice: the numeric grade and the name shown for it, both set
 * and read through accessors with no checks.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * 年级筛选项（grade 为年级序号，gradeName 为显示名）
 */
public class GradeModule {
	private int grade;
	private String gradeName;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
