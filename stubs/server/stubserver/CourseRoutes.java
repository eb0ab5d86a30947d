package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubServer.Upload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The course area's own routes on the server stand-in (where the generic store can't give the shape a screen reads):
 * a teacher's courses, homework with each student's read/submit state, wrong questions with their comments, class
 * course resources joined with their attachments, classroom records with their files, and the courseScore api
 * (totals, ranks and averages worked out from the score records). Everything comes from the store.
 */
final class CourseRoutes {

    static final String REST = "/child_spring/rest";
    static final String COURSES = REST + "/classesTeacher";
    static final String HOMEWORK = REST + "/newhomework";
    static final String COMPLETE = REST + "/newhomeworkComplete";
    static final String STATS = REST + "/newhomeworkStats";
    static final String EXAM = REST + "/exam";
    static final String WRONG = REST + "/wrong";
    static final String COMMENT = REST + "/wrongComment";
    static final String RESOURCE = REST + "/resourceAttachment";
    static final String CLASS_RESOURCE = RESOURCE + "/classes";
    static final String ATTACHMENT = REST + "/attachment";
    static final String CLASSROOM = REST + "/courseClassroom";
    static final String SCORE = "/courseScore/api/score";

    private CourseRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", COURSES + "/teacher", CourseRoutes::teacherCourses);
        s.route("GET", HOMEWORK + "/getList_app", CourseRoutes::homeworkList);
        s.route("POST", HOMEWORK + "/insertForTeacher_all", CourseRoutes::addHomework);
        s.route("DELETE", HOMEWORK + "/{id}/{userId}/{type}", r -> removed(r.store.remove(HOMEWORK, r.var("id"))));
        s.route("GET", HOMEWORK + "/getDetailForTeacher_app", CourseRoutes::teacherDetail);
        s.route("GET", HOMEWORK + "/getDetailForParent_app", CourseRoutes::parentDetail);
        s.route("POST", COMPLETE + "/insertForParent_all", CourseRoutes::addComplete);
        s.route("GET", STATS + "/{id}", CourseRoutes::stats);
        s.route("POST", STATS + "/checkRemind", r -> remind(r, "checkRemind", "hadCheck", false));
        s.route("POST", STATS + "/submitRemind", r -> remind(r, "submitRemind", "hadSubmit", false));
        s.route("POST", STATS + "/checkRemindLot", r -> remind(r, "checkRemind", "hadCheck", true));
        s.route("POST", STATS + "/submitRemindLot", r -> remind(r, "submitRemind", "hadSubmit", true));
        s.route("GET", WRONG, CourseRoutes::wrongList);
        s.route("POST", WRONG, CourseRoutes::addWrong);
        s.route("GET", WRONG + "/{id}", CourseRoutes::wrongDetail);
        s.route("POST", COMMENT + "/{wrongId}", CourseRoutes::addComment);
        s.route("DELETE", COMMENT + "/{wrongId}/{id}", r -> removed(r.store.list(COMMENT).removeIf(
                c -> Store.same(c.get("id"), r.var("id")) && Store.same(c.get("wrongId"), r.var("wrongId")))));
        s.route("PUT", RESOURCE + "/download/{id}", CourseRoutes::downloaded);
        s.route("POST", CLASSROOM, CourseRoutes::addClassroom);
        s.route("GET", SCORE + "/student/{id}", r -> examList(r, false));
        s.route("GET", SCORE + "/student/{id}/detail", r -> detail(r, false));
        s.route("GET", SCORE + "/teacher/{id}", r -> examList(r, true));
        s.route("GET", SCORE + "/teacher/{id}/detail", r -> detail(r, true));
        s.route("GET", SCORE + "/teacher/{id}/score", CourseRoutes::scoreTable);
    }

    private static Response removed(boolean done) {
        return Response.status(done ? 200 : 404);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Object user(Request r, String key) {
        return r.user == null ? null : r.user.get(key);
    }

    /** Saves the uploads of a field as name(i) and returns how many there were. */
    private static int save(Request r, String field, java.util.function.IntFunction<String> name) {
        List<Upload> files = r.files.getOrDefault(field, new ArrayList<>());
        for (int i = 0; i < files.size(); i++) {
            r.store.putFile(name.apply(i), files.get(i).data);
        }
        return files.size();
    }

    // ---- courses ----

    /** GET /classesTeacher/teacher: the courses the session's teacher gives in the class. */
    private static Response teacherCourses(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.put("teacherId", Store.text(user(r, "id")));
        return Response.json(r.store.query(COURSES, params, false));
    }

    // ---- homework ----

    private static Map<String, Object> stat(Request r, Object homeworkId, Object studentId) {
        Map<String, Object> s = r.store.first(STATS, "newhomeworkId", homeworkId, "studentId", studentId);
        if (s == null) {
            s = r.store.add(STATS, map("newhomeworkId", Store.asLong(homeworkId, 0), "studentId",
                    Store.asLong(studentId, 0), "hadCheck", 0, "checkRemind", 0, "submitRemind", 0));
        }
        return s;
    }

    /** A student's state of a homework: read, submitted, evaluated, reminded. */
    private static Map<String, Object> state(Request r, Object homeworkId, Object studentId) {
        Map<String, Object> s = stat(r, homeworkId, studentId);
        Map<String, Object> done = r.store.first(COMPLETE, "newhomeworkId", homeworkId, "studentId", studentId);
        return map("newhomeworkId", s.get("newhomeworkId"), "studentId", s.get("studentId"),
                "hadCheck", s.get("hadCheck"), "checkedTime", s.get("checkedTime"),
                "checkRemind", s.get("checkRemind"), "submitRemind", s.get("submitRemind"),
                "hadSubmit", done == null ? 0 : 1, "submitTime", done == null ? null : done.get("createTime"),
                "hadEvaluation", done == null ? 0 : Store.asLong(done.get("hadEvaluation"), 0));
    }

    /** GET /newhomework/getList_app?classesId[&studentId]: the class's homework, with the student's state. */
    private static Response homeworkList(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        String studentId = params.remove("studentId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : r.store.query(HOMEWORK, params, true)) {
            Map<String, Object> row = new LinkedHashMap<>(h);
            if (studentId != null) {
                Map<String, Object> st = state(r, h.get("id"), studentId);
                for (String k : new String[] {"studentId", "hadCheck", "hadSubmit", "hadEvaluation"}) {
                    row.put(k, st.get(k));
                }
            }
            out.add(row);
        }
        return Response.json(out);
    }

    /** POST /newhomework/insertForTeacher_all: a homework with its voices (47/newhomework/{id}/{i}.amr) and pictures. */
    private static Response addHomework(Request r) {
        Map<String, Object> course = r.store.first(COURSES, "classesId", r.param("classesId"), "courseId", r.param("courseId"));
        Map<String, Object> teacher = r.store.get(CoreRoutes.TEACHER, user(r, "id"));
        long id = r.store.newId();
        List<Object> keys = new ArrayList<>();
        int pics = save(r, "pic", i -> "newhomework/" + id + "/" + i + ".jpg");
        for (int i = 0; i < pics; i++) {
            keys.add("newhomework/" + id + "/" + i + ".jpg");
        }
        Map<String, Object> h = map("id", id, "classesId", Store.asLong(r.param("classesId"), 0),
                "courseId", Store.asLong(r.param("courseId"), 0), "courseName", course == null ? null : course.get("courseName"),
                "description", r.param("description"), "isMustSubmit", Store.asLong(r.param("isMustSubmit"), 0),
                "soundsPic", save(r, "sound", i -> "47/newhomework/" + id + "/" + i + ".amr"), "imagesPic", pics,
                "soundLengths", r.param("soundLengths"), "imageKeysList", keys, "createTeacherId", user(r, "id"),
                "createTeacherName", user(r, "name"), "gender", teacher == null ? null : teacher.get("gender"));
        return Response.json(r.store.add(HOMEWORK, h));
    }

    private static List<Map<String, Object>> classStudents(Request r, Object classesId) {
        return r.store.where(CoreRoutes.STUDENT, "classesId", classesId);
    }

    /** GET /newhomework/getDetailForTeacher_app?id: the homework with its counts. */
    private static Response teacherDetail(Request r) {
        Map<String, Object> h = r.store.get(HOMEWORK, r.param("id"));
        if (h == null) {
            return Response.status(404);
        }
        Map<String, Object> out = new LinkedHashMap<>(h);
        List<Map<String, Object>> done = r.store.where(COMPLETE, "newhomeworkId", h.get("id"));
        out.put("submitCount", done.size());
        out.put("evaluationCount", done.stream().filter(c -> Store.asLong(c.get("hadEvaluation"), 0) == 1).count());
        out.put("checkedCount", r.store.where(STATS, "newhomeworkId", h.get("id"), "hadCheck", 1).size());
        out.put("studentCount", classStudents(r, h.get("classesId")).size());
        return Response.json(map("newhomework", out));
    }

    /** GET /newhomework/getDetailForParent_app?id&studentId: the homework and the student's work; marks it read. */
    private static Response parentDetail(Request r) {
        Map<String, Object> h = r.store.get(HOMEWORK, r.param("id"));
        if (h == null) {
            return Response.status(404);
        }
        Map<String, Object> s = stat(r, h.get("id"), r.param("studentId"));
        if (Store.asLong(s.get("hadCheck"), 0) != 1) {
            s.put("hadCheck", 1);
            s.put("checkedTime", System.currentTimeMillis());
        }
        return Response.json(map("newhomework", h, "newhomeworkComplete",
                r.store.first(COMPLETE, "newhomeworkId", h.get("id"), "studentId", r.param("studentId"))));
    }

    /** POST /newhomeworkComplete/insertForParent_all: a student's work (files under 47/newhomework_complete/{id}/). */
    private static Response addComplete(Request r) {
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, r.param("studentId"));
        if (r.store.get(HOMEWORK, r.param("newhomeworkId")) == null || student == null) {
            return Response.status(404);
        }
        long id = r.store.newId();
        String dir = "47/newhomework_complete/" + id + "/";
        Map<String, Object> c = map("id", id, "newhomeworkId", Store.asLong(r.param("newhomeworkId"), 0),
                "studentId", student.get("id"), "studentName", student.get("name"), "gender", student.get("gender"),
                "description", r.param("description"), "soundsPic", save(r, "sound", i -> dir + i + ".amr"),
                "imagesPic", save(r, "pic", i -> dir + i + ".jpg"), "soundLengths", r.param("soundLengths"),
                "hadEvaluation", 0);
        return Response.json(r.store.add(COMPLETE, c));
    }

    /** GET /newhomeworkStats/{id}: every student of the homework's class with their state. */
    private static Response stats(Request r) {
        Map<String, Object> h = r.store.get(HOMEWORK, r.var("id"));
        if (h == null) {
            return Response.status(404);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> student : classStudents(r, h.get("classesId"))) {
            Map<String, Object> row = state(r, h.get("id"), student.get("id"));
            row.put("studentName", student.get("name"));
            row.put("gender", student.get("gender"));
            out.add(row);
        }
        return Response.json(out);
    }

    /** POST /newhomeworkStats/(check|submit)Remind[Lot]: one student, or all the class's students not yet done. */
    private static Response remind(Request r, String flag, String done, boolean all) {
        Map<String, Object> h = r.store.get(HOMEWORK, r.param("newhomeworkId"));
        if (h == null) {
            return Response.status(404);
        }
        List<Object> students = new ArrayList<>();
        if (all) {
            classStudents(r, h.get("classesId")).forEach(s -> students.add(s.get("id")));
        } else {
            students.add(r.param("studentId"));
        }
        for (Object s : students) {
            if (Store.asLong(state(r, h.get("id"), s).get(done), 0) != 1) {
                stat(r, h.get("id"), s).put(flag, 1);
            }
        }
        return Response.status(200);
    }

    // ---- wrong questions ----

    /** GET /wrong: filtered like the generic list (typical given as 1/0), each with its comment count. */
    private static Response wrongList(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        if (params.get("typical") != null) {
            params.put("typical", Boolean.toString("1".equals(params.get("typical"))));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : r.store.query(WRONG, params, true)) {
            Map<String, Object> row = new LinkedHashMap<>(w);
            row.put("commentCount", r.store.where(COMMENT, "wrongId", w.get("id")).size());
            out.add(row);
        }
        return Response.json(out);
    }

    /** POST /wrong: a wrong question of the user (teacher) or of the student; pictures under {school}/course/{course}/wrong/. */
    private static Response addWrong(Request r) {
        long id = r.store.newId();
        Map<String, Object> exam = r.store.get(EXAM, r.param("examId"));
        String dir = user(r, "schoolId") + "/course/" + r.param("courseId") + "/wrong/" + id;
        Map<String, Object> w = map("id", id, "classesId", Store.asLong(r.param("classesId"), 0),
                "courseId", Store.asLong(r.param("courseId"), 0), "schoolId", user(r, "schoolId"),
                "examId", exam == null ? 0 : exam.get("id"), "examName", exam == null ? "作业错题" : exam.get("name"),
                "typical", "1".equals(r.param("typical")), "question", r.param("question"), "answer", r.param("answer"),
                "teacherId", Store.asLong(user(r, "type"), 1) == 0 ? user(r, "id") : null,
                "studentId", r.param("studentId") == null ? null : Store.asLong(r.param("studentId"), 0),
                "createUserName", user(r, "name"));
        w.put("questionPic", save(r, "question_image", i -> dir + "_question.jpg") > 0 ? 1 : null);
        w.put("answerPic", save(r, "answer_image", i -> dir + "_answer.jpg") > 0 ? 1 : null);
        return Response.json(r.store.add(WRONG, w));
    }

    /** GET /wrong/{id}: the question with its comments, oldest first. */
    private static Response wrongDetail(Request r) {
        Map<String, Object> w = r.store.get(WRONG, r.var("id"));
        if (w == null) {
            return Response.status(404);
        }
        Map<String, Object> out = new LinkedHashMap<>(w);
        out.put("commentList", r.store.where(COMMENT, "wrongId", w.get("id")));
        return Response.json(out);
    }

    /** POST /wrongComment/{wrongId}: a comment or reply; a parent comments under the student's name. */
    private static Response addComment(Request r) {
        if (r.store.get(WRONG, r.var("wrongId")) == null || r.user == null) {
            return Response.status(404);
        }
        Map<String, Object> student = r.store.get(CoreRoutes.STUDENT, r.param("studentId"));
        Map<String, Object> c = map("wrongId", Store.asLong(r.var("wrongId"), 0), "userId", user(r, "id"),
                "userName", student == null ? user(r, "name") : student.get("name"), "userType", user(r, "type"),
                "description", r.param("description"), "toUserId", r.param("toUserId"),
                "toUserName", r.param("toUserName"), "toUserType", r.param("toUserType"));
        return Response.json(r.store.add(COMMENT, c));
    }

    // ---- class course resources ----

    /** GET /resourceAttachment?type=classes&classesId&courseId[&grade&tags&contentType]: the class resources with their attachment. */
    static Response classResources(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        String contentType = params.remove("contentType");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> res : r.store.query(CLASS_RESOURCE, params, true)) {
            Map<String, Object> row = new LinkedHashMap<>(res);
            Object attachment = res.get("attachment") != null ? res.get("attachment")
                    : r.store.first(ATTACHMENT, "attachmentId", res.get("attachmentId"));
            Map<String, Object> classes = r.store.get(CoreRoutes.CLASSES, res.get("classesId"));
            Map<String, Object> course = r.store.first(COURSES, "classesId", res.get("classesId"), "courseId", res.get("courseId"));
            row.put("resourceId", res.get("id"));
            row.put("attachment", attachment);
            row.put("schoolId", classes == null ? null : classes.get("schoolId"));
            row.put("courseName", course == null ? null : course.get("courseName"));
            row.put("from", res.get("createUserName"));
            row.putIfAbsent("downloadCount", 0);
            if (contentType == null || attachment != null
                    && contentType.contains(String.valueOf(((Map<?, ?>) attachment).get("attachmentContentType")))) {
                out.add(row);
            }
        }
        return Response.json(out);
    }

    /** PUT /resourceAttachment/download/{id}: counts a download. */
    private static Response downloaded(Request r) {
        Map<String, Object> res = r.store.get(CLASS_RESOURCE, r.var("id"));
        if (res == null) {
            res = r.store.get(RESOURCE, r.var("id"));
        }
        if (res == null) {
            return Response.status(404);
        }
        res.put("downloadCount", Store.asLong(res.get("downloadCount"), 0) + 1);
        return Response.json(res);
    }

    // ---- classroom records ----

    /** POST /courseClassroom: a record of the teacher; cover and video under {school}/course/{course}/classroom/{id}. */
    private static Response addClassroom(Request r) {
        long id = r.store.newId();
        String base = user(r, "schoolId") + "/course/" + r.param("courseId") + "/classroom/" + id;
        save(r, "image", i -> base + ".jpg");
        save(r, "fileDiv", i -> base + ".mp4");
        return Response.json(r.store.add(CLASSROOM, map("id", id, "classesId", Store.asLong(r.param("classesId"), 0),
                "courseId", Store.asLong(r.param("courseId"), 0), "title", r.param("title"),
                "description", r.param("description"), "createTeacherId", user(r, "id"))));
    }

    // ---- scores: worked out from the score records {examId, examName, classesId, studentId, studentName, course, score} ----

    /** One exam's totals: student id -> total, with each student's class. */
    private static final class Exam {
        final Object id;
        final String name;
        final Map<String, Double> totals = new LinkedHashMap<>();
        final Map<String, String> classOf = new LinkedHashMap<>();
        final Map<String, String> nameOf = new LinkedHashMap<>();

        Exam(Object id, String name) {
            this.id = id;
            this.name = name;
        }

        List<Double> classTotals(String classesId) {
            List<Double> out = new ArrayList<>();
            totals.forEach((s, t) -> {
                if (classesId.equals(classOf.get(s))) {
                    out.add(t);
                }
            });
            return out;
        }

        Map<String, Double> classAverages() {
            Map<String, Double> out = new TreeMap<>();
            for (String c : new java.util.TreeSet<>(classOf.values())) {
                out.put(c, avg(classTotals(c)));
            }
            return out;
        }
    }

    /** The exams in id order, each made of the records passing the filter (course null = every course). */
    private static List<Exam> exams(Request r, String course) {
        Map<String, Exam> exams = new TreeMap<>(Comparator.comparingLong(k -> Store.asLong(k, 0)));
        for (Map<String, Object> s : r.store.list(SCORE)) {
            if (course != null && !course.equals(s.get("course"))) {
                continue;
            }
            Exam e = exams.computeIfAbsent(Store.text(s.get("examId")), k -> new Exam(s.get("examId"), (String) s.get("examName")));
            String student = Store.text(s.get("studentId"));
            e.totals.merge(student, ((Number) s.get("score")).doubleValue(), Double::sum);
            e.classOf.put(student, Store.text(s.get("classesId")));
            e.nameOf.put(student, (String) s.get("studentName"));
        }
        return new ArrayList<>(exams.values());
    }

    private static double avg(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    /** 1 + how many values are greater. */
    private static int rank(java.util.Collection<Double> values, double v) {
        return 1 + (int) values.stream().filter(x -> x > v).count();
    }

    private static List<String> courses(Request r) {
        List<String> out = new ArrayList<>();
        r.store.list(SCORE).forEach(s -> {
            if (!out.contains(s.get("course"))) {
                out.add((String) s.get("course"));
            }
        });
        return out;
    }

    /** A student's figures in an exam (null when the student has no score in it). */
    private static Map<String, Object> studentRow(Exam e, String student) {
        Double total = e.totals.get(student);
        if (total == null) {
            return null;
        }
        List<Double> mates = e.classTotals(e.classOf.get(student));
        return map("examId", e.id, "examName", e.name, "score", total, "classAvg", avg(mates),
                "classMax", mates.stream().mapToDouble(d -> d).max().orElse(0),
                "classMin", mates.stream().mapToDouble(d -> d).min().orElse(0),
                "classRank", rank(mates, total), "gradeRank", rank(e.totals.values(), total),
                "uploadNum", e.totals.size(), "gradeNum", e.totals.size());
    }

    /** A class's figures in an exam (null when the class has no score in it). */
    private static Map<String, Object> classRow(Exam e, String classesId) {
        List<Double> totals = e.classTotals(classesId);
        if (totals.isEmpty()) {
            return null;
        }
        Map<String, Double> averages = e.classAverages();
        return map("examId", e.id, "examName", e.name, "score", avg(totals), "studentNum", totals.size(),
                "classAvg", avg(totals), "classMax", totals.stream().mapToDouble(d -> d).max().orElse(0),
                "classMin", totals.stream().mapToDouble(d -> d).min().orElse(0),
                "gradeRank", rank(averages.values(), avg(totals)), "uploadNum", averages.size(), "gradeNum", averages.size());
    }

    /** GET .../student/{studentId}?classesId and .../teacher/{classesId}: {data:[the student's or class's exams, oldest first]}. */
    private static Response examList(Request r, boolean teacher) {
        List<Object> data = new ArrayList<>();
        for (Exam e : exams(r, null)) {
            Map<String, Object> row = teacher ? classRow(e, r.var("id")) : studentRow(e, r.var("id"));
            if (row != null) {
                data.add(row);
            }
        }
        return Response.json(map("data", data));
    }

    /** Index of the exam in the list, -1 when absent. */
    private static int indexOf(List<Exam> exams, String examId) {
        for (int i = 0; i < exams.size(); i++) {
            if (Store.same(exams.get(i).id, examId)) {
                return i;
            }
        }
        return -1;
    }

    /** GET .../student/{studentId}/detail?examId and .../teacher/{classesId}/detail?examId: per-course figures with the previous exam's. */
    private static Response detail(Request r, boolean teacher) {
        String who = r.var("id");
        List<Object> items = new ArrayList<>();
        for (String course : courses(r)) {
            List<Exam> exams = exams(r, course);
            int at = indexOf(exams, r.param("examId"));
            Map<String, Object> now = at < 0 ? null : teacher ? classRow(exams.get(at), who) : studentRow(exams.get(at), who);
            if (now == null) {
                continue;
            }
            Map<String, Object> pre = at < 1 ? null : teacher ? classRow(exams.get(at - 1), who) : studentRow(exams.get(at - 1), who);
            Map<String, Object> item = teacher
                    ? map("course", course, "avgScore", now.get("classAvg"), "maxScore", now.get("classMax"),
                    "minScore", now.get("classMin"), "gradeRank", now.get("gradeRank"))
                    : map("course", course, "score", now.get("score"), "classAvg", now.get("classAvg"),
                    "classMax", now.get("classMax"), "classMin", now.get("classMin"), "classRank", now.get("classRank"),
                    "gradeRank", now.get("gradeRank"));
            if (pre != null) {
                if (teacher) {
                    item.putAll(map("preAvgScore", pre.get("classAvg"), "preMaxScore", pre.get("classMax"),
                            "preMinScore", pre.get("classMin"), "preGradeRank", pre.get("gradeRank")));
                } else {
                    item.putAll(map("preScore", pre.get("score"), "preClassRank", pre.get("classRank"),
                            "preGradeRank", pre.get("gradeRank")));
                }
            }
            items.add(item);
        }
        List<Exam> all = exams(r, null);
        int at = indexOf(all, r.param("examId"));
        Map<String, Object> total = at < 0 ? null : teacher ? classRow(all.get(at), who) : studentRow(all.get(at), who);
        return Response.json(map("data", map("score", total == null ? null : total.get("score"), "courseItemList", items)));
    }

    /** GET .../teacher/{classesId}/score?examId: {data:{courseList, rowList:[each student's totals, ranks and scores]}}. */
    private static Response scoreTable(Request r) {
        List<String> courses = courses(r);
        List<Exam> all = exams(r, null);
        int at = indexOf(all, r.param("examId"));
        List<Object> rows = new ArrayList<>();
        if (at >= 0) {
            Exam e = all.get(at);
            for (String student : e.totals.keySet()) {
                if (!r.var("id").equals(e.classOf.get(student))) {
                    continue;
                }
                List<Object> scores = new ArrayList<>();
                for (String course : courses) {
                    Map<String, Object> s = r.store.first(SCORE, "examId", e.id, "studentId", student, "course", course);
                    scores.add(s == null ? null : s.get("score"));
                }
                Map<String, Object> row = studentRow(e, student);
                rows.add(map("studentId", Store.asLong(student, 0), "studentName", e.nameOf.get(student),
                        "totalScore", row.get("score"), "classRank", row.get("classRank"),
                        "gradeRank", row.get("gradeRank"), "scoreList", scores));
            }
        }
        return Response.json(map("data", map("courseList", courses, "rowList", rows)));
    }
}
