/*
 * Declares the fields of one home menu module; it has no constructors, accessors or logic of its
 * own.
 */
package cn.com.minovio.child.education;

/**
 * 首页菜单模块（/menu/data的一项）
 */
@SuppressWarnings("unused")
public class EducationModule {
	private String id;
	private String name;
	private String title;
	private String icon;
	private int tag;
	private boolean hasChild;
	private long updateTime;
}
