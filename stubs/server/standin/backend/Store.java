// Stand-in for the app's backend server: the in-memory state behind the HTTP routes (seed data,
// accounts, tokens, bookmarks, applications, comments, applicant videos, push registrations and
// news). Every start loads the seed file afresh; nothing is written back to disk.
package standin.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    /** The only date format the app parses (local time, no zone). */
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** An error answered as {"error": message} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class User {
        long id;
        String mail, pass, firstname = "", lastname = "", dob, phone, gender;
        List<String> departments = new ArrayList<>();
        final Map<Long, Long> bookmarks = new LinkedHashMap<>();        // entity id -> sequence
        final Map<Long, JSONObject> applications = new HashMap<>();     // job id -> Status (+job_id, video_id)
        final List<JSONObject> news = new ArrayList<>();

        User copyFields(User to) {
            to.id = id; to.mail = mail; to.pass = pass; to.firstname = firstname; to.lastname = lastname;
            to.dob = dob; to.phone = phone; to.gender = gender; to.departments = new ArrayList<>(departments);
            return to;
        }
    }

    private static final class Video {
        long id, userId;
        String title, timestamp, fileName;
        byte[] data;
        JSONObject upload;
        boolean attached, delisted;
    }

    final String base;
    private final Map<String, JSONObject> departments = new LinkedHashMap<>();
    private final Map<Long, JSONObject> partners = new LinkedHashMap<>();
    private final Map<String, JSONArray> menus = new HashMap<>();
    private final Map<Long, JSONObject> entities = new LinkedHashMap<>();
    private final JSONArray faq, events;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, List<JSONObject>> comments = new HashMap<>();
    private final Map<Long, Integer> views = new HashMap<>();
    private final Map<Long, Video> videos = new LinkedHashMap<>();
    private final Map<String, Long> uploadKeys = new HashMap<>();
    private final Map<String, JSONObject> push = new LinkedHashMap<>();  // reg id -> {token,type,user_id}
    private long nextUser = 1, nextComment = 1, nextApplication = 1, nextNews = 1, nextVideo = 1, seq = 1;
    private final SecureRandom random = new SecureRandom();

    /** Loads the seed; every "{base}" in it becomes this server's http://localhost:port. */
    Store(Path seedFile, String base) throws IOException, JSONException {
        this.base = base;
        JSONObject seed = new JSONObject(Files.readString(seedFile, StandardCharsets.UTF_8).replace("{base}", base));
        for (JSONObject d : objects(seed.getJSONArray("departments"))) departments.put(d.getString("no"), d);
        for (JSONObject p : objects(seed.getJSONArray("partners"))) partners.put(p.getLong("id"), p);
        JSONObject m = seed.getJSONObject("menus");
        for (Iterator<String> it = m.keys(); it.hasNext(); ) {
            String k = it.next();
            menus.put(k, m.getJSONArray(k));
        }
        for (JSONObject e : objects(seed.getJSONArray("entities"))) entities.put(e.getLong("id"), e);
        faq = seed.getJSONArray("faq");
        events = seed.getJSONArray("events");
        for (JSONObject a : objects(seed.optJSONArray("accounts"))) {
            User u = new User();
            u.id = a.getLong("id");
            applyAccount(u, a);
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
        }
        for (JSONObject c : objects(seed.optJSONArray("comments"))) {
            User u = users.get(c.getLong("author_id"));
            addComment(c.getLong("entity_id"), u.id, u.firstname, u.lastname, c.getString("comment"), c.getString("timestamp"));
        }
    }

    // ------------------------------------------------------------------ accounts

    synchronized JSONObject register(JSONObject b) throws JSONException {
        required(b, "mail");
        required(b, "pass");
        User u = new User();
        u.id = nextUser;
        applyAccount(u, b);
        nextUser++;
        users.put(u.id, u);
        return userJson(u);
    }

    synchronized JSONObject login(JSONObject b) throws JSONException {
        String mail = b.optString("name", b.optString("mail")).trim();
        if (mail.isEmpty()) throw new ApiError(400, "name (the e-mail) is required");
        required(b, "pass");
        User u = byMail(mail);
        if (u == null) throw new ApiError(404, "unknown mail");
        if (!u.pass.equals(b.optString("pass"))) throw new ApiError(403, "wrong password");
        String token = newKey();
        tokens.put(token, u.id);
        return new JSONObject().put("access_token", token).put("user", userJson(u));
    }

    synchronized JSONObject editAccount(String token, String uid, JSONObject b) throws JSONException {
        User u = ownAccount(token, uid);
        if (!b.has("oldpass")) throw new ApiError(400, "oldpass is required");
        if (!u.pass.equals(b.optString("oldpass"))) throw new ApiError(403, "wrong password");
        User edited = u.copyFields(new User());
        applyAccount(edited, b);          // validates everything before anything changes
        edited.copyFields(u);
        return userJson(u);
    }

    synchronized JSONObject deleteAccount(String token, String uid, JSONObject b) throws JSONException {
        User u = ownAccount(token, uid);
        required(b, "pass");
        if (!u.pass.equals(b.optString("pass"))) throw new ApiError(403, "wrong password");
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        push.values().removeIf(p -> p.optLong("user_id") == u.id);
        videos.values().removeIf(v -> v.userId == u.id);
        uploadKeys.values().removeIf(id -> !videos.containsKey(id));
        return new JSONObject().put("id", u.id).put("deleted", 1);
    }

    synchronized JSONObject forgotPassword(JSONObject b) throws JSONException {
        required(b, "mail");
        User u = byMail(b.optString("mail").trim());
        if (u == null) throw new ApiError(404, "unknown mail");
        return new JSONObject().put("mail", u.mail).put("sent", 1);
    }

    private User ownAccount(String token, String uid) {
        User me = user(token, true);
        User u = users.get(number(uid, 404, "unknown account: " + uid));
        if (u == null) throw new ApiError(404, "unknown account: " + uid);
        if (u != me) throw new ApiError(403, "the services_token does not belong to account " + uid);
        return u;
    }

    private void applyAccount(User u, JSONObject b) throws JSONException {
        if (b.has("mail")) {
            String mail = b.optString("mail").trim();
            if (!mail.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(400, "invalid mail: " + mail);
            User other = byMail(mail);
            if (other != null && other.id != u.id) throw new ApiError(409, "mail already registered: " + mail);
            u.mail = mail;
        }
        if (b.has("pass")) {
            if (b.optString("pass").isEmpty()) throw new ApiError(400, "pass must not be empty");
            u.pass = b.optString("pass");
        }
        if (b.has("firstname")) u.firstname = b.optString("firstname").trim();
        if (b.has("lastname")) u.lastname = b.optString("lastname").trim();
        JSONObject p = b.optJSONObject("profile");
        if (p == null) return;
        if (p.has("dob")) u.dob = dob(p.optString("dob").trim());
        if (p.has("departments")) {
            JSONArray a = p.optJSONArray("departments");
            if (a == null) throw new ApiError(400, "profile.departments must be an array");
            List<String> nos = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                Object o = a.get(i);
                String no = o instanceof JSONObject ? ((JSONObject) o).optString("no") : String.valueOf(o);
                if (!departments.containsKey(no)) throw new ApiError(400, "unknown department: " + no);
                if (!nos.contains(no)) nos.add(no);
            }
            u.departments = nos;
        }
        if (p.has("phone")) u.phone = p.optString("phone").trim();
        if (p.has("gender")) {
            String g = p.optString("gender").trim();
            if (!g.isEmpty() && !g.equals("M") && !g.equals("F")) throw new ApiError(400, "gender must be M or F");
            u.gender = g.isEmpty() ? null : g;
        }
    }

    private static String dob(String s) {
        if (s.isEmpty()) return null;
        try {
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay().format(TS);
            return LocalDateTime.parse(s.length() > 19 ? s.substring(0, 19) : s).format(TS);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "dob must be yyyy-MM-ddTHH:mm:ss: " + s);
        }
    }

    private JSONObject userJson(User u) throws JSONException {
        JSONObject profile = new JSONObject();
        if (u.dob != null) profile.put("dob", u.dob);
        JSONArray deps = new JSONArray();
        for (String no : u.departments) deps.put(copy(departments.get(no)));
        profile.put("departments", deps);
        if (u.phone != null) profile.put("phone", u.phone);
        if (u.gender != null) profile.put("gender", u.gender);
        return new JSONObject().put("id", u.id).put("mail", u.mail).put("firstname", u.firstname)
                .put("lastname", u.lastname).put("profile", profile);
    }

    private User byMail(String mail) {
        for (User u : users.values()) if (u.mail.equalsIgnoreCase(mail)) return u;
        return null;
    }

    /** The token's user; when required, a missing or unknown token is a 401. */
    private User user(String token, boolean required) {
        Long id = token == null ? null : tokens.get(token);
        User u = id == null ? null : users.get(id);
        if (u == null && required) {
            throw new ApiError(401, token == null || token.isEmpty() ? "services_token is required" : "unknown services_token");
        }
        return u;
    }

    // ------------------------------------------------------------------ push

    synchronized JSONObject pushRegister(String token, JSONObject b) throws JSONException {
        User u = user(token, true);
        String reg = b.optString("token").trim();
        if (reg.isEmpty()) throw new ApiError(400, "token is required");
        String type = b.optString("type", "android");
        push.put(reg, new JSONObject().put("token", reg).put("type", type).put("user_id", u.id));
        return new JSONObject().put("token", reg).put("type", type);
    }

    synchronized JSONObject pushDelete(String regId) throws JSONException {
        if (push.remove(regId) == null) throw new ApiError(404, "unknown push registration: " + regId);
        return new JSONObject().put("token", regId).put("removed", 1);
    }

    // ------------------------------------------------------------------ entities

    /** Lists entities for the entity, partner and menu feeds: filters and orders from the query. */
    synchronized List<JSONObject> entities(Map<String, String> q, String token) throws JSONException {
        boolean bookmarked = "1".equals(q.get("parameters[bookmark]"));
        boolean applied = "1".equals(q.get("filters[applied_for]"));
        String videoId = q.get("parameters[application][video_id]");
        User u = user(token, bookmarked || applied || videoId != null);
        Set<String> types = set(q.get("parameters[type]")), contracts = set(q.get("boost_values[contract]")),
                salaries = set(q.get("boost_values[salary]")), companies = set(q.get("parameters[company]")),
                categories = set(q.get("parameters[category]")), ids = set(q.get("parameters[id]"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : entities.values()) {
            long id = e.getLong("id");
            JSONObject app = u == null ? null : u.applications.get(id);
            if (!matches(types, e.optString("type")) || !matches(contracts, e.optString("contract"))
                    || !matches(salaries, e.optString("salary")) || !matches(companies, e.optString("company"))
                    || !matches(categories, e.optString("category")) || !matches(ids, String.valueOf(id))
                    || ("1".equals(q.get("parameters[promoted]")) && e.optInt("promoted") != 1)
                    || ("1".equals(q.get("parameters[premium]")) && e.optInt("premium") != 1)
                    || (bookmarked && !u.bookmarks.containsKey(id)) || (applied && app == null)
                    || (videoId != null && (app == null || !videoId.equals(app.optString("video_id"))))) {
                continue;
            }
            out.add(entityJson(e, u));
        }
        Comparator<JSONObject> order = Comparator.comparingLong(o -> -o.optLong("id"));      // newest first
        if (bookmarked) order = Comparator.comparingLong(o -> -u.bookmarks.get(o.optLong("id")));
        if (q.containsKey("order[popularity]")) order = by(o -> o.optLong("popularity"), q.get("order[popularity]")).thenComparing(order);
        if (q.containsKey("order[application]")) {
            order = by(o -> o.has("application") ? o.optJSONObject("application").optLong("id") : 0, q.get("order[application]")).thenComparing(order);
        }
        out.sort(order);
        return out;
    }

    synchronized JSONObject entity(String id, String token) throws JSONException {
        return entityJson(entity(id), user(token, false));
    }

    synchronized JSONObject logView(String id, String checksum) throws JSONException {
        JSONObject e = entity(id);
        if (!e.optString("checksum").equals(checksum)) throw new ApiError(400, "checksum does not match entity " + id);
        int n = views.merge(e.getLong("id"), 1, Integer::sum);
        return new JSONObject().put("id", e.getLong("id")).put("views", n);
    }

    /** Related jobs: same department first, then same contract, then the most popular. */
    synchronized List<JSONObject> related(String id, String token) throws JSONException {
        JSONObject e = entity(id);
        User u = user(token, false);
        JSONObject dep = e.optJSONObject("department");
        String no = dep == null ? "" : dep.optString("no"), contract = e.optString("contract");
        List<JSONObject> jobs = new ArrayList<>();
        for (JSONObject j : entities.values()) if (j != e && "job".equals(j.optString("type"))) jobs.add(j);
        Comparator<JSONObject> score = Comparator.comparingInt(j -> {
            JSONObject d = j.optJSONObject("department");
            return (d != null && !no.isEmpty() && no.equals(d.optString("no")) ? 2 : 0) + (!contract.isEmpty() && contract.equals(j.optString("contract")) ? 1 : 0);
        });
        jobs.sort(score.reversed().thenComparing(Comparator.comparingLong((JSONObject j) -> j.optLong("popularity")).reversed()));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : jobs.subList(0, Math.min(6, jobs.size()))) out.add(entityJson(j, u));
        return out;
    }

    synchronized JSONObject bookmark(String token, String id, String action) throws JSONException {
        User u = user(token, true);
        long eid = entity(id).getLong("id");
        if ("flag".equals(action)) u.bookmarks.putIfAbsent(eid, seq++);
        else if ("unflag".equals(action)) u.bookmarks.remove(eid);
        else throw new ApiError(400, "action must be flag or unflag");
        return new JSONObject().put("entity_id", eid).put("bookmark", u.bookmarks.containsKey(eid) ? 1 : 0);
    }

    private JSONObject entity(String id) {
        JSONObject e = entities.get(number(id, 404, "unknown entity: " + id));
        if (e == null) throw new ApiError(404, "unknown entity: " + id);
        return e;
    }

    /** The stored entity plus the computed comment_count and the user's bookmark and application. */
    private JSONObject entityJson(JSONObject e, User u) throws JSONException {
        long id = e.getLong("id");
        JSONObject o = copy(e);
        o.put("comment_count", comments.getOrDefault(id, List.of()).size());
        o.put("bookmark", u != null && u.bookmarks.containsKey(id) ? 1 : 0);
        JSONObject app = u == null ? null : u.applications.get(id);
        if (app != null) o.put("application", copy(app));
        return o;
    }

    // ------------------------------------------------------------------ comments

    synchronized List<JSONObject> comments(String id) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments.getOrDefault(entity(id).getLong("id"), List.of())) out.add(copy(c));
        Collections.reverse(out);                                                           // newest first
        return out;
    }

    synchronized JSONObject remark(String token, JSONObject b) throws JSONException {
        User u = user(token, true);
        required(b, "entity_id");
        long eid = entity(b.optString("entity_id")).getLong("id");
        String text = b.optString("comment").trim();
        if (text.isEmpty()) throw new ApiError(400, "comment is required");
        return copy(addComment(eid, u.id, u.firstname, u.lastname, text, LocalDateTime.now().format(TS)));
    }

    private JSONObject addComment(long eid, long authorId, String first, String last, String text, String ts) throws JSONException {
        JSONObject c = new JSONObject().put("id", nextComment++).put("entity_id", eid).put("author_id", authorId)
                .put("comment", text).put("author", new JSONObject().put("firstname", first).put("lastname", last))
                .put("timestamp", ts);
        comments.computeIfAbsent(eid, k -> new ArrayList<>()).add(c);
        return c;
    }

    // ------------------------------------------------------------------ applications and news

    synchronized JSONObject apply(String token, JSONObject b) throws JSONException {
        User u = user(token, true);
        required(b, "job_id");
        required(b, "video_id");
        JSONObject job = entity(b.optString("job_id"));
        long jid = job.getLong("id");
        if (!"job".equals(job.optString("type"))) throw new ApiError(400, "entity " + jid + " is not a job");
        Video v = videos.get(number(b.optString("video_id"), 404, "unknown video: " + b.optString("video_id")));
        if (v == null || v.userId != u.id) throw new ApiError(404, "unknown video: " + b.optString("video_id"));
        if (v.delisted) throw new ApiError(400, "video " + v.id + " is delisted");
        if (!v.attached) throw new ApiError(400, "video " + v.id + " has no uploaded file");
        if (u.applications.containsKey(jid)) throw new ApiError(409, "already applied to job " + jid);
        String now = LocalDateTime.now().format(TS);
        JSONObject status = new JSONObject().put("id", nextApplication++).put("status", "applied").put("timestamp", now)
                .put("job_id", jid).put("video_id", v.id);
        u.applications.put(jid, status);
        u.news.add(new JSONObject().put("id", nextNews++).put("user_id", u.id).put("job_id", jid)
                .put("description", "Votre candidature au poste « " + job.optString("title") + " » a bien été envoyée.")
                .put("uri", "/entity/" + jid).put("timestamp", now));
        return copy(status);
    }

    synchronized List<JSONObject> news(String token) throws JSONException {
        User u = user(token, true);
        List<JSONObject> out = new ArrayList<>();
        for (int i = u.news.size() - 1; i >= 0; i--) {
            JSONObject n = copy(u.news.get(i));
            JSONObject job = entities.get(n.optLong("job_id"));
            if (job != null) n.put("job", entityJson(job, u));
            out.add(n);
        }
        return out;
    }

    // ------------------------------------------------------------------ applicant videos

    synchronized JSONObject createVideo(String token, JSONObject b) throws JSONException {
        User u = user(token, true);
        Video v = new Video();
        v.id = nextVideo++;
        v.userId = u.id;
        v.title = b.optString("title").trim();
        if (v.title.isEmpty()) v.title = LocalDate.now().format(DateTimeFormatter.ofPattern("EE dd MMM y", Locale.UK));
        v.timestamp = LocalDateTime.now().format(TS);
        videos.put(v.id, v);
        String key = newKey();
        uploadKeys.put(key, v.id);
        return new JSONObject().put("id", v.id).put("title", v.title).put("timestamp", v.timestamp)
                .put("upload_url", base + "/upload/" + key);
    }

    /** The one-time key from upload_url authorises one upload for its video. */
    synchronized JSONObject upload(String key, String fileName, byte[] data) throws JSONException {
        Long vid = uploadKeys.remove(key);
        Video v = vid == null ? null : videos.get(vid);
        if (v == null) throw new ApiError(404, "unknown or already used upload key");
        String name = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        v.fileName = name.isEmpty() || name.startsWith(".") ? v.id + ".mp4" : name;
        v.data = data;
        v.upload = new JSONObject().put("url", base + "/media/uploads/" + v.id + "/" + v.fileName)
                .put("hash", md5(data)).put("name", v.fileName).put("size", data.length);
        return copy(v.upload);
    }

    synchronized JSONObject updateVideo(String token, String id, JSONObject b) throws JSONException {
        Video v = ownVideo(token, id);
        JSONObject d = b.optJSONObject("data");
        if (d == null) throw new ApiError(400, "data (the upload answer) is required");
        if (v.upload == null) throw new ApiError(409, "nothing has been uploaded for video " + v.id);
        if (!v.upload.optString("hash").equals(d.optString("hash")) || !v.upload.optString("url").equals(d.optString("url"))) {
            throw new ApiError(400, "data does not match the file uploaded for video " + v.id);
        }
        if (!b.optString("title").trim().isEmpty()) v.title = b.optString("title").trim();
        v.attached = true;
        return myVideoJson(v);
    }

    synchronized JSONObject delistVideo(String token, String id) throws JSONException {
        Video v = ownVideo(token, id);
        v.delisted = true;
        return new JSONObject().put("id", v.id).put("delisted", 1);
    }

    synchronized List<JSONObject> videos(String token) throws JSONException {
        User u = user(token, true);
        List<JSONObject> out = new ArrayList<>();
        for (Video v : videos.values()) if (v.userId == u.id && v.attached && !v.delisted) out.add(myVideoJson(v));
        Collections.reverse(out);                                                           // newest first
        return out;
    }

    /** The bytes of an uploaded file, or null. */
    synchronized byte[] uploadedFile(String id, String name) {
        Video v = videos.get(number(id, 404, "unknown video"));
        return v == null || v.data == null || !v.fileName.equals(name) ? null : v.data;
    }

    private Video ownVideo(String token, String id) {
        User u = user(token, true);
        Video v = videos.get(number(id, 404, "unknown video: " + id));
        if (v == null) throw new ApiError(404, "unknown video: " + id);
        if (v.userId != u.id) throw new ApiError(403, "video " + id + " belongs to another user");
        return v;
    }

    private JSONObject myVideoJson(Video v) throws JSONException {
        JSONObject o = new JSONObject().put("id", v.id).put("title", v.title).put("timestamp", v.timestamp)
                .put("thumbnail_url", base + "/media/thumb.png");
        if (v.upload != null) o.put("video", new JSONObject().put("id", "applicant-" + v.id).put("stream_url", v.upload.getString("url")));
        return o;
    }

    // ------------------------------------------------------------------ menus, departments, partners, faq, event

    synchronized List<JSONObject> menu(String vocab) throws JSONException {
        JSONArray a = menus.get(vocab);
        if (a == null) throw new ApiError(404, "unknown menu: " + vocab);
        return copies(objects(a));
    }

    synchronized List<JSONObject> departments() throws JSONException {
        return copies(departments.values());
    }

    synchronized List<JSONObject> partners(Map<String, String> q) throws JSONException {
        Set<String> ids = set(q.get("parameters[id]"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : partners.values()) if (matches(ids, p.optString("id"))) out.add(copy(p));
        return out;
    }

    synchronized List<JSONObject> faq() throws JSONException {
        return copies(objects(faq));
    }

    synchronized List<JSONObject> events() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : objects(events)) {
            JSONObject o = copy(e);
            JSONObject p = partners.get(e.optLong("partner_id"));
            if (p != null) o.put("partner", copy(p));
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    private String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(String s, int status, String message) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new ApiError(status, message);
        }
    }

    private static void required(JSONObject b, String key) {
        if (b.isNull(key) || b.optString(key).trim().isEmpty()) throw new ApiError(400, key + " is required");
    }

    /** A comma-separated, already form-decoded list; empty means "no filter". */
    private static Set<String> set(String v) {
        Set<String> s = new LinkedHashSet<>();
        if (v != null) for (String x : v.split(",")) if (!x.trim().isEmpty()) s.add(x.trim().toLowerCase(Locale.ROOT));
        return s;
    }

    private static boolean matches(Set<String> filter, String value) {
        return filter.isEmpty() || filter.contains(value.trim().toLowerCase(Locale.ROOT));
    }

    private static Comparator<JSONObject> by(java.util.function.ToLongFunction<JSONObject> key, String direction) {
        Comparator<JSONObject> c = Comparator.comparingLong(key);
        return "ASC".equalsIgnoreCase(direction) ? c : c.reversed();
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONObject> copies(Iterable<JSONObject> in) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) out.add(copy(o));
        return out;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }
}
