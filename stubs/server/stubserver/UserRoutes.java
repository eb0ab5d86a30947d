package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubServer.Upload;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user tab area's own routes on the server stand-in (where the generic store can't give the shape a screen reads).
 *
 * Accounts (avatar, login mobile, password, reset), the links between parents and students ("/studentParents":
 * {studentId, parentsId, audit, type, typeName}; an audited link also stands in the student's parentsIds, which the
 * login reads), a child's details, class contacts (teachers and students of a class, a student's parents), the
 * class timetable's picture, and the school directory and cloud disk (lists and downloads) of the session's school.
 */
final class UserRoutes {

    static final String REST = CoreRoutes.REST;
    static final String LINKS = REST + "/studentParents";
    static final String CURRICULUM = REST + "/curriculum";
    static final String DOWNLOAD = REST + "/download";
    static final String[] RELATIONS = {null, "爸爸", "妈妈", "爷爷", "奶奶", "家长"};

    private UserRoutes() {
    }

    static void register(StubServer s) {
        for (String kind : new String[] {"teacher", "parents", "student"}) {
            s.route("PUT", REST + "/" + kind + "/{id}/image", r -> avatar(r, kind));
        }
        for (String kind : new String[] {"teacher", "parents"}) {
            s.route("PUT", REST + "/" + kind + "/{id}/username", UserRoutes::username);
            s.route("PUT", REST + "/" + kind + "/{id}/password", UserRoutes::password);
        }
        s.route("PUT", REST + "/auth/password", UserRoutes::resetPassword);

        s.route("GET", CoreRoutes.STUDENT + "/all", UserRoutes::myChildren);
        s.route("GET", CoreRoutes.STUDENT, UserRoutes::students);
        s.route("PUT", CoreRoutes.STUDENT + "/modify/{id}", UserRoutes::modifyStudent);
        s.route("POST", REST + "/easemob/student/{id}/{action}", UserRoutes::chat);
        s.route("GET", CoreRoutes.TEACHER, UserRoutes::teachers);
        s.route("GET", CoreRoutes.PARENTS, UserRoutes::parents);

        s.route("GET", LINKS + "/search", UserRoutes::search);
        s.route("POST", LINKS + "/{parentsId}", UserRoutes::apply);
        s.route("POST", LINKS + "/add/{studentId}", UserRoutes::addParents);
        s.route("GET", LINKS + "/relation/{studentId}", r -> found(link(r, r.user.get("id"), r.var("studentId"))));
        s.route("PUT", LINKS + "/update/{parentsId}/{studentId}/{code}", UserRoutes::relation);
        s.route("PUT", LINKS + "/{parentsId}/{studentId}", UserRoutes::approve);
        s.route("DELETE", LINKS + "/{parentsId}/{studentId}", r -> unlink(r, r.var("parentsId"), r.var("studentId")));
        s.route("DELETE", LINKS + "/{studentId}", r -> unlink(r,
                r.param("parentsId") != null ? r.param("parentsId") : r.user.get("id"), r.var("studentId")));
        s.route("GET", LINKS + "/audit", UserRoutes::pending);

        s.route("POST", CURRICULUM, UserRoutes::curriculum);
        s.route("GET", DOWNLOAD + "/down/{id}", UserRoutes::download);
        s.route("GET", DOWNLOAD, r -> SchoolRoutes.ofSchool(r, DOWNLOAD));
        s.route("GET", REST + "/address", r -> SchoolRoutes.ofSchool(r, REST + "/address"));
    }

    // ---- account ----

    /** PUT /{teacher|parents|student}/{id}/image: the upload becomes the avatar the screens read, {schoolId}/{kind}/{id}.jpg. */
    private static Response avatar(Request r, String kind) {
        Map<String, Object> rec = r.store.get(REST + "/" + kind, r.var("id"));
        List<Upload> image = r.files.get("image");
        if (rec == null || image == null) {
            return Response.status(404);
        }
        Object school = kind.equals("student") ? rec.get("schoolId") : r.user.get("schoolId");
        r.store.putFile(school + "/" + kind + "/" + rec.get("id") + ".jpg", image.get(0).data);
        rec.put("updateTime", System.currentTimeMillis());
        return Response.json(rec);
    }

    /** The session user's account (by the mobile it logged in with). */
    private static Map<String, Object> account(Request r) {
        return r.store.first(CoreRoutes.ACCOUNT, "username", r.user.get("mobile"));
    }

    /** Takes the code sent to the mobile by POST /verify/{mobile}; false when it is not that code. */
    private static boolean verified(Request r, String mobile) {
        Map<String, Object> code = r.store.first(CoreRoutes.VERIFY, "mobile", mobile, "code", r.param("verifyCode"));
        return code != null && r.store.list(CoreRoutes.VERIFY).remove(code);
    }

    /** PUT /{teacher|parents}/{id}/username (username, password, verifyCode): the account logs in with a new mobile. */
    private static Response username(Request r) {
        Map<String, Object> account = account(r);
        String mobile = r.param("username");
        if (account == null || !Store.same(account.get("password"), r.param("password"))) {
            return result(false, "密码错误");
        }
        if (r.store.first(CoreRoutes.ACCOUNT, "username", mobile) != null) {
            return result(false, "该手机号已注册");
        }
        if (!verified(r, mobile)) {
            return result(false, "验证码错误");
        }
        for (String people : new String[] {CoreRoutes.TEACHER, CoreRoutes.PARENTS}) {
            for (Map<String, Object> person : r.store.where(people, "mobile", account.get("username"))) {
                person.put("mobile", mobile);
            }
        }
        account.put("username", mobile);
        return result(true, "修改成功");
    }

    /** PUT /{teacher|parents}/{id}/password (password_old, password_new): the literal true, or false for a wrong old one. */
    private static Response password(Request r) {
        Map<String, Object> account = account(r);
        boolean ok = account != null && Store.same(account.get("password"), r.param("password_old"));
        if (ok) {
            account.put("password", r.param("password_new"));
        }
        return Response.text(Boolean.toString(ok));
    }

    /** PUT /auth/password (mobile, verifyCode, password): a forgotten password replaced. */
    private static Response resetPassword(Request r) {
        Map<String, Object> account = r.store.first(CoreRoutes.ACCOUNT, "username", r.param("mobile"));
        if (account == null) {
            return result(false, "该手机号未注册");
        }
        if (!verified(r, r.param("mobile"))) {
            return result(false, "验证码错误");
        }
        account.put("password", r.param("password"));
        return result(true, "修改成功");
    }

    // ---- children and their parents ----

    private static Map<String, Object> link(Request r, Object parentsId, Object studentId) {
        return r.store.first(LINKS, "parentsId", parentsId, "studentId", studentId);
    }

    /** A student with its school's and class's names, as the lists show it. */
    private static Map<String, Object> studentView(Request r, Map<String, Object> student) {
        Map<String, Object> s = new LinkedHashMap<>(student);
        Map<String, Object> school = r.store.get(CoreRoutes.SCHOOL, student.get("schoolId"));
        Map<String, Object> classes = r.store.get(CoreRoutes.CLASSES, student.get("classesId"));
        s.put("schoolName", school == null ? null : school.get("name"));
        s.put("classesName", classes == null ? null : classes.get("name"));
        return s;
    }

    /** GET /student/all: the session parent's children, those still waiting for the teacher too (audit false). */
    private static Response myChildren(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> link : r.store.where(LINKS, "parentsId", r.user.get("id"))) {
            Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, link.get("studentId"));
            if (student != null) {
                Map<String, Object> s = studentView(r, student);
                s.put("audit", link.get("audit"));
                out.add(s);
            }
        }
        return Response.json(out);
    }

    /** GET /student?classesId: a class's students with their class's name (the contacts tell students by it). */
    private static Response students(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : r.store.query(CoreRoutes.STUDENT, r.params, false)) {
            out.add(studentView(r, s));
        }
        return Response.json(out);
    }

    /** PUT /student/modify/{id} (birthday in ms, gender): the birthday is kept and shown as yyyy-MM-dd. */
    private static Response modifyStudent(Request r) {
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, r.var("id"));
        if (student == null) {
            return Response.status(404);
        }
        String birthday = r.param("birthday");
        if (birthday != null && !birthday.isEmpty()) {
            student.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.asLong(birthday, 0))));
        }
        if (r.param("gender") != null) {
            student.put("gender", r.param("gender"));
        }
        student.put("updateTime", System.currentTimeMillis());
        return Response.json(student);
    }

    /** POST /easemob/student/{id}/activate|deactivate: the parents' chat of a student turned on or off. */
    private static Response chat(Request r) {
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, r.var("id"));
        if (student == null) {
            return result(false, "学生不存在");
        }
        boolean on = r.var("action").equals("activate");
        student.put("chatEnable", on);
        return result(true, on ? "已开通家长聊天功能" : "已关闭家长聊天功能");
    }

    /** GET /teacher?classesId: the class's teachers, each with the course it teaches there. */
    private static Response teachers(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        String classesId = params.remove("classesId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : r.store.query(CoreRoutes.TEACHER, params, false)) {
            if (classesId == null || Store.matches(t.get("classIds"), classesId)) {
                t = new LinkedHashMap<>(t);
                Map<String, Object> course = r.store.first(REST + "/classesTeacher",
                        "classesId", classesId, "teacherId", t.get("id"));
                t.put("courseName", course == null ? null : course.get("courseName"));
                out.add(t);
            }
        }
        return Response.json(out);
    }

    /** GET /parents?studentId: the student's parents with their link (audit, typeName); without studentId all parents. */
    private static Response parents(Request r) {
        String studentId = r.param("studentId");
        if (studentId == null) {
            return Response.json(r.store.query(CoreRoutes.PARENTS, r.params, false));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> link : r.store.where(LINKS, "studentId", studentId)) {
            Map<String, Object> p = r.store.get(CoreRoutes.PARENTS, link.get("parentsId"));
            if (p != null) {
                p = new LinkedHashMap<>(p);
                p.put("audit", link.get("audit"));
                p.put("typeName", link.get("typeName"));
                out.add(p);
            }
        }
        return Response.json(SchoolRoutes.page(out, r));
    }

    /** GET /studentParents/search?schoolId&classesId&studentName: the students of that name (in that class, when one is given). */
    private static Response search(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : r.store.where(CoreRoutes.STUDENT, "name", r.param("studentName"),
                "schoolId", r.param("schoolId"))) {
            if (Store.asLong(r.param("classesId"), 0) == 0 || Store.same(s.get("classesId"), r.param("classesId"))) {
                out.add(s);
            }
        }
        return Response.json(out);
    }

    private static Map<String, Object> newLink(Request r, Object parentsId, Object studentId, boolean audit, int type) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("parentsId", Store.asLong(parentsId, 0));
        link.put("studentId", Store.asLong(studentId, 0));
        link.put("audit", false);
        link.put("type", type);
        link.put("typeName", RELATIONS[type]);
        r.store.add(LINKS, link);
        if (audit) {
            audited(r, link);
        }
        return link;
    }

    /** Marks a link audited and puts the parent among the student's parentsIds (what the login reads). */
    @SuppressWarnings("unchecked")
    private static void audited(Request r, Map<String, Object> link) {
        link.put("audit", true);
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, link.get("studentId"));
        List<Object> ids = (List<Object>) student.computeIfAbsent("parentsIds", k -> new ArrayList<>());
        if (!Store.matches(ids, link.get("parentsId"))) {
            ids.add(link.get("parentsId"));
        }
    }

    /** POST /studentParents/{parentsId} (studentId, ...): a parent asks to be linked to a student; the teacher audits it. */
    private static Response apply(Request r) {
        if (r.store.get(CoreRoutes.STUDENT, r.param("studentId")) == null) {
            return result(false, "没有该学生");
        }
        if (link(r, r.var("parentsId"), r.param("studentId")) != null) {
            return result(false, "已经添加过该学生");
        }
        newLink(r, r.var("parentsId"), r.param("studentId"), false, 5);
        return result(true, "已发送给班主任");
    }

    /** POST /studentParents/add/{studentId} (name, mobile, type): a teacher adds a parent (made when the mobile is new). */
    private static Response addParents(Request r) {
        String studentId = r.var("studentId");
        if (r.store.get(CoreRoutes.STUDENT, studentId) == null) {
            return result(false, "学生不存在");
        }
        Map<String, Object> parent = r.store.first(CoreRoutes.PARENTS, "mobile", r.param("mobile"));
        if (parent == null) {
            parent = new LinkedHashMap<>();
            parent.put("name", r.param("name"));
            parent.put("mobile", r.param("mobile"));
            parent.put("gender", "");
            r.store.add(CoreRoutes.PARENTS, parent);
        } else if (link(r, parent.get("id"), studentId) != null) {
            return result(false, "该家长已添加");
        }
        newLink(r, parent.get("id"), studentId, true, (int) Store.asLong(r.param("type"), 5));
        return result(true, "添加成功");
    }

    /** PUT /studentParents/update/{parentsId}/{studentId}/{code}: the relationship (爸爸1 妈妈2 爷爷3 奶奶4 家长5). */
    private static Response relation(Request r) {
        Map<String, Object> link = link(r, r.var("parentsId"), r.var("studentId"));
        int code = (int) Store.asLong(r.var("code"), 0);
        if (link == null || code < 1 || code >= RELATIONS.length) {
            return result(false, "修改失败");
        }
        link.put("type", code);
        link.put("typeName", RELATIONS[code]);
        return result(true, "修改成功");
    }

    /** PUT /studentParents/{parentsId}/{studentId}: the teacher approves a parent's link. */
    private static Response approve(Request r) {
        Map<String, Object> link = link(r, r.var("parentsId"), r.var("studentId"));
        if (link == null) {
            return result(false, "申请不存在");
        }
        audited(r, link);
        return result(true, "审核通过");
    }

    /** Removes a parent's link to a student (refused, or removed from the child). */
    private static Response unlink(Request r, Object parentsId, Object studentId) {
        Map<String, Object> link = link(r, parentsId, studentId);
        if (link == null) {
            return Response.status(404);
        }
        r.store.list(LINKS).remove(link);
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, studentId);
        if (student != null && student.get("parentsIds") instanceof List) {
            ((List<?>) student.get("parentsIds")).removeIf(id -> Store.same(id, parentsId));
        }
        return Response.status(200);
    }

    /** GET /studentParents/audit?classesId: the links waiting for the class's teacher. */
    private static Response pending(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> link : r.store.where(LINKS, "audit", false)) {
            Map<String, Object> s = r.store.get(CoreRoutes.STUDENT, link.get("studentId"));
            Map<String, Object> p = r.store.get(CoreRoutes.PARENTS, link.get("parentsId"));
            if (s != null && p != null && Store.same(s.get("classesId"), r.param("classesId"))) {
                Map<String, Object> row = new LinkedHashMap<>(link);
                row.put("parentsName", p.get("name"));
                row.put("mobile", p.get("mobile"));
                row.put("studentName", s.get("name"));
                out.add(row);
            }
        }
        return Response.json(SchoolRoutes.page(out, r));
    }

    // ---- timetable and cloud disk ----

    /** POST /curriculum (classesId, picture, ...): the picture is kept where the timetable reads it, {schoolId}/curriculum/{id}.jpg. */
    private static Response curriculum(Request r) {
        Map<String, Object> rec = r.server.addRecord(r, CURRICULUM);
        List<Upload> picture = r.files.get("picture");
        if (picture != null) {
            r.store.putFile(r.user.get("schoolId") + "/curriculum/" + rec.get("id") + ".jpg", picture.get(0).data);
        }
        return Response.json(rec);
    }

    /** GET /download/down/{id}: a cloud disk file's content (the text it was seeded with). */
    private static Response download(Request r) {
        Map<String, Object> rec = r.store.get(DOWNLOAD, r.var("id"));
        return rec == null ? Response.status(404) : new Response(200, String.valueOf(rec.get("contentType")),
                String.valueOf(rec.get("content")).getBytes(StandardCharsets.UTF_8));
    }

    private static Response found(Object value) {
        return value == null ? Response.status(404) : Response.json(value);
    }

    private static Response result(boolean success, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        return Response.json(m);
    }
}
