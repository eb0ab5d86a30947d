package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server stand-in's data: collections of records keyed by request path
 * (e.g. "/child_spring/rest/news"), loaded from the seed file, plus uploaded
 * files keyed by their name under /file. Records are Json maps; ids are numbers.
 */
public final class Store {

    /** Query keys that page or describe the request and never filter records. */
    static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList(
            "page", "rows", "version", "start", "count", "_", "t"));

    private final Map<String, List<Map<String, Object>>> collections = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long nextId;

    /** Loads the seed: a JSON object whose keys starting with "/" are collections. */
    @SuppressWarnings("unchecked")
    synchronized void load(Path seed) throws IOException {
        collections.clear();
        files.clear();
        nextId = 100000;
        Map<String, Object> root = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : root.entrySet()) {
            if (!e.getKey().startsWith("/")) {
                continue; // comments and notes
            }
            List<Map<String, Object>> records = list(e.getKey());
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, Object> r = (Map<String, Object>) o;
                records.add(r);
                nextId = Math.max(nextId, asLong(r.get("id"), 0) + 1);
            }
        }
    }

    public synchronized boolean has(String path) {
        return collections.containsKey(path);
    }

    /** The live list of a collection, created empty when absent. */
    public synchronized List<Map<String, Object>> list(String path) {
        return collections.computeIfAbsent(path, k -> new ArrayList<>());
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** Adds a record: gives it an id, createTime and updateTime when it has none. */
    public synchronized Map<String, Object> add(String path, Map<String, Object> record) {
        long now = System.currentTimeMillis();
        if (record.get("id") == null) {
            record.put("id", newId());
        }
        record.putIfAbsent("createTime", now);
        record.putIfAbsent("updateTime", now);
        list(path).add(record);
        return record;
    }

    public synchronized Map<String, Object> get(String path, Object id) {
        for (Map<String, Object> r : list(path)) {
            if (same(r.get("id"), id)) {
                return r;
            }
        }
        return null;
    }

    public synchronized boolean remove(String path, Object id) {
        return list(path).removeIf(r -> same(r.get("id"), id));
    }

    /** Records whose fields equal every given value (field/value pairs). */
    public synchronized List<Map<String, Object>> where(String path, Object... pairs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(path)) {
            boolean ok = true;
            for (int k = 0; k < pairs.length; k += 2) {
                ok &= matches(r.get((String) pairs[k]), pairs[k + 1]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized Map<String, Object> first(String path, Object... pairs) {
        List<Map<String, Object>> l = where(path, pairs);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The generic listing: records filtered by the query fields they carry
     * (a record without the field is kept; empty values and paging keys are
     * ignored), sorted by id (newest first or seed order), paged by page/rows.
     */
    public synchronized List<Map<String, Object>> query(String path, Map<String, String> params,
                                                        boolean newestFirst) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(path)) {
            boolean ok = true;
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (NOT_FILTERS.contains(p.getKey()) || p.getValue().isEmpty()
                        || !r.containsKey(p.getKey())) {
                    continue;
                }
                ok &= matches(r.get(p.getKey()), p.getValue());
            }
            if (ok) {
                out.add(r);
            }
        }
        Comparator<Map<String, Object>> byId = Comparator.comparingLong(r -> asLong(r.get("id"), 0));
        out.sort(newestFirst ? byId.reversed() : byId);
        int rows = (int) asLong(params.get("rows"), 0);
        if (rows > 0) {
            int from = (int) Math.min(out.size(), asLong(params.get("page"), 0) * rows);
            out = new ArrayList<>(out.subList(from, Math.min(out.size(), from + rows)));
        }
        return out;
    }

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- value helpers ----

    /** Equal as text (so 10, 10L and "10" are the same); a list value matches if any element does. */
    public static boolean matches(Object value, Object wanted) {
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (same(o, wanted)) {
                    return true;
                }
            }
            return false;
        }
        return same(value, wanted);
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    public static String text(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return Long.toString(((Double) v).longValue());
        }
        return v == null ? null : v.toString();
    }

    public static long asLong(Object v, long otherwise) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? otherwise : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
