package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubServer.Upload;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The school area's own routes on the server stand-in (where the generic store can't give the shape a screen reads):
 * the news of the user's school, a notice with its sign counts, and the resource library (file upload, resources
 * made from uploads, folders, filters). All from the store. Weibos (school and class) are in UserClassesRoutes.
 */
final class SchoolRoutes {

    static final String REST = CoreRoutes.REST;
    static final String NEWS = REST + "/news";
    static final String NOTICE = REST + "/notice";
    static final String NOTICE2 = REST + "/notice2";
    static final String SIGN = REST + "/noticeSign";
    static final String RESOURCE = REST + "/resourceAttachment";
    static final String ATTACHMENT = REST + "/attachment";
    static final String COURSE = REST + "/course";

    private SchoolRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", NEWS, r -> ofSchool(r, NEWS));
        s.route("GET", NEWS + "/list", r -> ofSchool(r, NEWS));
        s.route("GET", NOTICE, r -> ofSchool(r, NOTICE));
        s.route("GET", NOTICE2, r -> ofSchool(r, NOTICE2));
        s.route("GET", NOTICE + "/{id}", SchoolRoutes::notice);
        s.route("GET", NOTICE2 + "/{id}", SchoolRoutes::notice);
        s.route("POST", NOTICE2, r -> Response.json(UserClassesRoutes.post(r, NOTICE2, "notice")));
        s.route("DELETE", NOTICE + "/{id}", r -> Response.status(
                r.store.remove(NOTICE, r.var("id")) || r.store.remove(NOTICE2, r.var("id")) ? 200 : 404));
        s.route("POST", ATTACHMENT, SchoolRoutes::upload);
        s.route("POST", RESOURCE + "/school", SchoolRoutes::addResource);
        s.route("GET", RESOURCE, SchoolRoutes::resources);
        s.route("GET", RESOURCE + "/getByParentAttachmentId", r -> Response.json(
                page(r.store.where(RESOURCE, "type", r.param("type"), "parentAttachmentId", r.param("attachmentId")), r)));
    }

    /** GET /news, /news/list, /notice, /notice2 (and UserRoutes' /download, /address): records filtered by the query, of the session user's school (newest first). */
    static Response ofSchool(Request r, String collection) {
        return Response.json(r.store.query(collection, ofSchool(r), true));
    }

    /** The query's fields, with the session user's school. */
    static Map<String, String> ofSchool(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        if (r.user != null && r.user.get("schoolId") != null) {
            params.put("schoolId", Store.text(r.user.get("schoolId")));
        }
        return params;
    }

    // ---- notices ----

    /** GET /notice/{id}: a notice (or a notice posted to /notice2) with its sign counts, push targets and signed = 1 when the session user has signed it. */
    private static Response notice(Request r) {
        Map<String, Object> n = r.store.get(NOTICE, r.var("id"));
        if (n == null) {
            n = r.store.get(NOTICE2, r.var("id"));
        }
        if (n == null) {
            return Response.status(404);
        }
        n = new LinkedHashMap<>(n);
        Object schoolId = n.containsKey("schoolId") || r.user == null ? n.get("schoolId") : r.user.get("schoolId");
        Object target = n.get("targetIds"); // "0" teachers, "1" parents, "2" both
        if (target != null) {
            n.putIfAbsent("pushTeacher", !Store.same(target, 1));
            n.putIfAbsent("pushParents", !Store.same(target, 0));
        }
        n.put("teacherCount", r.store.where(SIGN, "noticeId", n.get("id"), "createUserType", 0).size());
        n.put("parentsCount", r.store.where(SIGN, "noticeId", n.get("id"), "createUserType", 1).size());
        n.put("signed", UserClassesRoutes.signed(r, SIGN, "noticeId", n.get("id")) ? 1 : 0);
        n.put("pushTeacherCount", r.store.where(CoreRoutes.TEACHER, "schoolId", schoolId).size());
        int parents = 0; // parents with a child in the school
        for (Map<String, Object> p : r.store.list(CoreRoutes.PARENTS)) {
            parents += r.store.where(CoreRoutes.STUDENT, "schoolId", schoolId, "parentsIds", p.get("id")).isEmpty() ? 0 : 1;
        }
        n.put("pushParentsCount", parents);
        return Response.json(n);
    }

    // ---- resources ----

    /** POST /attachment (multipart "pic"): keeps the file; answers {success, data:[{attachmentId, ...}]}. */
    private static Response upload(Request r) {
        if (r.user == null) {
            return Response.status(401);
        }
        if (r.files.isEmpty()) {
            return Response.status(400);
        }
        Upload u = r.files.values().iterator().next().get(0);
        Map<String, Object> a = r.server.addRecord(r, ATTACHMENT);
        String url = String.valueOf(((List<?>) a.get("files")).get(0));
        String mime = URLConnection.guessContentTypeFromName(u.fileName);
        mime = mime != null ? mime : u.contentType;
        a.put("attachmentId", Store.text(a.get("id")));
        a.put("attachmentName", u.fileName);
        a.put("attachmentWebAddr", url.substring(url.indexOf("/file/") + "/file".length())); // below the file host's /file
        a.put("attachmentSuffix", mime);
        a.put("attachmentSize", u.data.length);
        a.put("attachmentUploadTime", a.get("createTime"));
        a.put("attachmentContentType", contentType(mime, u.extension()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("data", Arrays.asList(a));
        return Response.json(out);
    }

    /** The library's kinds: image, video, audio, pdf, doc, xls, zip, or other. */
    private static String contentType(String mime, String extension) {
        String kind = mime == null ? "" : mime.replaceAll("/.*", "");
        if (kind.equals("image") || kind.equals("video") || kind.equals("audio")) {
            return kind;
        }
        String ext = extension.replace(".", "").toLowerCase();
        return Arrays.asList("pdf", "doc", "xls", "zip").contains(ext) ? ext : "other";
    }

    /** POST /resourceAttachment/{school|classes} (attachmentId[, classesId, courseId, open]): a resource made of an upload. */
    private static Response addResource(Request r) {
        if (r.user == null) {
            return Response.status(401);
        }
        Map<String, Object> a = r.store.first(ATTACHMENT, "attachmentId", r.param("attachmentId"));
        if (a == null) {
            return Response.status(404);
        }
        Map<String, Object> attachment = new LinkedHashMap<>();
        a.forEach((k, v) -> {
            if (k.startsWith("attachment")) {
                attachment.put(k, v);
            }
        });
        Map<String, Object> res = r.server.addRecord(r, RESOURCE);
        res.put("type", "school");
        res.put("resourceId", res.get("id"));
        res.put("schoolId", r.user.get("schoolId"));
        res.put("from", r.user.get("name"));
        res.put("downloadCount", 0);
        Map<String, Object> course = r.param("courseId") == null ? null : r.store.get(COURSE, r.param("courseId"));
        if (course != null) {
            res.put("courseName", course.get("name"));
        }
        if (a.get("parentAttachmentId") != null) {
            res.put("parentAttachmentId", a.get("parentAttachmentId"));
        }
        res.put("attachment", attachment);
        return Response.json(res);
    }

    /**
     * GET /resourceAttachment?type[&courseId&classesId&grade&tags&contentType]: top-level resources (folder contents
     * are listed by getByParentAttachmentId); contentType is a comma list of attachment kinds.
     */
    private static Response resources(Request r) {
        if ("classes".equals(r.param("type"))) {
            return CourseRoutes.classResources(r);
        }
        Map<String, String> params = ofSchool(r);
        String kinds = params.remove("contentType");
        params.remove("rows");
        List<Map<String, Object>> out = r.store.query(RESOURCE, params, true);
        out.removeIf(m -> m.get("parentAttachmentId") != null || kinds != null
                && !Arrays.asList(kinds.split(",")).contains(Store.text(((Map<?, ?>) m.get("attachment")).get("attachmentContentType"))));
        return Response.json(page(out, r));
    }

    /** A page of a list, by the request's page and rows (all of it without rows). */
    static List<Map<String, Object>> page(List<Map<String, Object>> list, Request r) {
        int rows = (int) Store.asLong(r.param("rows"), 0);
        if (rows <= 0) {
            return list;
        }
        int from = (int) Math.min(list.size(), Store.asLong(r.param("page"), 0) * rows);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + rows)));
    }
}
