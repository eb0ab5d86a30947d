package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the real one can't be had).
 *
 * One HTTP server on a free loopback port serves every host the app knows
 * (/child_spring/rest, /child_spring_education/rest, /newchild/college,
 * /courseScore/api, /clock and the image hosts' /file paths). On start it sets
 * the system properties "child.server", "child.images" and
 * "child.education.images", which OfficialEducation reads, to its own URL.
 *
 * Requests go to a registered route when one matches (CoreRoutes and the other
 * XxxRoutes, listed in registerAll), else to a generic store of records
 * keyed by path: POST adds, GET lists (filtered, paged) or gets path/{id},
 * PUT updates, DELETE removes; uploaded files are served back under /file.
 * Data comes from one seed file (system property "stub.seed", default
 * stubs/server/seed.json); reset() reloads it and drops the sessions.
 * The session is the cookie "rsessionid" that the login routes hand out.
 */
public final class StubServer {

    /** Every team's routes, in one place. */
    static void registerAll(StubServer s) {
        CoreRoutes.register(s);
        EducationRoutes.register(s);
        SchoolRoutes.register(s);
        UserClassesRoutes.register(s);
        UserRoutes.register(s);
        CourseRoutes.register(s);
        VgsRoutes.register(s);
    }

    public interface Handler {
        Response handle(Request r) throws Exception;
    }

    private static StubServer shared;

    private final Store store = new Store();
    private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
    private final boolean log = Boolean.getBoolean("stub.log");
    private HttpServer http;
    private ExecutorService pool;
    private String url;

    private StubServer() {
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.store.load(s.seed);
            registerAll(s);
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::exchange);
            // started from a daemon thread so the dispatcher is a daemon too and never holds the JVM
            Thread starter = new Thread(s.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
        System.setProperty("child.server", s.url);
        System.setProperty("child.images", s.url);
        System.setProperty("child.education.images", s.url);
        return s;
    }

    /** One server per JVM (per class loader), started on first use. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    /** Reloads the seed and drops every session. */
    public synchronized void reset() {
        try {
            store.load(seed);
        } catch (IOException e) {
            throw new IllegalStateException("stub server seed: " + e, e);
        }
        sessions.clear();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    /** Registers a handler; the pattern may hold {name} segments, read with r.var("name"). */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Opens a session for a user record and returns its id (the rsessionid cookie value). */
    public synchronized String login(Map<String, Object> user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user);
        return id;
    }

    // ---- request handling ----

    private void exchange(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = read(ex);
            synchronized (this) {
                synchronized (store) { // handlers change the store's live lists: tests reading the store wait for them
                    res = dispatch(req);
                }
            }
            if (log) {
                System.out.println("stub: " + req.method + " " + req.path + " " + req.params + " -> " + res.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.text(e.toString()).withStatus(500);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Response dispatch(Request req) throws Exception {
        // a session the server no longer knows (expired, or dropped by reset()) must log in again
        if (req.sessionId != null && req.user == null && !req.path.contains("/auth")) {
            return Response.status(401);
        }
        Route best = null;
        Map<String, String> vars = null;
        for (Route r : routes) {
            Map<String, String> v = r.match(req.method, req.path);
            if (v != null && (best == null || r.literals > best.literals)) {
                best = r;
                vars = v;
            }
        }
        if (best != null) {
            req.vars.putAll(vars);
            return best.handler.handle(req);
        }
        return generic(req);
    }

    private static final String[] FILE_PREFIXES = {"/child_spring_education/file/", "/child_spring/file/", "/file/"};

    /** The generic store: files, then collections keyed by path (see the class comment). */
    private Response generic(Request r) {
        String path = r.path;
        for (String prefix : FILE_PREFIXES) {
            if (path.startsWith(prefix) && r.method.equals("GET")) {
                byte[] data = store.file(path.substring(prefix.length()));
                return data == null ? Response.status(404) : new Response(200,
                        contentType(path), data);
            }
        }
        String collection = path;
        String id = null;
        int slash = path.lastIndexOf('/');
        if (!store.has(path) && path.substring(slash + 1).matches("\\d+")) {
            collection = path.substring(0, slash);
            id = path.substring(slash + 1);
        }
        if (id == null && r.method.equals("PUT")) {
            id = r.params.get("id");
        }
        switch (r.method) {
            case "GET":
                if (id == null) {
                    return Response.json(store.query(collection, r.params, true));
                }
                Map<String, Object> found = store.get(collection, id);
                // an unknown id answers an empty 200, which the detail screens read as "removed"
                return found == null ? Response.status(200) : Response.json(found);
            case "POST":
                // POST path/{id} of an existing record updates it, as PUT does
                Map<String, Object> old = id == null ? null : store.get(collection, id);
                return old == null ? Response.json(addRecord(r, path)) : update(r, old);
            case "PUT":
                Map<String, Object> rec = store.get(collection, id);
                return rec == null ? Response.status(404) : update(r, rec);
            case "DELETE":
                return Response.status(id != null && store.remove(collection, id) ? 200 : 404);
            default:
                return Response.status(405);
        }
    }

    private Response update(Request r, Map<String, Object> rec) {
        r.params.forEach((k, v) -> {
            if (!k.equals("id")) {
                rec.put(k, v);
            }
        });
        saveFiles(r, rec);
        rec.put("updateTime", System.currentTimeMillis());
        return Response.json(rec);
    }

    /** Adds a record made of the form fields, the caller's user and the uploaded files. */
    public Map<String, Object> addRecord(Request r, String collection) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", store.newId());
        r.params.forEach((k, v) -> rec.putIfAbsent(k, v));
        if (r.user != null) {
            rec.put("createUserId", r.user.get("id"));
            rec.put("createUserName", r.user.get("name"));
            rec.put("createUserType", r.user.get("type"));
        }
        saveFiles(r, rec);
        return store.add(collection, rec);
    }

    /** Stores uploads as upload/{recordId}/{n}.{ext}; the record gets {field}=count and files=[urls]. */
    @SuppressWarnings("unchecked")
    private void saveFiles(Request r, Map<String, Object> rec) {
        if (r.files.isEmpty()) {
            return;
        }
        List<Object> urls = (List<Object>) rec.computeIfAbsent("files", k -> new ArrayList<>());
        for (Map.Entry<String, List<Upload>> e : r.files.entrySet()) {
            for (Upload u : e.getValue()) {
                String name = "upload/" + rec.get("id") + "/" + (urls.size() + 1) + u.extension();
                store.putFile(name, u.data);
                urls.add(url + "/child_spring/file/" + name);
            }
            rec.put(e.getKey(), e.getValue().size());
        }
    }

    private static String contentType(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t == null ? "application/octet-stream" : t;
    }

    private Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.server = this;
        r.store = store;
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("rsessionid")) {
                    r.sessionId = kv[1];
                }
            }
        }
        synchronized (this) {
            r.user = r.sessionId == null ? null : sessions.get(r.sessionId);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void multipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // minus CRLF
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                Upload u = new Upload();
                u.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                u.contentType = headers.matches("(?si).*content-type:.*")
                        ? headers.replaceAll("(?si).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                u.data = data;
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the types handlers see ----

    public static final class Request {
        public String method;
        public String path;
        /** Values of the route's {name} segments. */
        public final Map<String, String> vars = new LinkedHashMap<>();
        /** Query and form fields (multipart text fields too). */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Uploaded files by field name. */
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();
        public String sessionId;
        /** The session's user record ({id, name, type, schoolId, ...}) or null. */
        public Map<String, Object> user;
        public Store store;
        public StubServer server;

        public String var(String name) {
            return vars.get(name);
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final class Upload {
        public String fileName;
        public String contentType;
        public byte[] data;

        String extension() {
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            return dot < 0 ? "" : fileName.substring(dot);
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, "application/json;charset=UTF-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String text) {
            return new Response(200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain;charset=UTF-8", new byte[0]);
        }

        public Response withStatus(int status) {
            return new Response(status, type, body);
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                n += p.startsWith("{") ? 0 : 1;
            }
            this.literals = n;
        }

        Map<String, String> match(String m, String path) {
            String[] segs = path.split("/");
            if (!method.equals(m) || segs.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return vars;
        }
    }
}
