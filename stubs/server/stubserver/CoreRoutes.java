package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The core area's routes: login identities and sessions (/auth), parent
 * registration with an SMS code, the system notice, the app version, the
 * school/class/education menus, regions, a school's classes and favourites.
 * Everything is answered from the store (seed.json and what was posted).
 */
final class CoreRoutes {

    static final String REST = "/child_spring/rest";
    static final String EREST = "/child_spring_education/rest";

    static final String ACCOUNT = REST + "/account";
    static final String TEACHER = REST + "/teacher";
    static final String PARENTS = REST + "/parents";
    static final String STUDENT = REST + "/student";
    static final String CLASSES = REST + "/classes";
    static final String SCHOOL = REST + "/school";
    static final String GLOBAL = REST + "/global";
    static final String VERIFY = REST + "/verify";
    static final String FAVORITE = REST + "/favorite";
    static final String HALT = REST + "/halt";
    static final String EDUCATION = EREST + "/education";
    static final String VERSION = EREST + "/version";
    static final String REGION = EREST + "/region";

    private static final Random RANDOM = new Random();

    private CoreRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", REST + "/auth", CoreRoutes::rules);
        s.route("POST", REST + "/auth", r -> login(r, -1));
        s.route("POST", REST + "/auth/teacher", r -> login(r, 0));
        s.route("POST", REST + "/auth/parents", r -> login(r, 1));
        s.route("POST", REST + "/verify/{mobile}", CoreRoutes::verify);
        s.route("POST", REST + "/parents/register", CoreRoutes::registerParents);
        s.route("GET", REST + "/halt/get", CoreRoutes::halt);
        s.route("GET", EREST + "/version/{code}/platform", CoreRoutes::version);
        s.route("GET", REST + "/userMenu", r -> Response.json(r.store.query(r.path, r.params, false)));
        s.route("GET", EREST + "/menu/data", CoreRoutes::educationMenu);
        s.route("GET", EREST + "/region", CoreRoutes::regions);
        s.route("GET", REST + "/classes/list", r -> Response.json(r.store.query(CLASSES, r.params, false)));
        s.route("GET", FAVORITE + "/{module}/{id}", CoreRoutes::isFavorite);
        s.route("POST", FAVORITE, CoreRoutes::addFavorite);
        s.route("DELETE", FAVORITE + "/{module}/{id}", CoreRoutes::removeFavorite);
        s.route("GET", FAVORITE, CoreRoutes::favorites);
    }

    // ---- login ----

    /** The account for username/password, or null. */
    private static Map<String, Object> account(Request r) {
        Map<String, Object> a = r.store.first(ACCOUNT, "username", r.param("username"));
        return a != null && Store.same(a.get("password"), r.param("password")) ? a : null;
    }

    /** GET /auth: the account's identities, one per teacher post and per school of the parent's children. */
    private static Response rules(Request r) {
        if (account(r) == null) {
            return Response.status(401);
        }
        String mobile = r.param("username");
        List<Map<String, Object>> rules = new ArrayList<>();
        for (Map<String, Object> t : r.store.where(TEACHER, "mobile", mobile)) {
            rules.add(rule(r, 0, t, t.get("schoolId")));
        }
        for (Map<String, Object> p : r.store.where(PARENTS, "mobile", mobile)) {
            List<Object> schools = new ArrayList<>();
            for (Map<String, Object> child : r.store.where(STUDENT, "parentsIds", p.get("id"))) {
                if (!schools.contains(child.get("schoolId"))) {
                    schools.add(child.get("schoolId"));
                    rules.add(rule(r, 1, p, child.get("schoolId")));
                }
            }
            if (schools.isEmpty()) {
                rules.add(rule(r, 1, p, null)); // a parent with no child yet: no school
            }
        }
        return Response.json(rules);
    }

    private static Map<String, Object> rule(Request r, int type, Map<String, Object> person, Object schoolId) {
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("type", type);
        Map<String, Object> school = schoolId == null ? null : r.store.get(SCHOOL, schoolId);
        if (school != null) {
            rule.put("schoolId", school.get("id"));
            rule.put("schoolName", school.get("name"));
        }
        for (String k : new String[] {"id", "name", "gender", "updateTime"}) {
            rule.put(k, person.get(k));
        }
        return rule;
    }

    /** POST /auth/teacher, /auth/parents (type 0, 1) and /auth (-1: no school): opens a session. */
    private static Response login(Request r, int type) {
        if (account(r) == null) {
            return Response.status(401);
        }
        String mobile = r.param("username");
        String schoolId = type < 0 ? null : r.param("schoolId");
        Map<String, Object> teacher = null;
        Map<String, Object> parents = null;
        if (type == 0) {
            teacher = r.store.first(TEACHER, "mobile", mobile, "schoolId", schoolId);
        } else {
            parents = r.store.first(PARENTS, "mobile", mobile);
            if (parents == null && type < 0) {
                teacher = r.store.first(TEACHER, "mobile", mobile);
            }
        }
        if (teacher == null && parents == null) {
            return Response.status(403);
        }
        List<Map<String, Object>> classes = new ArrayList<>();
        List<Map<String, Object>> students = new ArrayList<>();
        if (teacher != null && schoolId != null) {
            for (Object id : list(teacher.get("classIds"))) {
                Map<String, Object> c = r.store.get(CLASSES, id);
                if (c != null) {
                    classes.add(c);
                }
            }
        }
        if (parents != null) {
            for (Map<String, Object> child : r.store.where(STUDENT, "parentsIds", parents.get("id"))) {
                if (schoolId == null || Store.same(child.get("schoolId"), schoolId)) {
                    students.add(studentView(r, child));
                }
            }
            if (type == 1 && students.isEmpty()) {
                return Response.status(403);
            }
        }
        Map<String, Object> person = teacher != null ? teacher : parents;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", person.get("id"));
        user.put("name", person.get("name"));
        user.put("type", teacher != null ? 0 : 1);
        user.put("schoolId", Store.asLong(schoolId, 0)); // 0: no school, as the app has it (Session.getSchoolId)
        user.put("mobile", mobile);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("rsessionid", r.server.login(user));
        Map<String, Object> school = schoolId == null ? null : r.store.get(SCHOOL, schoolId);
        if (school != null) {
            out.put("school", school);
            Map<String, Object> edu = r.store.get(EDUCATION, school.get("educationId"));
            if (edu != null) {
                out.put("education", edu);
            }
        }
        Map<String, Object> global = r.store.first(GLOBAL);
        if (global != null) {
            global = new LinkedHashMap<>(global);
            global.remove("id");
            out.put("global", global);
        }
        out.put(teacher != null ? "teacher" : "parents", person);
        if (!classes.isEmpty()) { // a missing list is "none" to the app
            out.put("classes", classes);
        }
        if (!students.isEmpty()) {
            out.put("student", students);
        }
        return Response.json(out);
    }

    /** A student as the login returns it: with its class's name, start year and chat group id. */
    private static Map<String, Object> studentView(Request r, Map<String, Object> student) {
        Map<String, Object> s = new LinkedHashMap<>(student);
        Map<String, Object> c = r.store.get(CLASSES, student.get("classesId"));
        if (c != null) {
            s.put("classesName", c.get("name"));
            s.put("classesYear", c.get("year"));
            s.put("idDisk", c.get("idDisk"));
        }
        return s;
    }

    private static List<?> list(Object v) {
        return v instanceof List ? (List<?>) v : new ArrayList<>();
    }

    // ---- registration ----

    /** POST /verify/{mobile}: keeps a new 6-digit code for the mobile (the real one goes by SMS). */
    private static Response verify(Request r) {
        String mobile = r.var("mobile");
        if (!mobile.matches("\\d{11}")) {
            return Response.status(400);
        }
        r.store.list(VERIFY).removeIf(v -> Store.same(v.get("mobile"), mobile));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("mobile", mobile);
        v.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        r.store.add(VERIFY, v);
        return result(true, "验证码已发送");
    }

    /** POST /parents/register (mobile, verifyCode, name, password): a parent account that can log in. */
    private static Response registerParents(Request r) {
        String mobile = r.param("mobile");
        Map<String, Object> code = r.store.first(VERIFY, "mobile", mobile, "code", r.param("verifyCode"));
        if (code == null) {
            return result(false, "验证码错误");
        }
        if (r.store.first(ACCOUNT, "username", mobile) != null) {
            return result(false, "该手机号已注册");
        }
        if (isEmpty(r.param("name")) || isEmpty(r.param("password"))) {
            return result(false, "姓名和密码不能为空");
        }
        r.store.list(VERIFY).remove(code);
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("username", mobile);
        account.put("password", r.param("password"));
        r.store.add(ACCOUNT, account);
        Map<String, Object> parent = new LinkedHashMap<>();
        parent.put("name", r.param("name"));
        parent.put("mobile", mobile);
        parent.put("gender", ""); // not asked at registration
        parent.put("reportEducation", false);
        r.store.add(PARENTS, parent);
        return result(true, "注册成功");
    }

    private static Response result(boolean success, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        return Response.json(m);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- notice, version, menus, regions ----

    /** GET /halt/get: the newest notice, or {} when there is none (MainActivity parses the body either way). */
    private static Response halt(Request r) {
        List<Map<String, Object>> all = r.store.query(HALT, new LinkedHashMap<>(), true);
        return Response.json(all.isEmpty() ? new LinkedHashMap<>() : all.get(0));
    }

    /** GET /version/{code}/platform: the version record of that education code; a url starting with / is on this server. */
    private static Response version(Request r) {
        Map<String, Object> v = r.store.first(VERSION, "code", r.var("code"));
        if (v == null) {
            return Response.status(404);
        }
        v = new LinkedHashMap<>(v);
        if (String.valueOf(v.get("url")).startsWith("/")) {
            v.put("url", r.server.url() + v.get("url"));
        }
        return Response.json(v);
    }

    /** GET /menu/data?educationId[&parentId]: top-level items, or the children of parentId, in seed order. */
    private static Response educationMenu(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        String parentId = params.remove("parentId");
        List<Map<String, Object>> items = r.store.query(r.path, params, false);
        items.removeIf(m -> parentId == null ? m.get("parentId") != null : !Store.same(m.get("parentId"), parentId));
        return Response.json(items);
    }

    /**
     * GET /region?level&code: regions of that level (1 province, 2 city, 3 county);
     * a code narrows them to the same parent: its first (level-1)*2 digits.
     */
    private static Response regions(Request r) {
        String level = r.param("level");
        String code = r.param("code") == null ? "" : r.param("code");
        int n = (int) Math.min(code.length(), (Store.asLong(level, 1) - 1) * 2);
        String prefix = code.substring(0, Math.max(0, n));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> region : r.store.where(REGION, "level", level)) {
            if (String.valueOf(region.get("code")).startsWith(prefix)) {
                out.add(region);
            }
        }
        out.sort((a, b) -> String.valueOf(a.get("code")).compareTo(String.valueOf(b.get("code"))));
        return Response.json(out);
    }

    // ---- favourites (per session user) ----

    private static List<Map<String, Object>> mine(Request r, String module, String id) {
        return r.store.where(FAVORITE, "moduleName", module, "moduleId", id,
                "createUserId", r.user.get("id"), "createUserType", r.user.get("type"));
    }

    /** GET /favorite/{module}/{id}: "true" or "false" (also "false" when nobody is logged in). */
    private static Response isFavorite(Request r) {
        boolean yes = r.user != null && !mine(r, r.var("module"), r.var("id")).isEmpty();
        return Response.text(Boolean.toString(yes));
    }

    private static Response addFavorite(Request r) {
        if (r.user == null) {
            return Response.status(401);
        }
        r.store.list(FAVORITE).removeAll(mine(r, r.param("moduleName"), r.param("moduleId")));
        return Response.json(r.server.addRecord(r, FAVORITE));
    }

    private static Response removeFavorite(Request r) {
        if (r.user == null) {
            return Response.status(401);
        }
        r.store.list(FAVORITE).removeAll(mine(r, r.var("module"), r.var("id")));
        return Response.status(200);
    }

    /** GET /favorite: the user's favourites, filtered (e.g. moduleName) and paged like the generic list. */
    private static Response favorites(Request r) {
        if (r.user == null) {
            return Response.status(401);
        }
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.put("createUserId", Store.text(r.user.get("id")));
        params.put("createUserType", Store.text(r.user.get("type")));
        return Response.json(r.store.query(FAVORITE, params, true));
    }
}
