package com.torsaza.framework.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the two third-party book servers the phone reader reads from: China Unicom's "Wo" reader
 * (RuqestUtlisWoReader, base woBaseUrl()) and China Mobile's "He" reader (RuqestUtlisHeReader, base
 * heBaseUrl()). A small HTTP server on 127.0.0.1 answering from its own data: stubs/data/wo/&lt;cntindex&gt;.json
 * and stubs/data/he/&lt;bid&gt;.json (+ he/config.json, the SMS-login config).
 * Wo (/wo/rest/apiread/...): user/container gives an access token (kept in memory), user/tokenstate its state,
 * cnt/contentinfo the book detail with the first page of the catalogue, cnt/chapters a catalogue page,
 * cnt/contenttext a chapter: free up to the book's beginchapter, later ones answer code 9999 / innercode 1008
 * (pay); an unknown token answers 9999 / 1002. /wo/rest/wap/bind and /wo/rest/wap/pay are the bind-phone and pay
 * pages: they can't bind or take money and say so.
 * He (/he/rest/...): config, login (no SMS reaches this server, so it never confirms a login), chapters
 * (paged, asc/desc), content (free chapters give the text; fee chapters give the chapter name and price to buy,
 * or, in a monthly book, the monthly product to order), buy / ordercode / order answer unpaid.
 */
public class ThirdReaderServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File dataDir;
    private final Map<String, JsonObject> woBooks = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> heBooks = new LinkedHashMap<String, JsonObject>();
    private final Set<String> woTokens = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public ThirdReaderServer() {
        this(new File(System.getProperty("bookserver.data", "stubs/data")));
    }

    public ThirdReaderServer(File dataDir) {
        this.dataDir = dataDir;
    }

    // Starts on a free port of 127.0.0.1; returns the base URL (http://127.0.0.1:port/).
    public String start() throws IOException {
        load(new File(dataDir, "wo"), woBooks, "cntindex");
        load(new File(dataDir, "he"), heBooks, "bid");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    BookServer.send(ex, 500, e.toString().getBytes(UTF8), "text/plain");
                }
            }
        });
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** For RuqestUtlisWoReader.setBaseUrl (the reader appends /rest/apiread/...). */
    public String woBaseUrl() {
        return baseUrl() + "wo";
    }

    /** For RuqestUtlisHeReader.HE_BASE_URL. */
    public String heBaseUrl() {
        return baseUrl() + "he/rest/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void load(File dir, Map<String, JsonObject> into, String key) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            throw new IOException("no third-party book data in " + dir.getAbsolutePath());
        }
        for (File f : list) {
            if (f.getName().endsWith(".json") && !f.getName().equals("config.json")) {
                JsonObject book = JsonParser.parseString(BookServer.readText(f)).getAsJsonObject();
                into.put(book.get(key).getAsString(), book);
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = BookServer.parseQuery(ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            q.putAll(BookServer.parseQuery(new String(BookServer.readAll(ex.getRequestBody()), UTF8)));
        }
        if (path.startsWith("/wo/rest/wap/")) {
            String what = path.endsWith("/bind") ? "绑定手机号需要联通短信验证，本服务不可用，未绑定。"
                    : "话费支付不可用，本章未付费。";
            String page = "<html><head><meta charset=\"utf-8\"></head><body><p>" + what + "</p></body></html>";
            BookServer.send(ex, 200, page.getBytes(UTF8), "text/html; charset=utf-8");
            return;
        }
        JsonObject reply;
        synchronized (this) {
            if (path.startsWith("/wo/rest/apiread/")) {
                reply = wo(path.substring("/wo/rest/apiread/".length()), q);
            } else if (path.startsWith("/he/rest/")) {
                reply = he(path.substring("/he/rest/".length()), q);
            } else {
                reply = null;
            }
        }
        if (reply == null) {
            BookServer.send(ex, 404, "not found".getBytes(UTF8), "text/plain");
        } else {
            BookServer.send(ex, 200, reply.toString().getBytes(UTF8), "application/json; charset=utf-8");
        }
    }

    // ---- Wo reader ----

    private JsonObject wo(String op, Map<String, String> q) {
        if (!String.valueOf(q.get("passcode")).matches("[0-9a-f]{32}") || q.get("timestamp") == null) {
            return woCode("9999", "1001", "签名错误");
        }
        if (op.startsWith("user/container/")) {
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            woTokens.add(token);
            JsonObject o = woCode("0000", "0000", "ok");
            o.addProperty("access_token", token);
            return o;
        }
        boolean tokenOk = woTokens.contains(q.get("access_token"));
        if (op.startsWith("user/tokenstate/")) {
            JsonObject o = woCode("0000", "0000", "ok");
            o.addProperty("access_token_state", tokenOk ? "1" : "0");
            o.addProperty("expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L)));
            return o;
        }
        if (!tokenOk) {
            return woCode("9999", "1002", "access_token 已失效");
        }
        JsonObject book = woBooks.get(q.get("cntindex"));
        if (book == null) {
            return woCode("9999", "2001", "没有这本书");
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (op.startsWith("cnt/contentinfo/")) {
            JsonObject o = woCode("0000", "0000", null);
            o.addProperty("cntindex", book.get("cntindex").getAsString());
            o.addProperty("chapternum", chapters.size());
            o.addProperty("beginchapter", book.get("beginchapter").getAsInt());
            JsonArray lst = new JsonArray();
            lst.add(woVolume(chapters, 0, 200));
            o.add("chapterLst", lst);
            return o;
        }
        if (op.startsWith("cnt/chapters/")) {
            int count = Math.max(1, parse(q.get("page_count"), 200));
            int page = Math.max(1, parse(q.get("page_num"), 1));
            JsonObject o = woCode("0000", "0000", null);
            JsonArray msg = new JsonArray();
            msg.add(woVolume(chapters, (page - 1) * count, count));
            o.add("message", msg);
            return o;
        }
        if (op.startsWith("cnt/contenttext/")) {
            for (JsonElement e : chapters) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("chapterallindex").getAsString().equals(q.get("chapterallindex"))) {
                    if (c.get("chapterseno").getAsInt() > book.get("beginchapter").getAsInt()) {
                        return woCode("9999", "1008", "本章需要付费阅读");
                    }
                    return woCode("0000", "0000", c.get("text").getAsString());
                }
            }
            return woCode("9999", "2002", "没有这一章");
        }
        return null;
    }

    private static JsonObject woVolume(JsonArray chapters, int from, int count) {
        JsonArray infos = new JsonArray();
        for (int i = from; i < chapters.size() && i < from + count; i++) {
            JsonObject c = chapters.get(i).getAsJsonObject();
            JsonObject info = new JsonObject();
            for (String k : new String[]{"chapterid", "chaptertitle", "chapterseno", "chapterallindex",
                    "volumeallindex"}) {
                info.add(k, c.get(k));
            }
            infos.add(info);
        }
        JsonObject vol = new JsonObject();
        vol.add("charpterinfo", infos);
        return vol;
    }

    private static JsonObject woCode(String code, String innercode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("innercode", innercode);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    // ---- He reader ----

    private JsonObject he(String op, Map<String, String> q) {
        if ("config".equals(op)) {
            return JsonParser.parseString(BookServer.readText(new File(new File(dataDir, "he"), "config.json")))
                    .getAsJsonObject();
        }
        if ("login".equals(op)) {
            return heCode("1001", "没有收到登录短信，登录未完成");
        }
        if ("buy".equals(op)) {
            return heCode("1002", "话费支付不可用，章节未购买");
        }
        if ("ordercode".equals(op)) {
            return heCode("1003", "短信验证码发送不可用");
        }
        if ("order".equals(op)) {
            return heCode("1004", "包月订购不可用，未订购");
        }
        JsonObject book = heBooks.get(q.get("bid"));
        if (book == null) {
            return null;
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        if ("chapters".equals(op)) {
            int rows = Math.max(1, parse(q.get("rows"), 40));
            int page = Math.max(1, parse(q.get("page"), 1));
            boolean desc = "desc".equals(q.get("sort"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * rows; i < chapters.size() && i < page * rows; i++) {
                JsonObject c = chapters.get(desc ? chapters.size() - 1 - i : i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("cid", c.get("cid"));
                item.add("chapterName", c.get("chapterName"));
                item.add("feeType", c.get("feeType"));
                list.add(item);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalSize", chapters.size());
            o.add("chapterList", list);
            return o;
        }
        if ("content".equals(op)) {
            for (JsonElement e : chapters) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("cid").getAsString().equals(q.get("cid"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.add("bid", book.get("bid"));
                o.add("cid", c.get("cid"));
                if (c.get("feeType").getAsInt() == 0) {
                    o.add("content", c.get("text"));
                } else if (book.has("monthly")) {
                    JsonObject m = book.getAsJsonObject("monthly");
                    for (Map.Entry<String, JsonElement> me : m.entrySet()) {
                        o.add(me.getKey(), me.getValue());
                    }
                } else {
                    o.add("bookName", book.get("bookName"));
                    o.add("showName", c.get("chapterName"));
                    o.add("price", c.get("price"));
                }
                return o;
            }
            return null;
        }
        return null;
    }

    private static JsonObject heCode(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    // ---- helpers ----

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
