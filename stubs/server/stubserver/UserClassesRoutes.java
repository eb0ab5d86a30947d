package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubServer.Upload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user-classes area's own routes on the server stand-in (where the generic store can't give the shape a screen reads).
 *
 * Class features: broadcasts (with their signs), class weibo (likes and comments inside each post), homework and
 * activities (counts of comments and completions), stars, and the people behind them. Posts keep their uploads where
 * the screens look for them: /file/{schoolId}/{module}/... (see files()).
 */
final class UserClassesRoutes {

	static final String REST = CoreRoutes.REST;
	static final String BROADCAST = REST + "/broadcast";
	static final String BROADCAST_SIGN = REST + "/broadcastSign";
	static final String NOTICE = SchoolRoutes.NOTICE2;
	static final String NOTICE_SIGN = SchoolRoutes.SIGN;
	static final String WEIBO = REST + "/weibo";
	static final String ZAN = REST + "/weiboZan";
	static final String WEIBO_COMMENT = REST + "/weiboComment";
	static final String HOMEWORK = REST + "/homework";
	static final String HOMEWORK_COMMENT = REST + "/homeworkComment";
	static final String HOMEWORK_COMPLETE = REST + "/homeworkComplete";
	static final String HOMEWORK_UPLOAD = REST + "/homeworkUpload";
	static final String COURSES = REST + "/classesTeacher";
	static final String STAR = REST + "/star";
	static final String STAR_COMMENT = REST + "/starComment";

	private UserClassesRoutes() {
	}

	static void register(StubServer s) {
		s.route("GET", NOTICE + "/noticeAndBroadcast", UserClassesRoutes::noticesAndBroadcasts);
		s.route("POST", BROADCAST, r -> Response.json(post(r, BROADCAST, "broadcast")));
		s.route("GET", BROADCAST + "/{id}", UserClassesRoutes::broadcast);
		s.route("POST", BROADCAST_SIGN, r -> Response.json(sign(r, BROADCAST_SIGN, "broadcastId")));
		s.route("POST", NOTICE_SIGN, r -> Response.json(sign(r, NOTICE_SIGN, "noticeId")));

		s.route("POST", WEIBO, r -> Response.json(post(r, WEIBO, "weibo")));
		s.route("GET", WEIBO, UserClassesRoutes::weiboList);
		s.route("GET", WEIBO + "/{id}", r -> found(weibo(r, r.store.get(WEIBO, r.var("id")))));
		s.route("POST", ZAN + "/{id}/zan", UserClassesRoutes::zan);
		s.route("DELETE", ZAN + "/{id}/zan", UserClassesRoutes::unzan);
		s.route("POST", WEIBO_COMMENT, r -> Response.json(withUser(r, WEIBO_COMMENT)));
		// likes and comments read oldest first, as inside each post
		s.route("GET", WEIBO_COMMENT, r -> Response.json(r.store.query(WEIBO_COMMENT, r.params, false)));
		s.route("GET", ZAN, r -> Response.json(r.store.query(ZAN, r.params, false)));
		s.route("GET", REST + "/user/{id}", UserClassesRoutes::user);

		s.route("POST", HOMEWORK, r -> Response.json(post(r, HOMEWORK, "homework")));
		s.route("GET", HOMEWORK, UserClassesRoutes::homeworkList);
		s.route("GET", HOMEWORK + "/v2", UserClassesRoutes::homeworkList);
		s.route("GET", HOMEWORK + "/v2/{id}", UserClassesRoutes::activity);
		s.route("POST", HOMEWORK_COMMENT, r -> Response.json(withUser(r, HOMEWORK_COMMENT)));
		s.route("POST", HOMEWORK_COMPLETE, r -> Response.json(withStudent(r, r.server.addRecord(r, HOMEWORK_COMPLETE))));
		s.route("POST", HOMEWORK_UPLOAD, UserClassesRoutes::upload);

		s.route("POST", STAR, r -> Response.json(post(r, STAR, "star")));
		s.route("POST", STAR_COMMENT, r -> Response.json(withUser(r, STAR_COMMENT)));
	}

	// ---- posting with files ----

	/** Adds a post of the session's teacher or parent, its uploads kept where the screens read them. */
	static Map<String, Object> post(Request r, String collection, String module) {
		Map<String, Object> rec = r.server.addRecord(r, collection);
		Object school = r.user == null ? null : r.user.get("schoolId");
		rec.put("schoolId", school);
		rec.put("createTeacherId", rec.get("createUserId"));
		rec.put("createTeacherName", rec.get("createUserName"));
		Map<String, Object> classes = r.store.get(REST + "/classes", rec.get("classesId"));
		rec.put("classesName", classes == null ? null : classes.get("name"));
		Map<String, Object> course = r.store.first(COURSES, "courseId", rec.get("courseId"));
		rec.put("courseName", course == null ? null : course.get("courseName"));
		String month = new SimpleDateFormat("yyyyMM").format(new Date(Store.asLong(rec.get("createTime"), 0)));
		String dir = school + "/" + module + "/";
		files(r, "pic", dir + (module.equals("weibo") ? month + "/" : "") + rec.get("id") + "/");
		files(r, "voice", dir + rec.get("id") + "/voice.amr");
		files(r, "image", dir + month + "/" + rec.get("id") + ".jpg", dir + rec.get("id") + ".jpg");
		if (module.equals("star")) {
			files(r, "pic", dir + rec.get("id") + ".jpg"); // the first photo is the star's thumbnail
		}
		rec.put("pic", r.files.containsKey("pic") || r.files.containsKey("image") ? rec.getOrDefault("pic", 1) : 0);
		return rec;
	}

	/** Keeps the uploads of one field under each name given; a name ending in / gets them as {i}.jpg. */
	private static void files(Request r, String field, String... names) {
		List<Upload> uploads = r.files.get(field);
		for (int i = 0; uploads != null && i < uploads.size(); i++) {
			for (String name : names) {
				if (name.endsWith("/")) {
					r.store.putFile(name + i + ".jpg", uploads.get(i).data);
				} else if (i == 0) {
					r.store.putFile(name, uploads.get(i).data);
				}
			}
		}
	}

	/** Adds a record with its author under the names the comment lists read (userId, userName, userType, time). */
	private static Map<String, Object> withUser(Request r, String collection) {
		Map<String, Object> rec = r.server.addRecord(r, collection);
		rec.put("userId", rec.get("createUserId"));
		rec.put("userName", rec.get("createUserName"));
		rec.put("userType", rec.get("createUserType"));
		rec.put("time", rec.get("createTime"));
		return rec;
	}

	private static Map<String, Object> withStudent(Request r, Map<String, Object> rec) {
		Map<String, Object> student = r.store.get(REST + "/student", rec.get("studentId"));
		rec.put("studentName", student == null ? null : student.get("name"));
		return rec;
	}

	private static Response found(Map<String, Object> rec) {
		return rec == null ? Response.status(404) : Response.json(rec);
	}

	private static boolean mine(Request r, Map<String, Object> rec) {
		return r.user != null && Store.same(rec.get("createUserId"), r.user.get("id"))
				&& Store.same(rec.get("createUserType"), r.user.get("type"));
	}

	// ---- broadcasts and notices ----

	/** A user signs once: a second sign replaces the first. */
	private static Map<String, Object> sign(Request r, String collection, String key) {
		r.store.list(collection).removeIf(s -> mine(r, s) && Store.same(s.get(key), r.param(key)));
		return withUser(r, collection);
	}

	static boolean signed(Request r, String collection, String key, Object id) {
		for (Map<String, Object> s : r.store.where(collection, key, id)) {
			if (mine(r, s)) {
				return true;
			}
		}
		return false;
	}

	/** GET /notice2/noticeAndBroadcast[?classesId]: the school's notices and the class's broadcasts (without classesId: the school's own), newest first, each with type and signed. */
	private static Response noticesAndBroadcasts(Request r) {
		List<Map<String, Object>> out = new ArrayList<>();
		Object school = r.user == null ? null : r.user.get("schoolId");
		for (Map<String, Object> n : r.store.list(NOTICE)) {
			if (n.get("schoolId") == null || Store.same(n.get("schoolId"), school)) {
				Map<String, Object> m = new LinkedHashMap<>(n);
				m.put("type", "notice");
				m.put("signed", signed(r, NOTICE_SIGN, "noticeId", n.get("id")));
				out.add(m);
			}
		}
		String classes = r.param("classesId");
		for (Map<String, Object> b : classes == null ? r.store.where(BROADCAST, "schoolId", school) : r.store.where(BROADCAST, "classesId", classes)) {
			if (classes == null && b.get("classesId") != null) {
				continue; // without a class: the broadcasts posted to the school
			}
			Map<String, Object> m = new LinkedHashMap<>(b);
			m.put("type", "broadcast");
			m.put("signed", signed(r, BROADCAST_SIGN, "broadcastId", b.get("id")));
			out.add(m);
		}
		out.sort((a, b) -> Long.compare(Store.asLong(b.get("createTime"), 0), Store.asLong(a.get("createTime"), 0)));
		return Response.json(SchoolRoutes.page(out, r));
	}

	/** GET /broadcast/{id}: the broadcast with signed = 1 when the session user has signed it. */
	private static Response broadcast(Request r) {
		Map<String, Object> b = r.store.get(BROADCAST, r.var("id"));
		if (b == null) {
			return Response.status(404);
		}
		b = new LinkedHashMap<>(b);
		b.put("signed", signed(r, BROADCAST_SIGN, "broadcastId", b.get("id")) ? 1 : 0);
		return Response.json(b);
	}

	// ---- weibo ----

	/** A weibo (class or school) with its class name, likes and comments (newest last), as the feeds and the details read it. */
	private static Map<String, Object> weibo(Request r, Map<String, Object> w) {
		if (w == null) {
			return null;
		}
		w = new LinkedHashMap<>(w);
		Map<String, Object> classes = w.get("classesId") == null ? null : r.store.get(REST + "/classes", w.get("classesId"));
		if (classes != null) {
			w.put("classesName", classes.get("name"));
		}
		w.put("zanList", r.store.where(ZAN, "weiboId", w.get("id")));
		w.put("commentList", r.store.where(WEIBO_COMMENT, "weiboId", w.get("id")));
		return w;
	}

	/**
	 * GET /weibo?classesId (all=1: the class's posts and the school's, which carry no classesId; classesId=0: the
	 * school's) or ?teacherId (one person's posts, whoever wrote them); of the session user's school.
	 */
	private static Response weiboList(Request r) {
		Map<String, String> params = SchoolRoutes.ofSchool(r);
		String person = params.remove("teacherId");
		if (person != null) {
			params.put("createUserId", person);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> w : r.store.query(WEIBO, params, true)) {
			out.add(weibo(r, w));
		}
		return Response.json(out);
	}

	private static Response zan(Request r) {
		if (r.user == null) {
			return Response.status(401);
		}
		unzan(r);
		Map<String, Object> z = new LinkedHashMap<>();
		z.put("weiboId", Store.asLong(r.var("id"), 0));
		z.put("userId", r.user.get("id"));
		z.put("userName", r.user.get("name"));
		z.put("userType", r.user.get("type"));
		return Response.json(r.store.add(ZAN, z));
	}

	private static Response unzan(Request r) {
		r.store.list(ZAN).removeIf(z -> Store.same(z.get("weiboId"), r.var("id")) && r.user != null
				&& Store.same(z.get("userId"), r.user.get("id")) && Store.same(z.get("userType"), r.user.get("type")));
		return Response.status(200);
	}

	/** GET /user/{id}: a teacher or a parent as the chat profile {id, gender, update_time}. */
	private static Response user(Request r) {
		Map<String, Object> p = r.store.get(REST + "/teacher", r.var("id"));
		p = p != null ? p : r.store.get(REST + "/parents", r.var("id"));
		if (p == null) {
			return Response.status(404);
		}
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", p.get("id"));
		u.put("gender", p.get("gender"));
		u.put("update_time", Store.text(p.get("updateTime")));
		return Response.json(u);
	}

	// ---- homework and activities ----

	/** A homework (or activity, type 1) with its counts; completed tells whether this student has finished it. */
	private static Map<String, Object> homework(Request r, Map<String, Object> h) {
		h = new LinkedHashMap<>(h);
		boolean activity = Store.same(h.get("type"), 1);
		String done = activity ? HOMEWORK_UPLOAD : HOMEWORK_COMPLETE;
		h.put("comments", r.store.where(HOMEWORK_COMMENT, "homeworkId", h.get("id")).size());
		h.put("complete", r.store.where(done, "homeworkId", h.get("id")).size());
		h.put("completed", !r.store.where(done, "homeworkId", h.get("id"), "studentId", r.param("studentId")).isEmpty());
		h.put("total", r.store.where(REST + "/student", "classesId", h.get("classesId")).size());
		return h;
	}

	/** GET /homework or /homework/v2, of a type (0 homework, the default; 1 activities): the class's items; studentId only marks what is completed. */
	private static Response homeworkList(Request r) {
		Map<String, String> params = new LinkedHashMap<>(r.params);
		params.remove("studentId");
		params.remove("rows"); // paged below, once the type is filtered
		String type = params.containsKey("type") ? params.remove("type") : "0";
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> h : r.store.query(HOMEWORK, params, true)) {
			if (Store.same(h.getOrDefault("type", 0), type)) {
				out.add(homework(r, h));
			}
		}
		return Response.json(SchoolRoutes.page(out, r));
	}

	/** GET /homework/v2/{id}: an activity with its comments and the results handed in. */
	private static Response activity(Request r) {
		Map<String, Object> h = r.store.get(HOMEWORK, r.var("id"));
		if (h == null) {
			return Response.status(404);
		}
		h = homework(r, h);
		h.put("homeworkCommentList", r.store.where(HOMEWORK_COMMENT, "homeworkId", h.get("id")));
		h.put("homeworkUploadList", r.store.where(HOMEWORK_UPLOAD, "homeworkId", h.get("id")));
		return Response.json(h);
	}

	/** POST /homeworkUpload: a student's result for an activity, its photo at {schoolId}/homework/{id}/upload/{studentId}.jpg. */
	private static Response upload(Request r) {
		Map<String, Object> rec = withStudent(r, r.server.addRecord(r, HOMEWORK_UPLOAD));
		Object school = r.user == null ? null : r.user.get("schoolId");
		rec.put("schoolId", school);
		files(r, "image", school + "/homework/" + rec.get("homeworkId") + "/upload/" + rec.get("studentId") + ".jpg");
		rec.put("pic", r.files.containsKey("image") ? 1 : 0);
		return Response.json(rec);
	}
}
