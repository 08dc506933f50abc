package com.torsaza.framework.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the book server (api2.bookstore.example) that NBSApi talks to: a small HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver) answering the ops the program sends, from its own data.
 * Accounts, device sessions and SMS codes live in memory; books and chapters come from
 * stubs/data/books/&lt;bid&gt;/book.json and the chapter text files beside it.
 * Replies: {"ec":0,"dt":[...]} on success, {"ec":code,"ms":message} on error (-1 = bad token).
 * Paths: /v1/&lt;module&gt;/ (system, user, book, device, trade ...), /v3/book/, /v3/Config/ (OnlineConfig from
 * stubs/data/online_config.json), /cdn/&lt;bid&gt;/&lt;vid&gt;.txt.
 * Paid chapters and trade ops answer unpaid. The SMS code it "sends" is logged and kept in lastSmsCode.
 */
public class BookServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String STORE_VERSION = "3";

    // account data
    private static class Account {
        String name;
        String password;
        String mobile;
        String email;
        String nickName;
        String sex = "m";
        String createTime;
        int cash;
        int coupon;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    // token -> user name ("" for a device session)
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public volatile String lastSmsCode;

    public BookServer() {
        this(new File(System.getProperty("bookserver.data", "stubs/data")));
    }

    public BookServer(File dataDir) {
        this.dataDir = dataDir;
    }

    // Starts on a free port of 127.0.0.1; returns the base URL (http://127.0.0.1:port/).
    public String start() throws IOException {
        loadBooks();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    send(ex, 500, e.toString().getBytes(UTF8), "text/plain");
                }
            }
        });
        server.start();
        log("started at " + baseUrl());
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points NBSConstant's base URLs at this server. */
    public void pointNBSConstant() {
        com.torsaza.framework.os.android.net.nbs.NBSConstant.URL_WEBSITE = baseUrl() + "v1/";
        com.torsaza.framework.os.android.net.nbs.NBSConstant.URL_WEBSITE_V3 = baseUrl() + "v3/";
        com.torsaza.framework.os.android.net.nbs.NBSConstant.URL_BOOK_STORE = baseUrl() + "store/";
    }

    /** Adds an account to the server's data (name, password). */
    public synchronized void addAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.createTime = now();
        accounts.put(name, a);
    }

    private void loadBooks() throws IOException {
        File dir = new File(dataDir, "books");
        File[] list = dir.listFiles();
        if (list == null) {
            throw new IOException("no book data in " + dir.getAbsolutePath());
        }
        for (File b : list) {
            File f = new File(b, "book.json");
            if (f.isFile()) {
                Reader r = new InputStreamReader(new FileInputStream(f), UTF8);
                JsonObject book = JsonParser.parseReader(r).getAsJsonObject();
                r.close();
                book.addProperty("_dir", b.getAbsolutePath());
                books.put(book.get("bid").getAsString(), book);
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            q.putAll(parseQuery(new String(readAll(ex.getRequestBody()), UTF8)));
        }
        log(ex.getRequestMethod() + " " + path + " op=" + q.get("op"));
        if (path.startsWith("/cdn/")) {
            sendChapter(ex, path.substring(5));
            return;
        }
        String[] parts = path.split("/");
        // "", "v1"|"v3", module
        String module = parts.length > 2 ? parts[2].toLowerCase() : "";
        JsonObject reply;
        synchronized (this) {
            reply = answer(module, q);
        }
        send(ex, 200, reply.toString().getBytes(UTF8), "application/json; charset=utf-8");
    }

    private JsonObject answer(String module, Map<String, String> q) {
        String op = q.get("op") == null ? "" : q.get("op");
        if ("device".equals(module)) {
            return ok(new JsonArray());
        }
        if ("system".equals(module)) {
            if ("login".equals(op)) {
                return login(q);
            } else if ("loginout".equals(op)) {
                sessions.remove(q.get("tk"));
                return ok(new JsonArray());
            } else if ("sendsms".equals(op)) {
                return sendSms(q);
            } else if ("regmob".equals(op)) {
                return registerByMobile(q);
            }
        } else if ("user".equals(module)) {
            String user = sessions.get(q.get("tk"));
            if (user == null) {
                return error(-1, "令牌无效");
            }
            if ("register".equals(op)) {
                return register(q);
            } else if ("userloginout".equals(op)) {
                sessions.remove(q.get("tk"));
                return ok(item("tk", newSession("")));
            } else if ("getdefaultusername".equals(op)) {
                return ok(item("un", user.length() > 0 ? user : "guest"));
            }
            Account a = accounts.get(user);
            if (a == null) {
                return error(-2, "请先登录账号");
            }
            if ("getuserinfo".equals(op)) {
                return userInfo(a);
            } else if ("getuseraccountinfo".equals(op)) {
                JsonObject o = new JsonObject();
                o.addProperty("ramt", a.cash);
                o.addProperty("rpot", a.coupon);
                return ok(arr(o));
            } else if ("changepassword".equals(op)) {
                if (!a.password.equals(q.get("opw"))) {
                    return error(-3, "原密码错误");
                }
                a.password = q.get("npw");
                return ok(new JsonArray());
            }
        } else if ("book".equals(module)) {
            if (sessions.get(q.get("tk")) == null) {
                return error(-1, "令牌无效");
            }
            if ("getbookdetail".equals(op)) {
                return bookDetail(q.get("bid"));
            } else if ("getbookvolumelist".equals(op)) {
                return volumeList(q);
            } else if ("downloadcachecdn".equalsIgnoreCase(op) || "downloadcprsvolume".equalsIgnoreCase(op)
                    || "downloadbookcdn".equals(op)) {
                return chapterUrl(q);
            } else if ("getbooklist".equals(op) || "searchbooklist".equals(op)) {
                return bookList(q);
            }
        } else if ("config".equals(module) && "OnlineConfig".equals(op)) {
            return ok(readJsonArray(new File(dataDir, "online_config.json")));
        } else if ("trade".equals(module)) {
            return error(-5, "支付服务不可用，未支付");
        }
        return error(-404, "不支持的请求: " + module + "/" + op);
    }

    private JsonObject login(Map<String, String> q) {
        String lw = q.get("lw");
        String tk = q.get("tk");
        String user;
        if ("onelogin".equals(lw)) {
            return error(-4, "一键登录不可用");
        } else if (q.get("un") != null && q.get("pw") != null) {
            Account a = accounts.get(q.get("un"));
            if (a == null || !a.password.equals(q.get("pw"))) {
                return error(-2, "用户名或密码错误");
            }
            sessions.remove(tk);
            user = a.name;
        } else if (tk != null) {
            user = sessions.remove(tk);
            if (user == null || ("ul".equals(lw) && user.length() == 0)) {
                return error(-1, "令牌无效");
            }
        } else if (q.get("imei") != null) {
            user = "";
        } else {
            return error(-6, "缺少设备标识");
        }
        JsonObject o = new JsonObject();
        o.addProperty("tk", newSession(user));
        o.addProperty("lw", user.length() > 0 ? "ul" : "dl");
        if (user.length() > 0) {
            o.addProperty("un", user);
        }
        o.addProperty("bsrv", STORE_VERSION);
        o.addProperty("ufut", user.length() > 0 ? accounts.get(user).createTime : "");
        return ok(arr(o));
    }

    private JsonObject register(Map<String, String> q) {
        String un = q.get("un");
        String pw = q.get("pw");
        if (un == null || un.length() == 0 || pw == null || pw.length() < 6) {
            return error(-7, "用户名或密码不合要求");
        }
        if (accounts.containsKey(un)) {
            return error(-8, "用户名已存在");
        }
        addAccount(un, pw);
        accounts.get(un).email = q.get("eml");
        sessions.remove(q.get("tk"));
        return ok(item("tk", newSession(un)));
    }

    private JsonObject sendSms(Map<String, String> q) {
        String mob = q.get("mob");
        if (mob == null || !mob.matches("1[3-9]\\d{9}")) {
            return error(-9, "手机号不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mob, code);
        lastSmsCode = code;
        log("SMS to " + mob + ": code " + code);
        JsonObject o = new JsonObject();
        o.addProperty("rs", 1);
        return ok(arr(o));
    }

    private JsonObject registerByMobile(Map<String, String> q) {
        String mob = q.get("mob");
        String code = q.get("code");
        if (mob == null || code == null || !code.equals(smsCodes.get(mob))) {
            return error(-10, "验证码错误");
        }
        if (accounts.containsKey(mob)) {
            return error(-8, "该手机号已注册");
        }
        String pw = q.get("pw");
        if (pw == null || pw.length() < 6) {
            return error(-7, "密码不合要求");
        }
        smsCodes.remove(mob);
        addAccount(mob, pw);
        accounts.get(mob).mobile = mob;
        return ok(item("tk", newSession(mob)));
    }

    private JsonObject userInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("un", a.name);
        o.addProperty("ic", "");
        o.addProperty("ulv", "0");
        o.addProperty("issn", 0);
        o.addProperty("ufut", a.createTime);
        o.addProperty("on", a.nickName == null ? a.name : a.nickName);
        o.addProperty("eml", a.email == null ? "" : a.email);
        o.addProperty("sex", a.sex);
        if (a.mobile != null) {
            o.addProperty("mob", a.mobile);
            o.addProperty("bindmob", 1);
        }
        o.addProperty("ctm", a.createTime);
        return ok(arr(o));
    }

    private JsonObject bookDetail(String bid) {
        JsonObject b = bid == null ? null : books.get(bid);
        if (b == null) {
            return error(-11, "书籍不存在");
        }
        JsonObject o = bookItem(b);
        o.addProperty("vct", b.getAsJsonArray("vols").size());
        o.addProperty("es", b.get("es").getAsString());
        o.addProperty("cprs", b.get("cprs").getAsInt());
        o.addProperty("dsc", b.get("dsc").getAsString());
        return ok(arr(o));
    }

    private JsonObject bookItem(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", b.get("bid").getAsString());
        o.addProperty("bn", b.get("bn").getAsString());
        o.addProperty("au", b.get("au").getAsString());
        o.addProperty("bt", b.get("bt").getAsString());
        o.addProperty("fm", "");
        o.addProperty("bdu", b.get("dsc").getAsString());
        int isc = 0;
        for (JsonElement v : b.getAsJsonArray("vols")) {
            isc |= v.getAsJsonObject().get("isc").getAsInt();
        }
        o.addProperty("isc", isc);
        return o;
    }

    private JsonObject volumeList(Map<String, String> q) {
        JsonObject b = q.get("bid") == null ? null : books.get(q.get("bid"));
        if (b == null) {
            return error(-11, "书籍不存在");
        }
        JsonArray vols = b.getAsJsonArray("vols");
        int from = parse(q.get("oid"), 1);
        int ps = parse(q.get("ps"), vols.size());
        int pi = parse(q.get("pi"), 1);
        int start = Math.max(from - 1, 0) + (pi - 1) * ps;
        JsonArray out = new JsonArray();
        for (int i = start; i < vols.size() && out.size() < ps; i++) {
            JsonObject v = vols.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("vid", v.get("vid").getAsString());
            o.addProperty("vn", v.get("vn").getAsString());
            o.addProperty("ext", ".txt");
            File f = new File(b.get("_dir").getAsString(), v.get("file").getAsString());
            String text = readText(f);
            o.addProperty("ws", text.length());
            o.addProperty("bs", f.length());
            o.addProperty("isc", v.get("isc").getAsInt());
            o.addProperty("oid", i + 1);
            o.addProperty("bvt", "0");
            out.add(o);
        }
        return ok(out);
    }

    private JsonObject chapterUrl(Map<String, String> q) {
        String vid = q.get("vid");
        for (JsonObject b : books.values()) {
            for (JsonElement e : b.getAsJsonArray("vols")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("vid").getAsString().equals(vid)) {
                    if (v.get("isc").getAsInt() == 1) {
                        JsonObject o = new JsonObject();
                        o.addProperty("st", "0");
                        o.addProperty("ms", "本章需购买，未支付");
                        return ok(arr(o));
                    }
                    return ok(item("url", baseUrl() + "cdn/" + b.get("bid").getAsString() + "/" + vid + ".txt"));
                }
            }
        }
        return error(-12, "章节不存在");
    }

    private JsonObject bookList(Map<String, String> q) {
        String cv = q.get("cv");
        String key = q.get("sck");
        JsonArray out = new JsonArray();
        for (JsonObject b : books.values()) {
            if (cv != null && !cv.equals(b.get("cv").getAsString())) {
                continue;
            }
            if (key != null && !b.get("bn").getAsString().contains(key) && !b.get("au").getAsString().contains(key)) {
                continue;
            }
            out.add(bookItem(b));
        }
        return ok(out);
    }

    private void sendChapter(HttpExchange ex, String rest) throws IOException {
        // rest = <bid>/<vid>.txt
        String[] p = rest.split("/");
        JsonObject b = p.length == 2 ? books.get(p[0]) : null;
        if (b != null) {
            String vid = p[1].replace(".txt", "");
            for (JsonElement e : b.getAsJsonArray("vols")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("vid").getAsString().equals(vid) && v.get("isc").getAsInt() == 0) {
                    File f = new File(b.get("_dir").getAsString(), v.get("file").getAsString());
                    send(ex, 200, Files.readAllBytes(f.toPath()), "text/plain; charset=utf-8");
                    return;
                }
            }
        }
        send(ex, 404, "not found".getBytes(UTF8), "text/plain");
    }

    private String newSession(String user) {
        String tk = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(tk, user);
        return tk;
    }

    private static JsonObject ok(JsonArray dt) {
        JsonObject o = new JsonObject();
        o.addProperty("ec", 0);
        o.add("dt", dt);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ec", code);
        o.addProperty("ms", msg);
        return o;
    }

    private static JsonArray arr(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonArray item(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return arr(o);
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static JsonArray readJsonArray(File f) {
        return JsonParser.parseString(readText(f)).getAsJsonArray();
    }

    private static String readText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), UTF8);
        } catch (IOException e) {
            return "";
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void log(String msg) {
        System.out.println("[BookServer] " + msg);
    }
}
