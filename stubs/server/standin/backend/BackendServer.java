// Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver) that
// answers the app's API requests from the state kept in Store. API root: /api. It also
// serves the one-time upload URLs (/upload/{key}), and media files (/media/...).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.backend.Store.ApiError;

public final class BackendServer {
    /** Seed and media files, relative to the working directory (the project root under Maven). */
    private static final String DIR = "stubs/server/";
    private static final int PAGE = 10;      // default page size of paged lists
    private static final int ALL = 0;        // one page with every item
    private static volatile boolean verbose;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String base;

    private BackendServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        try {
            store = new Store(Paths.get(DIR + "seed.json"), base);
        } catch (IOException | JSONException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state from the seed file on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed file " + DIR + "seed.json: " + e.getMessage(), e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** http://localhost:port, the root of every URL this server hands out. */
    public String baseUrl() {
        return base;
    }

    /** Runs until killed; optional argument: the port (default 8080). */
    public static void main(String[] args) {
        verbose = true;
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend listening on " + s.base + "/api");
    }

    // ------------------------------------------------------------------ request handling

    private static final class Req {
        final HttpExchange ex;
        final String method, rawPath;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> q = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            rawPath = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            try {
                for (String s : rawPath.split("/", -1)) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                seg.remove(0);                                                 // before the leading "/"
                if (seg.size() > 1 && seg.get(seg.size() - 1).isEmpty()) seg.remove(seg.size() - 1);  // "partner/"
                if (raw != null) {
                    for (String pair : raw.split("&")) {
                        if (pair.isEmpty()) continue;
                        int i = pair.indexOf('=');
                        String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                        q.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "malformed URL encoding");
            }
            body = ex.getRequestBody().readAllBytes();
        }

        String token() {
            return q.get("services_token");
        }

        /** The JSON body; an empty body (the app sends none on bookmark, log-view, delist) is {}. */
        JSONObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JSONObject();
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                throw new ApiError(400, "the body is not a JSON object");
            }
        }

        void want(String verb) {
            if (!method.equals(verb)) throw new ApiError(405, method + " not allowed on " + rawPath);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            Req r = new Req(ex);
            String top = r.seg.isEmpty() ? "" : r.seg.get(0);
            List<String> rest = r.seg.subList(Math.min(1, r.seg.size()), r.seg.size());
            if (top.equals("api")) {
                status = 200;
                send(ex, 200, "application/json; charset=utf-8", api(r, rest).toString().getBytes(StandardCharsets.UTF_8));
            } else if (top.equals("upload") && rest.size() == 1) {
                r.want("POST");
                status = 200;
                send(ex, 200, "application/json; charset=utf-8", upload(r, rest.get(0)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (top.equals("media")) {
                status = media(r, rest);
            } else {
                throw new ApiError(404, "no such path: " + r.rawPath);
            }
        } catch (ApiError e) {
            status = e.status;
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "internal error: " + e);
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    /** Routes /api/...; every success is a 200 with a JSON object. */
    private JSONObject api(Req r, List<String> s) throws JSONException {
        int n = s.size();
        String head = n == 0 ? "" : s.get(0), tok = r.token();
        switch (head) {
            case "account":
                if (n == 1) { r.want("POST"); return store.register(r.json()); }
                if (n == 2 && s.get(1).equals("login")) { r.want("POST"); return store.login(r.json()); }
                if (n == 2 && s.get(1).equals("forgot-password")) { r.want("POST"); return store.forgotPassword(r.json()); }
                if (n == 2) { r.want("PUT"); return store.editAccount(tok, s.get(1), r.json()); }
                if (n == 3 && s.get(2).equals("delete")) { r.want("POST"); return store.deleteAccount(tok, s.get(1), r.json()); }
                break;
            case "entity":
                if (n == 1) { r.want("GET"); return page(r, store.entities(r.q, tok), PAGE); }
                if (n == 2) { r.want("GET"); return store.entity(s.get(1), tok); }
                if (n == 3) {
                    switch (s.get(2)) {
                        case "log-view": r.want("POST"); return store.logView(s.get(1), r.q.get("checksum"));
                        case "comments": r.want("GET"); return page(r, store.comments(s.get(1)), ALL);
                        case "related": r.want("GET"); return page(r, store.related(s.get(1), tok), ALL);
                        case "bookmark": r.want("POST"); return store.bookmark(tok, s.get(1), r.q.get("action"));
                        default: break;
                    }
                }
                break;
            case "remark":
                if (n == 1) { r.want("POST"); return store.remark(tok, r.json()); }
                break;
            case "application":
                if (n == 1) { r.want("POST"); return store.apply(tok, r.json()); }
                break;
            case "menu":
                if (n == 2) { r.want("GET"); return page(r, store.menu(s.get(1)), ALL); }
                break;
            case "department":
                if (n == 1) { r.want("GET"); return page(r, store.departments(), ALL); }
                break;
            case "partner":
                if (n == 1) { r.want("GET"); return page(r, store.partners(r.q), ALL); }
                break;
            case "faq":
                if (n == 1) { r.want("GET"); return page(r, store.faq(), ALL); }
                break;
            case "event":
                if (n == 1) { r.want("GET"); return page(r, store.events(), ALL); }
                break;
            case "news":
                if (n == 1) { r.want("GET"); return page(r, store.news(tok), PAGE); }
                break;
            case "applicant-video":
                if (n == 1 && r.method.equals("GET")) return page(r, store.videos(tok), PAGE);
                if (n == 1) { r.want("POST"); return store.createVideo(tok, r.json()); }
                if (n == 2) { r.want("PUT"); return store.updateVideo(tok, s.get(1), r.json()); }
                if (n == 3 && s.get(2).equals("delist")) { r.want("POST"); return store.delistVideo(tok, s.get(1)); }
                break;
            case "push_notifications":
                if (n == 1 && r.method.equals("POST")) return store.pushRegister(tok, r.json());
                if (n <= 2) { r.want("DELETE"); return store.pushDelete(n == 2 ? s.get(1) : ""); }
                break;
            default:
                break;
        }
        throw new ApiError(404, "no such path: " + r.rawPath);
    }

    /**
     * One page of a list: {"items":[...],"pager":{"next":url}}, or "pager":{} on the last page.
     * Page size from count= (else the default; ALL puts everything on one page), page number from
     * page= (1-based). The next link repeats every query parameter, services_token included.
     */
    private JSONObject page(Req r, List<JSONObject> all, int defaultCount) throws JSONException {
        int count = positive(r.q.get("count"), defaultCount == ALL ? Math.max(1, all.size()) : defaultCount);
        int page = positive(r.q.get("page"), 1);
        int from = (int) Math.min((long) (page - 1) * count, all.size()), to = Math.min(from + count, all.size());
        String[] fields = r.q.containsKey("fields") ? r.q.get("fields").split(",") : null;
        JSONArray items = new JSONArray();
        for (JSONObject o : all.subList(from, to)) {
            if (fields != null) {
                JSONObject f = new JSONObject();
                for (String k : fields) if (o.has(k.trim())) f.put(k.trim(), o.get(k.trim()));
                o = f;
            }
            items.put(o);
        }
        JSONObject pager = new JSONObject();
        if (to < all.size()) {
            StringBuilder next = new StringBuilder(base).append(r.rawPath).append('?');
            for (Map.Entry<String, String> e : r.q.entrySet()) {
                if (!e.getKey().equals("page")) next.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
            }
            pager.put("next", next.append("page=").append(page + 1).toString());
        }
        return new JSONObject().put("items", items).put("pager", pager);
    }

    // ------------------------------------------------------------------ upload and media

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Takes a multipart/form-data body with one part named "file"; answers {url,hash,name,size}. */
    private JSONObject upload(Req r, String key) throws JSONException {
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = BOUNDARY.matcher(type);
        if (!type.toLowerCase().startsWith("multipart/") || !m.find()) {
            throw new ApiError(400, "expected a multipart/form-data body with a part named file");
        }
        byte[] delim = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;     // closing delimiter
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(b, ("\r\n--" + new String(delim, 2, delim.length - 2, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            String headers = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher name = NAME.matcher(line.substring(line.indexOf(':') + 1));
                if (name.find() && name.group(1).equals("file")) {
                    Matcher fn = FILENAME.matcher(line);
                    return store.upload(key, fn.find() ? fn.group(1) : null, Arrays.copyOfRange(b, headEnd + 4, next));
                }
            }
            pos = next + 2;
        }
        throw new ApiError(400, "the multipart body has no part named file");
    }

    /** GET /media/{file} (png/mp4 beside the seed) or /media/uploads/{videoId}/{name}; honours Range. */
    private int media(Req r, List<String> s) throws IOException {
        if (!r.method.equals("HEAD")) r.want("GET");
        byte[] data = null;
        String name = s.isEmpty() ? "" : s.get(s.size() - 1);
        if (s.size() == 1 && name.matches("[A-Za-z0-9_-]+\\.(png|mp4)")) {
            Path p = Paths.get(DIR, name);
            if (Files.isRegularFile(p)) data = Files.readAllBytes(p);
        } else if (s.size() == 3 && s.get(0).equals("uploads")) {
            data = store.uploadedFile(s.get(1), name);
        }
        if (data == null) throw new ApiError(404, "no such media: " + r.rawPath);
        String type = name.toLowerCase().endsWith(".png") ? "image/png" : "video/mp4";
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(r.ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            long len = data.length, from, to;
            if (range.group(1).isEmpty()) {                                                  // suffix: last N bytes
                from = Math.max(0, len - Long.parseLong(range.group(2)));
                to = len - 1;
            } else {
                from = Long.parseLong(range.group(1));
                to = range.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(range.group(2)));
            }
            if (from >= len || from > to) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(r.ex, 416, type, new byte[0]);
                return 416;
            }
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            send(r.ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
            return 206;
        }
        send(r.ex, 200, type, data);
        return 200;
    }

    // ------------------------------------------------------------------ helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equalsIgnoreCase("HEAD") || body.length == 0;
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) ex.getResponseBody().write(body);
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        String json;
        try {
            json = new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            json = "{\"error\":\"error\"}";
        }
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int positive(String v, int fallback) {
        try {
            int n = Integer.parseInt(v.trim());
            return n > 0 ? n : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Form-encodes a query key or value, keeping [ ] and , literal as the app itself sends them. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("%5B", "[").replace("%5D", "]").replace("%2C", ",");
    }
}
