/*
 * Registers handlers on StubServer that answer growth-record, attendance and college-guidance
 * requests from each Request's Store, reshaping stored maps into the lists, trees and {status,
 * data|result} envelopes the screens read. A growth record reaches a student through its
 * comma-joined studentIds or, when those are empty, through a shared classesId. The timeline lists
 * summary entries ahead of one page of records, filtered by label, day and time span. Attendance
 * statistics count the weekdays of a yyyyMM month and split each student's clock records by
 * lateness or early leave. Several handlers write to the Store, so later requests see the change.
 */
package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubServer.Upload;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The vgs area's own routes on the server stand-in (where the generic store can't give the shape a screen reads):
 * growth records (a student's timeline with its summaries, marking, sharing, copying), attendance (a class's
 * monthly statistics, a student's clock records of a month) and the college-guidance service under /newchild
 * (lists wrapped as {data} or {result}, filters, the major tree, favourites, static pages).
 * Everything is answered from the store (seed.json and what was posted).
 */
final class VgsRoutes {

    static final String REST = CoreRoutes.REST;
    static final String GROW = REST + "/grow";
    static final String LABELS = REST + "/value/list";
    static final String CLOCK = REST + "/clock";
    static final String NEWS = "/newchild/news/news";
    static final String COLLEGE = "/newchild/college";
    static final String SCHOOLS = COLLEGE + "/schools";
    static final String ENROLL = SCHOOLS + "/getEnrollList";
    static final String PICS = SCHOOLS + "/getSchPics";
    /** Which school teaches which major in which batch: {schId, majorId, batch, minScore}. */
    static final String TEACHES = SCHOOLS + "/getSchMajorList";
    static final String MAJORS = COLLEGE + "/major";
    static final String COLLECTIONS = COLLEGE + "/collections";
    /** Static web pages: {path, html}. */
    static final String PAGES = "/newchild/pages";
    private static final long DAY = 24L * 3600 * 1000;

    private VgsRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", GROW, VgsRoutes::add);
        s.route("GET", GROW + "/summary", VgsRoutes::timeline);
        s.route("PUT", GROW + "/{id}/summary", VgsRoutes::markSummary);
        s.route("POST", GROW + "/{id}/weibo", VgsRoutes::share);
        s.route("POST", GROW + "/{id}/student", VgsRoutes::copy);
        s.route("GET", CLOCK + "/stats", VgsRoutes::clockStats);
        s.route("GET", CLOCK + "/student/{id}", r -> Response.json(clocks(r, r.var("id"), r.param("queryMonth"))));

        s.route("GET", NEWS, r -> wrap("result", r.store.query(NEWS, r.params, true)));
        s.route("GET", NEWS + "/{id}", r -> wrap("result", r.store.get(NEWS, r.var("id"))));
        s.route("GET", SCHOOLS + "/getList", VgsRoutes::schools);
        s.route("GET", SCHOOLS + "/searchSchool", r -> wrap("data", slice(r, search(r, SCHOOLS, "schName"))));
        s.route("GET", MAJORS + "/searcMajor", r -> wrap("data", slice(r, search(r, MAJORS, "majorName"))));
        s.route("GET", MAJORS + "/getList", r -> wrap("data", tree(r.store.query(MAJORS, params(r), false))));
        s.route("GET", SCHOOLS + "/getSchIntro", VgsRoutes::schoolIntro);
        s.route("GET", ENROLL, r -> wrap("data", r.store.query(ENROLL, params(r), false)));
        s.route("GET", PICS, r -> wrap("data", slice(r, r.store.query(PICS, params(r), false))));
        s.route("GET", TEACHES, VgsRoutes::schoolMajors);
        s.route("GET", MAJORS + "/getMajorInfo", VgsRoutes::majorInfo);
        s.route("GET", MAJORS + "/getMajorSchList", VgsRoutes::majorSchools);
        s.route("GET", COLLECTIONS, r -> wrap("data", r.store.query(COLLECTIONS, r.params, true)));
        s.route("POST", COLLECTIONS, VgsRoutes::collect);
        s.route("DELETE", COLLECTIONS + "/{userId}/{moduleId}", VgsRoutes::uncollect);
        s.route("GET", "/fsx/{page}", VgsRoutes::webPage);
        s.route("GET", COLLEGE + "/static/html/{page}", VgsRoutes::webPage);
    }

    // ---- grow ----

    /** A record's students: its studentIds, or when they are empty every student of its class. */
    private static boolean concerns(Map<String, Object> rec, Map<String, Object> student) {
        String ids = Store.text(rec.get("studentIds"));
        if (ids == null || ids.isEmpty()) {
            return Store.same(rec.get("classesId"), student.get("classesId"));
        }
        return Arrays.asList(ids.split(",")).contains(Store.text(student.get("id")));
    }

    /**
     * GET /grow/summary?studentId[&label][&time][&startTime&endTime]: the student's records, newest first
     * (type 0, paged), and on every page one entry per summary (type 1: id, title, time).
     */
    private static Response timeline(Request r) {
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, r.param("studentId"));
        if (student == null) {
            return Response.json(new ArrayList<>());
        }
        List<Map<String, Object>> records = new ArrayList<>();
        List<Map<String, Object>> summaries = new ArrayList<>();
        for (Map<String, Object> rec : r.store.list(GROW)) {
            if (!concerns(rec, student)) {
                continue;
            }
            boolean summary = "1".equals(Store.text(rec.get("summary")));
            if (summary) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("type", 1);
                s.put("id", rec.get("id"));
                s.put("title", rec.get("title"));
                s.put("time", Store.asLong(rec.get("time"), 0));
                summaries.add(s);
            }
            if (shown(r, rec)) {
                Map<String, Object> v = new LinkedHashMap<>(rec);
                v.put("type", 0);
                v.put("studentId", student.get("id"));
                v.put("summary", Boolean.toString(summary));
                v.put("pic", Store.asLong(rec.get("image"), 0));
                v.put("labelNames", labelNames(r, rec));
                records.add(v);
            }
        }
        Comparator<Map<String, Object>> newest = (a, b) -> Long.compare(
                Store.asLong(b.get("time"), 0), Store.asLong(a.get("time"), 0));
        records.sort(newest);
        summaries.sort(newest);
        long rows = Store.asLong(r.param("rows"), 20);
        long page = Store.asLong(r.param("page"), 0);
        List<Map<String, Object>> out = new ArrayList<>(summaries);
        out.addAll(records.subList((int) Math.min(records.size(), page * rows),
                (int) Math.min(records.size(), (page + 1) * rows)));
        return Response.json(out);
    }

    /**
     * POST /grow (studentIds, studentNames, classesId, image files, weibo): the record, its photos kept where the
     * timeline reads them for each of its students; weibo=1 shares it to the class weibo as POST /grow/{id}/weibo does.
     */
    private static Response add(Request r) {
        Map<String, Object> rec = r.server.addRecord(r, GROW);
        List<Upload> images = r.files.getOrDefault("image", new ArrayList<>());
        for (Map<String, Object> s : r.store.where(CoreRoutes.STUDENT, "classesId", rec.get("classesId"))) {
            for (int j = 0; concerns(rec, s) && j < images.size(); j++) {
                r.store.putFile(s.get("schoolId") + "/student/" + s.get("id") + "/grow/" + rec.get("id") + "/" + j + ".jpg",
                        images.get(j).data);
            }
        }
        if ("1".equals(r.param("weibo"))) {
            String names = Store.text(rec.get("studentNames"));
            r.vars.put("id", Store.text(rec.get("id")));
            r.params.put("studentName", names == null || names.isEmpty()
                    ? Store.text(r.store.get(REST + "/classes", rec.get("classesId")).get("name")) : names);
            r.files.clear(); // the post shows no photos (pic=0)
            share(r);
        }
        return Response.json(rec);
    }

    /** The timeline's filters: labels (any of them), one day, or a span between two summaries. */
    private static boolean shown(Request r, Map<String, Object> rec) {
        long time = Store.asLong(rec.get("time"), 0);
        String label = r.param("label");
        if (label != null && !label.isEmpty()) {
            Set<String> wanted = new HashSet<>(Arrays.asList(label.split(",")));
            wanted.retainAll(Arrays.asList(String.valueOf(rec.get("label")).split(",")));
            if (wanted.isEmpty()) {
                return false;
            }
        }
        long day = Store.asLong(r.param("time"), -1);
        if (day >= 0 && (time < day || time >= day + DAY)) {
            return false;
        }
        long start = Store.asLong(r.param("startTime"), Long.MIN_VALUE);
        long end = Store.asLong(r.param("endTime"), Long.MAX_VALUE);
        return time >= start && time <= end;
    }

    private static String labelNames(Request r, Map<String, Object> rec) {
        List<String> names = new ArrayList<>();
        for (String code : String.valueOf(rec.get("label")).split(",")) {
            Map<String, Object> v = r.store.first(LABELS, "keyword", "grow,label", "code", code);
            if (v != null) {
                names.add(Store.text(v.get("name")));
            }
        }
        return String.join(",", names);
    }

    /** PUT /grow/{id}/summary (summary=1|0, title). */
    private static Response markSummary(Request r) {
        Map<String, Object> rec = r.store.get(GROW, r.var("id"));
        if (rec == null) {
            return Response.status(404);
        }
        rec.put("summary", r.param("summary"));
        rec.put("title", r.param("title"));
        return Response.json(rec);
    }

    /** POST /grow/{id}/weibo (studentName, classesId): the record becomes a post of the class weibo. */
    private static Response share(Request r) {
        Map<String, Object> rec = r.store.get(GROW, r.var("id"));
        if (rec == null) {
            return Response.status(404);
        }
        r.params.put("description", r.param("studentName") + "的成长记录：" + rec.get("description"));
        r.params.put("pic", "0");
        return Response.json(r.server.addRecord(r, REST + "/weibo"));
    }

    /** POST /grow/{id}/student (studentId=comma-joined ids): the record is given to those students too. */
    private static Response copy(Request r) {
        Map<String, Object> rec = r.store.get(GROW, r.var("id"));
        if (rec == null) {
            return Response.status(404);
        }
        String ids = Store.text(rec.get("studentIds"));
        if (ids != null && !ids.isEmpty()) { // empty: already the whole class's
            Set<String> all = new LinkedHashSet<>(Arrays.asList(ids.split(",")));
            all.addAll(Arrays.asList(r.param("studentId").split(",")));
            rec.put("studentIds", String.join(",", all));
        }
        return Response.json(rec);
    }

    // ---- attendance: records {studentId, classesId, day yyyy-MM-dd, reach/leaveTimeFormat, reachLate, leaveEarly} ----

    private static List<Map<String, Object>> clocks(Request r, Object studentId, String queryMonth) {
        String month = queryMonth == null || queryMonth.length() != 6 ? "?"
                : queryMonth.substring(0, 4) + "-" + queryMonth.substring(4) + "-";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.store.where(CLOCK, "studentId", studentId)) {
            if (String.valueOf(c.get("day")).startsWith(month)) {
                out.add(c);
            }
        }
        out.sort((a, b) -> String.valueOf(a.get("day")).compareTo(String.valueOf(b.get("day"))));
        return out;
    }

    /** GET /clock/stats?classesId&queryMonth&keyword: per student, normal and abnormal days and the school days. */
    private static Response clockStats(Request r) {
        String q = r.param("queryMonth");
        int schoolDays = 0;
        if (q != null && q.matches("\\d{6}")) {
            YearMonth ym = YearMonth.of(Integer.parseInt(q.substring(0, 4)), Integer.parseInt(q.substring(4)));
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                DayOfWeek w = ym.atDay(d).getDayOfWeek();
                schoolDays += w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY ? 0 : 1;
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        for (Map<String, Object> s : r.store.query(CoreRoutes.STUDENT, params(r, "classesId"), false)) {
            if (!String.valueOf(s.get("name")).contains(keyword)) {
                continue;
            }
            int normal = 0;
            int abnormal = 0;
            for (Map<String, Object> c : clocks(r, s.get("id"), q)) {
                boolean ok = Store.asLong(c.get("reachLate"), 0) == 0 && Store.asLong(c.get("leaveEarly"), 0) == 0;
                normal += ok ? 1 : 0;
                abnormal += ok ? 0 : 1;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("studentId", s.get("id"));
            row.put("studentName", s.get("name"));
            row.put("gender", s.get("gender"));
            row.put("normalDays", normal);
            row.put("abnormalDays", abnormal);
            row.put("clockDays", schoolDays);
            out.add(row);
        }
        return Response.json(page(r, out));
    }

    // ---- college guidance (/newchild) ----

    /** The query fields, trimmed, without the ones named (or, given none, all). */
    private static Map<String, String> params(Request r, String... only) {
        Map<String, String> out = new LinkedHashMap<>();
        r.params.forEach((k, v) -> {
            if (only.length == 0 || Arrays.asList(only).contains(k)) {
                out.put(k, v.trim());
            }
        });
        return out;
    }

    private static Response wrap(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "200");
        m.put(key, value);
        return value == null ? Response.status(404) : Response.json(m);
    }

    /** Paging by start and count. */
    private static List<Map<String, Object>> slice(Request r, List<Map<String, Object>> all) {
        int start = (int) Math.min(all.size(), Math.max(0, Store.asLong(r.param("start"), 0)));
        int count = (int) Store.asLong(r.param("count"), all.size());
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + Math.max(0, count))));
    }

    /** Paging by page and rows. */
    private static List<Map<String, Object>> page(Request r, List<Map<String, Object>> all) {
        int rows = (int) Store.asLong(r.param("rows"), 0);
        int from = (int) Math.min(all.size(), Store.asLong(r.param("page"), 0) * rows);
        return rows <= 0 ? all : new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    private static List<Map<String, Object>> search(Request r, String path, String field) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : r.store.list(path)) {
            if (String.valueOf(m.get(field)).contains(keyword)) {
                out.add(m);
            }
        }
        return out;
    }

    /** GET /schools/getList: filtered by the fields schools carry (region, schType, batch, schLevel) and by major. */
    private static Response schools(Request r) {
        Map<String, String> filters = params(r);
        String major = filters.remove("major");
        List<Map<String, Object>> out = r.store.query(SCHOOLS, filters, false);
        if (major != null && !major.isEmpty()) {
            Set<String> teaching = new HashSet<>();
            for (Map<String, Object> m : r.store.where(MAJORS, "majorName", major)) {
                for (Map<String, Object> t : r.store.where(TEACHES, "majorId", m.get("majorId"))) {
                    teaching.add(Store.text(t.get("schId")));
                }
            }
            out.removeIf(s -> !teaching.contains(Store.text(s.get("schId"))));
        }
        return wrap("data", slice(r, out));
    }

    /** Majors as the tree the screens read: [{majorCate, childs: [{majorSecondCate, childs: [major]}]}]. */
    private static List<Map<String, Object>> tree(List<Map<String, Object>> majors) {
        Map<Object, Map<Object, List<Object>>> cates = new LinkedHashMap<>();
        for (Map<String, Object> m : majors) {
            cates.computeIfAbsent(m.get("majorCate"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(m.get("majorSecondCate"), k -> new ArrayList<>()).add(m);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        cates.forEach((cate, seconds) -> {
            List<Object> childs = new ArrayList<>();
            seconds.forEach((second, list) -> childs.add(node("majorSecondCate", second, list)));
            out.add(node("majorCate", cate, childs));
        });
        return out;
    }

    private static Map<String, Object> node(String key, Object name, List<Object> childs) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put(key, name);
        n.put("childs", childs);
        return n;
    }

    /** 1 when the asking user (userId, else the session's) has collected the module. */
    private static int status(Request r, String module, Object id) {
        Object user = r.param("userId") != null ? r.param("userId") : r.user == null ? null : r.user.get("id");
        return r.store.first(COLLECTIONS, "moduleName", module, "moduleId", id, "userId", user) == null ? 0 : 1;
    }

    private static Response schoolIntro(Request r) {
        Map<String, Object> school = r.store.first(SCHOOLS, "schId", r.param("schId"));
        if (school == null) {
            return Response.status(404);
        }
        Map<String, Object> out = new LinkedHashMap<>(school);
        List<Object> batches = new ArrayList<>();
        for (Object b : school.get("batch") instanceof List ? (List<?>) school.get("batch") : new ArrayList<>()) {
            batches.add(Collections.singletonMap("batch", b));
        }
        out.put("schoolBatchs", batches);
        out.put("schoolPics", r.store.where(PICS, "schId", school.get("schId")));
        out.put("status", status(r, "school", school.get("schId")));
        return wrap("data", out);
    }

    /** GET /schools/getSchMajorList?schId&batch: the majors the school teaches in that batch, as a tree. */
    private static Response schoolMajors(Request r) {
        List<Map<String, Object>> majors = new ArrayList<>();
        for (Map<String, Object> t : r.store.query(TEACHES, params(r, "schId", "batch"), false)) {
            Map<String, Object> m = r.store.first(MAJORS, "majorId", t.get("majorId"));
            if (m != null) {
                majors.add(m);
            }
        }
        return wrap("data", tree(majors));
    }

    private static Response majorInfo(Request r) {
        Map<String, Object> major = r.store.first(MAJORS, "majorId", r.param("majorId"));
        if (major == null) {
            return Response.status(404);
        }
        Map<String, Object> out = new LinkedHashMap<>(major);
        out.put("status", status(r, "major", major.get("majorId")));
        return wrap("data", out);
    }

    /** GET /major/getMajorSchList?majorId: the schools teaching it, with their lowest score. */
    private static Response majorSchools(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : r.store.where(TEACHES, "majorId", r.param("majorId"))) {
            Map<String, Object> school = r.store.first(SCHOOLS, "schId", t.get("schId"));
            if (school != null && out.stream().noneMatch(o -> Store.same(o.get("schId"), t.get("schId")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("schId", school.get("schId"));
                row.put("schName", school.get("schName"));
                row.put("minScore", t.get("minScore"));
                out.add(row);
            }
        }
        return wrap("data", out);
    }

    /** POST /collections (moduleId, moduleName, userId, moduleTitle[, moduleImage]): collects once. */
    private static Response collect(Request r) {
        r.store.list(COLLECTIONS).removeAll(r.store.where(COLLECTIONS, "moduleName", r.param("moduleName"),
                "moduleId", r.param("moduleId"), "userId", r.param("userId")));
        return wrap("data", r.server.addRecord(r, COLLECTIONS));
    }

    private static Response uncollect(Request r) {
        r.store.list(COLLECTIONS).removeAll(r.store.where(COLLECTIONS, "userId", r.var("userId"),
                "moduleId", r.var("moduleId")));
        return wrap("data", new LinkedHashMap<>());
    }

    private static Response webPage(Request r) {
        Map<String, Object> p = r.store.first(PAGES, "path", r.path);
        return p == null ? Response.status(404) : new Response(200, "text/html;charset=UTF-8",
                String.valueOf(p.get("html")).getBytes(StandardCharsets.UTF_8));
    }
}
