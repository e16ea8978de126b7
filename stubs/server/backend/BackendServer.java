// Stands in for the app's backend server (the address net/HttpRequest.buildUrl names), which can't be had here.
// Answers the endpoints the app's *Api classes, image and page URLs call, from state held in memory and
// started from a data file. Start: java -cp <classpath with Gson> backend.BackendServer <port> <data.json> [log file]
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;

public class BackendServer {
    static final Gson GSON = new Gson();
    // parameters HttpRequest/CommonParams add to every call; not part of an order as sent
    static final Set<String> COMMON = Set.of("sig", "session", "source", "channel", "ver_name", "ver_code",
            "model", "os", "timestamp", "udid");

    static class Driver {
        String phone;
        List<String> sessions = new ArrayList<>();
        long vip_deadline; // seconds since the epoch, as UserInfo reads it
        int score;
        List<JsonObject> scoreLog = new ArrayList<>();
        List<Map<String, String>> orders = new ArrayList<>();
        List<JsonObject> payments = new ArrayList<>();
    }

    static class Biz extends RuntimeException {
        final int code;
        Biz(int code, String msg) { super(msg); this.code = code; }
    }

    final Path dir;
    final JsonObject data;
    final String key = System.getProperty("backend.signKey", "YOUR_SIGN_KEY");
    /**
     * These maps live only in memory, and nothing writes them back to the data file, so a restart
     * goes back to the drivers and sessions the file lists, losing new logins, points, VIP time
     * and orders.
     */
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>(), imgCodes = new HashMap<>(), smsCodes = new HashMap<>();
    final Map<String, Long> smsTimes = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();

    BackendServer(Path file) throws IOException {
        dir = file.toAbsolutePath().getParent();
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        if (data.has("drivers"))
            for (JsonElement e : data.getAsJsonArray("drivers")) {
                Driver d = GSON.fromJson(e, Driver.class);
                drivers.put(d.phone, d);
                for (String s : d.sessions) sessions.put(s, d.phone);
            }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        if (args.length > 2) logFile = new PrintStream(new FileOutputStream(args[2]), true, "UTF-8");
        BackendServer s = new BackendServer(Paths.get(args.length > 1 ? args[1] : "data.json"));
        // Bound to the loopback address, so only connections from this machine reach it, unlike
        // the real backend that phones reach over the network.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", s::handle);
        http.start();
        log("backend listening on 127.0.0.1:" + port + " with " + s.drivers.size() + " drivers");
    }

    static PrintStream logFile;

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
        if (logFile != null) logFile.println(line);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String m = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        int status = 200;
        String type = "application/json; charset=utf-8", note = "";
        byte[] body;
        try {
            if (m.equals("verfyImgCode")) { // loaded as an image URL, so it carries no sig
                String phone = need(p, "phone"), code = digits(4);
                imgCodes.put(phone, code);
                note = " image code " + code;
                body = png(120, 44, g -> {
                    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
                    for (int i = 0; i < code.length(); i++) {
                        g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(160)));
                        g.drawString(code.substring(i, i + 1), 12 + i * 26, 33 + rnd.nextInt(6) - 3);
                    }
                    for (int i = 0; i < 4; i++)
                        g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
                });
                type = "image/png";
            } else if (m.equals("qcode.png")) {
                body = qrPicture(str(data, "shareUrl", base));
                type = "image/png";
            } else if (m.startsWith("h5/")) {
                body = page(m.substring(3), p);
                type = "text/html; charset=utf-8";
            } else if (m.startsWith("files/")) {
                String f = str(upgrade(), "file", "");
                Path path = f.isEmpty() ? null : dir.resolve(f);
                if (path == null || !path.getFileName().toString().equals(m.substring(6)) || !Files.isRegularFile(path))
                    throw new FileNotFoundException(m);
                body = Files.readAllBytes(path);
                type = "application/vnd.android.package-archive";
            } else {
                JsonObject r;
                try {
                    r = api(m, p, base);
                } catch (Biz b) {
                    r = new JsonObject();
                    r.addProperty("code", b.code);
                    r.addProperty("msg", b.getMessage());
                }
                if (r == null) throw new FileNotFoundException(m);
                note = " code=" + r.get("code") + (r.has("msg") ? " " + r.get("msg").getAsString() : "");
                body = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (FileNotFoundException e) {
            status = 404;
            type = "text/plain";
            body = ("not found: /" + m).getBytes(StandardCharsets.UTF_8);
        } catch (Biz b) { // a missing parameter of an image or page
            status = 400;
            type = "text/plain; charset=utf-8";
            body = b.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace(System.out);
        }
        Map<String, String> shown = new TreeMap<>();
        p.forEach((k, v) -> shown.put(k, v.length() > 120 ? v.substring(0, 120) + "..." : v));
        log(ex.getRequestMethod() + " /" + m + " " + shown + " -> " + status + note);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    JsonObject api(String m, Map<String, String> p, String base) {
        if (!Set.of("session", "verfyMsgCode", "login", "vipRight", "notice/msgList", "update", "driverInfo",
                "scoreLog", "scoreThisMonth", "buyVipFromScore", "buyVipFromWechat", "order/add", "order/list").contains(m))
            return null;
        if (!signed(p)) throw new Biz(1, "签名错误");
        JsonObject r = new JsonObject(), d = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "ok");
        long now = System.currentTimeMillis();
        switch (m) {
            case "session": {
                String s = hex(16);
                sessions.put(s, "");
                r.addProperty("session", s);
                return r;
            }
            case "verfyMsgCode": {
                String phone = phone(p);
                Long last = smsTimes.get(phone);
                if (last != null && now - last < 60_000)
                    throw new Biz(405, "请" + (60 - (now - last) / 1000) + "秒后再获取验证码");
                String img = imgCodes.get(phone);
                if (img == null || !img.equalsIgnoreCase(p.getOrDefault("verfyImgCode", "").trim()))
                    throw new Biz(1, "图片验证码错误");
                imgCodes.remove(phone);
                String code = digits(6);
                smsCodes.put(phone, code);
                smsTimes.put(phone, now);
                // The code only goes to the log, where a real backend texts it to the phone; read
                // it from the console or the log file to log in.
                log("SMS to " + phone + ": " + code);
                return r;
            }
            case "login": {
                String phone = phone(p), code = smsCodes.get(phone), s = p.get("session");
                if (code == null || now - smsTimes.get(phone) > 600_000 || !code.equals(p.get("phoneVerfyCode")))
                    throw new Biz(1, "短信验证码错误");
                if (s == null || !sessions.containsKey(s)) throw new Biz(1, "会话无效, 请重新获取验证码");
                smsCodes.remove(phone);
                Driver dr = drivers.get(phone);
                if (dr == null) {
                    dr = new Driver();
                    dr.phone = phone;
                    drivers.put(phone, dr);
                    log("new driver " + phone);
                }
                sessions.put(s, phone);
                r.add("data", user(dr));
                return r;
            }
            case "vipRight":
                r.add("data", data.has("vipRights") ? data.get("vipRights") : new JsonArray());
                return r;
            case "notice/msgList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : arr(data, "messages")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (str(o, "url", "").isEmpty())
                        o.addProperty("url", base + "/h5/notice.html?id=" + str(o, "id", ""));
                    list.add(o);
                }
                list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "publish_time")).reversed());
                r.add("data", paged(list, p));
                return r;
            }
            case "update": {
                JsonObject u = upgrade();
                int t = (int) num(u, "type");
                String f = str(u, "file", "");
                d.addProperty("type", t);
                d.addProperty("url", (t == 1 || t == 2) && !f.isEmpty()
                        ? base + "/files/" + Paths.get(f).getFileName() : "");
                r.add("data", d);
                return r;
            }
        }
        String phone = sessions.get(p.getOrDefault("session", ""));
        if (phone == null || phone.isEmpty()) throw new Biz(2, "登录已失效, 请重新登录");
        Driver dr = drivers.get(phone);
        switch (m) {
            case "driverInfo":
                d.add("user", user(dr));
                break;
            case "scoreLog": {
                List<JsonObject> list = new ArrayList<>(dr.scoreLog);
                list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "oper_time")).reversed());
                d = paged(list, p);
                break;
            }
            case "scoreThisMonth": { // points earned since the first of this month, server's time zone
                long from = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                int total = 0;
                for (JsonObject o : dr.scoreLog)
                    if (num(o, "oper_time") >= from && num(o, "amount") > 0) total += num(o, "amount");
                d.addProperty("total", total);
                break;
            }
            case "buyVipFromScore": {
                JsonObject plan = plan(p);
                int cost = (int) num(plan, "score");
                if (dr.score < cost) throw new Biz(1, "积分不足");
                dr.score -= cost;
                dr.vip_deadline = Math.max(now / 1000, dr.vip_deadline) + num(plan, "days") * 86400;
                JsonObject rec = new JsonObject();
                rec.addProperty("remark", "兑换VIP" + str(plan, "name", p.get("type")));
                rec.addProperty("amount", -cost);
                rec.addProperty("oper_time", now / 1000);
                dr.scoreLog.add(rec);
                log("driver " + phone + " paid " + cost + " points, VIP until " + Instant.ofEpochSecond(dr.vip_deadline));
                d = user(dr);
                break;
            }
            case "buyVipFromWechat": { // prepay only: nothing here ever marks a payment as made
                JsonObject plan = plan(p), w = data.has("wechat") ? data.getAsJsonObject("wechat") : new JsonObject();
                TreeMap<String, String> q = new TreeMap<>();
                q.put("appid", str(w, "appid", ""));
                q.put("partnerid", str(w, "partnerid", ""));
                // With WeChat Pay the prepay id comes back from the unified order call to WeChat's
                // servers; this one is made here from the time and random hex, and WeChat holds no
                // order for it.
                q.put("prepayid", "wx" + now + hex(4));
                q.put("package", "Sign=WXPay");
                q.put("noncestr", hex(16));
                q.put("timestamp", String.valueOf(now / 1000));
                StringBuilder b = new StringBuilder();
                q.forEach((k, v) -> b.append(k).append('=').append(v).append('&'));
                q.put("sign", md5(b + "key=" + str(w, "key", "")).toUpperCase());
                q.forEach(d::addProperty);
                JsonObject pay = new JsonObject();
                pay.addProperty("prepayid", q.get("prepayid"));
                pay.addProperty("type", p.get("type"));
                pay.addProperty("fee", num(plan, "fee"));
                pay.addProperty("state", "NOTPAY");
                dr.payments.add(pay);
                break;
            }
            case "order/add": {
                Map<String, String> o = new LinkedHashMap<>(p);
                o.keySet().removeAll(COMMON);
                String id = need(p, "order_id");
                dr.orders.removeIf(x -> id.equals(x.get("order_id")));
                dr.orders.add(o);
                break;
            }
            case "order/list": { // newest first: by order_time, then by the order they came in
                List<JsonObject> list = new ArrayList<>();
                for (Map<String, String> o : dr.orders) list.add(0, GSON.toJsonTree(o).getAsJsonObject());
                list.sort(Comparator.comparingDouble((JsonObject o) -> -dbl(o, "order_time")));
                d = paged(list, p);
                break;
            }
        }
        r.add("data", d);
        return r;
    }

    boolean signed(Map<String, String> p) {
        TreeMap<String, String> t = new TreeMap<>(p);
        String sig = t.remove("sig");
        StringBuilder b = new StringBuilder(key);
        t.forEach((k, v) -> { if (!v.isEmpty()) b.append(k).append(v); });
        return sig != null && sig.equalsIgnoreCase(md5(b.toString()));
    }

    JsonObject user(Driver d) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", d.phone);
        u.addProperty("is_vip", d.vip_deadline > System.currentTimeMillis() / 1000 ? 1 : 0);
        u.addProperty("vip_deadline", d.vip_deadline);
        u.addProperty("score", d.score);
        return u;
    }

    JsonObject plan(Map<String, String> p) {
        JsonElement e = data.has("vipPlans") ? data.getAsJsonObject("vipPlans").get(p.getOrDefault("type", "")) : null;
        if (e == null) throw new Biz(1, "VIP类型错误");
        return e.getAsJsonObject();
    }

    JsonObject upgrade() {
        JsonElement u = data.get("upgrade");
        return u != null && u.isJsonObject() ? u.getAsJsonObject() : new JsonObject();
    }

    // pages of page_count items, page 0 first
    static JsonObject paged(List<JsonObject> all, Map<String, String> p) {
        int page, size;
        try {
            page = Integer.parseInt(p.getOrDefault("page", "0"));
            size = Integer.parseInt(p.getOrDefault("page_count", "20"));
        } catch (NumberFormatException e) {
            throw new Biz(1, "参数错误");
        }
        if (page < 0 || size <= 0) throw new Biz(1, "参数错误");
        JsonArray a = new JsonArray();
        for (long i = (long) page * size; i < Math.min(all.size(), (long) (page + 1) * size); i++) a.add(all.get((int) i));
        JsonObject d = new JsonObject();
        d.add("data", a);
        d.addProperty("page", page);
        d.addProperty("total", all.size());
        return d;
    }

    byte[] page(String name, Map<String, String> p) throws FileNotFoundException {
        String title = null, text = "";
        if (name.equals("notice.html")) {
            for (JsonElement e : arr(data, "messages")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "id", "").equals(need(p, "id"))) {
                    title = str(o, "title", "");
                    text = str(o, "content", str(o, "desc", ""));
                }
            }
        } else if (data.has("pages") && data.getAsJsonObject("pages").has(name)) {
            JsonObject o = data.getAsJsonObject("pages").getAsJsonObject(name);
            title = str(o, "title", "");
            text = str(o, "text", "");
        }
        if (title == null) throw new FileNotFoundException(name);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String para : text.split("\n")) b.append("<p>").append(esc(para)).append("</p>");
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // a QR-like picture: three finder squares and cells from the digest of the share address
    byte[] qrPicture(String text) {
        byte[] all = new byte[64];
        for (int i = 0; i < 4; i++) System.arraycopy(md5bytes(text + i), 0, all, i * 16, 16);
        return png(250, 250, g -> {
            g.setColor(Color.BLACK);
            for (int y = 0; y < 21; y++)
                for (int x = 0; x < 21; x++) {
                    boolean finder = (x < 7 || x > 13) && y < 7 || x < 7 && y > 13, on;
                    if (finder) {
                        int fx = x > 13 ? x - 14 : x, fy = y > 13 ? y - 14 : y;
                        on = fx == 0 || fx == 6 || fy == 0 || fy == 6 || fx > 1 && fx < 5 && fy > 1 && fy < 5;
                    } else {
                        int i = y * 21 + x;
                        on = (all[i / 8] >> (i % 8) & 1) == 1;
                    }
                    if (on) g.fillRect(20 + x * 10, 20 + y * 10, 10, 10);
                }
        });
    }

    static byte[] png(int w, int h, Consumer<Graphics2D> draw) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        draw.accept(g);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        return m;
    }

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Biz(1, "缺少参数 " + k);
        return v;
    }

    static String phone(Map<String, String> p) {
        String v = need(p, "phone");
        if (!v.matches("1\\d{10}")) throw new Biz(1, "手机号错误");
        return v;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        return (long) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static byte[] md5bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return HexFormat.of().formatHex(md5bytes(s));
    }
}
