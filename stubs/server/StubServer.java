/*
 * Answers the app's HTTP calls with JSON built from in-memory lists of JsonObject rows. The
 * constructor first loads the seed, turning each $day token into a date relative to today (for
 * example $day-3 is three days ago), and fills the route table; only then does the server start
 * listening on 127.0.0.1. Each request goes through handle, where parse splits the path after
 * /gzzapp into a route and the decoded segments after /app/, and merges the query, form, JSON or
 * multipart fields into one parameter map. Routes outside the open set need a token, read from the
 * first segment or a token parameter, that verifyLogin stored with its user and company; when that
 * check fails the answer is code 1 with HTTP 200. Handlers and the test helpers share the server's
 * lock, an unknown route answers 404 and any RuntimeException answers 500 with its text, and every
 * new id comes from one shared counter with a prefix for each kind.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend (the gzzapp server, which can't be had): serves every
 * /gzzapp/... path the app calls, whatever the host (the app reaches it through the JVM HTTP
 * proxy). State lives in memory, loaded from /server/seed.json at each start().
 */
public class StubServer {
    static final String PHONE = "^1[0-9]{10}$", RESET_PASSWORD = "123456";
    static final Collator ZH = Collator.getInstance(Locale.CHINA);

    private final HttpServer http;
    private final Map<String, Function<Req, JsonObject>> api = new HashMap<>();
    private final Set<String> open = Set.of("/user/findCompanyName", "/user/verifyLogin", "/user/userSign");
    private final Map<String, String[]> tokens = new HashMap<>(); // token -> {userId, companyId}
    private List<JsonObject> roles, companies, users, projects, dailies, progress, checks, uses, devices;
    private int seq = 100;

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer (gzzapp backend stand-in) on port " + s.getPort());
    }

    private StubServer(int port) throws IOException {
        load();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: a copy of the stored company of that name (with picName/picSize of its licence upload), or null. */
    public synchronized JsonObject company(String companyName) {
        JsonObject c = find(companies, "companyName", companyName);
        return c == null ? null : c.deepCopy();
    }

    /** For tests: a copy of the stored project of that name (manageId, technicistIds, counts), or null. */
    public synchronized JsonObject project(String name) {
        JsonObject p = find(projects, "name", name);
        return p == null ? null : p.deepCopy();
    }

    /** For tests: drops the daily reports of that job day (yyyy-MM-dd). */
    public synchronized void dropDailies(String day) {
        dailies.removeIf(d -> day(s(d, "jobTime")).equals(day));
    }

    /** For tests: adds n copies of a daily report under new ids. */
    public synchronized void copyDaily(String dailyId, int n) {
        for (int i = 0; i < n; i++) dailies.add(put(find(dailies, "dailyId", dailyId).deepCopy(), "dailyId", next("d")));
    }

    /** For tests: adds n copies of a project under new ids, named name + 1..n. */
    public synchronized void copyProject(String name, int n) {
        for (int i = 1; i <= n; i++) projects.add(put(find(projects, "name", name).deepCopy(), "id", next("pr"), "name", name + i));
    }

    /** For tests: adds progress rows of a project on n days, 30 to 30+n-1 days back. */
    public synchronized void addProgress(String projectId, int n) {
        for (int i = 0; i < n; i++) progress.add(obj("projectId", projectId, "jobTime", LocalDate.now().minusDays(30 + i).toString(), "checkFinishNum", "1"));
    }

    // ---------- state ----------

    private void load() throws IOException {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
            text = new String(in.readAllBytes(), UTF_8);
        }
        // "$day-N" -> the date N days ago
        Matcher m = Pattern.compile("\\$day([+-]\\d+)?").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            long d = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(sb, LocalDate.now().plusDays(d).toString());
        }
        JsonObject seed = JsonParser.parseString(m.appendTail(sb).toString()).getAsJsonObject();
        roles = rows(seed, "roles");
        companies = rows(seed, "companies");
        users = rows(seed, "users");
        projects = rows(seed, "projects");
        dailies = rows(seed, "dailies");
        progress = rows(seed, "progress");
        checks = rows(seed, "checks");
        uses = rows(seed, "uses");
        devices = rows(seed, "devices");
    }

    private static List<JsonObject> rows(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private String next(String prefix) {
        return prefix + (++seq);
    }

    // ---------- HTTP ----------

    /** One request: path after /gzzapp, the segments after /app/, the parameters, the session. */
    static class Req {
        String route;
        String[] args = new String[0];
        Map<String, String> p = new HashMap<>();
        JsonObject me;
        String cid;

        String v(String k) { // null, "null" and "" mean not set
            String s = p.get(k);
            return s == null || s.isEmpty() || s.equals("null") ? null : s;
        }

        String arg(int i) {
            return i < args.length && !args[i].isEmpty() ? args[i] : null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            Req q = parse(ex);
            Function<Req, JsonObject> fn = q.route == null ? null : api.get(q.route);
            synchronized (this) {
                if (fn == null) {
                    status = 404;
                    out = res("404", "接口不存在");
                } else if (!open.contains(q.route) && !auth(q)) {
                    out = res("1", "登录已过期，请重新登录");
                } else {
                    out = fn.apply(q);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            out = res("500", "服务器错误：" + e);
        }
        byte[] b = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private boolean auth(Req q) {
        String token = q.arg(0) != null ? q.arg(0) : q.v("token");
        String[] s = token == null ? null : tokens.get(token);
        q.me = s == null ? null : find(users, "userId", s[0]);
        q.cid = s == null ? null : s[1];
        return q.me != null && member(q.me, q.cid);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        // split first, then decode each segment: an encoded "/" stays inside its segment
        String path = latin(ex.getRequestURI().getRawPath());
        if (path.startsWith("/gzzapp/")) {
            String r = path.substring(7);
            int i = (r + "/").indexOf("/app/");
            if (i >= 0) {
                String rest = i + 5 < r.length() ? r.substring(i + 5) : "";
                q.args = rest.isEmpty() ? new String[0] : rest.split("/", -1);
                for (int k = 0; k < q.args.length; k++) q.args[k] = URLDecoder.decode(q.args[k].replace("+", "%2B"), UTF_8);
                r = r.substring(0, i);
            }
            q.route = URLDecoder.decode(r, UTF_8);
        }
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length == 0) return q;
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (b.find()) multipart(new String(body, ISO_8859_1), b.group(1), q.p);
        } else if (type.contains("json")) {
            JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet().forEach(e -> q.p.put(e.getKey(),
                    e.getValue().isJsonArray() ? join(e.getValue().getAsJsonArray()) : e.getValue().getAsString()));
        } else {
            form(new String(body, ISO_8859_1), q.p);
        }
        return q;
    }

    /** Text read as ISO-8859-1 that held raw UTF-8 bytes -> proper text. */
    private static String latin(String s) {
        return s == null ? null : new String(s.getBytes(ISO_8859_1), UTF_8);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : latin(s).split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    /** multipart/form-data: text fields as values; a file field keeps its file name, and NAME + "Size" its byte count. */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) continue;
            if (f.find()) {
                p.put(latin(n.group(1)), latin(f.group(1)));
                p.put(latin(n.group(1)) + "Size", String.valueOf(val.length()));
            } else {
                p.put(latin(n.group(1)), latin(val));
            }
        }
    }

    // ---------- JSON helpers ----------

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Puts key/value pairs: strings and numbers as properties, JSON as is, lists as arrays; null values are skipped. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof String) o.addProperty(k, (String) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Collection) {
                JsonArray a = new JsonArray();
                ((Collection<?>) v).forEach(x -> a.add((JsonElement) x));
                o.add(k, a);
            }
        }
        return o;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject res(String code, String msg, Object... kv) {
        return put(obj("code", code, "msg", msg), kv);
    }

    /** A view holding the given fields, all as strings. */
    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) c.addProperty(k, s(o, k));
        return c;
    }

    static JsonObject find(List<JsonObject> l, String k, String v) {
        return v == null ? null : l.stream().filter(o -> s(o, k).equals(v)).findFirst().orElse(null);
    }

    static List<String> ids(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty() && !l.contains(x.trim())) l.add(x.trim());
        return l;
    }

    static String join(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsString()));
        return String.join(",", l);
    }

    static Integer num(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int num(String s, int def) {
        Integer n = num(s);
        return n == null ? def : n;
    }

    static boolean like(String text, String q) {
        return q == null || text.contains(q);
    }

    static boolean like(JsonObject o, String k, String q) {
        return like(s(o, k), q);
    }

    static boolean eq(JsonObject o, String k, String q) {
        return q == null || s(o, k).equals(q);
    }

    /** Date part of field k within [from, to] (yyyy-MM-dd, either may be null). */
    static boolean dates(JsonObject o, String k, String from, String to) {
        String d = day(s(o, k));
        return (from == null || d.compareTo(day(from)) >= 0) && (to == null || d.compareTo(day(to)) <= 0);
    }

    static String day(String s) {
        return s.length() > 10 ? s.substring(0, 10) : s;
    }

    static <T> List<T> where(List<T> l, Predicate<T> f) {
        return l.stream().filter(f).collect(Collectors.toList());
    }

    /** Sorts by sortField/order (1 asc, -1 desc; numbers numerically), then answers the requested page. */
    static JsonObject page(Req q, List<JsonObject> rows, String pageKey, String sizeKey) {
        String f = q.v("sortField");
        if (f != null) {
            String k = !rows.isEmpty() && !rows.get(0).has(f) && f.equals("projectName") ? "name" : f;
            Comparator<JsonObject> c = (x, y) -> {
                Integer a = num(s(x, k)), b = num(s(y, k));
                return a != null && b != null ? Integer.compare(a, b) : ZH.compare(s(x, k), s(y, k));
            };
            rows.sort("-1".equals(q.v("order")) ? c.reversed() : c);
        }
        int size = Math.max(1, num(q.v(sizeKey), 15)), cur = Math.max(1, num(q.v(pageKey), 1));
        JsonArray data = new JsonArray();
        for (int i = (cur - 1) * size; i < Math.min(rows.size(), cur * size); i++) {
            JsonObject o = rows.get(i);
            if (o.has("rownumber")) o.addProperty("rownumber", String.valueOf(i + 1));
            data.add(o);
        }
        return res("0", rows.isEmpty() ? "暂无数据" : "查询成功", "data", data,
                "totalPage", (rows.size() + size - 1) / size, "curPage", cur);
    }

    // ---------- users and roles ----------

    static List<String> roleIds(JsonObject u, String cid) {
        JsonArray a = u.getAsJsonObject("roles").getAsJsonArray(cid);
        return a == null ? new ArrayList<>() : ids(join(a));
    }

    static boolean member(JsonObject u, String cid) {
        return cid != null && u.getAsJsonObject("roles").has(cid);
    }

    static void setRoles(JsonObject u, String cid, List<String> rids) {
        JsonArray a = new JsonArray();
        rids.forEach(a::add);
        u.getAsJsonObject("roles").add(cid, a);
    }

    boolean hasRank(JsonObject u, String cid, String rank) {
        return u != null && roleIds(u, cid).stream().anyMatch(r -> s(find(roles, "id", r), "roleRank").equals(rank));
    }

    List<JsonObject> roleViews(JsonObject u, String cid) {
        return roles.stream().filter(r -> u == null || roleIds(u, cid).contains(s(r, "id")))
                .map(r -> put(copy(r, "id", "roleName", "roleRank"), "selected", "0")).collect(Collectors.toList());
    }

    static JsonObject userView(JsonObject u) {
        return u == null ? obj("userId", "", "userName", "") : copy(u, "userId", "userName");
    }

    /** Enabled users of the company holding a role of the given rank. */
    List<JsonObject> ranked(String cid, String rank) {
        return where(users, u -> member(u, cid) && hasRank(u, cid, rank) && s(u, "state").equals("0"));
    }

    private JsonObject findCompanyName(Req q) {
        JsonObject u = find(users, "mobileNo", q.arg(0));
        List<JsonObject> cs = new ArrayList<>();
        if (u != null) for (String cid : u.getAsJsonObject("roles").keySet())
            cs.add(copy(find(companies, "companyId", cid), "companyId", "companyName"));
        return cs.isEmpty() ? res("2", "该账号未属于任何公司") : res("0", "查询成功", "data", cs);
    }

    private JsonObject verifyLogin(Req q) {
        JsonObject u = find(users, "mobileNo", q.arg(0));
        String cid = q.arg(2);
        if (u == null) return res("2", "该手机号未注册");
        if (!s(u, "passWord").equals(q.arg(1))) return res("3", "密码错误");
        if (!member(u, cid)) return res("4", "该账号不属于所选公司");
        if (s(u, "state").equals("1")) return res("5", "该账号已被禁用，请联系管理员");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{s(u, "userId"), cid});
        return res("0", "登录成功", "token", token, "user", userView(u), "userRole", roleViews(u, cid));
    }

    private JsonObject userSign(Req q) {
        String name = q.v("companyName"), no = q.v("tradingCertificateNO"), admin = q.v("userName"),
                phone = q.v("mobileNo"), pwd = q.v("passWord"), pic = q.v("tradingCertificatePicFile");
        String err = name == null || no == null || admin == null ? "公司名称、营业执照码和管理员账号不能为空"
                : phone == null || !phone.matches(PHONE) ? "手机号格式不正确"
                : pwd == null || pwd.length() < 6 ? "密码长度不能小于6"
                : pic == null ? "请上传营业执照"
                : find(companies, "companyName", name) != null ? "该公司已注册"
                : find(companies, "tradingCertificateNO", no) != null ? "该营业执照码已注册" : null;
        JsonObject u = find(users, "mobileNo", phone);
        if (err == null && u != null && !s(u, "passWord").equals(pwd)) err = "该手机号已注册，请填写原密码";
        if (err != null) return res("2", err);
        String cid = next("c");
        companies.add(obj("companyId", cid, "companyName", name, "tradingCertificateNO", no, "linkMan", q.v("linkMan"),
                "picName", pic, "picSize", q.v("tradingCertificatePicFileSize")));
        if (u == null) users.add(u = obj("userId", next("u"), "userName", admin, "mobileNo", phone, "passWord", pwd,
                "state", "0", "roles", new JsonObject()));
        setRoles(u, cid, List.of("p1"));
        return res("0", "注册成功，请登录");
    }

    private JsonObject findUserList(Req q) {
        List<JsonObject> rows = where(users, u -> member(u, q.cid) && like(u, "userName", q.v("userName"))
                && like(u, "mobileNo", q.v("mobileNo")) && eq(u, "state", q.v("state")));
        return page(q, rows.stream().map(u -> put(copy(u, "userName", "mobileNo", "state"), "id", s(u, "userId"),
                "role", roleViews(u, q.cid))).collect(Collectors.toList()), "curPage", "pageSize");
    }

    /** userInfo/add and userInfo/update; roleIds with p1 for someone else hands the admin role over (adminRoleIds = roles kept). */
    private JsonObject saveUser(Req q, boolean add) {
        if (!roleIds(q.me, q.cid).contains("p1")) return res("2", "没有该权限");
        String name = q.v("userName"), phone = q.v("mobileNo"), pwd = q.v("passWord"),
                state = q.v("state") == null ? "0" : q.v("state");
        List<String> rids = ids(q.v("roleIds")), mine = ids(q.v("adminRoleIds"));
        JsonObject u = add ? find(users, "mobileNo", phone) : find(users, "userId", q.v("id")), other = find(users, "mobileNo", phone);
        if (!add && (u == null || !member(u, q.cid))) return res("2", "用户不存在");
        boolean self = u == q.me, moves = rids.contains("p1") && !self;
        String err = name == null ? "用户名称不能为空" : name.length() > 4 ? "用户名称不能超过4位"
                : phone == null || !phone.matches(PHONE) ? "手机号格式不正确"
                : rids.isEmpty() || !rids.stream().allMatch(r -> find(roles, "id", r) != null) ? "请选择用户角色"
                : rids.contains("p1") && state.equals("1") ? "禁用状态用户不能设置为系统管理员"
                : add && u != null && member(u, q.cid) ? "该手机号已存在"
                : add && (pwd == null || pwd.length() < 6) ? "密码至少6位"
                : !add && other != null && other != u ? "该手机号已被其他用户使用"
                : moves && (mine.isEmpty() || mine.contains("p1")) ? "系统管理员已指定他人，请先选择您的角色"
                : self && !rids.contains("p1") ? "公司至少需要一名系统管理员" : null;
        if (err != null) return res("2", err);
        boolean known = u != null && add; // a phone of another company: same account, its password stays
        if (u == null) users.add(u = obj("userId", next("u"), "passWord", pwd, "roles", new JsonObject()));
        put(u, "userName", name, "mobileNo", phone, "state", state);
        setRoles(u, q.cid, rids);
        if (moves) setRoles(q.me, q.cid, mine);
        return res("0", (add ? "新增用户成功" : "修改用户成功") + (known ? "，该手机号已有账号，沿用原密码" : "")
                + (moves ? "，系统管理员已移交，请重新登录" : ""));
    }

    private JsonObject deleteUser(Req q) {
        JsonObject u = find(users, "userId", q.arg(1));
        if (!roleIds(q.me, q.cid).contains("p1")) return res("2", "没有该权限");
        if (u == null || !member(u, q.cid)) return res("2", "用户不存在");
        if (u == q.me) return res("2", "不能删除系统管理员");
        u.getAsJsonObject("roles").remove(q.cid);
        if (u.getAsJsonObject("roles").size() == 0) users.remove(u);
        return res("0", "删除用户成功");
    }

    private JsonObject resetPassword(Req q) {
        JsonObject u = find(users, "userId", q.v("id"));
        if (!roleIds(q.me, q.cid).contains("p1")) return res("2", "没有该权限");
        if (u == null || !member(u, q.cid)) return res("2", "用户不存在");
        u.addProperty("passWord", RESET_PASSWORD);
        return res("0", "密码已重置为" + RESET_PASSWORD);
    }

    private JsonObject updatePassword(Req q) {
        String pwd = q.v("newPassword");
        if (pwd == null || pwd.length() < 6) return res("2", "新密码至少6位");
        q.me.addProperty("passWord", pwd);
        return res("0", "密码修改成功，请重新登录");
    }

    // ---------- projects ----------

    JsonObject project(Req q, String id) {
        JsonObject pr = find(projects, "id", id);
        return pr != null && s(pr, "companyId").equals(q.cid) ? pr : null;
    }

    /** Records (daily reports, devices, ...) whose project belongs to the user's company. */
    List<JsonObject> scoped(Req q, List<JsonObject> l) {
        return where(l, o -> project(q, s(o, "projectId")) != null);
    }

    String projectName(JsonObject o) {
        return s(find(projects, "id", s(o, "projectId")), "name");
    }

    JsonObject projectView(JsonObject pr) {
        List<JsonObject> use = where(uses, u -> s(u, "projectId").equals(s(pr, "id")));
        long bad = use.stream().filter(u -> !s(u, "isError").equals("0")).count();
        return put(copy(pr, "id", "name", "companyId", "provinceName", "cityName", "address", "status", "pileTotalNum",
                "checkFinishNum", "curFinishNum", "otherFinishNum", "noFinishNum", "lastCalTime", "deviceId", "lastCalValue",
                "technicistIds"),
                "companyName", s(find(companies, "companyId", s(pr, "companyId")), "companyName"),
                "managerId", s(pr, "manageId"),
                "manageData", userView(find(users, "userId", s(pr, "manageId"))),
                "technicistData", ids(s(pr, "technicistIds")).stream().map(id -> find(users, "userId", id))
                        .filter(Objects::nonNull).map(StubServer::userView).collect(Collectors.toList()),
                "deviceStatus", obj("normalCount", String.valueOf(use.size() - bad), "abnormalCount", String.valueOf(bad)));
    }

    private JsonObject findProjectList(Req q) {
        String t = q.v("technicistIds");
        List<JsonObject> rows = where(projects, pr -> s(pr, "companyId").equals(q.cid) && like(pr, "name", q.v("projectName"))
                && eq(pr, "manageId", q.v("manageIds")) && (t == null || ids(s(pr, "technicistIds")).contains(t))
                && eq(pr, "provinceName", q.v("provinceName")) && eq(pr, "cityName", q.v("cityName")) && eq(pr, "status", q.v("status")));
        return page(q, rows.stream().map(this::projectView).collect(Collectors.toList()), "curPage", "pageSize");
    }

    /** Rank 2 may change any project, rank 3 the ones it manages. */
    boolean mayChange(Req q, JsonObject pr) {
        return hasRank(q.me, q.cid, "2") || hasRank(q.me, q.cid, "3") && (pr == null || s(pr, "manageId").equals(s(q.me, "userId")));
    }

    private JsonObject saveProject(Req q, boolean add) {
        JsonObject pr = add ? null : project(q, q.arg(1));
        if (!add && pr == null) return res("2", "项目不存在");
        if (!mayChange(q, pr)) return res("2", "没有该权限");
        if (!add && s(pr, "status").equals("2")) return res("2", "完工项目不能修改");
        String name = q.v("name"), mgr = q.v("manageId") != null ? q.v("manageId")
                : add ? (hasRank(q.me, q.cid, "3") ? s(q.me, "userId") : null) : s(pr, "manageId");
        String status = add ? "0" : q.v("status") != null ? q.v("status") : s(pr, "status");
        List<String> techs = ids(q.v("technicistIds"));
        int total = num(q.v("pileTotalNum"), add ? 0 : num(s(pr, "pileTotalNum"), 0));
        int check = add ? num(q.v("checkFinishNum"), 0) : num(s(pr, "checkFinishNum"), 0);
        int cur = add ? num(q.v("curFinishNum"), 0) : num(s(pr, "curFinishNum"), 0);
        JsonObject same = find(where(projects, o -> s(o, "companyId").equals(q.cid)), "name", name);
        String err = name == null ? "工程名称不能为空" : same != null && same != pr ? "项目名称已存在"
                : q.v("provinceName") == null || q.v("cityName") == null ? "省份城市不能为空"
                : total <= 0 ? "桩总数必须大于0" : total < cur ? "桩总数不能小于已完成桩总数"
                : check < 0 || cur < check ? "已完成桩总数不能小于检测完成桩总数"
                : mgr == null ? "请选择项目经理" : !hasRank(find(users, "userId", mgr), q.cid, "3") ? "项目经理不存在"
                : techs.size() > 7 ? "施工员最多为7个"
                : !techs.stream().allMatch(id -> hasRank(find(users, "userId", id), q.cid, "4")) ? "施工员不存在"
                : !List.of("0", "1", "2").contains(status) ? "项目状态不正确" : null;
        if (err != null) return res("2", err);
        if (add) projects.add(0, pr = obj("id", next("pr"), "companyId", q.cid, "lastCalTime", "", "deviceId", "",
                "lastCalValue", "", "sensorExpireCount", "0", "sensorNearCount", "0", "sensorStopCount", "0"));
        put(pr, "name", name, "provinceName", q.v("provinceName"), "cityName", q.v("cityName"),
                "address", q.v("address") == null ? "" : q.v("address"), "status", status, "manageId", mgr,
                "technicistIds", String.join(",", techs), "pileTotalNum", "" + total, "checkFinishNum", "" + check,
                "curFinishNum", "" + cur, "otherFinishNum", "" + (cur - check), "noFinishNum", "" + (total - cur));
        return res("0", add ? "新增项目成功" : "修改项目成功");
    }

    private JsonObject deleteProject(Req q) {
        JsonObject pr = project(q, q.arg(1));
        if (pr == null) return res("2", "项目不存在");
        if (!mayChange(q, pr)) return res("2", "没有该权限");
        if (s(pr, "status").equals("2")) return res("2", "完工项目不能删除");
        if (!s(pr, "noFinishNum").equals(s(pr, "pileTotalNum"))) return res("2", "项目已开始，不能删除");
        projects.remove(pr);
        for (List<JsonObject> l : List.of(dailies, progress, checks, uses, devices))
            l.removeIf(o -> s(o, "projectId").equals(s(pr, "id")));
        return res("0", "删除项目成功");
    }

    // ---------- registered devices ----------

    private JsonObject registeredList(Req q) {
        return page(q, where(projects, pr -> s(pr, "companyId").equals(q.cid) && like(pr, "name", q.v("projectName"))).stream()
                .map(pr -> obj("projectId", s(pr, "id"), "projectName", s(pr, "name"), "deviceData",
                        where(devices, d -> s(d, "projectId").equals(s(pr, "id"))).stream()
                                .map(d -> copy(d, "id", "deviceID", "deviceVer", "runTimes", "registeredTime", "lastRunTime"))
                                .collect(Collectors.toList())))
                .collect(Collectors.toList()), "curPage", "pageSize");
    }

    private JsonObject registerDevices(Req q, boolean add) {
        JsonObject pr = project(q, q.v("constructProjectId"));
        List<String> sns = ids(q.v("deviceIds"));
        if (pr == null) return res("2", "项目不存在");
        if (sns.isEmpty()) return res("2", add ? "没有新设备需要进场，请先扫描" : "请选择要删除的设备");
        if (!add) {
            List<JsonObject> gone = where(devices, d -> s(d, "projectId").equals(s(pr, "id")) && sns.contains(s(d, "deviceID")));
            if (gone.isEmpty()) return res("2", "所选设备未在该项目登记");
            devices.removeAll(gone);
            return res("0", "删除成功，共" + gone.size() + "台设备");
        }
        if (s(pr, "status").equals("2")) return res("2", "完工项目不能登记设备");
        for (String sn : sns) {
            JsonObject d = find(devices, "deviceID", sn);
            if (d != null) return res("2", "设备" + sn + "已在项目" + projectName(d) + "登记");
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (String sn : sns) devices.add(obj("id", next("r"), "projectId", s(pr, "id"), "deviceID", sn, "deviceVer", "V2.2",
                "runTimes", "0", "registeredTime", now, "lastRunTime", ""));
        return res("0", "进场登记成功，共" + sns.size() + "台设备");
    }

    // ---------- daily reports ----------

    JsonObject dailyView(JsonObject d) {
        return put(copy(d, "dailyId", "projectId", "jobTime", "pileTotalNum", "checkFinishNum", "curFinishNum",
                "otherFinishTotalNum", "noFinishNum", "status", "description", "confirmUserId"),
                "projectName", projectName(d), "confirmUserlinkMan", s(find(users, "userId", s(d, "confirmUserId")), "userName"),
                "rownumber", "");
    }

    private JsonObject findDailyList(Req q) {
        String st = q.v("status");
        List<JsonObject> rows = scoped(q, dailies).stream().map(this::dailyView).filter(d ->
                (st == null || st.equals("2") || st.equals("1") == s(d, "status").equals("1"))
                        && like(d, "projectName", q.v("projectName")) && eq(d, "confirmUserId", q.v("confirmUserId"))
                        && dates(d, "jobTime", q.v("sJobTime"), q.v("eJobTime"))).collect(Collectors.toList());
        rows.sort(Comparator.comparing((JsonObject d) -> s(d, "jobTime")).reversed());
        return page(q, rows, "curPage", "pageSize");
    }

    private JsonObject confirmDaily(Req q) {
        JsonObject d = find(scoped(q, dailies), "dailyId", q.arg(1));
        if (d == null) return res("2", "日报不存在");
        if (!hasRank(q.me, q.cid, "3") && !hasRank(q.me, q.cid, "4")) return res("2", "没有该权限");
        if (s(d, "status").equals("1")) return res("2", "该日报已确认");
        put(d, "status", "1", "confirmUserId", s(q.me, "userId"));
        return res("0", "日报确认成功");
    }

    private JsonObject updateDaily(Req q) {
        JsonObject d = find(scoped(q, dailies), "dailyId", q.v("id"));
        if (d == null) return res("2", "日报不存在");
        if (s(d, "status").equals("1")) return res("2", "已确认的日报不能修改");
        int total = num(q.v("pileTotalNum"), num(s(d, "pileTotalNum"), 0)), check = num(q.v("checkFinishNum"), -1),
                other = num(q.v("otherFinishNum"), -1);
        if (check < 0 || other < 0) return res("2", "请填写正确的桩数");
        if (check + other > total) return res("2", "已完成桩数不能大于桩总数");
        String job = q.v("jobTime");
        put(d, "pileTotalNum", "" + total, "checkFinishNum", "" + check, "otherFinishTotalNum", "" + other,
                "curFinishNum", "" + (check + other), "noFinishNum", "" + (total - check - other),
                "description", q.v("description") == null ? "" : q.v("description"),
                "jobTime", job == null ? null : day(job));
        return res("0", "日报修改成功");
    }

    /** Who may confirm: the company's project managers and technicians. */
    private JsonObject confirmUsers(Req q) {
        return res("0", "查询成功", "data", where(users, u -> member(u, q.cid) && s(u, "state").equals("0")
                && (hasRank(u, q.cid, "3") || hasRank(u, q.cid, "4"))).stream()
                .map(u -> obj("confirmUserId", s(u, "userId"), "confirmUserlinkMan", s(u, "userName"))).collect(Collectors.toList()));
    }

    private JsonObject barData(Req q) {
        String day = q.v("jobTime") != null ? q.v("jobTime") : LocalDate.now().minusDays(1).toString();
        List<JsonObject> rows = scoped(q, dailies).stream().filter(d -> dates(d, "jobTime", day, day))
                .map(this::dailyView).collect(Collectors.toList());
        return res("0", rows.isEmpty() ? "无数据" : "查询成功", "data", rows);
    }

    private JsonObject dailyProgress(Req q) {
        Map<String, List<JsonObject>> days = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject o : scoped(q, progress)) {
            String name = projectName(o);
            if (like(name, q.v("projectName")) && dates(o, "jobTime", q.v("startTime"), q.v("endTime")))
                days.computeIfAbsent(s(o, "jobTime"), k -> new ArrayList<>()).add(obj("projectName", name,
                        "checkFinishNum", s(o, "checkFinishNum"), "jobTime", s(o, "jobTime")));
        }
        List<JsonObject> rows = new ArrayList<>();
        days.forEach((day, l) -> {
            for (int i = 0; i < l.size(); i++) l.get(i).addProperty("rownumber", String.valueOf(i + 1));
            rows.add(obj("jobTime", day, "data", l));
        });
        return page(q, rows, "curPage", "pageSize");
    }

    // ---------- devices ----------

    private JsonObject selfChecks(Req q) {
        List<JsonObject> rows = where(scoped(q, checks), c -> dates(c, "updateTime", q.v("startTime"), q.v("endTime"))
                && like(c, "deviceID", q.v("snNumber")) && like(c, "errCode", q.v("errod"))
                && like(projectName(c), q.v("projectName")) && eq(c, "projectId", q.v("projectId")));
        rows.sort(Comparator.comparing((JsonObject c) -> s(c, "updateTime")).reversed());
        return page(q, rows.stream().map(c -> put(copy(c, "deviceID", "errCode", "updateTime", "performation"), "rownumber", ""))
                .collect(Collectors.toList()), "pagecurr", "ps");
    }

    private JsonObject deviceUses(Req q) {
        Integer from = num(q.v("startTime")), to = num(q.v("endTime"));
        List<JsonObject> rows = scoped(q, uses).stream().map(u -> put(copy(u, "ssID", "deviceID", "projectId",
                "sensoridProduceData", "status", "isElectStatus", "elcMany", "isError", "firstRunTime", "lastRunTime",
                "ssIDTotalTimes", "ssIDReduceTime"), "projectName", projectName(u))).filter(u ->
                like(u, "projectName", q.v("projectName")) && like(u, "ssID", q.v("ssID")) && eq(u, "projectId", q.v("projectId"))
                        && (from == null || num(s(u, "ssIDTotalTimes"), 0) >= from) && (to == null || num(s(u, "ssIDTotalTimes"), 0) <= to))
                .collect(Collectors.toList());
        return page(q, rows, "curPage", "pageSize");
    }

    // ---------- routes (path after /gzzapp; {args} follow /app/) ----------

    private void routes() {
        api.put("/user/findCompanyName", this::findCompanyName);                  // /app/{mobileNo}
        api.put("/user/verifyLogin", this::verifyLogin);                          // /app/{mobileNo}/{password}/{companyId}
        api.put("/user/userSign", this::userSign);                                // /app, multipart
        api.put("/user/findUserByCompanyId", q -> {                               // /app/{token}/{companyId}
            String cid = q.arg(1) == null ? q.cid : q.arg(1);
            return !member(q.me, cid) ? res("2", "您不属于该公司") : res("0", "查询成功", "data",
                    obj("manage", ranked(cid, "3").stream().map(StubServer::userView).collect(Collectors.toList()),
                            "technicist", ranked(cid, "4").stream().map(StubServer::userView).collect(Collectors.toList())));
        });
        api.put("/user/userInfo/findUserList", this::findUserList);
        api.put("/user/userInfo/delete", this::deleteUser);                       // /app/{token}/{id}
        api.put("/user/userInfo/resetUserPassword", this::resetPassword);
        api.put("/user/userInfo/roles", q -> res("0", "查询成功", "data", roleViews(null, null)));
        api.put("/user/userInfo/add", q -> saveUser(q, true));
        api.put("/user/userInfo/update", q -> saveUser(q, false));                // /app/{token}
        api.put("/user/userInfo/updateUserPassword", this::updatePassword);
        api.put("/user/userInfo/checkUserOldPassword", q ->                       // /app/{token}/{oldPassword}
                s(q.me, "passWord").equals(q.arg(1)) ? res("0", "旧密码正确") : res("2", "旧密码错误"));
        api.put("/constructProject/findProjectSensoridInfo", q -> res("0", "查询成功", "data",
                where(projects, pr -> s(pr, "companyId").equals(q.cid) && !(s(pr, "sensorExpireCount") + s(pr, "sensorNearCount")
                        + s(pr, "sensorStopCount")).matches("0*")).stream().map(pr -> put(copy(pr, "sensorExpireCount",
                        "sensorNearCount", "sensorStopCount"), "projectId", s(pr, "id"), "projectName", s(pr, "name")))
                        .collect(Collectors.toList())));
        api.put("/constructProject/projectInfo/findProjectList", this::findProjectList);
        api.put("/constructProject/projectInfo/add", q -> saveProject(q, true));
        api.put("/constructProject/projectInfo/update", q -> saveProject(q, false)); // /app/{token}/{projectId}
        api.put("/constructProject/projectInfo/findProjectDetail", q -> {         // /app/{token}/{projectId}
            JsonObject pr = project(q, q.arg(1));
            return pr == null ? res("2", "项目不存在") : res("0", "查询成功", "data", projectView(pr));
        });
        api.put("/constructProject/projectInfo/delete", this::deleteProject);    // /app/{token}/{projectId}
        api.put("/cProjectDevice/registeredDevice/findRegisteredDeviceList", this::registeredList);
        api.put("/cProjectDevice/registeredDevice/add", q -> registerDevices(q, true));
        api.put("/cProjectDevice/registeredDevice/deleteRegisteredDevice", q -> registerDevices(q, false));
        api.put("/dailyConfirm/daily/findDailyList", this::findDailyList);
        api.put("/dailyConfirm/daily/confirmDaily", this::confirmDaily);         // /app/{token}/{dailyId}
        api.put("/dailyConfirm/daily/updateDaily", this::updateDaily);
        api.put("/dailyConfirm/daily/findDailyConfirmUser", this::confirmUsers);
        api.put("/dailyConfirm/daily/findDailyBarData", this::barData);
        api.put("/dailyProgressView/dailyProgress/findDailyProgressList", this::dailyProgress);
        api.put("/err/mainStaList", this::selfChecks);
        api.put("/sensoridUse/sensoridUse/findSensoridUseList", this::deviceUses);
    }
}
