// Stand-in for the app's backend (stubs/), which can't be had. One server for every placeholder host the app calls
// (driver.example, app.example, api.example, api.service.example, service.example, driver.service.example,
// portal.example): http on 127.0.0.1:80 and https on 127.0.0.1:443; the same path means the same thing under any host.
// It does the backend's work on in-memory state seeded from stubs/seed.json (companies, banks and branches, trucks,
// waybills and QR bills, notices, pages, the app version on offer). SMS codes go to standard output, as a gateway would.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** How long a platform or bank review (vehicle certification, card re-authentication, a transfer) takes. */
    private static final long REVIEW_MS = 10_000;
    private static final Map<String, String> STATES = Map.of("0", "待承接", "1", "待提货", "2", "待运抵", "3", "待收货",
            "11", "待审核", "4", "待支付", "5", "已完成");
    private static final long SMS_MS = 5 * 60_000;
    private static final String HTML = "text/html; charset=utf-8";
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    private static StubServer running;

    interface Handler {
        Object handle(Web.Req r) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> rawRoutes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject seed;
    private long seq = 1000;

    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();   // by mobile
    private final Map<String, String> tokens = new HashMap<>();               // token -> mobile
    private final Map<String, String> codes = new HashMap<>();                // phone|purpose -> SMS code
    private final Map<String, String> lastCodes = new HashMap<>();            // phone -> last SMS code
    private final Map<String, JSONObject> companies = new LinkedHashMap<>();
    private final Map<String, JSONObject> trucks = new LinkedHashMap<>();     // by plate
    private final Map<String, JSONObject> drives = new LinkedHashMap<>();     // driver + company + truck + payee + card
    private final Map<String, JSONObject> payees = new LinkedHashMap<>();
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private final Map<String, JSONObject> dpAgreements = new LinkedHashMap<>();
    private final Map<String, JSONObject> waybills = new LinkedHashMap<>();
    private final Map<String, JSONObject> qrBills = new LinkedHashMap<>();   // by sno
    private final List<JSONObject> notices = new ArrayList<>();               // newest first
    private final List<JSONObject> cashes = new ArrayList<>();
    private final List<JSONObject> complaints = new ArrayList<>();
    private final List<String> cleartext = new ArrayList<>();                 // paths called over plain http
    private final Map<String, Web.Raw> files = new HashMap<>();
    private HttpServer http;
    private HttpServer https;
    private volatile int failing;

    /** Starts the server on 127.0.0.1:80 and :443 once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                StubServer s = new StubServer(System.getProperty("stub.server.seed", "stubs/seed.json"));
                s.listen();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            if (running.https != null) {
                running.https.stop(0);
            }
            running = null;
        }
    }

    /** From now on every call is answered with this HTTP status, as a failing gateway would; 0 serves again. */
    public void fail(int status) {
        failing = status;
    }

    private void listen() throws Exception {
        java.util.concurrent.Executor pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        String keystore = System.getProperty("test.server.keystore", "target/tls/server.p12");
        if (!new File(keystore).isFile()) {
            System.out.println("[stub server] no keystore at " + keystore + ": https is off");
            return;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // "TLS" is served by Conscrypt inside Robolectric's JVM (SunJSSE fails to start there)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", this::serve);
        s.setExecutor(pool);
        s.start();
        https = s;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (failing != 0) {
                Web.reply(ex, failing, "text/plain", new byte[0]);
                return;
            }
            Web.Req r = Web.read(ex);
            if (!(ex instanceof HttpsExchange)) {
                synchronized (this) {
                    cleartext.add(r.path);
                }
            }
            String key = r.method + " " + r.path;
            if (!routes.containsKey(key) && r.method.equals("GET")) {
                for (String prefix : List.of("/files/", "/pdf/", "/download/")) {
                    if (r.path.startsWith(prefix)) {
                        key = "GET " + prefix;
                    }
                }
            }
            Handler h = routes.get(key);
            if (h == null) {
                boolean elsewise = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + r.path));
                Web.reply(ex, elsewise ? 405 : 404, "text/plain", new byte[0]);
                return;
            }
            int code = 200;
            String message = "操作成功";
            Object result;
            synchronized (this) {
                settle(System.currentTimeMillis());
                try {
                    result = h.handle(r);
                } catch (Web.Refusal f) {
                    code = f.code;
                    message = f.getMessage();
                    result = null;
                }
            }
            if (rawRoutes.contains(key)) {
                Web.Raw raw = (Web.Raw) result;
                Web.reply(ex, raw == null ? 404 : 200, raw == null ? "text/plain; charset=utf-8" : raw.type,
                        raw == null ? message.getBytes(StandardCharsets.UTF_8) : raw.body);
            } else {
                Web.reply(ex, 200, "application/json;charset=utf-8", Web.envelope(code, message, result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Web.reply(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void on(String key, Handler h) {
        routes.put(key, h);
    }

    private void raw(String key, Handler h) {
        routes.put(key, h);
        rawRoutes.add(key);
    }

    private StubServer(String seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        load();

        // accounts, login and passwords
        on("POST /driver/loginSendSms", r -> {
            sms(known(r.get("mobile")).getString("mobile"), "login");
            return null;
        });
        on("POST /driver/loginBySms", r -> {
            JSONObject a = known(r.get("mobile"));
            check(a.getString("mobile"), "login", r.need("code", "请输入验证码"));
            return session(a);
        });
        on("POST /driver/loginByPwd", r -> {
            JSONObject a = known(r.get("mobile"));
            deny(!a.getString("pwd").equals(r.get("pwd")), "密码错误");
            return session(a);
        });
        on("POST /driver/registerSendSms", r -> {
            sms(unregistered(r.get("mobile")), "register");
            return null;
        });
        on("POST /driver/driverRegister", r -> {
            String mobile = unregistered(r.get("mobile"));
            String name = r.need("name", "请输入姓名");
            String idNo = idNo(r.get("idNo"));
            String pwd = loginPwd(r.get("pwd"));
            check(mobile, "register", r.need("code", "请输入验证码"));
            addAccount(mobile, pwd, name, idNo);
            return null;
        });
        on("GET /driver/sendPayPwdSms", r -> {
            sms(user(r).getString("mobile"), "payPwd");
            return null;
        });
        on("POST /driver/sendPayPwd", r -> {
            JSONObject a = user(r);
            String pwd = r.need("pwd", "交易密码不能为空");
            check(a.getString("mobile"), "payPwd", r.need("smsCode", "请输入验证码"));
            a.put("payPwd", pwd);
            return null;
        });
        on("POST /driver/sendLoginPwdSms", r -> {
            sms(known(r.get("mobile")).getString("mobile"), "loginPwd");
            return null;
        });
        on("POST /driver/forgetLoginPwd", r -> {
            JSONObject a = known(r.get("mobile"));
            String pwd = loginPwd(r.get("newPwd"));
            check(a.getString("mobile"), "loginPwd", r.need("code", "请输入验证码"));
            a.put("pwd", pwd);
            tokens.remove(a.getString("token"));
            return null;
        });
        on("POST /driver/resetPayPwd", r -> {
            JSONObject a = user(r);
            deny(a.getString("payPwd") == null, "尚未设置交易密码");
            deny(!a.getString("payPwd").equals(r.get("oldPwd")), "原交易密码错误");
            a.put("payPwd", r.need("newPwd", "新交易密码不能为空"));
            return null;
        });
        on("POST /driver/updateLoginPwd", r -> {
            JSONObject a = user(r);
            deny(!a.getString("pwd").equals(r.get("oldPwd")), "原密码错误");
            a.put("pwd", loginPwd(r.get("newPwd")));
            tokens.remove(a.getString("token"));
            return null;
        });
        on("POST /driver/addPayPwd", r -> {
            JSONObject a = user(r);
            deny(a.getString("payPwd") != null, "交易密码已设置");
            a.put("payPwd", r.need("pwd", "交易密码不能为空"));
            return null;
        });

        // app version, complaints, notices
        JSONObject version = seed.getJSONObject("version");
        String apk = "driver-" + version.getString("versionName") + ".apk";
        on("POST /driver/version", r -> {
            user(r);
            deny(!"1".equals(r.get("category")), "暂无该类应用的版本信息");
            return obj("currentVersion", version.getIntValue("currentVersion"), "minVersion",
                    version.getIntValue("minVersion"), "isForce", version.getBooleanValue("isForce"),
                    "content", version.getString("content"), "url", "https://app.example/download/" + apk);
        });
        // The update served here is the version.txt zip from Docs.apk, sent under the Android
        // package content type. Unlike a real update package, it cannot be installed.
        raw("GET /download/", r -> r.path.equals("/download/" + apk) ? new Web.Raw(
                "application/vnd.android.package-archive",
                Docs.apk(version.getString("versionName"), version.getIntValue("currentVersion"))) : null);
        on("POST /driver/complain/add", r -> {
            JSONObject a = user(r);
            String type = r.get("type");
            deny(!type.equals("1") && !type.equals("2"), "请选择投诉或评价");
            complaints.add(obj("id", id("F"), "mobile", a.getString("mobile"), "type", type,
                    "content", r.need("content", "请输入评价或者建议"), "complainName", r.get("complainName"),
                    "phone", r.get("phone"), "createTime", now()));
            return null;
        });
        on("POST /driver/notice/list", r -> {
            JSONObject a = user(r);
            String isRead = r.get("isRead");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : notices) {
                boolean read = a.getJSONArray("read").contains(n.getString("id"));
                if (visible(a, n) && (isRead.isEmpty() || isRead.equals(read ? "1" : "0"))) {
                    rows.add(obj("id", n.getString("id"), "content", n.getString("content"),
                            "category", n.getIntValue("category"), "createTime", n.getLongValue("createTime"), "read", read));
                }
            }
            return page(rows, r);
        });
        on("POST /driver/notice/view", r -> {
            JSONObject a = user(r);
            String id = r.need("id", "请选择消息");
            absent(notices.stream().noneMatch(n -> n.getString("id").equals(id) && visible(a, n)), "消息不存在");
            if (!a.getJSONArray("read").contains(id)) {
                a.getJSONArray("read").add(id);
            }
            return null;
        });

        // look-ups by name
        on("POST /driver/company/getList", r -> {
            user(r);
            return companies.values().stream().filter(c -> c.getString("name").contains(r.get("name").trim()))
                    .map(c -> obj("id", c.getString("id"), "name", c.getString("name"))).collect(Collectors.toList());
        });
        on("POST /driver/bank/bankName", r -> {
            user(r);
            return rows(seed.getJSONArray("banks"), b -> b.getString("name").contains(r.get("name").trim()));
        });
        on("POST /driver/bank/bankInfo", r -> {
            user(r);
            String hc = r.get("code").isEmpty() ? r.get("bnkCode") : r.get("code");
            return rows(seed.getJSONArray("branches"),
                    b -> b.getString("hc").equals(hc) && b.getString("name").contains(r.get("name").trim()));
        });

        // companies, trucks and drives
        on("POST /driver/drive/searchTruck", r -> {
            user(r);
            JSONObject t = trucks.get(plate(r.get("code")));
            return t == null ? null : obj("truck", truckView(t), "state", truckState(t.getString("code")));
        });
        on("POST /driver/drive/getDriveList", r -> {
            JSONObject a = user(r);
            String company = r.get("companyId").isEmpty() ? a.getString("company") : r.get("companyId");
            return drivesOf(a).filter(d -> d.getString("companyId").equals(company)).map(this::yunli)
                    .collect(Collectors.toList());
        });
        on("POST /driver/qrBill/getDriveList", r -> {
            JSONObject a = user(r);
            qrBill(r.need("sno", "二维码运单号不能为空"));
            return page(drivesOf(a).map(this::yunli).collect(Collectors.toList()), r);
        });
        on("POST /driver/qrBill/truckUntake", r -> {
            user(r);
            deny(busy(plate(r.need("code", "请选择车辆"))), "该车辆有未完成的运单，暂不能接单");
            return null;
        });
        on("POST /driver/drive/modifyDriverBt", r -> {
            user(r).put("company", company(r.need("newCompanyId", "请选择公司")).getString("id"));
            return null;
        });
        on("GET /driver/drive/getDriverBtList", r -> {
            JSONObject a = user(r);
            Set<String> ids = drivesOf(a).map(d -> d.getString("companyId")).collect(Collectors.toCollection(LinkedHashSet::new));
            if (a.getString("company") != null) {
                ids.add(a.getString("company"));
            }
            return ids.stream().map(id -> obj("companyId", id, "companyName", companies.get(id).getString("name"),
                    "sel", id.equals(a.getString("company")))).collect(Collectors.toList());
        });
        on("POST /driver/drive/getDriveInfo", r -> {
            JSONObject a = user(r);
            JSONObject d = drive(a, r.need("driveId", "请选择车辆"));
            JSONObject c = companies.get(d.getString("companyId"));
            JSONObject p = payees.get(d.getString("payeeId"));
            JSONObject card = cards.containsKey(d.getString("cardId")) ? cards.get(d.getString("cardId"))
                    : p == null ? null : cardsOf(p).findFirst().orElse(null);
            return obj("id", d.getString("id"), "state", d.getIntValue("state"),
                    "company", obj("id", c.getString("id"), "name", c.getString("name")), "driver", driverView(a),
                    "truck", truckView(trucks.get(d.getString("truckCode"))),
                    "payee", p == null ? null : payeeView(p), "bank", card == null ? null : cardView(card),
                    "driverUrl", d.getIntValue("state") == 3 ? "https://portal.example/pdf/drive/" + d.getString("id") + ".pdf" : null);
        });
        on("POST /driver/upload/img", r -> {
            user(r);
            byte[] f = r.files.get("file");
            deny(f == null || f.length == 0, "请选择图片");
            boolean png = r.get("file.filename").toLowerCase(Locale.ROOT).endsWith(".png");
            String name = (r.get("category").isEmpty() ? "0" : r.get("category")) + "-" + id("I") + (png ? ".png" : ".jpg");
            files.put(name, new Web.Raw(png ? "image/png" : "image/jpeg", f));
            return "https://app.example/files/" + name;
        });
        raw("GET /files/", r -> files.get(r.path.substring("/files/".length())));
        on("POST /driver/drive/addDriverBt", this::addDriverBt);
        on("POST /driver/drive/updateDrive", this::updateDrive);

        // payees, entrust letters, agreements
        on("GET /driver/payee/payeeBankList", r -> {
            JSONObject a = user(r);
            List<JSONObject> rows = new ArrayList<>();
            payeesOf(a).forEach(p -> cardsOf(p).forEach(k -> rows.add(obj("payee", payeeView(p), "bank", cardView(k)))));
            return rows;
        });
        on("GET /driver/payee/payeeList", r -> {
            JSONObject a = user(r);
            selfPayee(a);
            return payeesOf(a).map(p -> {
                JSONObject dp = dpOf(p);
                boolean usable = isSelf(a, p) || dp != null;
                JSONObject v = payeeView(p);
                v.put("agreementUrl", dp == null ? "" : dp.getString("url"));
                v.put("url", dp == null ? "" : dp.getString("url"));
                v.put("curPayee", usable ? 1 : 0);
                v.put("msg", usable ? "" : "该收款人尚未签署代收款委托书");
                return v;
            }).collect(Collectors.toList());
        });
        on("POST /driver/payee/addPayee", r -> {
            JSONObject a = user(r);
            JSONObject p;
            if (r.form.containsKey("payeeName")) {
                p = payee(a, r.need("payeeName", "请填入收款人姓名"), r.need("idNo", "请填入身份证号"), r.get("mobile"));
            } else {
                p = selfPayee(a);
                r.need("bankNo", "请填入银行卡号");
            }
            card(a, p, r, "bankNo", r.get("bt").isEmpty() ? "1" : r.get("bt"));
            return obj("id", p.getString("id"));
        });
        on("POST /driver/dpagreement/sign", r -> {
            JSONObject a = user(r);
            String refused = null;
            int signed = 0;
            for (String id : r.need("payeeIdStr", "请选择收款人").split(",")) {
                JSONObject p = myPayee(a, id.trim());
                if (isSelf(a, p)) {
                    refused = "暂无协议需要签署";
                } else if (dpOf(p) != null) {
                    refused = "代收款委托书已签署";
                } else {
                    String agreement = id("A");
                    dpAgreements.put(agreement, obj("id", agreement, "mobile", a.getString("mobile"), "payeeId",
                            p.getString("id"), "createTime", now(), "url", "https://portal.example/pdf/dp/" + agreement + ".pdf"));
                    signed++;
                }
            }
            deny(signed == 0, refused);
            return null;
        });
        on("GET /driver/dpagreement/list", r -> {
            JSONObject a = user(r);
            List<JSONObject> rows = dpAgreements.values().stream().filter(d -> mine(a, d))
                    .sorted(Comparator.comparingLong((JSONObject d) -> d.getLongValue("createTime")).reversed())
                    .map(d -> obj("id", d.getString("id"), "url", d.getString("url"), "createTime", d.getLongValue("createTime"),
                            "payee", payeeView(payees.get(d.getString("payeeId"))))).collect(Collectors.toList());
            return page(rows, r);
        });
        raw("GET /driver/dpagreement/agreement", r -> {
            JSONObject a = tokenUser(r);
            JSONObject p = a == null || !payees.containsKey(r.get("payeeIdStr")) || !mine(a, payees.get(r.get("payeeIdStr")))
                    ? null : payees.get(r.get("payeeIdStr"));
            return new Web.Raw(HTML, Docs.html("代收款委托书",
                    "委托人（司机）：" + (a == null ? "________" : a.getString("name") + "，身份证号 " + a.getString("idNo")),
                    "受托人（收款人）：" + (p == null ? "________" : p.getString("name") + "，身份证号 " + p.getString("idNo")),
                    "委托人承运的运单运费由受托人代为收取，受托人收到运费即视为委托人已收到运费。",
                    "本委托书自委托人在平台签署之日起生效，至委托人在平台解除委托之日止。"));
        });
        on("POST /driver/agreement/payee", r -> {
            JSONObject a = user(r);
            List<JSONObject> rows = new ArrayList<>();
            if (a.getBooleanValue("payeeSigned")) {
                rows.add(obj("id", a.getString("id") + "-payee", "name", "代收人协议", "createTime",
                        a.getLongValue("payeeSignedAt"), "url", "https://portal.example/pdf/payee/" + a.getString("id") + ".pdf"));
            }
            return rows;
        });
        agreement("POST /driver/agreement/payeeHas", "payee", "代收人协议", "payeeSigned",
                "本人同意作为代收人在平台开立账户，代为收取运费并按平台规则提现至本人名下已绑定的银行卡。");
        agreement("GET /driver/agreement/sp/payee/has", "sp/payee", "服务商代收协议", "spSigned",
                "本人同意由平台合作的支付服务商为本人开立子账户并代收运费，提现时由银行发送短信验证码验证。");
        raw("GET /pdf/", r -> pdf(r.path));

        // bank cards, balance, withdrawals
        on("POST /driver/bank/bankList", r -> {
            JSONObject a = user(r);
            JSONObject p = r.get("payeeId").isEmpty() ? selfPayee(a) : myPayee(a, r.get("payeeId"));
            return cardsOf(p).filter(k -> r.get("bt").isEmpty() || r.get("bt").equals(k.getString("bt")))
                    .map(this::cardView).collect(Collectors.toList());
        });
        on("POST /driver/bank/del", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            deny(k.getIntValue("isBind") != 0, "已绑定或审核中的银行卡不能删除");
            cards.remove(k.getString("id"));
            return null;
        });
        on("POST /driver/bank/modify", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            deny(k.getIntValue("isBind") != 0, "已绑定或审核中的银行卡不能修改");
            k.put("code", cardNo(r.get("code")));
            cardFields(k, r);
            return null;
        });
        on("POST /driver/bank/auditSms", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            k.put("phone", mobile(r.get("phone").isEmpty() ? k.getString("phone") : r.get("phone")));
            sms(k.getString("phone"), "bind" + k.getString("id"));
            return null;
        });
        on("POST /driver/bank/audit", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            // the "2" account has one card: another one is moved to by re-authentication (preChangeZh)
            deny("2".equals(k.getString("bt")) && cardsOf(payees.get(k.getString("payeeId")))
                    .anyMatch(o -> "2".equals(o.getString("bt")) && o.getIntValue("isBind") != 0), "已有绑定的银行卡，请重新鉴权");
            check(k.getString("phone"), "bind" + k.getString("id"), r.need("code", "请输入验证码"));
            k.put("isBind", 1);
            return null;
        });
        on("POST /driver/bank/sendZsSmsPreChangeZh", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            sms(mobile(r.get("phone")), "change" + k.getString("id"));
            return null;
        });
        on("POST /driver/bank/preChangeZh", r -> {
            JSONObject k = myCard(user(r), r.get("id"));
            String phone = mobile(r.get("phone"));
            String code = cardNo(r.get("code"));
            check(phone, "change" + k.getString("id"), r.need("dxyzm", "请输入验证码"));
            k.put("code", code);
            cardFields(k, r);
            // the account moves to this card: the bound one is released and this one waits for the bank's review
            cardsOf(payees.get(k.getString("payeeId"))).filter(o -> o.getString("bt").equals(k.getString("bt")))
                    .forEach(o -> o.put("isBind", 0));
            k.put("isBind", 2);
            k.put("auth", 6);
            pending(k, obj("isBind", 1, "auth", 0));
            return null;
        });
        on("POST /driver/bank/balance", r -> {
            JSONObject a = user(r);
            return obj("totalAmount", money(balance(a, bt(r))), "isPwd", a.getString("payPwd") != null);
        });
        on("POST /driver/bank/firstCash", r -> firstToday(user(r)));
        on("POST /driver/bank/cashSms", r -> {
            JSONObject a = user(r);
            JSONObject k = (JSONObject) cash(a, r).get("card");
            sms(cashPhone(a, k), "cash");
            return null;
        });
        on("POST /driver/bank/cash", r -> {
            JSONObject a = user(r);
            JSONObject c = cash(a, r);
            JSONObject k = (JSONObject) c.get("card");
            check(cashPhone(a, k), "cash", r.need("smsCode", "请输入验证码"));
            BigDecimal total = c.getBigDecimal("money").add(c.getBigDecimal("fee"));
            a.getJSONObject("balances").put(bt(r), balance(a, bt(r)).subtract(total));
            JSONObject record = obj("id", id("C"), "mobile", a.getString("mobile"), "bt", bt(r), "bankId", k.getString("id"),
                    "bank", obj("bankName", k.getString("bankName"), "code", k.getString("code")),
                    "money", money(c.getBigDecimal("money")), "fee", money(c.getBigDecimal("fee")), "createTime", now(), "state", "1");
            pending(record, obj("state", "2"));
            cashes.add(0, record);
            notify(a, 8, "提现" + money(c.getBigDecimal("money")) + "元已受理，手续费" + money(c.getBigDecimal("fee")) + "元");
            return null;
        });
        on("POST /driver/cash/list", r -> {
            JSONObject a = user(r);
            return page(cashes.stream().filter(c -> mine(a, c) && c.getString("bt").equals(bt(r)))
                    .map(c -> obj("id", c.get("id"), "bank", c.get("bank"), "money", c.get("money"), "fee", c.get("fee"),
                            "createTime", c.get("createTime"), "state", c.get("state"))).collect(Collectors.toList()), r);
        });

        // waybills and QR bills
        on("POST /driver/order/list", r -> {
            JSONObject a = user(r);
            String state = r.get("state");
            long now = now();
            Stream<JSONObject> rows = waybills.values().stream().filter(w -> state.equals("0")
                    ? "0".equals(w.getString("state")) && w.getString("companyId").equals(a.getString("company"))
                    && w.getLongValue("invalidTime") > now
                    : mine(a, w) && (state.equals("9") ? List.of("1", "2", "3").contains(w.getString("state"))
                    && w.getIntValue("payState") != 1 : state.equals(w.getString("state"))));
            return page(rows.sorted(Comparator.comparingLong((JSONObject w) -> w.getLongValue("updateTime")).reversed())
                    .map(this::row).collect(Collectors.toList()), r);
        });
        on("POST /driver/qrBill/list", r -> {
            user(r);
            long now = now();
            return page(qrBills.values().stream().filter(q -> q.getIntValue("surNum") > 0 && q.getLongValue("invalidTime") > now)
                    .map(this::row).collect(Collectors.toList()), r);
        });
        on("POST /driver/qrBill/qrCode", r -> {
            user(r);
            JSONObject c = companies.get(qrBill(r.need("sno", "二维码运单号不能为空")).getString("companyId"));
            return obj("companyName", c.getString("name"), "companyId", c.getString("id"));
        });
        on("POST /driver/qrBill/qrOrder", this::qrOrder);
        on("POST /driver/order/modifyState", this::modifyState);
        on("POST /driver/order/modifyPayee", r -> {
            JSONObject a = user(r);
            JSONObject w = myWaybill(a, r.get("wbId"));
            deny(!List.of("1", "2", "3").contains(w.getString("state")), "运单当前状态不能变更收款人");
            deny(w.getIntValue("payState") == 1, "运单已部分支付，不能变更收款人");
            JSONObject p = r.get("payeeId").isEmpty()
                    ? payee(a, r.need("name", "收款人姓名不能为空"), r.need("idNo", "收款人身份证号不能为空"), r.need("mobile", "收款人手机号不能为空"))
                    : myPayee(a, r.get("payeeId"));
            w.put("payeeId", p.getString("id"));
            w.put("updateTime", now());
            return null;
        });
        on("POST /driver/order/modifyReceiptUrl", r -> {
            JSONObject w = myWaybill(user(r), r.get("wbId"));
            deny(!List.of("1", "2", "3").contains(w.getString("state")), "运单当前状态不能上传回单");
            w.getJSONArray("receiptUrls").add(r.need("url", "回单为空，无法上传"));
            return null;
        });
        on("POST /driver/order/detail", r -> {
            JSONObject a = user(r);
            String id = r.need("wbId", "运单号不能为空");
            JSONObject w = waybills.get(id);
            if (w == null) {
                w = qrBills.values().stream().filter(q -> q.getString("id").equals(id)).findFirst().orElse(null);
            } else if (w.getString("mobile") != null && !mine(a, w)) {
                w = null;
            }
            absent(w == null, "运单不存在");
            return detail(w);
        });

        // web pages the screens open
        JSONObject pages = seed.getJSONObject("pages");
        for (String page : pages.keySet()) {
            JSONObject p = pages.getJSONObject(page);
            byte[] body = Docs.html(p.getString("title"), p.getJSONArray("text").toArray(new String[0]));
            raw("GET /" + page, r -> new Web.Raw(HTML, body));
        }
    }

    // ---- test-facing -------------------------------------------------------------------------------------------

    /** Registers a driver account, as a completed registration would. */
    public synchronized void addAccount(String mobile, String pwd, String name, String idNo) {
        accounts.put(mobile, obj("id", id("U"), "mobile", mobile, "pwd", pwd, "name", name, "idNo", idNo,
                "balances", new JSONObject(), "read", new JSONArray(), "createTime", now()));
    }

    /** Logs the account in as the login screens do and returns the token the app keeps in its preferences. */
    public synchronized String login(String mobile) {
        return session(accounts.get(mobile)).getString("token");
    }

    /** The last SMS code sent to this phone (account mobile, or a bank card's phone for card and cash codes). */
    public synchronized String lastSms(String phone) {
        return lastCodes.get(phone);
    }

    /** A copy of the account's state (pwd, payPwd, company, balances, read notices, ...), or null. */
    public synchronized JSONObject account(String mobile) {
        return copy(accounts.get(mobile));
    }

    /** The paths that were called over plain http, in order. */
    public synchronized List<String> cleartextCalls() {
        return new ArrayList<>(cleartext);
    }

    /** Copies of the complaints and ratings received (type "1" complaint, "2" rating; mobile, content, complainName, phone). */
    public synchronized JSONArray complaints() {
        return JSON.parseArray(JSON.toJSONString(complaints));
    }

    /** A copy of a waybill's state (state, mobile, driveId, payeeId, receiptUrls, ...), or null. */
    public synchronized JSONObject waybill(String id) {
        return copy(waybills.get(id));
    }

    /** The shipper posts n more waybills like a waiting one (same company, goods and places), each waiting to be accepted. */
    public synchronized void postWaybills(String likeId, int n) {
        for (int i = 0; i < n; i++) {
            JSONObject w = new JSONObject(new LinkedHashMap<>(waybills.get(likeId)));
            w.put("id", id("W"));
            w.put("sno", "YD" + w.getString("id"));
            w.put("receiptUrls", new JSONArray());
            w.put("flow", new JSONArray());
            w.put("updateTime", now());
            waybills.put(w.getString("id"), w);
        }
    }

    /**
     * The consignee's and shipper's side of a delivered waybill, one step a call: 3 received → 11 receipt under
     * review (needs an uploaded receipt) → 4 approved → 5 paid (credits the driver's wallet "1" when he is the payee).
     */
    public synchronized String advanceWaybill(String id) {
        JSONObject w = waybills.get(id);
        String next = Map.of("3", "11", "11", "4", "4", "5").get(w.getString("state"));
        if (next == null || (next.equals("11") && w.getJSONArray("receiptUrls").isEmpty())) {
            throw new IllegalStateException("waybill " + id + " can't move on from state " + w.getString("state"));
        }
        step(w, next, "", "");
        JSONObject a = accounts.get(w.getString("mobile"));
        if (next.equals("5")) {
            // the freight goes to the waybill's payee: the driver's own wallet when he is the payee
            JSONObject p = payees.get(w.getString("payeeId"));
            if (isSelf(a, p)) {
                a.getJSONObject("balances").put("1", balance(a, "1").add(new BigDecimal(w.getString("price"))));
            }
            w.put("payTime", now());
            notify(a, 11, "运单" + w.getString("sno") + "运费" + w.getString("price") + "元已支付给收款人" + p.getString("name"));
        } else if (next.equals("11")) {
            notify(a, 7, "运单" + w.getString("sno") + "已收货，回单待审核");
        } else {
            notify(a, 10, "运单" + w.getString("sno") + "回单已审核，待支付");
        }
        return next;
    }

    /** Finishes every review and transfer still waiting (vehicle certification, card re-authentication, withdrawals). */
    public synchronized void settleAll() {
        settle(Long.MAX_VALUE);
    }

    /** Gives the account a certified drive of a known truck in a company, as a passed registration would. */
    public synchronized void addDrive(String mobile, String companyId, String truckCode) {
        JSONObject d = obj("id", id("D"), "mobile", mobile, "companyId", companyId, "truckCode", truckCode, "state", 3,
                "payeeId", selfPayee(accounts.get(mobile)).getString("id"), "createTime", now());
        drives.put(d.getString("id"), d);
    }

    /** A copy of a truck's papers and data (code, color, vet, ton, tton, licenceCode, licence, dl1, dl2), or null. */
    public synchronized JSONObject truck(String plate) {
        return copy(trucks.get(plate));
    }

    // ---- larger handlers ---------------------------------------------------------------------------------------

    private Object addDriverBt(Web.Req r) {
        JSONObject a = user(r);
        JSONObject c = company(r.need("companyId", "请填写企业数字码"));
        String name = r.get("companyName").trim();
        deny(!name.isEmpty() && !name.equals(c.getString("name")), "企业数字码与公司名称不一致");
        String plate = plate(r.need("truckCode", "请输入车牌号"));
        deny(drivesOf(a).anyMatch(d -> d.getString("companyId").equals(c.getString("id")) && d.getString("truckCode").equals(plate)), "该车辆已在该公司登记");
        driverDocs(a, r);
        truck(plate, r);
        JSONObject p = payee(a, r.get("payeeName"), r.get("payeeNo"), r.get("payeeMobile"));
        JSONObject k = card(a, p, r, "code", "1");
        JSONObject d = obj("id", id("D"), "mobile", a.getString("mobile"), "companyId", c.getString("id"),
                "truckCode", plate, "payeeId", p.getString("id"), "cardId", k == null ? null : k.getString("id"), "createTime", now());
        review(a, d);
        drives.put(d.getString("id"), d);
        if (a.getString("company") == null) {
            a.put("company", c.getString("id"));
        }
        return obj("id", d.getString("id"), "payeeId", p.getString("id"));
    }

    private Object updateDrive(Web.Req r) {
        JSONObject a = user(r);
        JSONObject d = drive(a, r.need("driveId", "请选择车辆"));
        String plate = plate(r.need("truckCode", "请输入车牌号"));
        driverDocs(a, r);
        truck(plate, r);
        JSONObject p = payee(a, r.get("payeeName"), r.get("payeeNo"), r.get("payeeMobile"));
        JSONObject k = card(a, p, r, "code", "1");
        d.put("truckCode", plate);
        d.put("payeeId", p.getString("id"));
        d.put("cardId", k == null ? null : k.getString("id"));
        review(a, d);
        return obj("payeeId", p.getString("id"));
    }

    private Object qrOrder(Web.Req r) {
        JSONObject a = user(r);
        JSONObject q = qrBill(r.need("no", "二维码运单号不能为空"));
        JSONObject d = drive(a, r.need("driveId", "请选择车辆"));
        deny(busy(d.getString("truckCode")), "该车辆有未完成的运单，暂不能接单");
        JSONObject p = r.get("payeeName").trim().isEmpty() && r.get("idNo").trim().isEmpty()
                ? payees.get(d.getString("payeeId")) : payee(a, r.get("payeeName"), r.get("idNo"), r.get("mobile"));
        card(a, p, r, "bankNo", "1");
        JSONObject w = new JSONObject(new LinkedHashMap<>(q));
        int n = q.getIntValue("totalNum") - q.getIntValue("surNum") + 1;
        w.keySet().removeAll(List.of("totalNum", "surNum"));
        w.put("id", id("W"));
        w.put("sno", q.getString("sno") + "-" + n);
        w.put("qrSno", q.getString("sno"));
        w.put("receiptUrls", new JSONArray());
        w.put("flow", new JSONArray());
        w.put("createTime", now());
        accept(a, w, d, p);
        q.put("surNum", q.getIntValue("surNum") - 1);
        waybills.put(w.getString("id"), w);
        return null;
    }

    private Object modifyState(Web.Req r) {
        JSONObject a = user(r);
        String state = r.get("state");
        String lon = r.get("lon");
        String lat = r.get("lat");
        if (state.equals("0")) {
            JSONObject w = waybills.get(r.get("wbId"));
            absent(w == null, "运单不存在");
            deny(!"0".equals(w.getString("state")), "运单已被承接");
            deny(w.getLongValue("invalidTime") <= now(), "运单已失效");
            JSONObject d = drive(a, r.need("driveId", "请选择运力"));
            deny(!d.getString("companyId").equals(w.getString("companyId")), "该车辆不属于运单的承运公司");
            deny(d.getIntValue("state") != 3, "车辆尚未认证通过，暂不能承接");
            accept(a, w, d, payees.get(d.getString("payeeId")));
            return null;
        }
        JSONObject w = myWaybill(a, r.get("wbId"));
        String from = Map.of("2", "1", "3", "2").get(state);
        deny(from == null, "运单状态不正确");
        deny(!from.equals(w.getString("state")), "运单状态已变更，请刷新后重试");
        step(w, state, lon, lat);
        w.put(state.equals("2") ? "pickupTime" : "arriveTime", now());
        w.put(state.equals("2") ? "gpsStart" : "gpsEnd", lon + "," + lat);
        notify(a, state.equals("2") ? 5 : 6, "运单" + w.getString("sno") + (state.equals("2") ? "已提货" : "已运抵"));
        return null;
    }

    private void accept(JSONObject a, JSONObject w, JSONObject d, JSONObject p) {
        w.put("mobile", a.getString("mobile"));
        w.put("driveId", d.getString("id"));
        w.put("truckCode", d.getString("truckCode"));
        w.put("payeeId", p.getString("id"));
        w.put("orderTime", now());
        step(w, "1", "", "");
        notify(a, 4, "运单" + w.getString("sno") + "承接成功");
    }

    private void step(JSONObject w, String state, String lon, String lat) {
        w.put("state", state);
        w.put("updateTime", now());
        w.getJSONArray("flow").add(obj("state", state, "stateDesc", STATES.get(state), "createTime", now(), "lon", lon, "lat", lat));
    }

    /** A withdrawal's checks; returns the card, the amount and the fee. */
    private JSONObject cash(JSONObject a, Web.Req r) {
        deny(a.getString("payPwd") == null, "请先设置交易密码");
        deny(!a.getString("payPwd").equals(r.get("pwd")), "交易密码错误");
        JSONObject k = myCard(a, r.need("bankId", "请选择银行"));
        deny(k.getIntValue("isBind") != 1, "该银行卡尚未绑定");
        BigDecimal m;
        try {
            m = new BigDecimal(r.get("money").trim());
        } catch (NumberFormatException e) {
            throw no("提现金额不正确");
        }
        // the screen computes "all" in floating point, so an amount can carry stray digits past the cents
        m = m.setScale(2, RoundingMode.DOWN);
        deny(m.signum() <= 0, "提现金额不正确");
        // the bank's fee, as the withdrawal screen tells it
        boolean first = firstToday(a);
        double v = m.doubleValue();
        String fee = first ? (v < 20000 ? "0" : v < 50000 ? "3" : "10") : (v < 1000 ? "0.5" : v < 50000 ? "3" : "10");
        deny(m.add(new BigDecimal(fee)).compareTo(balance(a, bt(r))) > 0, "余额不足");
        return obj("card", k, "money", m, "fee", new BigDecimal(fee));
    }

    private JSONObject row(JSONObject w) {
        JSONObject a = w.getString("mobile") == null ? null : accounts.get(w.getString("mobile"));
        JSONObject d = drives.get(w.getString("driveId"));
        JSONObject p = payees.get(w.getString("payeeId"));
        JSONObject k = p == null ? null : cardsOf(p).findFirst().orElse(null);
        JSONObject o = obj("id", w.getString("id"), "sno", w.getString("sno"), "payState", w.getIntValue("payState"),
                "noPay", w.getIntValue("payState") == 1 ? w.getString("noPay") : "0", "name", w.getString("name"),
                "stAddr", w.getString("stCity") + w.getString("stArea") + w.getString("stAddress"),
                "destAddr", w.getString("destCity") + w.getString("destArea") + w.getString("destAddress"),
                "stateDesc", STATES.get(w.getString("state")), "price", w.getString("price"),
                "invalidTime", w.getLongValue("invalidTime"), "driverState", d == null ? 0 : d.getIntValue("state"),
                "driverName", a == null ? "" : a.getString("name"), "driverIdNo", a == null ? "" : a.getString("idNo"),
                "truckCode", w.getString("truckCode") == null ? "" : w.getString("truckCode"),
                "payeeName", p == null ? "" : p.getString("name"), "payeeIdNo", p == null ? "" : p.getString("idNo"),
                "bankCode", k == null ? "" : k.getString("code"),
                "isPay", a == null || p == null || isSelf(a, p) ? "1" : "2", "dpAgreement", p != null && dpOf(p) != null,
                "receiptUrls", w.getJSONArray("receiptUrls") == null ? new JSONArray() : w.getJSONArray("receiptUrls"),
                "startLoc", loc(w, "st"), "endLoc", loc(w, "dest"), "stcsc", w.get("stcsc"), "stcc", w.get("stcc"),
                "destcsc", w.get("destcsc"), "destcc", w.get("destcc"));
        if (w.containsKey("totalNum")) {
            o.put("totalNum", w.getIntValue("totalNum"));
            o.put("surNum", w.getIntValue("surNum"));
        }
        return o;
    }

    /** The fields of com.cyrator.modes.OrderDetail. */
    private JSONObject detail(JSONObject w) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(w));
        o.keySet().removeAll(List.of("flow", "receiptUrls", "mobile", "stLat", "stLon", "destLat", "destLon"));
        JSONObject a = w.getString("mobile") == null ? null : accounts.get(w.getString("mobile"));
        JSONObject d = drives.get(w.getString("driveId"));
        JSONObject p = payees.get(w.getString("payeeId"));
        JSONObject c = companies.get(w.getString("companyId"));
        JSONObject t = w.getString("truckCode") == null ? null : trucks.get(w.getString("truckCode"));
        o.put("payState", w.getIntValue("payState"));
        o.put("company", obj("id", c.getString("id"), "name", c.getString("name")));
        o.put("driver", a == null ? null : obj("id", a.getString("id"), "name", a.getString("name"),
                "mobile", a.getString("mobile"), "idNo", a.getString("idNo")));
        o.put("driverId", a == null ? null : a.getString("id"));
        o.put("driveState", d == null ? null : d.getString("state"));
        o.put("truck", t == null ? null : truckView(t));
        o.put("truckId", t == null ? null : t.getString("code"));
        o.put("payee", p == null ? null : payeeView(p));
        o.put("receiptUrl", w.getJSONArray("receiptUrls") == null ? "" : String.join(",", w.getJSONArray("receiptUrls").toJavaList(String.class)));
        o.put("startLoc", loc(w, "st"));
        o.put("endLoc", loc(w, "dest"));
        o.put("wbFlowList", w.getJSONArray("flow") == null ? new JSONArray() : w.getJSONArray("flow"));
        return o;
    }

    /** A place as the order screens read it: addr with one wrapper character at each end (they strip them). */
    private static JSONObject loc(JSONObject w, String side) {
        String province = w.getString(side + "Province").equals(w.getString(side + "City")) ? "" : w.getString(side + "Province");
        return obj("addr", "\"" + province + w.getString(side + "City") + w.getString(side + "Area")
                + w.getString(side + "Address") + "\"", "lat", w.getDouble(side + "Lat"), "lon", w.getDouble(side + "Lon"));
    }

    /** An agreement the driver signs once: "has" counts what is left to sign, "sign" signs, "agreement" shows it. */
    private void agreement(String has, String path, String title, String flag, String text) {
        on(has, r -> user(r).getBooleanValue(flag) ? 0 : 1);
        on("GET /driver/agreement/" + path + "/sign", r -> {
            JSONObject a = user(r);
            deny(a.getBooleanValue(flag), title + "已签署");
            a.put(flag, true);
            a.put(flag + "At", now());
            return null;
        });
        raw("GET /driver/agreement/" + path + "/agreement", r -> {
            JSONObject a = tokenUser(r);
            return new Web.Raw(HTML, Docs.html(title, "签署人：" + (a == null ? "________" : a.getString("name")
                    + "，身份证号 " + a.getString("idNo")), text, "点击“同意并签署”即表示您已阅读并同意本协议。"));
        });
    }

    private Web.Raw pdf(String path) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] parts = path.replace(".pdf", "").split("/");   // "", "pdf", kind, id
        if (parts.length != 4) {
            return null;
        }
        List<String> lines;
        if (parts[2].equals("payee")) {
            JSONObject a = accounts.values().stream().filter(x -> x.getString("id").equals(parts[3])).findFirst().orElse(null);
            if (a == null || !a.getBooleanValue("payeeSigned")) {
                return null;
            }
            lines = List.of("Payee Agreement", "No.: " + parts[3] + "-payee", "Payee mobile: " + a.getString("mobile"),
                    "Payee ID No.: " + a.getString("idNo"), "Signed: " + f.format(new Date(a.getLongValue("payeeSignedAt"))));
        } else if (parts[2].equals("dp") && dpAgreements.containsKey(parts[3])) {
            JSONObject d = dpAgreements.get(parts[3]);
            JSONObject a = accounts.get(d.getString("mobile"));
            JSONObject p = payees.get(d.getString("payeeId"));
            lines = List.of("Entrust Letter: collection of freight on the driver's behalf", "No.: " + d.getString("id"),
                    "Driver mobile: " + a.getString("mobile"), "Driver ID No.: " + a.getString("idNo"),
                    "Payee mobile: " + p.getString("phone"), "Payee ID No.: " + p.getString("idNo"),
                    "Signed: " + f.format(new Date(d.getLongValue("createTime"))));
        } else if (parts[2].equals("drive") && drives.containsKey(parts[3]) && drives.get(parts[3]).getIntValue("state") == 3) {
            JSONObject d = drives.get(parts[3]);
            JSONObject a = accounts.get(d.getString("mobile"));
            lines = List.of("Transport Agreement: the carrier company and the driver of a certified vehicle",
                    "No.: " + d.getString("id"), "Company No.: " + d.getString("companyId"),
                    "Driver mobile: " + a.getString("mobile"), "Driver ID No.: " + a.getString("idNo"),
                    "Truck: " + d.getString("truckCode"));
        } else {
            return null;
        }
        return new Web.Raw("application/pdf", Docs.pdf(lines));
    }

    // ---- state helpers -----------------------------------------------------------------------------------------

    private void load() {
        long now = now();
        seed.getJSONArray("companies").forEach(c -> companies.put(((JSONObject) c).getString("id"), (JSONObject) c));
        for (Object o : seed.getJSONArray("trucks")) {
            JSONObject t = (JSONObject) o;
            for (String paper : List.of("dl1", "dl2", "licence")) {
                // a paper named in the seed is served as a placeholder image
                if (!t.getString(paper).isEmpty()) {
                    files.put(t.getString(paper), new Web.Raw("image/png", Base64.getDecoder().decode(PNG)));
                    t.put(paper, "https://app.example/files/" + t.getString(paper));
                }
            }
            trucks.put(t.getString("code"), t);
        }
        for (String kind : List.of("waybills", "qrBills")) {
            for (Object o : seed.getJSONArray(kind)) {
                JSONObject w = (JSONObject) o;
                w.put("state", "0");
                w.put("payState", 0);
                w.put("createTime", now);
                w.put("updateTime", now);
                w.put("invalidTime", now + w.getLongValue("validHours") * 3_600_000L);
                w.put("receiptUrls", new JSONArray());
                w.put("flow", new JSONArray());
                if (kind.equals("qrBills")) {
                    w.put("surNum", w.getIntValue("totalNum"));
                    qrBills.put(w.getString("sno"), w);
                } else {
                    waybills.put(w.getString("id"), w);
                }
            }
        }
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            n.put("createTime", now - n.getLongValue("hoursAgo") * 3_600_000L);
            notices.add(n);
        }
        notices.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("createTime")).reversed());
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            addAccount(a.getString("mobile"), a.getString("pwd"), a.getString("name"), a.getString("idNo"));
            JSONObject account = accounts.get(a.getString("mobile"));
            if (a.containsKey("balances")) {
                account.getJSONObject("balances").putAll(a.getJSONObject("balances"));
            }
            for (Object x : a.getJSONArray("drives") == null ? new JSONArray() : a.getJSONArray("drives")) {
                JSONObject d = (JSONObject) x;
                d.fluentPutAll(obj("id", id("D"), "mobile", account.getString("mobile"),
                        "payeeId", selfPayee(account).getString("id"), "createTime", now()));
                drives.put(d.getString("id"), d);
                account.put("company", d.getString("companyId"));
            }
        }
    }

    private JSONObject session(JSONObject a) {
        tokens.remove(a.getString("token"));
        a.put("token", String.format("%016x%016x", random.nextLong(), random.nextLong()));
        a.put("oipToken", String.format("%016x", random.nextLong()));
        tokens.put(a.getString("token"), a.getString("mobile"));
        return obj("token", a.getString("token"), "oipToken", a.getString("oipToken"), "driver", driverView(a),
                "driveList", drivesOf(a).map(this::yunli).collect(Collectors.toList()));
    }

    private JSONObject user(Web.Req r) {
        JSONObject a = tokenUser(r);
        if (a == null) {
            throw new Web.Refusal(401, "登录已失效，请重新登录");
        }
        return a;
    }

    private JSONObject tokenUser(Web.Req r) {
        String mobile = r.token == null ? null : tokens.get(r.token);
        return mobile == null ? null : accounts.get(mobile);
    }

    private JSONObject known(String mobile) {
        JSONObject a = accounts.get(mobile(mobile));
        deny(a == null, "该手机号未注册");
        return a;
    }

    private String unregistered(String mobile) {
        deny(accounts.containsKey(mobile(mobile)), "该手机号已注册");
        return mobile.trim();
    }

    private void sms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "|" + purpose, code + "@" + now());
        lastCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是" + code + "，5分钟内有效。(" + purpose + ")");
    }

    private void check(String phone, String purpose, String code) {
        String sent = codes.get(phone + "|" + purpose);
        deny(sent == null, "请先获取验证码");
        deny(now() - Long.parseLong(sent.substring(7)) > SMS_MS, "验证码已过期，请重新获取");
        deny(!sent.startsWith(code.trim() + "@"), "验证码错误");
        codes.remove(phone + "|" + purpose);
    }

    private void notify(JSONObject a, int category, String content) {
        notices.add(0, obj("id", id("N"), "mobile", a.getString("mobile"), "category", category,
                "content", content, "createTime", now()));
    }

    private static boolean visible(JSONObject a, JSONObject n) {
        return n.getString("mobile") == null || n.getString("mobile").equals(a.getString("mobile"));
    }

    /** Keeps a change that a review or transfer makes later (REVIEW_MS from now). */
    private static void pending(JSONObject o, JSONObject change) {
        o.put("pending", change);
        o.put("dueAt", now() + REVIEW_MS);
    }

    private void settle(long now) {
        Stream.of(drives.values().stream(), cards.values().stream(), cashes.stream()).flatMap(s -> s)
                .filter(o -> o.containsKey("pending") && o.getLongValue("dueAt") <= now).forEach(o -> {
                    o.putAll(o.getJSONObject("pending"));
                    o.remove("pending");
                    o.remove("dueAt");
                });
    }

    /** A drive waits for the platform's certification: it passes when the driver's and the truck's papers are in. */
    private void review(JSONObject a, JSONObject d) {
        JSONObject t = trucks.get(d.getString("truckCode"));
        boolean papers = Stream.of(a.getString("idNoFront"), a.getString("idNoBack"), a.getString("license"),
                t.getString("dl1"), t.getString("dl2"), t.getString("licence")).allMatch(s -> s != null && !s.isEmpty());
        d.put("state", 2);
        pending(d, obj("state", papers ? 3 : 4));
    }

    private void driverDocs(JSONObject a, Web.Req r) {
        String idNo = r.get("idNo").trim().toUpperCase(Locale.ROOT);
        deny(!idNo.isEmpty() && !idNo.equalsIgnoreCase(a.getString("idNo")), "身份证号与注册信息不一致");
        String[][] docs = {{"idFront", "idNoFront"}, {"idBack", "idNoBack"}, {"drivePic", "license"}, {"nvq", "nvq"}, {"protocol", "protocol"}};
        for (String[] doc : docs) {
            if (!r.get(doc[0]).isEmpty()) {
                a.put(doc[1], r.get(doc[0]));
            }
        }
    }

    private void truck(String plate, Web.Req r) {
        JSONObject t = trucks.computeIfAbsent(plate, k -> obj("code", k, "color", "", "vet", "", "ton", "", "tton", "",
                "licenceCode", "", "licence", "", "dl1", "", "dl2", ""));
        String[][] fields = {{"truckColor", "color"}, {"vet", "vet"}, {"ton", "ton"}, {"tton", "tton"},
                {"licenceCode", "licenceCode"}, {"licence", "licence"}, {"dl1", "dl1"}, {"dl2", "dl2"}};
        for (String[] f : fields) {
            if (!r.get(f[0]).isEmpty()) {
                t.put(f[1], r.get(f[0]));
            }
        }
    }

    private boolean busy(String plate) {
        return waybills.values().stream().anyMatch(w -> plate.equals(w.getString("truckCode"))
                && List.of("1", "2").contains(w.getString("state")));
    }

    /** The state of the truck's latest drive; a truck only known from the seed keeps its own (1 registered). */
    private int truckState(String plate) {
        JSONObject last = drives.values().stream().filter(d -> d.getString("truckCode").equals(plate)).reduce((x, y) -> y).orElse(null);
        return last != null ? last.getIntValue("state") : Math.max(1, trucks.get(plate).getIntValue("state"));
    }

    /** The payee a form names: the driver himself when no other ID number is given, else found or added by ID number. */
    private JSONObject payee(JSONObject a, String name, String idNo, String phone) {
        idNo = idNo.trim().toUpperCase(Locale.ROOT);
        if (idNo.isEmpty() || idNo.equalsIgnoreCase(a.getString("idNo"))) {
            return selfPayee(a);
        }
        String id = idNo(idNo);
        JSONObject p = payeesOf(a).filter(x -> x.getString("idNo").equals(id)).findFirst().orElse(null);
        if (p == null) {
            p = obj("id", id("P"), "mobile", a.getString("mobile"), "idNo", id, "createTime", now());
            payees.put(p.getString("id"), p);
        }
        if (!name.trim().isEmpty() || p.getString("name") == null) {
            p.put("name", need(name, "请填入收款人姓名"));
        }
        if (!phone.trim().isEmpty() || p.getString("phone") == null) {
            p.put("phone", mobile(phone));
        }
        return p;
    }

    private JSONObject selfPayee(JSONObject a) {
        return payeesOf(a).filter(p -> isSelf(a, p)).findFirst().orElseGet(() -> {
            JSONObject p = obj("id", id("P"), "mobile", a.getString("mobile"), "name", a.getString("name"),
                    "idNo", a.getString("idNo"), "phone", a.getString("mobile"), "createTime", now());
            payees.put(p.getString("id"), p);
            return p;
        });
    }

    private static boolean isSelf(JSONObject a, JSONObject p) {
        return p.getString("idNo").equalsIgnoreCase(a.getString("idNo"));
    }

    private JSONObject myPayee(JSONObject a, String id) {
        JSONObject p = payees.get(id);
        absent(p == null || !mine(a, p), "收款人不存在");
        return p;
    }

    private JSONObject dpOf(JSONObject p) {
        return dpAgreements.values().stream().filter(d -> d.getString("payeeId").equals(p.getString("id"))).findFirst().orElse(null);
    }

    /** Adds the bank card a form carries (number under numberField) to the payee, or updates the same card; null without one. */
    private JSONObject card(JSONObject a, JSONObject p, Web.Req r, String numberField, String bt) {
        String code = r.get(numberField).replace(" ", "");
        if (code.isEmpty()) {
            return null;
        }
        cardNo(code);
        JSONObject k = cardsOf(p).filter(x -> x.getString("code").equals(code) && x.getString("bt").equals(bt)).findFirst().orElse(null);
        if (k == null) {
            k = obj("id", id("K"), "mobile", a.getString("mobile"), "payeeId", p.getString("id"), "bt", bt,
                    "isBind", 0, "auth", 0, "url", "", "phone", p.getString("phone"), "createTime", now());
            cards.put(k.getString("id"), k);
        }
        cardFields(k, r);
        k.put("code", code);
        if (!r.get("bankPic").isEmpty()) {
            k.put("url", r.get("bankPic"));
        }
        if (!r.get("mobile").isEmpty()) {
            k.put("phone", mobile(r.get("mobile")));
        }
        return k;
    }

    /** A card's bank (bankName, or the name of the bank whose code begins its sno, else its branch's bnkcode), branch and reserved phone. */
    private void cardFields(JSONObject k, Web.Req r) {
        if (!r.get("sno").isEmpty()) {
            k.put("sno", r.get("sno"));
        }
        String bankName = r.get("bankName");
        if (bankName.isEmpty()) {
            String no = k.getString("sno") == null || k.getString("sno").isEmpty() ? r.get("bnkcode") : k.getString("sno");
            bankName = rows(seed.getJSONArray("banks"), b -> !no.isEmpty() && no.startsWith(b.getString("hc"))).stream()
                    .map(b -> b.getString("name")).findFirst().orElse(k.getString("bankName") == null ? "" : k.getString("bankName"));
        }
        k.put("bankName", bankName);
        for (String f : List.of("address", "bnkcode")) {
            if (!r.get(f).isEmpty() || !k.containsKey(f)) {
                k.put(f, r.get(f));
            }
        }
        if (!r.get("phone").isEmpty()) {
            k.put("phone", mobile(r.get("phone")));
        }
    }

    private JSONObject myCard(JSONObject a, String id) {
        JSONObject k = cards.get(id);
        absent(k == null || !mine(a, k), "银行卡不存在");
        return k;
    }

    private Stream<JSONObject> cardsOf(JSONObject p) {
        return cards.values().stream().filter(k -> k.getString("payeeId").equals(p.getString("id")));
    }

    private Stream<JSONObject> payeesOf(JSONObject a) {
        return payees.values().stream().filter(p -> mine(a, p));
    }

    private Stream<JSONObject> drivesOf(JSONObject a) {
        return drives.values().stream().filter(d -> mine(a, d));
    }

    private JSONObject drive(JSONObject a, String id) {
        JSONObject d = drives.get(id);
        absent(d == null || !mine(a, d), "车辆信息不存在");
        return d;
    }

    private JSONObject myWaybill(JSONObject a, String id) {
        JSONObject w = waybills.get(id);
        absent(w == null || !mine(a, w), "运单不存在");
        return w;
    }

    private JSONObject qrBill(String sno) {
        JSONObject q = qrBills.get(sno);
        absent(q == null, "二维码运单不存在");
        deny(q.getLongValue("invalidTime") <= now(), "二维码运单已失效");
        deny(q.getIntValue("surNum") <= 0, "该二维码运单已被承接完");
        return q;
    }

    private JSONObject company(String id) {
        JSONObject c = companies.get(id.trim());
        absent(c == null, "公司不存在，请核对企业数字码");
        return c;
    }

    private static boolean mine(JSONObject a, JSONObject o) {
        return a.getString("mobile").equals(o.getString("mobile"));
    }

    private boolean firstToday(JSONObject a) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return cashes.stream().noneMatch(c -> mine(a, c)
                && new SimpleDateFormat("yyyyMMdd").format(new Date(c.getLongValue("createTime"))).equals(today));
    }

    private static String cashPhone(JSONObject a, JSONObject k) {
        return k.getString("phone") == null || k.getString("phone").isEmpty() ? a.getString("mobile") : k.getString("phone");
    }

    private static BigDecimal balance(JSONObject a, String bt) {
        BigDecimal b = a.getJSONObject("balances").getBigDecimal(bt);
        return b == null ? BigDecimal.ZERO : b;
    }

    private static String bt(Web.Req r) {
        return r.get("bt").isEmpty() ? "1" : r.get("bt");
    }

    // ---- views -------------------------------------------------------------------------------------------------

    private JSONObject yunli(JSONObject d) {
        JSONObject a = accounts.get(d.getString("mobile"));
        return obj("id", d.getString("id"), "name", a.getString("name"), "mobile", a.getString("mobile"),
                "truckCode", d.getString("truckCode"), "state", d.getIntValue("state"), "companyId", d.getString("companyId"),
                "companyName", companies.get(d.getString("companyId")).getString("name"));
    }

    private static JSONObject driverView(JSONObject a) {
        return obj("name", a.getString("name"), "mobile", a.getString("mobile"), "idNo", a.getString("idNo"),
                "idNoFront", a.getString("idNoFront"), "idNoBack", a.getString("idNoBack"), "license", a.getString("license"),
                "nvq", a.getString("nvq"), "protocol", a.getString("protocol"));
    }

    private static JSONObject truckView(JSONObject t) {
        return obj("code", t.getString("code"), "color", t.getString("color"), "vet", t.getString("vet"), "ton", t.getString("ton"),
                "tton", t.getString("tton"), "licenceCode", t.getString("licenceCode"), "licence", t.getString("licence"),
                "dl1", t.getString("dl1"), "dl2", t.getString("dl2"));
    }

    private static JSONObject payeeView(JSONObject p) {
        return obj("id", p.getString("id"), "name", p.getString("name"), "idNo", p.getString("idNo"), "phone", p.getString("phone"));
    }

    private JSONObject cardView(JSONObject k) {
        return obj("id", k.getString("id"), "bankName", k.getString("bankName"), "code", k.getString("code"),
                "isBind", k.getIntValue("isBind"), "auth", k.getIntValue("auth"), "sno", k.getString("sno"),
                "address", k.getString("address"), "bnkcode", k.getString("bnkcode"), "phone", k.getString("phone"),
                "url", k.getString("url"), "bt", k.getString("bt"));
    }

    private static List<JSONObject> rows(JSONArray all, java.util.function.Predicate<JSONObject> keep) {
        return all.toJavaList(JSONObject.class).stream().filter(keep).collect(Collectors.toList());
    }

    private static JSONObject page(List<JSONObject> rows, Web.Req r) {
        int size = Math.max(1, r.num("pageSize", 10));
        int from = Math.min(rows.size(), (Math.max(1, r.num("curPage", 1)) - 1) * size);
        return obj("content", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))), "total", rows.size());
    }

    // ---- small things ------------------------------------------------------------------------------------------

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return o == null ? null : JSON.parseObject(JSON.toJSONString(o));
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Web.Refusal no(String message) {
        return new Web.Refusal(400, message);
    }

    private static void deny(boolean refused, String message) {
        if (refused) {
            throw no(message);
        }
    }

    private static void absent(boolean missing, String message) {
        if (missing) {
            throw new Web.Refusal(404, message);
        }
    }

    private static String need(String v, String message) {
        deny(v == null || v.trim().isEmpty(), message);
        return v.trim();
    }

    private static String mobile(String m) {
        deny(m == null || !m.trim().matches("1\\d{10}"), "手机号格式不正确");
        return m.trim();
    }

    private static String idNo(String id) {
        deny(!id.trim().matches("\\d{17}[0-9Xx]"), "身份证号格式不正确");
        return id.trim().toUpperCase(Locale.ROOT);
    }

    private static String loginPwd(String pwd) {
        deny(pwd.length() < 8, "密码不能少于8位");
        return pwd;
    }

    private static String cardNo(String code) {
        String c = code.replace(" ", "");
        deny(!c.matches("\\d{12,23}"), "银行卡号格式不正确");
        return c;
    }

    private static String plate(String code) {
        return code.trim().toUpperCase(Locale.ROOT);
    }
}
