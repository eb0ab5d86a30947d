/*
 * Holds the signed-in user's state in a single process-wide instance: role type, the teacher or
 * parents record, the school, global data, the class and student lists, and several UI flags. The
 * shared index picks the current class or student. Every getter that reads by index resets it to 0
 * when it is out of range, so reads can change the selection. Class getters try classesList first
 * and fall back to fields of the selected student. Message and mobile permission checks combine
 * the role with switches from ChildApplication.education.
 */
package cn.com.minovio.child;

import android.text.TextUtils;

import cn.com.minovio.child.education.Education;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {

	public static final int TEACHER = 0;
	public static final int PARENTS = 1;
	public static final int ANONYMOUS = -1;

	/**
	 * Static lists live on the class, not the instance, so destroy() does not clear them.
	 */
	public static List<JSONullableObject> downloadObjectList;
	public static List<JSONullableObject> marqueeObjectList;//跑马灯上需要滚动的数据

	private static Session session = new Session();

	private String id;
	/**
	 * Defaults to 0, which equals TEACHER, so a new Session counts as a teacher until setType is
	 * called.
	 */
	private int type;
	private JSONullableObject school;
	private JSONullableObject teacher;
	private JSONullableObject global;
	private JSONullableObject parents;
	private JSONullableObject student;
	private List<JSONullableObject> classesList;
	private List<JSONullableObject> studentList;
	
	//分类成员中选中的成员的集合
	private Set<Integer> selectedSet = new HashSet<Integer>();
	
	private boolean refreshEducationMenu;
	private boolean refreshClassMenu;
	private boolean isHeadChanged = false;//头像是否改变的标识
	private String headImageFile = null;//头像存放的file
	private boolean ishowPop = false;//控制侧边栏显示隐藏的标识
	private boolean isSchoolChanged;

	/**
	 * One selection shared by the class and student lookups. setCurrentIndex stores it unchecked,
	 * and the readers clamp it back to 0.
	 */
	private int index;
	
	
	
	private String gender;

	public static Session getInstance() {
		return session;
	}

	private Session() {
	}

	/**
	 * Replaces the singleton with a fresh instance. Code that kept the old reference from
	 * getInstance still sees the old state.
	 */
	public void destroy() {
		session = null;
		session = new Session();
	}

	public void setCurrentIndex(int index) {
		this.index = index;
	}

	public boolean isAnonymous() {
		return getType() == Session.ANONYMOUS;
	}

	public boolean isTeacher() {
		return getType() == Session.TEACHER;
	}

	public boolean isTeacherAdmin() {
		return getType() == Session.TEACHER && teacher != null && teacher.getInt("type") == 6;
	}

	public boolean isParents() {
		return getType() == Session.PARENTS;
	}
	
	public long getAuthedId() {
		// The teacher record takes priority over the parents record whatever the type is. The
		// result is 0 when neither is set.
		return teacher != null ? teacher.getLong("id") : (parents != null ? parents.getLong("id") : 0L);
	}
	
	public String getUpdateTime() {
		return teacher != null ? teacher.getString("updateTime") : (parents != null ? parents.getString("updateTime") : null);
	}

	public String getUserName() {
		return teacher != null ? teacher.getString("name") : (parents != null ? parents.getString("name") : null);
	}
	
	/**
	 * @return 获取群聊的ChatId
	 */
	public String getGroupId() {

		// A non-empty classesList decides the result. For example, with 2 classes and index 3,
		// index is reset to 0 and the first class's "idDisk" is returned. An empty list, or a null
		// entry, falls through to the student list.
		if (classesList != null && classesList.size() != 0) {
			if (classesList.size() <= index) {
				index = 0;
			}
			if (classesList.get(index) != null) {
				return classesList.get(index).getString("idDisk");
			}
		}
		
		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			// The size check is needed because an empty list also resets index to 0, and get(0) on
			// it would throw.
			if (studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index).getString("idDisk");
			}
		}
		
		return null;

	}

	public String getStudentId() {

		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			if ( studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index).getString("id");
			}
		}

		return null;

	}

	public String getStudentName() {

		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			if (studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index).getString("name");
			}
		}

		return null;

	}

	public JSONullableObject getStudent() {
		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			if (studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index);
			}
		}
		return null;
	}

	public String getSchoolType() {
		return getSchool() != null ? getSchool().getString("years") : null;
	}

	public String getStartYear() {
		return getStudent() != null ? getStudent().getString("classesYear") : null;
	}

	/**
	 * Needs both the student's "classesYear" and the school's "years" to be non-empty.
	 * Integer.valueOf throws NumberFormatException if either one is not numeric.
	 */
	public boolean isHighSchool() {
		if (TextUtils.isEmpty(getStartYear()) || TextUtils.isEmpty(getSchoolType())) {
			return false;
		}

		int startYear = Integer.valueOf(getStartYear());
		int schoolType = Integer.valueOf(getSchoolType());

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. From September on the year counts as the
		// next one.
		int currentMonth = cal.get(Calendar.MONTH) + 1;

		if (currentMonth >= 9) {
			currentYear++;
		}

		// School type 3 always qualifies. For type 6 in October, the adjusted year minus the start
		// year must exceed 9; type 4 needs more than 3.
		return schoolType == 3 || (schoolType == 4 && (currentYear - startYear) > 3)
				|| (schoolType == 6 && (currentYear - startYear) > 9);
	}

	public String getClassesId() {
		if (classesList != null && classesList.size() != 0) {
			if (classesList.size() <= index) {
				index = 0;
			}
			if (classesList.get(index) != null) {
				return classesList.get(index).getString("id");
			}
		}

		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			if (studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index).getString("classesId");
			}
		}

		return null;

	}

	/**
	 * Unlike getClassesId, an empty classesList also resets index to 0 before the fallback to the
	 * student's "classesName".
	 */
	public String getClassesName() {
		if (classesList != null) {
			if (classesList.size() <= index) {
				index = 0;
			}
			if (classesList.size() > 0 && classesList.get(index) != null) {
				return classesList.get(index).getString("name");
			}
		}

		if (studentList != null) {
			if (studentList.size() <= index) {
				index = 0;
			}
			if (studentList.size() > 0 && studentList.get(index) != null) {
				return studentList.get(index).getString("classesName");
			}
		}

		return null;

	}

	/**
	 * Depends only on id being set, not on the role type.
	 */
	public boolean isLogined() {
		return id != null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSchoolId() {
		return school == null ? 0L : school.getLong("id");
	}

	public JSONullableObject getSchool() {
		return school;
	}

	public void setSchool(JSONullableObject school) {
		this.school = school;
	}

	public JSONullableObject getGlobal() {
		return global;
	}

	public void setGlobal(JSONullableObject global) {
		this.global = global;
	}

	public JSONullableObject getTeacher() {
		return teacher;
	}

	public void setTeacher(JSONullableObject teacher) {
		this.teacher = teacher;
	}

	public JSONullableObject getParents() {
		return parents;
	}

	public void setParents(JSONullableObject parents) {
		this.parents = parents;
	}

	public List<JSONullableObject> getClassesList() {
		return classesList;
	}

	public void setClassesList(List<JSONullableObject> classesList) {
		this.classesList = classesList;
	}

	public List<JSONullableObject> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<JSONullableObject> studentList) {
		this.studentList = studentList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The argument uses the same values as TEACHER and PARENTS. The per-role switch is consulted
	 * only when the argument matches the user's own role; a teacher asking about type 1 gets true
	 * whenever the global switch is on.
	 */
	public boolean isMessageAvailable(int type) {
		Education school = ChildApplication.education;
		if (!school.isMessageAvailable() || isAnonymous()) {
			return false;
		}
		if (isTeacher() && type == 0) {
			return school.isMessageTeacherAvailable();
		}
		if (isParents() && type == 1) {
			return school.isMessageParentsAvailable();
		}
		return true;
	}

	/**
	 * Follows the same rule as isMessageAvailable, using the mobile visibility switches instead.
	 */
	public boolean isMobileVisible(int type) {
		Education school = ChildApplication.education;
		if (!school.isMobileVisible() || isAnonymous()) {
			return false;
		}
		if (isTeacher() && type == 0) {
			return school.isMobileTeacherVisible();
		}
		if (isParents() && type == 1) {
			return school.isMobileParentsVisible();
		}
		return true;
	}
	
	public boolean isStatistics() {
		boolean isStatic = false;
		if(isTeacher()) {
			// Teachers read "report" and parents read "reportEducation"; anonymous users get
			// false.
			isStatic = getTeacher().getBoolean("report");
		}
		if(isParents()) {
			isStatic = getParents().getBoolean("reportEducation");
		}
		return isStatic;
	}

	public boolean isSchoolChanged() {
		return isSchoolChanged;
	}

	public void setSchoolChanged(boolean isSchoolChanged) {
		this.isSchoolChanged = isSchoolChanged;
	}

	public boolean isRefreshClassMenu() {
		return refreshClassMenu;
	}

	public void setRefreshClassMenu(boolean refreshClassMenu) {
		this.refreshClassMenu = refreshClassMenu;
	}

	public boolean isRefreshEducationMenu() {
		return refreshEducationMenu;
	}

	public void setRefreshEducationMenu(boolean refreshEducationMenu) {
		this.refreshEducationMenu = refreshEducationMenu;
	}

	/**
	 * @return the isHeadChanged
	 */
	public boolean isHeadChanged() {
		return isHeadChanged;
	}

	/**
	 * @param isHeadChanged the isHeadChanged to set
	 */
	public void setHeadChanged(boolean isHeadChanged) {
		this.isHeadChanged = isHeadChanged;
	}

	/**
	 * @return the headImageFile
	 */
	public String getHeadImageFile() {
		return headImageFile;
	}

	/**
	 * @param headImageFile the headImageFile to set
	 */
	public void setHeadImageFile(String headImageFile) {
		this.headImageFile = headImageFile;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		// Type 0 reads the teacher record, and any other type, including ANONYMOUS, reads the
		// parents record.
		return getType() == 0 ? getTeacher().getString("gender") : getParents().getString("gender");
	}

	/**
	 * @param iShow the ishowPop to set
	 */
	public void setPopStatus(boolean iShow) {
		this.ishowPop = iShow;
	}

	/**
	 * @return the ishowPop
	 */
	public boolean isShowPop() {
		return ishowPop;
	}
	
	//获得选中成员的集合
	public Set<Integer> getClassMenuIcon()
	{
		// Returns the live set, so changes made by the caller change the session's selection
		// directly.
		return selectedSet;
	}
	
	//设置选中成员的集合
	public void setClassMenuIcon(Set<Integer> selectedSet)
	{
		this.selectedSet = selectedSet;
	}
	
}
