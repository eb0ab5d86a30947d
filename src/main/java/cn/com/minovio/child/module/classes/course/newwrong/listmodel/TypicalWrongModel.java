/*
 * Holds one typical-wrong filter choice as a type code and a display name, with no checks on
 * either value.
 */
package cn.com.minovio.child.module.classes.course.newwrong.listmodel;

/**
 * 典型错题筛选项
 * typeCode: null 全部，"1" 典型错题，"0" 非典型错题
 */
public class TypicalWrongModel {
	private String typeCode;
	private String name;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
