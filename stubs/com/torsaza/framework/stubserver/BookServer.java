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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the book server (api2.bookstore.example) that NBSApi talks to: a small HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver) answering the ops the program sends, from its own data.
 * Accounts, device sessions and SMS codes live in memory; books and chapters come from
 * stubs/data/books/&lt;bid&gt;/book.json and the chapter text files beside it (es "e" finished; a cprs 3 book also
 * names its Wo or He book, woid/heid, whose text the reader takes from ThirdReaderServer; iswr 1 marks a book
 * downloadable whole: its details say so and its store page offers 整本下载, tkr.WholeRead of its KEB volume;
 * fm names its cover, a picture in its folder served at /cover/&lt;bid&gt;/&lt;fm&gt;).
 * Replies: {"ec":0,"dt":[...]} on success, {"ec":code,"ms":message} on error (-1 = bad token).
 * Paths: /v1/&lt;module&gt;/ (system, user, book, device, trade ...), /v3/book/, /v3/Config/ (OnlineConfig from
 * stubs/data/online_config.json), /cdn/&lt;bid&gt;/&lt;vid&gt;.txt.
 * Paid chapters and trade ops answer unpaid. The SMS code (or forgotten password) it "sends" is logged and
 * kept in lastSmsCode.
 * Account errors: -3 wrong name or password, -2 account being cancelled (user op=canceluser; a login or
 * mobile registration with is_recover=1 takes it back), -10 wrong SMS code, -11 needs an account login.
 * Avatars uploaded with user op=updateusericon are served at /icon/&lt;name&gt;.jpg.
 * Store web pages (NBSConstant.URL_BOOK_STORE) are made at /store/&lt;page&gt; from the book data; their buttons call
 * the app's JS bridge "tkr". /v1/soft/update.xml is the online-update version file (stubs/data/update, the APK
 * beside it); gift codes, welfare events and the new-user gift (reward coins given to an account it creates) come from
 * stubs/data/welfare.json (event images in stubs/data/store).
 * Sign-in: user op=submitusersign signs today, promotion op=GetUserSign tells whether today is signed and the days in a row.
 * Sharing: adv op=wxconfig/wxconfigV2 (share title, text, link, cover from the book data), promotion op=summitwx
 * (5 share points per share), /v3/share/ op=getShareSignInfo (the user's points total); /v3/Config/ op=readconfig
 * gives the third-party reader channel ids (stubs/data/third_channel.json). /voice/.../&lt;name&gt;.jet serves the
 * read-aloud voice packs (stubs/data/voice).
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
        String icon = "";
        // 首次启动选的角色频道（hd RoleActivity），找到的安装包名（hd ApkSearchService）
        String channel;
        String apkName;
        // 注销中（canceluser）：登录、注册被拒（-2），带 is_recover=1 时恢复
        boolean cancelling;
        String createTime;
        int cash;
        int coupon;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    // token -> user name ("" for a device session)
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
    // user name -> uploaded avatar (JPEG bytes), served at /icon/<name>.jpg
    private final Map<String, byte[]> icons = new HashMap<String, byte[]>();
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();

    public volatile String lastSmsCode;

    // 在线书：用户 -> 云书架记录；用户 -> 已购章节 (vid -> 密钥)；用户|书 id -> 记住的批量章数与自动购买
    private final Map<String, List<JsonObject>> shelves = new HashMap<String, List<JsonObject>>();
    private final Map<String, Map<String, String>> bought = new HashMap<String, Map<String, String>>();
    private final Map<String, int[]> remembered = new HashMap<String, int[]>();
    private long nextShelfId = 1;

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
        // 每个请求一个线程：大章节的下载不挡住其他请求
        server.setExecutor(executor);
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
        executor.shutdown();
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
        java.util.Arrays.sort(list);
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
        byte[] image = null;
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("image/")) {
                image = readAll(ex.getRequestBody());
            } else {
                q.putAll(parseQuery(new String(readAll(ex.getRequestBody()), UTF8)));
            }
        }
        log(ex.getRequestMethod() + " " + path + " op=" + q.get("op"));
        if (path.startsWith("/cdn/")) {
            sendChapter(ex, path.substring(5), q.get("k"));
            return;
        }
        if (path.startsWith("/voice/")) {
            // 朗读的本地语音包（ReadingHelper.LOCAL_VOICE_URL_*）：stubs/data/voice/<名>.jet，路径只取文件名
            File f = new File(new File(dataDir, "voice"), path.substring(path.lastIndexOf('/') + 1));
            if (f.isFile()) {
                sendPart(ex, Files.readAllBytes(f.toPath()), "application/octet-stream");
            } else {
                send(ex, 404, "not found".getBytes(UTF8), "text/plain");
            }
            return;
        }
        if (path.startsWith("/cover/")) {
            // 书的封面（book.json 的 fm）：/cover/<bid>/<文件名>，文件在书的目录里
            String[] c = path.split("/");
            JsonObject b = c.length == 4 ? books.get(c[2]) : null;
            File f = b == null ? null : new File(b.get("_dir").getAsString(), c[3]);
            if (f != null && f.isFile() && c[3].equals(b.get("fm").getAsString())) {
                send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
            } else {
                send(ex, 404, "not found".getBytes(UTF8), "text/plain");
            }
            return;
        }
        if (path.startsWith("/icon/")) {
            byte[] icon;
            synchronized (this) {
                icon = icons.get(path.substring(6).replaceAll("\\.jpg$", ""));
            }
            if (icon == null) {
                send(ex, 404, "not found".getBytes(UTF8), "text/plain");
            } else {
                send(ex, 200, icon, "image/jpeg");
            }
            return;
        }
        if (path.startsWith("/store/")) {
            sendStorePage(ex, path.substring(7), q);
            return;
        }
        if (path.startsWith("/v1/soft/")) {
            sendSoft(ex, path.substring(9));
            return;
        }
        String[] parts = path.split("/");
        // "", "v1"|"v3", module
        String module = parts.length > 2 ? parts[2].toLowerCase() : "";
        JsonObject reply;
        synchronized (this) {
            reply = "user".equals(module) && "updateusericon".equals(q.get("op")) ? updateIcon(q, image)
                    : "user".equals(module) && "updateuserfivestars".equals(q.get("op")) ? fiveStar(q, image)
                    : answer(module, q);
        }
        send(ex, 200, reply.toString().getBytes(UTF8), "application/json; charset=utf-8");
    }

    private JsonObject answer(String module, Map<String, String> q) {
        String op = q.get("op") == null ? "" : q.get("op");
        if ("device".equals(module)) {
            return ok(new JsonArray());
        }
        if ("promotion".equals(module)) {
            JsonObject promoted = promotionOp(op, q);
            if (promoted != null) {
                return promoted;
            }
        } else if ("adv".equals(module) && "adv".equals(op) && "18".equals(q.get("adtd"))) {
            return welfareEvents(q);
        } else if ("adv".equals(module) && ("wxconfig".equals(op) || "wxconfigV2".equals(op))) {
            return shareConfig(op, q);
        } else if ("share".equals(module) && "getShareSignInfo".equals(op)) {
            // 分享累计的积分
            String user = sessions.get(q.get("tk"));
            if (user == null) {
                return error(-1, "令牌无效");
            }
            JsonObject o = new JsonObject();
            o.addProperty("sumPoint", sharePoints.containsKey(user) ? sharePoints.get(user) : 0);
            return ok(arr(o));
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
            } else if ("bindmob".equals(op)) {
                return bindMobile(q);
            } else if ("getprivatekey".equals(op) || "getprivatekeydecode".equals(op)) {
                // 支付签名：md5(原文 + 渠道私钥)，dtm 为服务器时间
                JsonObject o = new JsonObject();
                o.addProperty("tcttr", md5(q.get("ctx") + "|" + q.get("pks") + "|stub-private-key"));
                o.addProperty("dtm", now());
                return ok(arr(o));
            }
        } else if ("user".equals(module)) {
            if ("forgetpassword".equals(op)) {
                return forgetPassword(q);
            }
            String user = sessions.get(q.get("tk"));
            if (user == null) {
                return error(-1, "令牌无效");
            }
            if ("submitphone".equals(op)) {
                // 短信支付用的手机号（hd SMSInterfaceActivity）：只检查格式
                return String.valueOf(q.get("mob")).matches("^1\\d{10}$") ? ok(new JsonArray()) : error(-8, "手机号错误");
            } else if ("register".equals(op)) {
                return register(q);
            } else if ("userloginout".equals(op)) {
                sessions.remove(q.get("tk"));
                return ok(item("tk", newSession("")));
            } else if ("getdefaultusername".equals(op)) {
                return ok(item("un", user.length() > 0 ? user : "guest"));
            }
            Account a = accounts.get(user);
            if (a == null) {
                return error(-11, "请先登录账号");
            }
            JsonObject shelf = shelfOp(a, op, q);
            if (shelf != null) {
                return shelf;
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
            } else if ("updateuserinfo".equals(op)) {
                if (q.get("eml") != null) {
                    a.email = q.get("eml");
                }
                if (q.get("on") != null) {
                    a.nickName = q.get("on");
                }
                if (q.get("ic") != null) {
                    a.icon = q.get("ic");
                }
                if (q.get("sex") != null) {
                    a.sex = q.get("sex");
                }
                if (q.get("chl") != null) {
                    a.channel = q.get("chl");
                }
                return ok(new JsonArray());
            } else if ("submitapk".equals(op)) {
                // 用户在存储卡上找到的安装包文件名（邀请人在其中）：记下
                a.apkName = q.get("fn");
                return ok(new JsonArray());
            } else if ("submitusersign".equals(op)) {
                List<String> days = records(signDays, a.name);
                String today = day(java.util.Calendar.getInstance());
                boolean first = !days.contains(today) && days.add(today);
                return ok(arr(itemObject("ms", first ? "签到成功，已连续签到" + signedInARow(a.name) + "天" : "今天已经签到过了")));
            } else if ("canceluser".equals(op)) {
                a.cancelling = true;
                sessions.remove(q.get("tk"));
                return ok(new JsonArray());
            }
        } else if ("book".equals(module)) {
            if (sessions.get(q.get("tk")) == null) {
                return error(-1, "令牌无效");
            }
            JsonObject charged = chargeOp(sessions.get(q.get("tk")), op, q);
            if (charged != null) {
                return charged;
            }
            if ("getremkeyword".equals(op)) {
                return hotWords();
            } else if ("searchkeylist".equals(op)) {
                return searchKeys(q);
            } else if ("getbookdetail".equals(op)) {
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
            return ok(onlineConfig());
        } else if ("config".equals(module) && "readconfig".equals(op)) {
            // 第三方阅读的渠道号（沃阅读 woid、和阅读 heid），stubs/data/third_channel.json
            return ok(readJsonArray(new File(dataDir, "third_channel.json")));
        } else if ("trade".equals(module)) {
            JsonObject recorded = recordOp(sessions.get(q.get("tk")), op, q);
            if (recorded != null) {
                return recorded;
            }
            JsonObject traded = tradeOp(sessions.get(q.get("tk")), op, q);
            if (traded != null) {
                return traded;
            }
            return error(-5, "支付服务不可用，未支付");
        } else if ("pay".equals(module)) {
            JsonObject paid = smsPayOp(sessions.get(q.get("tk")), op, q);
            if (paid != null) {
                return paid;
            }
        }
        return error(-404, "不支持的请求: " + module + "/" + op);
    }

    // ---- trade: orders are created and kept; nothing is ever paid (status stays "ready") ----
    // tid -> order {tid, user, pcid, amt, my, pwy, st, ...}
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    private int orderSeq = 0;

    /** Test hook: the orders kept so far (copies), oldest first. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : orders.values()) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private JsonObject tradeOp(String user, String op, Map<String, String> q) {
        if (user == null) {
            return error(-1, "令牌无效");
        }
        if ("getpayconfig".equals(op)) {
            JsonObject o = new JsonObject();
            JsonArray pcs = new JsonArray();
            String[][] channels = {{"sms", "9", "1", "10,20,30,50"}, {"bank", "1", "0", "10,20,30,50,100"}, {"alipay", "2", "0", "10,20,30,50,100"},
                    {"tenpay", "3", "0", "10,20,30,50,100"}, {"szf", "5", "0", "10,20,30,50,100"},
                    {"wxpay", "14", "0", "10,20,30,50,100"}};
            for (String[] c : channels) {
                JsonObject ch = new JsonObject();
                ch.addProperty("pcht", c[0]);
                ch.addProperty("pcid", Integer.parseInt(c[1]));
                ch.addProperty("isd", Integer.parseInt(c[2]));
                // 每书币的价格（元）：1 元 = 100 书币
                ch.addProperty("aup", 0.01);
                ch.addProperty("dmy", c[3]);
                pcs.add(ch);
            }
            o.add("pcs", pcs);
            o.add("dfp", new JsonArray());
            o.add("pca", new JsonArray());
            o.addProperty("uid", uidOf(user));
            return ok(arr(o));
        } else if ("getsmssubpayextendinfo".equals(op)) {
            return ok(item("ex", "短信将发送到运营商的计费号码，费用从手机话费中扣除。"));
        } else if ("checktradestatus".equals(op)) {
            JsonArray out = new JsonArray();
            for (String tid : String.valueOf(q.get("tid")).split(",")) {
                JsonObject order = orders.get(tid);
                JsonObject o = new JsonObject();
                o.addProperty("tid", tid);
                o.addProperty("st", order == null ? "failure" : order.get("st").getAsString());
                out.add(o);
            }
            return ok(out);
        } else if ("submituserpaychannel".equals(op)) {
            JsonObject order = orders.get(q.get("tid"));
            if (order == null) {
                return error(-20, "订单不存在");
            }
            order.addProperty("fastpay", q.get("pcid") + "|" + q.get("pscid") + "|" + q.get("tpcid"));
            return ok(new JsonArray());
        } else if ("smschargeautolosses".equals(op)) {
            return error(-21, "订单未支付，无法补送");
        } else if ("submittradeszf".equals(op)) {
            JsonObject order = orders.get(q.get("tid"));
            if (order == null) {
                return error(-20, "订单不存在");
            }
            // 卡号卡密交给（不存在的）充值卡网关：受理，订单仍未付
            order.addProperty("card", q.get("ct") + ":" + q.get("cn"));
            return ok(item("rs", "200"));
        } else if ("submittradecuccGetSMScode".equals(op)) {
            return orderSms(q.get("tno"), q.get("mob"), null);
        } else if ("submittradecuccQuitOrderBySMScode".equals(op)) {
            return orderSms(q.get("tno"), q.get("mob"), q.get("cd"));
        }
        String[] ordering = {"submittrade", "aopalipay", "hwpay", "hdwxpay", "submittradecmcc", "submittradecucc",
                "submittradectcc", "submittradezssq", "submittradekj"};
        for (String name : ordering) {
            if (name.equals(op)) {
                return newOrder(user, op, q);
            }
        }
        return null;
    }

    // hd 短信支付（module pay）：getupid 地区编号；submittrade1 建单（有 imsi 时发短信支付，否则短信验证码支付）；
    // submittrade2 发验证码；submittradesms 凭验证码提交（受理，订单仍未付）
    private JsonObject smsPayOp(String user, String op, Map<String, String> q) {
        if (user == null) {
            return error(-1, "令牌无效");
        }
        if ("getupid".equals(op)) {
            return ok(item("upid", "0"));
        } else if ("submittrade1".equals(op)) {
            Map<String, String> oq = new HashMap<String, String>(q);
            oq.put("pcid", "9");
            oq.put("amt", Integer.toString(parse(q.get("my"), 0) * 100));
            JsonObject created = newOrder(user, op, oq);
            String tid = created.getAsJsonArray("dt").get(0).getAsJsonObject().get("tid").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("tradeId", tid);
            o.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            o.addProperty("channelId", "1");
            boolean bySms = q.get("imsi") != null && q.get("imsi").length() > 0;
            o.addProperty("orderType", bySms ? 1 : 2);
            if (bySms) {
                o.addProperty("smsContents", "KY" + q.get("my") + "#" + tid);
                o.addProperty("smsNumber", "10658000");
                o.addProperty("smsAddress", "10658000");
                o.addProperty("smsKeyword", tid);
            } else {
                o.addProperty("serverUrl", baseUrl() + "v1/pay/");
                o.addProperty("sign", md5(tid + "|" + q.get("mob")));
            }
            return ok(arr(o));
        } else if ("submittrade2".equals(op)) {
            return orderSms(q.get("tid"), q.get("mob"), null);
        } else if ("submittradesms".equals(op)) {
            return orderSms(q.get("tid"), q.get("mob"), q.get("code"));
        }
        return null;
    }

    private JsonObject newOrder(String user, String op, Map<String, String> q) {
        String tid = "T" + System.currentTimeMillis() + (++orderSeq);
        JsonObject order = new JsonObject();
        order.addProperty("tid", tid);
        order.addProperty("user", user);
        order.addProperty("op", op);
        order.addProperty("pcid", q.get("pcid"));
        order.addProperty("amt", q.get("amt"));
        // 金额（元）未给或为 0 时按 1 元 = 100 书币算
        String my = q.get("my");
        if (my == null || parseDouble(my) <= 0) {
            my = Double.toString(parse(q.get("amt"), 0) / 100.0);
        }
        order.addProperty("my", my);
        order.addProperty("pwy", q.get("pwy"));
        order.addProperty("pmid", q.get("pmid"));
        order.addProperty("st", "ready");
        orders.put(tid, order);
        JsonObject o = new JsonObject();
        o.addProperty("tid", tid);
        o.addProperty("uid", Integer.toString(uidOf(user)));
        if ("aopalipay".equals(op)) {
            o.addProperty("orderinfo", "out_trade_no=" + tid + "&total_amount=" + my + "&subject=" + q.get("title"));
        } else if ("hwpay".equals(op)) {
            o.addProperty("sign", md5(tid + "|" + q.get("my")));
        } else if ("hdwxpay".equals(op)) {
            o.addProperty("appid", "wx-stub");
            o.addProperty("partnerid", "stub");
            o.addProperty("prepayid", "prepay-" + tid);
            o.addProperty("noncestr", Long.toHexString(random.nextLong()));
            o.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("sign", md5(tid));
        } else if ("submittradecmcc".equals(op)) {
            o.addProperty("cmcid", 1);
            o.addProperty("pmcd", "KY" + my + "|10658000");
        } else if ("submittradecucc".equals(op)) {
            o.addProperty("cucid", 1);
            o.addProperty("pmcd", "KY" + my + "|书币充值|" + q.get("amt") + "书币");
        } else if ("submittradectcc".equals(op)) {
            // 电信订单是渠道的原始回复（不是 ec/dt 格式）
            JsonObject raw = new JsonObject();
            raw.addProperty("code", "0");
            raw.addProperty("msg", "ok");
            raw.addProperty("sender_number", "10660000");
            raw.addProperty("message_content", "KY" + my + "#" + tid);
            raw.addProperty("kingreadTid", tid);
            return raw;
        } else if ("submittradekj".equals(op)) {
            o.addProperty("PayId", "KJ" + tid);
        }
        return ok(arr(o));
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int uidOf(String user) {
        return (user.hashCode() & 0x7fffffff) % 100000000;
    }

    private static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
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
                return error(-3, "用户名或密码错误");
            }
            if (!recovered(a, q)) {
                return error(-2, "账号正在注销中");
            }
            sessions.remove(tk);
            user = a.name;
        } else if (tk != null) {
            user = sessions.remove(tk);
            if (user == null || ("ul".equals(lw) && user.length() == 0)) {
                return error(-1, "令牌无效");
            }
            if (user.length() > 0 && !recovered(accounts.get(user), q)) {
                sessions.put(tk, user);
                return error(-2, "账号正在注销中");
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
        giveNewUserGift(accounts.get(un));
        sessions.remove(q.get("tk"));
        return ok(item("tk", newSession(un)));
    }

    // A newly created account gets the new-user gift: the reward coins that welfare.json's newUserPot names.
    private void giveNewUserGift(Account a) {
        int pot = welfareData().get("newUserPot").getAsInt();
        a.coupon += pot;
        addAmountRecord(a.name, 0, pot, 0, "新用户礼包");
    }

    // A new six-digit code for this mobile (the text it would get is logged).
    private void textCode(String mob) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mob, code);
        lastSmsCode = code;
        log("SMS to " + mob + ": code " + code);
    }

    // An order's SMS step: without a code one is texted to the mobile, with one it must be the last texted.
    private JsonObject orderSms(String tid, String mob, String code) {
        if (orders.get(tid) == null) {
            return error(-20, "订单不存在");
        }
        if (code == null) {
            textCode(mob);
        } else if (!code.equals(smsCodes.get(mob))) {
            return error(-10, "验证码错误");
        }
        return ok(new JsonArray());
    }

    private JsonObject sendSms(Map<String, String> q) {
        String mob = q.get("mob");
        if (mob == null || !mob.matches("1[3-9]\\d{9}")) {
            return error(-9, "手机号不正确");
        }
        textCode(mob);
        JsonObject o = new JsonObject();
        o.addProperty("rs", 1);
        return ok(arr(o));
    }

    // Register by mobile and SMS code. The code must be the last one sent to that mobile. Without a
    // password only the code is checked (find-password step; the code stays valid). With a password:
    // a new mobile gets an account, a known one gets the new password (reset); either way it logs in.
    private JsonObject registerByMobile(Map<String, String> q) {
        String mob = q.get("mob");
        String code = q.get("code");
        if (mob == null || code == null || !code.equals(smsCodes.get(mob))) {
            return error(-10, "验证码错误");
        }
        String pw = q.get("pw");
        if (pw == null || pw.length() == 0) {
            return ok(new JsonArray());
        }
        if (pw.length() < 6) {
            return error(-7, "密码不合要求");
        }
        Account a = accountOfMobile(mob);
        if (a != null && !recovered(a, q)) {
            return error(-2, "账号正在注销中");
        }
        smsCodes.remove(mob);
        if (a == null) {
            addAccount(mob, pw);
            a = accounts.get(mob);
            a.mobile = mob;
            giveNewUserGift(a);
        } else {
            a.password = pw;
        }
        return ok(item("tk", newSession(a.name)));
    }

    // Binds a mobile to the logged-in account: needs the account password and the SMS code sent to
    // the mobile; a mobile bound to another account is refused.
    private JsonObject bindMobile(Map<String, String> q) {
        String user = sessions.get(q.get("tk"));
        if (user == null) {
            return error(-1, "令牌无效");
        }
        Account a = accounts.get(user);
        if (a == null) {
            return error(-11, "请先登录账号");
        }
        if (!a.password.equals(q.get("pw"))) {
            return error(-3, "密码错误");
        }
        String mob = q.get("mob");
        String code = q.get("code");
        if (mob == null || code == null || !code.equals(smsCodes.get(mob))) {
            return error(-10, "验证码错误");
        }
        Account other = accountOfMobile(mob);
        if (other != null && other != a) {
            return error(-8, "该手机号已绑定其他账号");
        }
        smsCodes.remove(mob);
        a.mobile = mob;
        return ok(new JsonArray());
    }

    // Forgot password: texts the account's password to its bound mobile (kept in lastSmsCode, as what the
    // user types from the SMS).
    private JsonObject forgetPassword(Map<String, String> q) {
        Account a = accounts.get(q.get("un"));
        if (a == null) {
            return error(-12, "账号不存在");
        }
        if (a.mobile == null) {
            return error(-13, "该账号未绑定手机，无法找回密码");
        }
        lastSmsCode = a.password;
        log("SMS to " + a.mobile + ": password of " + a.name + " is " + a.password);
        return ok(item("ms", "密码已发送到 " + a.mobile.substring(0, 3) + "****" + a.mobile.substring(7)));
    }

    // Avatar upload (POST of JPEG bytes): stored and served at /icon/<name>.jpg.
    private JsonObject updateIcon(Map<String, String> q, byte[] image) {
        String user = sessions.get(q.get("tk"));
        Account a = user == null ? null : accounts.get(user);
        if (a == null) {
            return error(-1, "令牌无效");
        }
        if (image == null || image.length == 0) {
            return error(-14, "没有收到图片");
        }
        icons.put(a.name, image);
        a.icon = baseUrl() + "icon/" + a.name + ".jpg";
        JsonObject o = new JsonObject();
        o.addProperty("r", "头像修改成功");
        o.addProperty("ic", a.icon);
        return ok(arr(o));
    }

    private Account accountOfMobile(String mob) {
        for (Account a : accounts.values()) {
            if (mob.equals(a.mobile) || mob.equals(a.name)) {
                return a;
            }
        }
        return null;
    }

    // An account being cancelled may log in only with is_recover=1, which takes it back.
    private static boolean recovered(Account a, Map<String, String> q) {
        if (a == null || !a.cancelling) {
            return true;
        }
        if ("1".equals(q.get("is_recover"))) {
            a.cancelling = false;
            return true;
        }
        return false;
    }

    private JsonObject userInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("un", a.name);
        o.addProperty("ic", a.icon);
        o.addProperty("ulv", "0");
        o.addProperty("issn", 0);
        o.addProperty("ufut", a.createTime);
        o.addProperty("on", a.nickName == null ? a.name : a.nickName);
        o.addProperty("eml", a.email == null ? "" : a.email);
        o.addProperty("sex", a.sex);
        if (a.channel != null) {
            o.addProperty("chl", a.channel);
        }
        if (a.mobile != null) {
            o.addProperty("mob", a.mobile);
            o.addProperty("bindmob", 1);
        }
        o.addProperty("ctm", a.createTime);
        // 用户价值：累计充值的书币；会员到期时间：没开通过会员，即注册之时
        int value = 0;
        for (JsonObject r : records(amountRecords, a.name)) {
            value += r.get("amt").getAsInt();
        }
        o.addProperty("uva", Integer.toString(value));
        o.addProperty("ulve", a.createTime);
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
        // 各章（推荐书收藏时取第一章）
        Map<String, String> all = new HashMap<String, String>();
        all.put("bid", bid);
        o.add("vs", volumeList(all).getAsJsonArray("dt"));
        return ok(arr(o));
    }

    private JsonObject bookItem(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", b.get("bid").getAsString());
        o.addProperty("bn", b.get("bn").getAsString());
        o.addProperty("au", b.get("au").getAsString());
        o.addProperty("bt", b.get("bt").getAsString());
        o.addProperty("fm", cover(b));
        o.addProperty("bdu", b.get("dsc").getAsString());
        int isc = 0;
        for (JsonElement v : b.getAsJsonArray("vols")) {
            isc |= v.getAsJsonObject().get("isc").getAsInt();
        }
        o.addProperty("isc", isc);
        o.addProperty("iswr", b.has("iswr") ? b.get("iswr").getAsInt() : 0);
        o.addProperty("vlut", updateTime(b));
        thirdPartyIds(b, o);
        return o;
    }

    // 封面的地址：书的数据里 fm 所指的图片，由本服务器在 /cover/ 下提供
    private String cover(JsonObject b) {
        return b.has("fm") ? baseUrl() + "cover/" + b.get("bid").getAsString() + "/" + b.get("fm").getAsString() : "";
    }

    // 最后更新章节的时间：书的目录里最新文件的修改时间
    private static String updateTime(JsonObject b) {
        long t = 0;
        for (File f : new File(b.get("_dir").getAsString()).listFiles()) {
            t = Math.max(t, f.lastModified());
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(t));
    }

    // 沃阅读、和阅读的书号（cprs 3 的书）
    private static void thirdPartyIds(JsonObject b, JsonObject o) {
        for (String k : new String[]{"woid", "heid"}) {
            if (b.has(k)) {
                o.addProperty(k, b.get(k).getAsString());
            }
        }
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

    private void sendChapter(HttpExchange ex, String rest, String key) throws IOException {
        // rest = <bid>/<vid>.txt
        String[] p = rest.split("/");
        JsonObject b = p.length == 2 ? books.get(p[0]) : null;
        if (b != null) {
            String vid = p[1].replace(".txt", "");
            for (JsonElement e : b.getAsJsonArray("vols")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("vid").getAsString().equals(vid) && (v.get("isc").getAsInt() == 0 || boughtKey(vid, key))) {
                    File f = new File(b.get("_dir").getAsString(), v.get("file").getAsString());
                    sendPart(ex, Files.readAllBytes(f.toPath()), "text/plain; charset=utf-8");
                    return;
                }
            }
        }
        send(ex, 404, "not found".getBytes(UTF8), "text/plain");
    }

    // ---- 在线书：云书架 ----

    /** Sets an account's balance (recharge coins, reward coins); tests and runs use it. */
    public synchronized void setBalance(String name, int cash, int coupon) {
        Account a = accounts.get(name);
        a.cash = cash;
        a.coupon = coupon;
    }

    // 在线参数（stubs/data/online_config.json 读入一次，测试可改其中一项）
    private JsonArray onlineConfig;

    private JsonArray onlineConfig() {
        if (onlineConfig == null) {
            onlineConfig = readJsonArray(new File(dataDir, "online_config.json"));
        }
        return onlineConfig;
    }

    /** Sets the value of one online-config item (OnlineConfig op). */
    public synchronized void setConfig(String key, String value) {
        for (JsonElement e : onlineConfig()) {
            if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                e.getAsJsonObject().addProperty("value", value);
            }
        }
    }

    /** An account's recharge-coin and reward-coin balance. */
    public synchronized int[] getBalance(String name) {
        Account a = accounts.get(name);
        return new int[]{a.cash, a.coupon};
    }

    private JsonObject shelfOp(Account a, String op, Map<String, String> q) {
        List<JsonObject> shelf = shelves.get(a.name);
        if (shelf == null) {
            shelf = new ArrayList<JsonObject>();
            shelves.put(a.name, shelf);
        }
        if ("getuseronlinebookshelfs".equals(op) || "loaduseronlinebookshelf".equals(op)) {
            int ps = parse(q.get("ps"), shelf.size());
            int pi = parse(q.get("pi"), 1);
            JsonArray out = new JsonArray();
            for (int i = (pi - 1) * ps; i >= 0 && i < shelf.size() && out.size() < ps; i++) {
                JsonObject r = shelf.get(i).deepCopy();
                JsonObject b = books.get(r.get("bkid").getAsString());
                if (b != null) {
                    JsonArray vols = b.getAsJsonArray("vols");
                    r.addProperty("vct", Integer.toString(vols.size()));
                    r.addProperty("cprs", b.get("cprs").getAsInt());
                    r.addProperty("es", b.get("es").getAsString());
                    r.addProperty("vlut", updateTime(b));
                    r.addProperty("fm", cover(b));
                    thirdPartyIds(b, r);
                    // the volume last read (lrbk), where the shelf opens the book
                    int oid = Math.min(Math.max(parse(r.has("lrbk") ? r.get("lrbk").getAsString() : null, 1), 1), vols.size());
                    JsonObject read = vols.get(oid - 1).getAsJsonObject();
                    r.addProperty("vid", read.get("vid").getAsString());
                    r.addProperty("vn", read.get("vn").getAsString());
                    r.addProperty("oid", oid);
                    r.addProperty("isc", read.get("isc").getAsInt());
                    r.addProperty("lvn", vols.get(vols.size() - 1).getAsJsonObject().get("vn").getAsString());
                }
                r.addProperty("now", now());
                r.addProperty("iswr", 0);
                out.add(r);
            }
            return ok(out);
        } else if ("adduseronlinebookshelf".equals(op)) {
            String bkid = q.get("bkid");
            if (bkid == null || !books.containsKey(bkid)) {
                return error(-11, "书籍不存在");
            }
            for (JsonObject r : shelf) {
                if (r.get("bkid").getAsString().equals(bkid)) {
                    return ok(item("bsid", r.get("bsid").getAsString()));
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("bsid", Long.toString(nextShelfId++));
            r.addProperty("bkid", bkid);
            r.addProperty("bn", q.get("bn") != null ? q.get("bn") : books.get(bkid).get("bn").getAsString());
            r.addProperty("obt", "line");
            r.addProperty("fm", q.get("fm") == null ? "" : q.get("fm"));
            putReadState(r, q);
            shelf.add(r);
            return ok(item("bsid", r.get("bsid").getAsString()));
        } else if ("updateuseronlinebookshelf".equals(op)) {
            JsonObject r = findShelf(shelf, q.get("bsid"));
            if (r == null) {
                return error(-14, "书架记录不存在");
            }
            putReadState(r, q);
            return ok(new JsonArray());
        } else if ("updatebatchuseronlinebookshelf".equals(op)) {
            JsonArray list = JsonParser.parseString(q.get("uuos") == null ? "[]" : q.get("uuos")).getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject u = e.getAsJsonObject();
                JsonObject r = findShelf(shelf, u.has("bsid") ? u.get("bsid").getAsString() : null);
                if (r != null) {
                    Map<String, String> m = new HashMap<String, String>();
                    for (String k : new String[]{"lrt", "lrbk", "lrpt", "lrp", "lvut"}) {
                        if (u.has(k)) {
                            m.put(k, u.get(k).getAsString());
                        }
                    }
                    putReadState(r, m);
                }
            }
            return ok(new JsonArray());
        } else if ("deleteuseronlinebookshelf".equals(op)) {
            String ids = q.get("bsids") == null ? "" : q.get("bsids");
            for (String id : ids.split(",")) {
                JsonObject r = findShelf(shelf, id.trim());
                if (r != null) {
                    shelf.remove(r);
                }
            }
            return ok(new JsonArray());
        }
        return null;
    }

    private static JsonObject findShelf(List<JsonObject> shelf, String bsid) {
        for (JsonObject r : shelf) {
            if (r.get("bsid").getAsString().equals(bsid)) {
                return r;
            }
        }
        return null;
    }

    private static void putReadState(JsonObject r, Map<String, String> q) {
        String[][] keys = {{"lrbk", "lrbk"}, {"lrt", "lrt"}, {"lrpt", "lrpt"}, {"lrp", "lrp"}, {"lrc", "lrc"},
                {"gpn", "gpn"}, {"islk", "islk"}, {"lvut", "vlut"}};
        for (String[] k : keys) {
            if (q.get(k[0]) != null) {
                r.addProperty(k[1], q.get(k[0]));
            }
        }
    }

    // ---- 在线书：章节密钥、计价、用余额购买 ----

    private JsonObject chargeOp(String user, String op, Map<String, String> q) {
        boolean key = "downloadcachekey".equals(op);
        boolean batch = "downloadbatchcachekey".equals(op);
        boolean cdn = "downloadcachecdn".equalsIgnoreCase(op) || "downloadcprsvolume".equalsIgnoreCase(op)
                || "downloadbookcdn".equals(op);
        if ("getbookvolumelist".equals(op)) {
            JsonObject reply = volumeList(q);
            Map<String, String> mine = bought.get(user);
            if (reply.has("dt") && mine != null) {
                for (JsonElement e : reply.getAsJsonArray("dt")) {
                    JsonObject v = e.getAsJsonObject();
                    v.addProperty("isuc", mine.containsKey(v.get("vid").getAsString()) ? 1 : 0);
                }
            }
            return reply;
        } else if ("getbookrembatchdowncount".equals(op)) {
            int[] r = remembered.get(user + "|" + q.get("bid"));
            JsonObject o = new JsonObject();
            o.addProperty("rgc", r == null ? 0 : r[0]);
            o.addProperty("isrm", r == null ? 0 : r[1]);
            return ok(arr(o));
        } else if (!key && !batch && !cdn) {
            return null;
        }
        JsonObject b = q.get("bid") == null ? null : books.get(q.get("bid"));
        String vid = key || cdn ? q.get("vid") : q.get("svid");
        if (b == null || cdn) {
            b = bookOfChapter(vid);
        }
        if (b == null) {
            return error(-12, "章节不存在");
        }
        JsonArray vols = b.getAsJsonArray("vols");
        int start = -1;
        for (int i = 0; i < vols.size(); i++) {
            if (vols.get(i).getAsJsonObject().get("vid").getAsString().equals(vid)) {
                start = i;
            }
        }
        if (start < 0) {
            start = Math.max(parse(key ? q.get("oid") : q.get("soid"), 1) - 1, 0);
        }
        if (start >= vols.size()) {
            return error(-12, "章节不存在");
        }
        Account a = accounts.get(user);
        Map<String, String> mine = bought.get(user);
        if (mine == null) {
            mine = new HashMap<String, String>();
            if (a != null) {
                bought.put(user, mine);
            }
        }
        JsonObject chapter = vols.get(start).getAsJsonObject();
        String cid = chapter.get("vid").getAsString();
        boolean paid = chapter.get("isc").getAsInt() == 1;
        if (cdn) {
            if (paid && mine.containsKey(cid)) {
                return ok(item("url", baseUrl() + "cdn/" + b.get("bid").getAsString() + "/" + cid + ".txt?k=" + mine.get(cid)));
            }
            return null;
        }
        boolean confirmed = "confirmed".equals(q.get("pst"));
        if (key && !paid) {
            return ok(new JsonArray());
        }
        if (key && mine.containsKey(cid)) {
            JsonObject o = new JsonObject();
            o.addProperty("vok", mine.get(cid));
            o.addProperty("ivippay", 0);
            o.addProperty("ifl", 0);
            return ok(arr(o));
        }
        if (a == null) {
            return error(-11, "请先登录账号");
        }
        int count = key ? 1 : Math.max(parse(q.get("rgc"), 1), 1);
        int end = Math.min(start + count, vols.size());
        int price = 0;
        for (int i = start; i < end; i++) {
            price += chapterPrice(b, vols.get(i).getAsJsonObject(), mine);
        }
        if (!confirmed || a.cash + a.coupon < price) {
            // 计价回复（未确认，或确认但余额不足时的拒绝）：从本章起各章字数（已购、免费为 0）与千字价
            JsonObject o = new JsonObject();
            o.addProperty("st", confirmed ? "0" : "1");
            o.addProperty("amt", price);
            o.addProperty("ramt", a.cash);
            o.addProperty("rpot", a.coupon);
            o.addProperty("bt", "chapter");
            o.addProperty("kcp", kiloCharPrice(b));
            o.addProperty("soid", start + 1);
            StringBuilder ws = new StringBuilder();
            for (int i = start; i < vols.size() && i < start + 2000; i++) {
                JsonObject v = vols.get(i).getAsJsonObject();
                boolean free = v.get("isc").getAsInt() == 0 || mine.containsKey(v.get("vid").getAsString());
                ws.append(ws.length() > 0 ? "," : "").append(free ? 0 : chapterWords(b, v));
            }
            o.addProperty("ws", ws.toString());
            o.addProperty("iamtpay", 0);
            o.addProperty("ivippay", 0);
            o.addProperty("isvip", 0);
            o.addProperty("freeflag", 0);
            if (confirmed) {
                o.addProperty("ms", "余额不足");
            }
            return confirmed && key ? error(-13, "余额不足") : ok(arr(o));
        }
        // 扣费：先用奖励书币，再用充值书币
        int fromCoupon = Math.min(a.coupon, price);
        a.coupon -= fromCoupon;
        a.cash -= price - fromCoupon;
        JsonArray out = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject v = vols.get(i).getAsJsonObject();
            String id = v.get("vid").getAsString();
            if (v.get("isc").getAsInt() == 1 && !mine.containsKey(id)) {
                mine.put(id, Long.toHexString(random.nextLong()));
            }
            JsonObject o = new JsonObject();
            o.addProperty("vid", id);
            o.addProperty("oid", i + 1);
            o.addProperty("vn", v.get("vn").getAsString());
            o.addProperty("isc", v.get("isc").getAsInt());
            o.addProperty("vok", mine.containsKey(id) ? mine.get(id) : "");
            out.add(o);
        }
        if (batch) {
            remembered.put(user + "|" + b.get("bid").getAsString(),
                    new int[]{count, "1".equals(q.get("isrm")) ? 1 : 0});
        }
        log("bought " + (end - start) + " chapter(s) of " + b.get("bid").getAsString() + " for " + user + ": -" + price);
        addConsumeRecord(user, b, vols, start, end, price);
        return ok(out);
    }

    private JsonObject bookOfChapter(String vid) {
        for (JsonObject b : books.values()) {
            for (JsonElement e : b.getAsJsonArray("vols")) {
                if (e.getAsJsonObject().get("vid").getAsString().equals(vid)) {
                    return b;
                }
            }
        }
        return null;
    }

    private boolean boughtKey(String vid, String key) {
        if (key == null) {
            return false;
        }
        synchronized (this) {
            for (Map<String, String> m : bought.values()) {
                if (key.equals(m.get(vid))) {
                    return true;
                }
            }
        }
        return false;
    }

    // 千字价（书币），book.json 的 kcp，默认 50
    private static int kiloCharPrice(JsonObject b) {
        return b.has("kcp") ? b.get("kcp").getAsInt() : 50;
    }

    private static int chapterWords(JsonObject b, JsonObject v) {
        return readText(new File(b.get("_dir").getAsString(), v.get("file").getAsString())).length();
    }

    // 一章的价格：未购的收费章按字数 × 千字价 / 1000（进位）；免费或已购为 0
    private static int chapterPrice(JsonObject b, JsonObject v, Map<String, String> mine) {
        if (v.get("isc").getAsInt() == 0 || mine.containsKey(v.get("vid").getAsString())) {
            return 0;
        }
        return (chapterWords(b, v) * kiloCharPrice(b) + 999) / 1000;
    }

    // ---- web：书城网页（/store/）、热搜与联想、兑换码、福利活动、充值/消费记录、分享礼品、五星好评、在线升级 ----

    // 用户 -> 书币/点券到账记录 {amt, pot, my, src, tid, dtm, st}；用户 -> 消费记录 {bn, vn, amt, pot, dtm}
    private final Map<String, List<JsonObject>> amountRecords = new HashMap<String, List<JsonObject>>();
    private final Map<String, List<JsonObject>> consumeRecords = new HashMap<String, List<JsonObject>>();
    // 已用过的兑换码：用户|兑换码
    private final java.util.Set<String> usedCodes = new java.util.HashSet<String>();
    // 已领过分享礼品的书：用户|书 id
    private final java.util.Set<String> sharedBooks = new java.util.HashSet<String>();
    // 分享得积分（promotion op=summitwx，每次 5 分）：用户 -> 累计积分
    private final Map<String, Integer> sharePoints = new HashMap<String, Integer>();
    // 签到：用户 -> 签到的日子（yyyy-MM-dd）
    private final Map<String, List<String>> signDays = new HashMap<String, List<String>>();
    // 五星好评截图：用户 -> 评论活动 id
    private final Map<String, String> fiveStars = new HashMap<String, String>();
    // 在线升级：> 0 时替换版本文件里的 appVerCode
    private int updateVerCode = 0;

    /** Credits recharge coins to an account as a paid recharge (runs and tests; the pay ops never pay). */
    public synchronized void addRecharge(String name, int coins, double yuan, String channel) {
        Account a = accounts.get(name);
        a.cash += coins;
        addAmountRecord(name, coins, 0, yuan, channel);
    }

    /** Opens an account session as a name + password login does (tests and runs): returns its token. */
    public synchronized String loginToken(String name) {
        return newSession(accounts.get(name).name);
    }

    /** Records a chapter purchase of coins in an account's spending history (runs and tests). */
    public synchronized void addConsumption(String name, String bookName, String chapterName, int coins) {
        JsonObject r = new JsonObject();
        r.addProperty("bn", bookName);
        r.addProperty("vn", chapterName);
        r.addProperty("amt", coins);
        r.addProperty("dtm", now());
        records(consumeRecords, accounts.get(name).name).add(0, r);
    }

    /** Sets the version code the update file offers (e.g. the app's own code: no newer version). */
    public synchronized void setUpdateVersion(int verCode) {
        updateVerCode = verCode;
    }

    private void addAmountRecord(String user, int amt, int pot, double yuan, String src) {
        JsonObject r = new JsonObject();
        r.addProperty("amt", amt);
        r.addProperty("pot", pot);
        r.addProperty("my", yuan);
        r.addProperty("src", src);
        r.addProperty("tid", Long.toString(System.currentTimeMillis()) + (orderSeq++));
        r.addProperty("dtm", now());
        r.addProperty("st", "成功");
        records(amountRecords, user).add(0, r);
    }

    private void addConsumeRecord(String user, JsonObject book, JsonArray vols, int start, int end, int price) {
        JsonObject r = new JsonObject();
        r.addProperty("bn", book.get("bn").getAsString());
        r.addProperty("vn", vols.get(start).getAsJsonObject().get("vn").getAsString()
                + (end - start > 1 ? " 等 " + (end - start) + " 章" : ""));
        r.addProperty("amt", price);
        r.addProperty("dtm", now());
        records(consumeRecords, user).add(0, r);
    }

    private static <T> List<T> records(Map<String, List<T>> all, String user) {
        List<T> list = all.get(user);
        if (list == null) {
            list = new ArrayList<T>();
            all.put(user, list);
        }
        return list;
    }

    private static String day(java.util.Calendar c) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    // 到今天（今天还没签则到昨天）为止连续签到的天数
    private int signedInARow(String user) {
        List<String> days = records(signDays, user);
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (!days.contains(day(c))) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        for (; days.contains(day(c)); n++) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    // trade getuseramountaddtrade (pmd=amt 充值书币 / pot 兑换点券) 与 getuserconsumehistory，按 pi/ps 分页
    private JsonObject recordOp(String user, String op, Map<String, String> q) {
        List<JsonObject> list;
        if ("getuseramountaddtrade".equals(op)) {
            String pmd = q.get("pmd");
            list = new ArrayList<JsonObject>();
            for (JsonObject r : records(amountRecords, user)) {
                if (pmd == null || r.get(pmd).getAsDouble() > 0) {
                    list.add(r);
                }
            }
        } else if ("getuserconsumehistory".equals(op)) {
            list = records(consumeRecords, user);
        } else {
            return null;
        }
        if (user == null || accounts.get(user) == null) {
            return error(-11, "请先登录账号");
        }
        int ps = parse(q.get("ps"), 20);
        int from = (parse(q.get("pi"), 1) - 1) * ps;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && out.size() < ps; i++) {
            out.add(list.get(i));
        }
        return ok(out);
    }

    // book getremkeyword：热门搜索词（书名），kw 词、ccu 搜索次数、oid 序号、pt 类型
    private JsonObject hotWords() {
        JsonArray out = new JsonArray();
        for (JsonObject b : books.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("kw", b.get("bn").getAsString());
            o.addProperty("ccu", "0");
            o.addProperty("oid", out.size() + 1);
            o.addProperty("pt", "1");
            out.add(o);
        }
        return ok(out);
    }

    // book searchkeylist：书名或作者含 sck 的书名
    private JsonObject searchKeys(Map<String, String> q) {
        String key = q.get("sck") == null ? "" : q.get("sck");
        JsonArray out = new JsonArray();
        for (JsonObject b : books.values()) {
            if (key.length() > 0 && (b.get("bn").getAsString().contains(key) || b.get("au").getAsString().contains(key))) {
                out.add(itemObject("name", b.get("bn").getAsString()));
            }
        }
        return ok(out);
    }

    private static JsonObject itemObject(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private JsonObject welfareData() {
        return JsonParser.parseString(readText(new File(dataDir, "welfare.json"))).getAsJsonObject();
    }

    // promotion：submitactivitycode 兑换码（每个账号每码一次，奖励点券），submitusersharebook 分享礼品（每本书一次）
    private JsonObject promotionOp(String op, Map<String, String> q) {
        if (!"submitactivitycode".equals(op) && !"submitusersharebook".equals(op) && !"summitwx".equals(op)
                && !"GetUserSign".equals(op)) {
            return null;
        }
        String user = sessions.get(q.get("tk"));
        if (user == null) {
            return error(-1, "令牌无效");
        }
        Account a = accounts.get(user);
        if (a == null) {
            return error(-11, "请先登录账号");
        }
        if ("submitactivitycode".equals(op)) {
            String code = q.get("pmcd") == null ? "" : q.get("pmcd").trim();
            JsonObject o = new JsonObject();
            for (JsonElement e : welfareData().getAsJsonArray("codes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("code").getAsString().equalsIgnoreCase(code)) {
                    if (!usedCodes.add(user + "|" + code.toUpperCase())) {
                        o.addProperty("rs", "0");
                        o.addProperty("ms", "该兑换码已使用");
                        return ok(arr(o));
                    }
                    int pot = c.get("pot").getAsInt();
                    a.coupon += pot;
                    addAmountRecord(user, 0, pot, 0, "兑换码");
                    o.addProperty("rs", "1");
                    o.addProperty("ms", c.get("ms").getAsString());
                    return ok(arr(o));
                }
            }
            o.addProperty("rs", "0");
            o.addProperty("ms", "兑换码无效");
            return ok(arr(o));
        } else if ("GetUserSign".equals(op)) {
            // 签到面板：issn 1 今天未签、2 已签；cc 连续签到天数
            JsonObject o = new JsonObject();
            o.addProperty("issn", records(signDays, user).contains(day(java.util.Calendar.getInstance())) ? 2 : 1);
            o.addProperty("cc", signedInARow(user));
            return ok(arr(o));
        } else if ("summitwx".equals(op)) {
            int sum = (sharePoints.containsKey(user) ? sharePoints.get(user) : 0) + 5;
            sharePoints.put(user, sum);
            JsonObject o = new JsonObject();
            o.addProperty("rs", 1);
            o.addProperty("ms", "分享成功，获得 5 积分");
            return ok(arr(o));
        } else if ("submitusersharebook".equals(op)) {
            String bid = q.get("bid");
            if (bid == null || !books.containsKey(bid)) {
                return error(-11, "书籍不存在");
            }
            if (!sharedBooks.add(user + "|" + bid)) {
                return ok(arr(itemObject("ms", "这本书已领过分享礼品")));
            }
            a.coupon += 10;
            addAmountRecord(user, 0, 10, 0, "分享礼品");
            return ok(arr(itemObject("ms", "分享成功，获得 10 奖励书币")));
        }
        return null;
    }

    // adv op=wxconfig（bid、type 分享入口页）：分享一本书的标题、说明、链接和封面；op=wxconfigV2：一键分享的三项内容
    // （书、段子、资讯）。封面是 stubs/data/store/share_cover.png。
    private JsonObject shareConfig(String op, Map<String, String> q) {
        JsonObject book = q.get("bid") == null ? null : books.get(q.get("bid"));
        String cover = baseUrl() + "store/img/share_cover.png";
        String link = baseUrl() + "store/BookDetail/Index/" + (book == null ? "" : book.get("bid").getAsString())
                + ".chtml";
        if ("wxconfig".equals(op)) {
            // 没有书（书架的每日分享）时分享书城
            JsonObject o = new JsonObject();
            o.addProperty("Title", book == null ? "好书都在这里" : "《" + book.get("bn").getAsString() + "》");
            o.addProperty("Context", book == null ? "来书城一起看书" : book.has("dsc") ? book.get("dsc").getAsString() : "");
            o.addProperty("vcUrl", book == null ? baseUrl() + "store/" : link);
            o.addProperty("imageUrl", cover);
            o.addProperty("vcbigImg", cover);
            o.addProperty("shareType", 1);
            return ok(arr(o));
        }
        JsonArray items = new JsonArray();
        String[][] kinds = {{book == null ? "好书推荐" : "《" + book.get("bn").getAsString() + "》",
                book != null && book.has("dsc") ? book.get("dsc").getAsString() : "", link},
                {"每日段子", "今天的段子", baseUrl() + "store/Share/Index"},
                {"阅读资讯", "今天的资讯", baseUrl() + "store/Share/Index"}};
        for (String[] k : kinds) {
            JsonObject o = new JsonObject();
            o.addProperty("shareTitle", k[0]);
            o.addProperty("shareText", k[1]);
            o.addProperty("shareTitleUrl", k[2]);
            o.addProperty("shareImageUrl", cover);
            items.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ec", 0);
        r.add("dt", items);
        return r;
    }

    // adv op=adv adtd=18：福利活动（id、标题、图片、活动页）
    private JsonObject welfareEvents(Map<String, String> q) {
        JsonArray out = new JsonArray();
        if ("18".equals(q.get("adtd"))) {
            for (JsonElement e : welfareData().getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", ev.get("id").getAsString());
                o.addProperty("vcFstTitle", ev.get("vcFstTitle").getAsString());
                o.addProperty("vcImgUrl", baseUrl() + "store/img/" + ev.get("img").getAsString());
                o.addProperty("vcGoUrl", baseUrl() + "store/" + ev.get("page").getAsString());
                o.addProperty("channelIds", ev.get("channelIds").getAsString());
                out.add(o);
            }
        }
        return ok(out);
    }

    // user op=updateuserfivestars：五星好评截图（POST 图片），atid 为评论活动 id
    private JsonObject fiveStar(Map<String, String> q, byte[] image) {
        String user = sessions.get(q.get("tk"));
        Account a = user == null ? null : accounts.get(user);
        if (a == null) {
            return error(-1, "令牌无效");
        }
        if (image == null || image.length == 0) {
            return error(-14, "没有收到图片");
        }
        if (fiveStars.containsKey(user)) {
            return ok(arr(itemObject("r", "已提交过五星好评")));
        }
        fiveStars.put(user, String.valueOf(q.get("atid")));
        a.coupon += 20;
        addAmountRecord(user, 0, 20, 0, "五星好评");
        return ok(arr(itemObject("r", "提交成功，获得 20 奖励书币")));
    }

    // /v1/soft/update.xml（版本文件，${BASE} 换成本服务器地址）与 /v1/soft/<apk>
    private void sendSoft(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(dataDir, "update"), name.replace("/", ""));
        if (!f.isFile()) {
            send(ex, 404, "not found".getBytes(UTF8), "text/plain");
        } else if (name.endsWith(".xml")) {
            String xml = readText(f).replace("${BASE}", baseUrl());
            synchronized (this) {
                if (updateVerCode > 0) {
                    xml = xml.replaceAll("<appVerCode>\\d+</appVerCode>", "<appVerCode>" + updateVerCode + "</appVerCode>");
                }
            }
            send(ex, 200, xml.getBytes(UTF8), "text/xml; charset=utf-8");
        } else {
            send(ex, 200, Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive");
        }
    }

    // /store/<页面>：书城网页。页面里的按钮经 JS 接口 tkr 调用程序（OnlineRead、CollectBook、Pay、UserLogin ...），
    // 程序再回调页面的 CloseBind/Direct/VipInfo/refreshShare。链接的路径即程序据以分流的路径：
    // BookDetail（新书城窗口）、List/rank（书单窗口）、User/Payway|PayMoney|Bank（充值页，收到 com.torsaza.recharge 关闭）。
    private void sendStorePage(HttpExchange ex, String page, Map<String, String> q) throws IOException {
        if (page.startsWith("img/")) {
            File f = new File(new File(dataDir, "store"), page.substring(4).replace("/", ""));
            if (f.isFile()) {
                send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
            } else {
                send(ex, 404, "not found".getBytes(UTF8), "text/plain");
            }
            return;
        }
        String html;
        synchronized (this) {
            html = storePage(page, q);
        }
        send(ex, 200, html.getBytes(UTF8), "text/html; charset=utf-8");
    }

    private String storePage(String page, Map<String, String> q) {
        String tk = q.get("tk") == null ? "" : q.get("tk");
        String user = sessions.get(tk);
        String p = page.toLowerCase();
        StringBuilder body = new StringBuilder();
        String title;
        if (p.startsWith("bookdetail/index/")) {
            JsonObject b = books.get(page.substring(17).replace(".chtml", ""));
            if (b == null) {
                return html("书籍不存在", "<p>书籍不存在</p>", tk);
            }
            title = b.get("bn").getAsString();
            String json = esc(bookJson(b).toString());
            body.append("<img id='cover' src='").append(esc(cover(b))).append("'/>")
                    .append("<p>作者：").append(esc(b.get("au").getAsString())).append("</p><p>")
                    .append(esc(b.get("dsc").getAsString())).append("</p>")
                    .append("<button id='read' onclick=\"tkr.OnlineRead('").append(b.get("bid").getAsString())
                    .append("','").append(json).append("')\">在线阅读</button> ")
                    .append("<button id='collect' onclick=\"tkr.CollectBook('").append(b.get("bid").getAsString())
                    .append("','").append(json).append("')\">加入书架</button>");
            // 可整本下载的书（iswr 1）：整本下载，整本的 KEB 卷以书名命名
            JsonObject whole = bookJson(b);
            JsonObject volume = whole.getAsJsonArray("dt").get(0).getAsJsonObject();
            if (volume.get("iswr").getAsInt() == 1) {
                volume.addProperty("vn", title);
                volume.addProperty("ext", "keb");
                body.append(" <button id='whole' onclick=\"tkr.WholeRead('").append(b.get("bid").getAsString())
                        .append("','").append(esc(whole.toString())).append("')\">整本下载</button>");
            }
            body.append("<h3>目录</h3><ul>");
            for (JsonElement e : b.getAsJsonArray("vols")) {
                JsonObject v = e.getAsJsonObject();
                body.append("<li>").append(esc(v.get("vn").getAsString()))
                        .append(v.get("isc").getAsInt() == 1 ? "（付费）" : "").append("</li>");
            }
            body.append("</ul><p>").append(link("User/Signin", tk, "签到分享本书")).append("</p>");
        } else if (p.startsWith("search/list") || p.startsWith("class/") || p.equals("booklist") || p.equals("rank")
                || p.equals("category") || p.equals("chose") || p.startsWith("classified")) {
            String key = q.get("keyword");
            title = key != null ? "搜索：" + key : p.equals("rank") ? "排行榜" : "书单";
            body.append("<ul>");
            int n = 0;
            for (JsonObject b : books.values()) {
                if (key != null && !b.get("bn").getAsString().contains(key) && !b.get("au").getAsString().contains(key)) {
                    continue;
                }
                if (p.contains("xsmf") && !freeBook(b)) {
                    continue;
                }
                body.append("<li>").append(link("BookDetail/Index/" + b.get("bid").getAsString() + ".chtml", tk,
                        b.get("bn").getAsString())).append(" ").append(esc(b.get("au").getAsString())).append("</li>");
                n++;
            }
            body.append("</ul>").append(n == 0 ? "<p id='empty'>没有找到相关书籍</p>" : "");
        } else if (p.equals("user/payway") || p.equals("user/paymoney") || p.equals("user/bank")) {
            title = p.equals("user/payway") ? "充值" : p.equals("user/bank") ? "银行卡充值" : "充值金额";
            if (user == null || user.length() == 0) {
                body.append("<button id='login' onclick='tkr.UserLogin()'>请先登录</button>");
            } else {
                body.append("<p>账户：").append(esc(user)).append("</p>");
                int[] yuan = {10, 30, 50};
                for (int y : yuan) {
                    JsonObject pay = new JsonObject();
                    pay.addProperty("channalId", p.equals("user/bank") ? 3 : 2);
                    pay.addProperty("channal", p.equals("user/bank") ? "tenpay" : "alipay");
                    pay.addProperty("money", y);
                    pay.addProperty("bookMoney", y * 100);
                    pay.addProperty("user_id", user);
                    body.append("<button class='pay' onclick=\"tkr.Pay('").append(esc(pay.toString())).append("')\">")
                            .append(y).append(" 元 = ").append(y * 100).append(" 书币</button><br/>");
                }
                body.append("<p>").append(link("User/PayMoney", tk, "其他金额")).append(" ")
                        .append(link("User/Bank", tk, "银行卡")).append("</p>")
                        .append("<button onclick='tkr.PayClose()'>关闭</button>");
            }
        } else if (p.equals("user/signin") || p.equals("user/task")) {
            title = p.equals("user/task") ? "任务中心" : "签到";
            JsonObject first = books.isEmpty() ? null : books.values().iterator().next();
            body.append("<button id='sign' onclick='tkr.UserSign()'>签到</button>");
            if (first != null) {
                body.append(" <button id='share' onclick=\"tkr.OnSignPageShare('").append(esc(bookJson(first).toString()))
                        .append("')\">分享《").append(esc(first.get("bn").getAsString())).append("》领礼品</button>");
            }
            body.append("<p id='shareResult'></p>");
        } else if (p.equals("user/index") || p.equals("user")) {
            title = "用户中心";
            if (user == null || user.length() == 0) {
                body.append("<button id='login' onclick='tkr.UserLogin()'>登录</button>");
            } else {
                body.append("<p>").append(esc(user)).append("</p><ul><li>").append(link("User/Payway", tk, "充值"))
                        .append("</li><li>").append(link("User/UserAccountInfo", tk, "账户信息")).append("</li><li>")
                        .append(link("User/EditUserInfo", tk, "修改资料")).append("</li><li>")
                        .append(link("User/VIP", tk, "会员")).append("</li><li>")
                        .append(link("User/Task", tk, "任务")).append("</li></ul>")
                        .append("<button onclick='tkr.UserLoginOut()'>退出登录</button>");
            }
        } else if (p.equals("static/fivestar.html")) {
            title = "五星好评";
            body.append("<p>给我们五星好评并上传截图，可得奖励书币</p>")
                    .append("<button id='praise' onclick=\"tkr.PerfectComment('3601')\">去评价</button>");
        } else if (p.startsWith("welfare/")) {
            title = "福利活动";
            for (JsonElement e : welfareData().getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject();
                if (ev.get("page").getAsString().equalsIgnoreCase(page)) {
                    title = ev.get("vcFstTitle").getAsString();
                }
            }
            body.append("<p>").append(esc(title)).append("</p><p>").append(link("User/Signin", tk, "去签到"))
                    .append(" ").append(link("User/Payway", tk, "去充值")).append("</p>");
        } else if (p.equals("home") || p.equals("search") || p.equals("activity") || p.length() == 0) {
            title = "书城";
            body.append("<form action='/store/Search/List'><input type='hidden' name='tk' value='").append(esc(tk))
                    .append("'/><input name='keyword'/><button>搜索</button></form><ul>");
            for (JsonObject b : books.values()) {
                body.append("<li>").append(link("BookDetail/Index/" + b.get("bid").getAsString() + ".chtml", tk,
                        b.get("bn").getAsString())).append("</li>");
            }
            body.append("</ul><p>").append(link("Class/List1/xsmf.chtml", tk, "免费专区")).append(" ")
                    .append(link("rank", tk, "排行榜")).append(" ").append(link("User/Signin", tk, "签到")).append(" ")
                    .append(link("User/Payway", tk, "充值")).append(" ").append(link("user/index", tk, "我的"))
                    .append("</p>");
        } else {
            // 其余页面（User/VIP、User/EditUserInfo、User/UserAccountInfo、User/Label、User/Lottery、User/Grow、
            // Home/Detail、Share/...）：标题与返回书城
            title = page;
            body.append("<p id='page'>").append(esc(page)).append("</p><p>").append(link("home", tk, "返回书城"))
                    .append("</p>");
        }
        return html(title, body.toString(), tk);
    }

    // 全部章节免费的书（第三方来源的书章节不在这里，不算）
    private static boolean freeBook(JsonObject b) {
        for (JsonElement v : b.getAsJsonArray("vols")) {
            if (v.getAsJsonObject().get("isc").getAsInt() == 1) {
                return false;
            }
        }
        return b.get("cprs").getAsInt() != 3;
    }

    // 书城页给 tkr.OnlineRead/CollectBook/OnSignPageShare 的书籍 JSON：{"dt":[{书与第一章}]}
    private JsonObject bookJson(JsonObject b) {
        JsonObject o = bookItem(b);
        JsonArray vols = b.getAsJsonArray("vols");
        o.addProperty("vct", vols.size());
        o.addProperty("cprs", b.get("cprs").getAsInt());
        o.addProperty("cv", b.get("cv").getAsString());
        if (vols.size() > 0) {
            JsonObject v = vols.get(0).getAsJsonObject();
            o.addProperty("vid", v.get("vid").getAsString());
            o.addProperty("vn", v.get("vn").getAsString());
            o.addProperty("oid", 1);
            o.addProperty("isc", v.get("isc").getAsInt());
            o.addProperty("ext", ".txt");
            o.addProperty("bvt", "0");
        }
        JsonObject root = new JsonObject();
        root.add("dt", arr(o));
        return root;
    }

    private static String link(String page, String tk, String text) {
        String sep = page.indexOf('?') < 0 ? "?" : "&";
        return "<a href='/store/" + page + (tk.length() > 0 ? sep + "tk=" + tk + "&ak=tkr_android" : "") + "'>" + esc(text) + "</a>";
    }

    private static String html(String title, String body, String tk) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title>"
                + "<script>function show(t){document.getElementById('msg').innerHTML=t;}"
                + "function CloseBind(n){show('CloseBind '+n);}function Direct(u){show('Direct '+u);}"
                + "function VipInfo(n){show('VipInfo '+n);}"
                + "function refreshShare(m){document.getElementById('shareResult').innerHTML=m;}</script>"
                + "</head><body><h2>" + esc(title) + "</h2>" + body + "<p id='msg'></p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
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

    static String readText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), UTF8);
        } catch (IOException e) {
            return "";
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // A download resumed by the download centre asks "Range: bytes=<from>-": 206 with the rest of the file.
    private static void sendPart(HttpExchange ex, byte[] body, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = parse(range.substring(6, range.length() - 1), 0);
        }
        if (from <= 0 || from >= body.length) {
            send(ex, 200, body, type);
            return;
        }
        byte[] rest = java.util.Arrays.copyOfRange(body, from, body.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        send(ex, 206, rest, type);
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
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
