package stubserver;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The education area's own routes on the server stand-in (where the generic store can't give the shape a screen reads). */
final class EducationRoutes {

    private static final String EREST = CoreRoutes.EREST;
    private static final String NEWS = EREST + "/news";
    private static final String QUESTION = EREST + "/question";

    private EducationRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", EREST + "/activity/select", EducationRoutes::banner);
        s.route("GET", CoreRoutes.EDUCATION + "/available",
                r -> Response.json(r.store.where(CoreRoutes.EDUCATION, "available", true)));
        s.route("GET", NEWS + "/v2", r -> Response.json(r.store.query(NEWS, r.params, true)));
        s.route("GET", NEWS + "/exam", EducationRoutes::exam);
        s.route("GET", QUESTION, EducationRoutes::questions);
        s.route("GET", QUESTION + "/{id}", EducationRoutes::question);
        s.route("GET", CoreRoutes.SCHOOL, EducationRoutes::schools);
    }

    /** GET /activity/select?educationId: the home banner, {marquee: [...], activity: [...]} of that bureau. */
    private static Response banner(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("marquee", r.store.query(EREST + "/marquee", r.params, true));
        out.put("activity", r.store.query(EREST + "/activity", r.params, true));
        return Response.json(out);
    }

    /** GET /news/exam: the recruitment news (those with a typeName), grouped by type, at most rows of each type. */
    private static Response exam(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.remove("page");
        params.remove("rows");
        long rows = Store.asLong(r.param("rows"), Long.MAX_VALUE);
        Map<String, List<Map<String, Object>>> byType = new LinkedHashMap<>();
        for (Map<String, Object> n : r.store.query(NEWS, params, true)) {
            if (n.get("typeName") != null) {
                List<Map<String, Object>> group = byType.computeIfAbsent(Store.text(n.get("type")), k -> new ArrayList<>());
                if (group.size() < rows) {
                    group.add(n);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        byType.values().forEach(out::addAll);
        return Response.json(out);
    }

    /** GET /question?educationId[&userId]: all questions of the bureau; userId only names the asker (the app splits mine/others). */
    private static Response questions(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.remove("userId");
        return Response.json(r.store.query(QUESTION, params, true));
    }

    /** GET /question/{id}: the question with its answerList (the answers POSTed to /answer/{id}). */
    private static Response question(Request r) {
        Map<String, Object> q = r.store.get(QUESTION, r.var("id"));
        if (q == null) {
            return Response.status(200); // an empty 200, as the generic store answers a removed record
        }
        q = new LinkedHashMap<>(q);
        q.put("answerList", r.store.query(EREST + "/answer/" + r.var("id"), new LinkedHashMap<>(), false));
        return Response.json(q);
    }

    /**
     * GET /school?keyword&region&years: schools whose name holds the keyword, in the region or below it
     * (a code without its trailing "00"s is a prefix); filtered before paging would cut them, so every match is returned.
     */
    private static Response schools(Request r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        String keyword = params.remove("keyword");
        String region = params.remove("region");
        params.remove("page");
        params.remove("rows");
        keyword = keyword == null ? "" : keyword;
        String prefix = region == null ? "" : region.replaceAll("(00)+$", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> school : r.store.query(CoreRoutes.SCHOOL, params, false)) {
            if (String.valueOf(school.get("name")).contains(keyword)
                    && String.valueOf(school.get("region")).startsWith(prefix)) {
                out.add(school);
            }
        }
        return Response.json(out);
    }
}
