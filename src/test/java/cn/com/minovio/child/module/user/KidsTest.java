/*
 * Robolectric tests of the links between parents and students, seen from both sides: a parent's
 * list of children, adding a child that waits for the teacher's approval, editing a child's
 * details, and a teacher managing a student's parents. The tests read and change the test server's
 * store directly, chiefly the student-parent links and student 100's parentsIds. Several tests
 * depend on the store keeping the very maps it hands back, so changes made by the app show up on
 * maps the test holds. Dialogs opened by long clicks and taps are answered with the inherited
 * answer and choose helpers.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.component.SchoolSelectActivity;
import cn.com.minovio.child.module.user.addchilds.StudentActivity;
import cn.com.minovio.child.module.user.addparents.AddParentsActivity;
import cn.com.minovio.child.module.user.classes.ClassesAuditActivity;
import cn.com.minovio.child.module.user.mykids.KidsInfoActivity;
import cn.com.minovio.child.module.user.mykids.MyKidsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parent's children and a student's parents: my children, add a child, a child's info, a student's parents. */
@RunWith(AppTestRunner.class)
public class KidsTest extends UserScreens {

	/**
	 * Opens the children list from the main screen and returns once the list has loaded at least
	 * one row.
	 */
	private static MyKidsListActivity kids(MainActivity main) throws Exception {
		MyKidsListActivity kids = open(main, main.findViewById(R.id.my_kids), MyKidsListActivity.class);
		TestSupport.waitFor(() -> rows(kids, R.id.list).getCount() > 0);
		return kids;
	}

	/** A second student of class 10, with no parent yet. */
	private static Map<String, Object> student(String name) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("name", name);
		s.put("gender", "2");
		s.put("schoolId", 1);
		s.put("classesId", 10);
		// The store's add gives the record an id, which tests later read from the returned map.
		return TestSupport.server().store().add("/child_spring/rest/student", s);
	}

	@Test
	public void myChildrenListedAndOneRemoved() throws Exception {
		MyKidsListActivity kids = kids(main(TestSupport.PARENT));
		ListAdapter rows = rows(kids, R.id.list);
		assertEquals(1, rows.getCount());
		assertEquals("张小明", text(row(rows, 0), R.id.name));
		assertEquals("新津实验小学", text(row(rows, 0), R.id.schoolName));
		assertEquals("一年级1班", text(row(rows, 0), R.id.classesName));

		// A long click and a confirmed dialog remove the child; the link list and the student's
		// parentsIds both end up empty.
		row(rows, 0).performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> rows.getCount() == 0);
		assertTrue(records("/studentParents").isEmpty());
		assertTrue(((List<?>) record("/student", 100).get("parentsIds")).isEmpty());
	}

	@Test
	public void addAChildWaitsForTheTeacher() throws Exception {
		Map<String, Object> red = student("李小红");
		MainActivity main = main(TestSupport.PARENT);
		MyKidsListActivity kids = kids(main);
		// The add button's intent is kept, so the add screen's result can later be delivered back
		// to the list.
		Intent adding = started(kids, kids.findViewById(R.id.add_image));
		StudentActivity add = start(StudentActivity.class, adding);
		Intent school = started(add, add.findViewById(R.id.schoolLayout));
		assertEquals(SchoolSelectActivity.class.getName(), school.getComponent().getClassName());
		// The school row opens the school picker with a region code extra.
		assertEquals("510132", school.getStringExtra("regionCode"));
		// The picker's answer gives school 1 and class 10, the class of the student made by the
		// helper.
		shadowOf(add).receiveResult(school, 1, new Intent().putExtra("schoolId", 1L).putExtra("name", "新津实验小学 一年级1班").putExtra("id", 10L));
		((EditText) add.findViewById(R.id.name)).setText("李小红");
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);

		shadowOf(kids).receiveResult(adding, shadowOf(add).getResultCode(), null); // Back to the list
		TestSupport.waitFor(() -> rows(kids, R.id.list).getCount() == 2);
		// The new child is listed second, with a suffix saying it awaits the teacher's review.
		assertEquals("李小红（等待教师审核）", text(row(rows(kids, R.id.list), 1), R.id.name));

		TestSupport.login(TestSupport.TEACHER);
		ClassesAuditActivity audit = start(ClassesAuditActivity.class, new Intent());
		ListAdapter pending = rows(audit, R.id.list);
		TestSupport.waitFor(() -> pending.getCount() == 1);
		// Loading more after the first page must not add rows, so the count stays one.
		audit.refreshMore(); // no second page
		TestSupport.settle();
		assertEquals(1, pending.getCount());
		assertEquals("申请关联学生：李小红", text(row(pending, 0), R.id.student));
		// Passing the request removes it from the list and adds parent 2000 to the student's
		// parentsIds, seen on the map the helper returned.
		row(pending, 0).findViewById(R.id.pass).performClick();
		TestSupport.waitFor(() -> pending.getCount() == 0);
		assertTrue(((List<?>) red.get("parentsIds")).contains(2000L));
	}

	@Test
	public void sameNameStudentsLetTheParentChoose() throws Exception {
		Map<String, Object> other = student("张小明");
		TestSupport.login(TestSupport.PARENT);
		StudentActivity add = start(StudentActivity.class, new Intent());
		// Class id 0 is given with school 1, and the name matches two students, so submitting
		// offers a pop-up choice.
		shadowOf(add).receiveResult(started(add, add.findViewById(R.id.schoolLayout)), 1,
				new Intent().putExtra("schoolId", 1L).putExtra("id", 0L));
		((EditText) add.findViewById(R.id.name)).setText("张小明");
		add.findViewById(R.id.submit).performClick();
		TestSupport.settle();
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals(2, choices.getCount());
		// Choosing position 1 picks the second match, whose new link is stored with audit false
		// until a teacher reviews it.
		choices.performItemClick(null, 1, 1);
		TestSupport.waitFor(add::isFinishing);
		assertEquals(false, TestSupport.server().store().first("/child_spring/rest/studentParents", "studentId", other.get("id")).get("audit"));
	}

	@Test
	public void parentEditsBirthdayGenderRelationAndPhoto() throws Exception {
		MyKidsListActivity kids = kids(main(TestSupport.PARENT));
		KidsInfoActivity info = open(kids, row(rows(kids, R.id.list), 0), KidsInfoActivity.class);
		// Waiting for the relation text ensures the details have loaded before the checks.
		TestSupport.waitFor(() -> "爸爸".equals(text(info, R.id.relationship)));
		assertEquals("张小明", text(info, R.id.name));
		assertEquals("男", text(info, R.id.gender));
		assertEquals("2018-05-01", text(info, R.id.date));

		info.findViewById(R.id.lin_date).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2018, 5, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2018-06-02", text(info, R.id.date));
		// The stored student gets the new birthday, while its gender stays "1".
		Map<String, Object> student = record("/student", 100);
		assertEquals("2018-06-02", student.get("birthday"));
		assertEquals("1", student.get("gender"));

		info.findViewById(R.id.lin_gender).performClick();
		// The second gender choice shows 女 and stores "2", and the birthday is kept.
		choose(1);
		assertEquals("女", text(info, R.id.gender));
		assertEquals("2", student.get("gender"));
		assertEquals("2018-06-02", student.get("birthday"));

		info.findViewById(R.id.lin_relation).performClick();
		// The third relation choice is stored on the link as its type name.
		choose(2);
		assertEquals("妈妈", text(info, R.id.relationship));
		assertEquals("妈妈", records("/studentParents").get(0).get("typeName"));

		// A picked photo is uploaded to the store's files under the student's id.
		shadowOf(info).receiveResult(started(info, info.findViewById(R.id.image)), 1, picked(photo("kid")));
		TestSupport.waitFor(() -> TestSupport.server().store().file("1/student/100.jpg") != null);
	}

	@Test
	public void teacherAddsApprovesAndRemovesParents() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		KidsInfoActivity info = start(KidsInfoActivity.class, new Intent().putExtra("id", 100L)
				.putExtra("object", "{\"id\":100,\"name\":\"张小明\",\"gender\":\"1\",\"schoolId\":1,\"birthday\":\"2018-05-01\",\"updateTime\":1}"));
		ListAdapter parents = rows(info, R.id.list);
		TestSupport.waitFor(() -> parents.getCount() == 1);
		// There is no second page of parents, so loading more keeps one row.
		info.refreshMore(); // no second page
		TestSupport.settle();
		assertEquals(1, parents.getCount());
		assertEquals("爸爸", text(row(parents, 0), R.id.infos));

		AddParentsActivity add = open(info, info.findViewById(R.id.add), AddParentsActivity.class);
		((EditText) add.findViewById(R.id.name)).setText("张妈妈");
		((EditText) add.findViewById(R.id.mobile)).setText("13800000003");
		add.findViewById(R.id.lin_relation).performClick();
		choose(1);
		// Submitting adds the new parent, which the info list shows as its second row with the
		// chosen relation.
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> parents.getCount() == 2);
		assertEquals("妈妈", text(row(parents, 1), R.id.infos));

		Map<String, Object> grandpa = new LinkedHashMap<>();
		grandpa.put("name", "张爷爷");
		TestSupport.server().store().add("/child_spring/rest/parents", grandpa);
		Map<String, Object> link = new LinkedHashMap<>();
		link.put("studentId", 100L);
		link.put("parentsId", grandpa.get("id"));
		link.put("audit", false);
		// An unapproved parent link goes straight into the store, and refresh must list it third,
		// marked as not audited.
		TestSupport.server().store().add("/child_spring/rest/studentParents", link);
		info.refresh();
		TestSupport.waitFor(() -> parents.getCount() == 3);
		assertEquals("未审核", text(row(parents, 2), R.id.infos));
		// Tapping the mark and confirming approves the link, seen on the map the store keeps.
		row(parents, 2).findViewById(R.id.infos).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(true, link.get("audit"));

		// Removing the first parent takes 2000 out of the student's parentsIds.
		row(parents, 0).performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> parents.getCount() == 2);
		assertFalse(((List<?>) record("/student", 100).get("parentsIds")).contains(2000L));

		// The switch turns chat off for the student, and the value must survive a reload of the
		// screen.
		info.findViewById(R.id.btn_switch).performClick();
		TestSupport.settle();
		assertEquals(false, record("/student", 100).get("chatEnable"));
		info.refresh(); // a reload keeps the teacher's choice
		TestSupport.settle();
		assertEquals(false, record("/student", 100).get("chatEnable"));
		assertFalse(((CheckBox) info.findViewById(R.id.btn_switch)).isChecked());
		assertTrue(Session.getInstance().isTeacher());
	}
}
