/*
 * Stand-in server for the services the app names and that can't be reached here: the forum API
 * (ClientApi), the forum's web pages (MyApplication.baseUrl), the version check and its apk
 * (VersionApi) and the weather (WeatherApi). JDK only: run it as `java stubs/standin/StandInServer.java PORT`
 * and point the app at it with -Dichequan.server=http://127.0.0.1:PORT. News, ads, brands and the
 * forecast come from data.tsv beside it (setting standin.data); accounts, topics, replies and
 * uploads live in memory. Settings: standin.ver (the version offered, default 1) and standin.apk
 * (the file served as the apk, default target/app.apk).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Sends each request to one handler, which picks its work by exact path and answers with JSON or a
 * small HTML page. Paths under the forum's img folder serve a stored upload, or a single-colour
 * PNG whose hue comes from the file name, and any other path gets a 404, while an exception from a
 * handler becomes a 500 carrying the exception's text. The handler is synchronized on the one
 * instance, so although a cached pool runs exchanges on many threads, the in-memory users, topics
 * and uploads change one request at a time. Parameters merge the query string with a url-encoded
 * or multipart body, and str turns a missing or non-text value into an empty string. Forum replies
 * carry statusCode "00" on success, or a two-digit code and a message on failure. The apk answers
 * a Range request with 206 from the requested offset, or with 416 once that offset reaches the
 * file's length.
 */
public class StandInServer {
    private static final String FORUM = "/icq/forum";
    private static final int PAGE_SIZE = 5;

    private final List<String[]> data = new ArrayList<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> topics = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.data", "stubs/standin/data.tsv")))) {
            if (!line.isEmpty() && !line.startsWith("#")) s.data.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> p = params(ex);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/weather_mini": json(ex, weather(str(p, "citykey"))); return;
            case "/app/ichequan/android/version.json":
                json(ex, map("ver", Integer.parseInt(System.getProperty("standin.ver", "1")),
                        "url", host + "/app/ichequan/android/ichequan.apk"));
                return;
            case "/app/ichequan/android/ichequan.apk": apk(ex); return;
            case FORUM + "/f/findAd": json(ex, ok("statusResult", rows("ad", str(p, "type"), host))); return;
            case FORUM + "/f/findNews": json(ex, news(str(p, "type"), Integer.parseInt(str(p, "curPage")), host)); return;
            case FORUM + "/u/register": json(ex, register(str(p, "mobile"), str(p, "password"))); return;
            case FORUM + "/u/login": json(ex, login(str(p, "mobile"), str(p, "password"), host)); return;
            case FORUM + "/u/forgetPassword": json(ex, forgetPassword(str(p, "mobile"), str(p, "password"))); return;
            case FORUM + "/f/save": json(ex, topic(p)); return;
            case FORUM + "/f/saveAnswer": json(ex, reply(str(p, "userId"), str(p, "postId"), str(p, "content"))); return;
            case FORUM + "/u/uploadImage": json(ex, upload(str(p, "linkId"), p.get("file"))); return;
            case FORUM + "/f/car": html(ex, "车友论坛", brands()); return;
            case FORUM + "/f/forum": forum(ex, str(p, "brandId"), host); return;
            case FORUM + "/f/query": html(ex, "违章查询", query(str(p, "plate"))); return;
            case FORUM + "/f/news": html(ex, "新闻", newsPage()); return;
            case FORUM + "/f/details": details(ex, str(p, "id")); return;
        }
        if (path.startsWith(FORUM + "/img/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            send(ex, 200, "image/png", uploads.containsKey(name) ? uploads.get(name) : placeholder(name));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- weather and version

    private Map<String, Object> weather(String cityKey) {
        List<Object> forecast = new ArrayList<>();
        LocalDate day = LocalDate.now();
        for (String[] r : data) {
            if (!r[0].equals("weather") || !r[1].equals(cityKey)) continue;
            String week = day.getDayOfWeek() == DayOfWeek.SUNDAY ? "天" : "一二三四五六".substring(day.getDayOfWeek().getValue() - 1, day.getDayOfWeek().getValue());
            forecast.add(map("date", day.getDayOfMonth() + "日星期" + week, "type", r[2],
                    "high", "高温 " + r[3] + "℃", "low", "低温 " + r[4] + "℃"));
            day = day.plusDays(1);
        }
        if (forecast.isEmpty()) return map("status", 1002, "desc", "invalid-citykey");
        return map("status", 1000, "desc", "OK", "data", map("city", "杭州", "forecast", forecast));
    }

    private void apk(HttpExchange ex) throws IOException {
        byte[] apk = Files.readAllBytes(Paths.get(System.getProperty("standin.apk", "target/app.apk")));
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= apk.length && range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
    }

    // ---- forum API

    private List<Object> rows(String kind, String type, String host) {
        List<Object> list = new ArrayList<>();
        for (String[] r : data) {
            if (!r[0].equals(kind) || !r[1].equals(type)) continue;
            Map<String, Object> m = map("id", r[2], "title", r[3], "imageUrl", host + FORUM + "/img/" + kind + r[2] + ".png");
            if (kind.equals("news")) {
                m.put("clicks", r[4]);
                m.put("comment", r[5]);
                m.put("releaseTime", r[6]);
            }
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> news(String type, int curPage, String host) {
        List<Object> all = rows("news", type, host);
        int totalPage = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(all.size(), Math.max(0, (curPage - 1) * PAGE_SIZE));
        Map<String, Object> m = ok("statusResult", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
        m.put("totalPage", totalPage);
        return m;
    }

    private Map<String, Object> register(String mobile, String password) {
        if (mobile.isEmpty() || password.isEmpty()) return fail("01", "手机号和密码不能为空");
        if (users.containsKey(mobile)) return fail("01", "该手机号已注册");
        users.put(mobile, map("id", users.size() + 1, "mobile", mobile, "password", password,
                "nickName", "车友" + mobile.substring(Math.max(0, mobile.length() - 4))));
        return ok("statusMsg", "注册成功");
    }

    private Map<String, Object> login(String mobile, String password, String host) {
        Map<String, Object> u = users.get(mobile);
        if (u == null || !u.get("password").equals(password)) return fail("02", "手机号或密码错误");
        Map<String, Object> m = ok("id", u.get("id"));
        m.put("mobile", mobile);
        m.put("nickName", u.get("nickName"));
        m.put("photo", host + FORUM + "/img/photo" + u.get("id") + ".png");
        return m;
    }

    private Map<String, Object> forgetPassword(String mobile, String password) {
        Map<String, Object> u = users.get(mobile);
        if (u == null) return fail("03", "该手机号未注册");
        if (password.isEmpty()) return fail("03", "密码不能为空");
        u.put("password", password);
        return ok("statusMsg", "密码修改成功");
    }

    private Map<String, Object> user(String id) {
        for (Map<String, Object> u : users.values()) {
            if (String.valueOf(u.get("id")).equals(id)) return u;
        }
        return null;
    }

    private Map<String, Object> topic(Map<String, Object> p) {
        Map<String, Object> u = user(str(p, "userId"));
        if (u == null) return fail("04", "用户不存在，请重新登录");
        if (brand(str(p, "brandId")) == null) return fail("05", "论坛不存在");
        if (str(p, "title").isEmpty() || str(p, "content").isEmpty()) return fail("06", "标题和内容不能为空");
        int id = topics.size() + 1;
        List<String> images = new ArrayList<>();
        for (int i = 0; p.get("file" + i) instanceof byte[]; i++) {
            String name = "t" + id + "_" + i + ".png";
            uploads.put(name, (byte[]) p.get("file" + i));
            images.add(name);
        }
        topics.add(map("id", id, "brandId", str(p, "brandId"), "user", u.get("nickName"), "title", str(p, "title"),
                "content", str(p, "content"), "images", images, "replies", new ArrayList<String>()));
        return ok("statusMsg", "发布成功");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> reply(String userId, String postId, String content) {
        Map<String, Object> u = user(userId);
        if (u == null) return fail("04", "用户不存在，请重新登录");
        if (content.isEmpty()) return fail("06", "回帖内容不能为空");
        for (Map<String, Object> t : topics) {
            if (String.valueOf(t.get("id")).equals(postId)) {
                ((List<String>) t.get("replies")).add(u.get("nickName") + "：" + content);
                return ok("statusMsg", "回帖成功");
            }
        }
        return fail("05", "帖子不存在");
    }

    private Map<String, Object> upload(String linkId, Object file) {
        if (!(file instanceof byte[]) || linkId.isEmpty()) return fail("07", "没有上传图片");
        String name = "u" + linkId + "_" + uploads.size() + ".png";
        uploads.put(name, (byte[]) file);
        Map<String, Object> m = ok("statusMsg", "上传成功");
        m.put("statusResult", FORUM + "/img/" + name);
        return m;
    }

    // ---- forum pages

    private String[] brand(String id) {
        for (String[] r : data) {
            if (r[0].equals("brand") && r[1].equals(id)) return r;
        }
        return null;
    }

    private String brands() {
        StringBuilder b = new StringBuilder("<ul>");
        for (String[] r : data) {
            if (r[0].equals("brand")) b.append("<li><a href=\"forum?brandId=").append(r[1]).append("\">").append(esc(r[2])).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    @SuppressWarnings("unchecked")
    private void forum(HttpExchange ex, String brandId, String host) throws IOException {
        String[] brand = brand(brandId);
        if (brand == null) {
            send(ex, 404, "text/plain", "no such forum".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder b = new StringBuilder();
        for (int i = topics.size() - 1; i >= 0; i--) {
            Map<String, Object> t = topics.get(i);
            if (!t.get("brandId").equals(brandId)) continue;
            b.append("<div class=\"topic\"><h3>").append(esc((String) t.get("title"))).append("</h3><p>")
                    .append(esc((String) t.get("user"))).append("：").append(esc((String) t.get("content"))).append("</p>");
            for (String img : (List<String>) t.get("images")) {
                b.append("<img src=\"").append(host).append(FORUM).append("/img/").append(img).append("\">");
            }
            b.append("<ul>");
            for (String r : (List<String>) t.get("replies")) b.append("<li>").append(esc(r)).append("</li>");
            b.append("</ul><button onclick=\"alert('回复,' + ").append(t.get("id")).append(")\">回复</button></div>");
        }
        html(ex, brand[2] + "论坛", b.length() == 0 ? "<p>还没有帖子</p>" : b.toString());
    }

    private String query(String plate) {
        String form = "<form action=\"query\" onsubmit=\"if(!this.plate.value){alert('请输入车牌号,');return false;}\">"
                + "<input name=\"plate\" placeholder=\"车牌号\"><button>查询</button></form>";
        return plate.isEmpty() ? form : form + "<p>" + esc(plate) + "：暂无违章记录</p>";
    }

    private String newsPage() {
        StringBuilder b = new StringBuilder("<ul>");
        for (String[] r : data) {
            if (r[0].equals("news")) b.append("<li><a href=\"details?id=").append(r[2]).append("\">").append(esc(r[3])).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private void details(HttpExchange ex, String id) throws IOException {
        for (String[] r : data) {
            if (r[0].equals("news") && r[2].equals(id)) {
                html(ex, r[3], "<h2>" + esc(r[3]) + "</h2><p>" + r[6] + " 点击 " + r[4] + " 评论 " + r[5] + "</p><p>" + esc(r[7]) + "</p>");
                return;
            }
        }
        send(ex, 404, "text/plain", "no such news".getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1), p);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts with a filename are kept as bytes, the others as text. */
    private static void multipart(byte[] body, byte[] boundary, Map<String, Object> p) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            p.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : "";
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) {
        return map("statusCode", "00", key, value);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("statusCode", code, "statusMsg", msg);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String toJson(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object v : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(toJson(v));
            return b.append(']').toString();
        }
        if (o instanceof Number) return o.toString();
        return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
