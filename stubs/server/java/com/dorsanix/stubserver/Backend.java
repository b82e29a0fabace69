package com.dorsanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.stubserver.StubServer.Fail;
import com.dorsanix.stubserver.StubServer.Req;
import com.tencent.imsdk.v2.UserSigStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's state (accounts, SMS codes, tokens, organisations, app and H5 versions, records) and the
 * work behind each path. Paths and bodies: /work/tools/notes/b1.md; API for tests: /work/tools/notes/b2.md.
 */
public class Backend {
    /** A code is refused once a newer one was sent, or after this many ms. */
    public static final long SMS_TTL = 5 * 60 * 1000;
    public static final String TOKEN_ERROR = "SERGTW1201100003";
    private static final String SECRET = "stub-server-secret";
    private static final SecureRandom RANDOM = new SecureRandom();

    interface H {
        Object on(Req r) throws Exception;
    }

    /** An account. Guests have no phone and no password. */
    public static class User {
        public final String id, phone;
        public String name, pwd;
        public final List<String> orgs = new ArrayList<>();

        User(String id, String phone, String name, String pwd) {
            this.id = id;
            this.phone = phone;
            this.name = name;
            this.pwd = pwd;
        }
    }

    static class Session {
        final User user;
        final String orgId;

        Session(User user, String orgId) {
            this.user = user;
            this.orgId = orgId;
        }
    }

    private final StubServer server;
    private final Map<String, H> routes = new LinkedHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>(); // by phone, guests by "guest:"+uuid
    private final Map<String, String> unionids = new ConcurrentHashMap<>(); // WeChat/WeCom unionid -> phone
    private final Map<String, String[]> sms = new ConcurrentHashMap<>(); // phone -> {code, millis}
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orgs = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // served under files/
    private final List<JSONObject> h5 = new ArrayList<>();
    private volatile JSONObject app;
    private JSONObject toolbar;
    private int ids, workerIds;
    public int sdkAppId = 1400000000;
    /** The message type settings and channels answered to app/message/setting (a list). */
    public final List<JSONObject> messageSettings = new ArrayList<>();
    /** Records the app sent: logs, devices, push receipts, H5 package reports. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>()),
            devices = Collections.synchronizedList(new ArrayList<>()),
            pushReceipts = Collections.synchronizedList(new ArrayList<>()),
            packageReports = Collections.synchronizedList(new ArrayList<>());

    /** Paths whose next answer succeeds without a serviceResult (an answer the app must survive). */
    public final Set<String> noResultOnce = ConcurrentHashMap.newKeySet();

    Backend(StubServer server) {
        this.server = server;
        addOrg("org1", "默认机构");
        setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        routes();
    }

    // ---------------------------------------------------------------- accessors for tests and start commands

    /** Adds an account (password in plain text; stored as its md5) in organisation org1. */
    public synchronized User addUser(String phone, String password, String name) {
        User u = new User("u" + (++ids), phone, name, password == null ? null : md5(password));
        u.orgs.add("org1");
        users.put(phone, u);
        return u;
    }

    /** The last SMS code the gateway sent to this phone (null if none). */
    public String lastSmsCode(String phone) {
        String[] c = sms.get(phone);
        return c == null ? null : c[0];
    }

    public void addOrg(String orgId, String name) {
        JSONObject o = new JSONObject(true);
        o.put("id", orgId);
        o.put("dataOwnerOrgId", orgId);
        o.put("name", name);
        o.put("caid", "ca-" + orgId);
        orgs.put(orgId, o);
    }

    /** Makes the account a member of the organisation (created if new). */
    public void addMember(String phone, String orgId, String name) {
        if (!orgs.containsKey(orgId)) addOrg(orgId, name);
        users.get(phone).orgs.add(orgId);
    }

    /** The current app version: inner version (versionCode), name, the APK file (its MD5 is file_hash_code). */
    public synchronized void setAppVersion(int inner, String version, byte[] apk) {
        String path = "files/apk/" + version + ".apk";
        files.put(path, apk);
        app = new JSONObject(true);
        app.put("current_inner_version", inner);
        app.put("current_version", version);
        app.put("file_hash_code", md5(apk));
        app.put("file_size", apk.length);
        app.put("app_file_url", path); // made absolute when answered
        app.put("update_desc", "版本 " + version);
        app.put("force_update", false);
    }

    /** Adds (or replaces) an H5 package with its zip file; the toolbar, unless set, shows each package as a tab.
     *  Returns the package as answered (a test may change fields, e.g. using_online_url). */
    public synchronized JSONObject addH5Package(String softwareId, String packageName, String version, byte[] zip, boolean force) {
        String path = "files/h5/" + packageName + "/" + version + ".zip";
        files.put(path, zip);
        h5.removeIf(p -> softwareId.equals(p.getString("software_id")));
        JSONObject p = new JSONObject(true);
        p.put("software_id", softwareId);
        p.put("software_name", packageName);
        p.put("app_package_name", packageName);
        p.put("version", version);
        p.put("version_id", softwareId + "-" + version);
        p.put("zip_path", path); // made absolute when answered
        p.put("webapp_url", "index.html");
        p.put("local_path", packageName + "/" + version);
        p.put("force_update", force);
        p.put("software_type", "1");
        p.put("file_hash_code", md5(zip));
        p.put("using_online_url", false);
        h5.add(p);
        return p;
    }

    /** Takes every H5 package off the list (a test's packages don't reach the next test). */
    public synchronized void clearH5Packages() {
        h5.clear();
    }

    /** The toolbar menus answered to queryToolBar (serviceResult), instead of the one built from the H5 packages. */
    public void setToolbar(JSONObject serviceResult) {
        toolbar = serviceResult;
    }

    /** The payload of a token (JSON), or null if it isn't one of this server's. */
    public JSONObject payload(String token) {
        Session s = session(token);
        return s == null ? null : JSON.parseObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- core

    Session session(String token) {
        return token == null ? null : tokens.get(token);
    }

    Object handle(Req r) throws Exception {
        H h = routes.get(r.path);
        if (noResultOnce.remove(r.path)) return null;
        if (h != null) return h.on(r);
        if (r.path.startsWith("files/")) {
            byte[] b = files.get(r.path);
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(r.headers.get("range")));
            if (b != null && range.matches() && Integer.parseInt(range.group(1)) < b.length) { // a byte range, as file servers answer it
                int from = Integer.parseInt(range.group(1));
                int to = range.group(2).isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(range.group(2)), b.length - 1);
                fi.iki.elonen.NanoHTTPD.Response p = StubServer.bytes("application/octet-stream", java.util.Arrays.copyOfRange(b, from, to + 1));
                p.setStatus(fi.iki.elonen.NanoHTTPD.Response.Status.PARTIAL_CONTENT);
                p.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                return p;
            }
            return b == null ? StubServer.notFound()
                    : StubServer.bytes(r.path.endsWith(".zip") ? "application/zip"
                    : r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", b);
        }
        // a business call of the JS proxy: answered with what it got, for a signed-in caller
        Session s = auth(r);
        JSONObject o = new JSONObject(true);
        o.put("path", "/" + r.path);
        o.put("method", r.method);
        o.put("parameters", r.body);
        o.put("userId", s.user.id);
        o.put("dataOwnerOrgId", s.orgId);
        return o;
    }

    Session auth(Req r) {
        Session s = session(r.token());
        if (s == null) throw new Fail(TOKEN_ERROR, "登录信息已失效,请重新登录");
        return s;
    }

    static Fail fail(String msg) {
        return new Fail("SER0001", msg);
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A new token header.payload.signature; the payload (base64url JSON, as in a JWT) carries the user and dataOwnerOrgId. */
    public synchronized String issue(User u, String orgId) {
        JSONObject p = new JSONObject(true);
        p.put("userId", u.id);
        p.put("userName", u.name);
        p.put("phone", u.phone);
        p.put("dataOwnerOrgId", orgId);
        // iat is in milliseconds here, whereas a JWT's iat (RFC 7519) counts seconds since the
        // epoch, so a JWT decoder that reads it as seconds gets a time far in the future.
        p.put("iat", System.currentTimeMillis());
        // jti is a number taken from the shared ids counter, whereas RFC 7519 defines jti as a
        // string.
        p.put("jti", ++ids);
        String hp = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(p.toJSONString());
        // The header names HS256, but the third part is the hex MD5 of header.payload plus SECRET,
        // not a base64url HMAC-SHA256. A standard JWT library will therefore not verify these
        // tokens. This server checks a token only by looking it up in tokens.
        String t = hp + "." + md5(hp + SECRET);
        tokens.put(t, new Session(u, orgId));
        return t;
    }

    private void revokeAll(User u) {
        tokens.values().removeIf(s -> s.user == u);
    }

    private JSONObject tokenResult(User u, String orgId, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("token", issue(u, orgId));
        o.put("msg", msg);
        o.put("userId", u.id);
        o.put("userName", u.name);
        o.put("dataOwnerOrgId", orgId);
        return o;
    }

    /** The agreement pages the login and register screens open: a plain HTML page with its title. */
    private static Object page(String title) {
        return StubServer.bytes("text/html;charset=utf-8", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject msg(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("msg", msg);
        return o;
    }

    private static String phone(Req r, String... keys) {
        for (String k : keys) if (!r.s(k).isEmpty()) return r.s(k);
        throw fail("手机号不能为空");
    }

    private User known(String phone) {
        User u = users.get(phone);
        if (u == null) throw fail("该手机号未注册");
        return u;
    }

    /** SMS gateway: a new code for the phone (never the one before); it replaces the last one. */
    private String sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        String old = lastSmsCode(phone), c;
        do c = String.format("%06d", RANDOM.nextInt(1000000)); while (c.equals(old));
        sms.put(phone, new String[]{c, String.valueOf(System.currentTimeMillis())});
        return c;
    }

    private void checkCode(String phone, String code) {
        String[] c = sms.get(phone);
        if (code.isEmpty() || c == null || !c[0].equals(code)) throw fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > SMS_TTL) throw fail("验证码已过期");
    }

    private JSONObject smsSent(String phone) {
        sendCode(phone);
        JSONObject o = msg("验证码已发送");
        o.put("phone", phone);
        o.put("registered", users.containsKey(phone));
        return o;
    }

    /** A WeChat/WeCom code names its identity: the unionid is the code up to its last ':' (after it: a nonce). */
    static String unionidOf(String code) {
        int i = code.lastIndexOf(':');
        return i > 0 ? code.substring(0, i) : code;
    }

    // ---------------------------------------------------------------- the work behind each path

    private void routes() {
        // SMS codes
        routes.put("app/sms/login", r -> {
            known(phone(r, "phone"));
            return smsSent(r.s("phone"));
        });
        routes.put("app/register/sms", r -> smsSent(phone(r, "phone", "cellphone")));
        routes.put("app/pwd/sms", r -> {
            known(phone(r, "phone"));
            return smsSent(r.s("phone"));
        });
        routes.put("app/wx/bind/sms", r -> {
            if (!users.containsKey(phone(r, "phone"))) {
                JSONObject o = msg("该手机号未注册,请先注册");
                o.put("code", "0010");
                return o;
            }
            JSONObject o = smsSent(r.s("phone"));
            o.put("code", "0000");
            return o;
        });

        // sign-in: password, code, guest, carrier token, WeCom/WeChat code
        H login = r -> {
            if (!r.s("password").isEmpty()) {
                User u = users.get(phone(r, "userName", "phone"));
                if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(r.s("password"))) throw fail("用户名或密码错误");
                return tokenResult(u, u.orgs.get(0), "登录成功");
            }
            if (!r.s("loginCode").isEmpty()) {
                String p = phone(r, "userName", "phone");
                User u = known(p);
                checkCode(p, r.s("loginCode"));
                return tokenResult(u, u.orgs.get(0), "登录成功");
            }
            if (!r.s("uuid").isEmpty()) {
                User u = users.get("guest:" + r.s("uuid"));
                if (u == null) {
                    u = addUser("guest:" + r.s("uuid"), null, "游客");
                }
                return tokenResult(u, u.orgs.get(0), "登录成功");
            }
            if (!r.s("loginToken").isEmpty()) { // the carrier's token names the phone number
                Matcher m = Pattern.compile("1\\d{10}").matcher(r.s("loginToken"));
                if (!m.find()) throw fail("一键登录认证失败");
                User u = users.get(m.group());
                if (u == null) u = addUser(m.group(), null, m.group());
                return tokenResult(u, u.orgs.get(0), "登录成功");
            }
            String code = r.s("code");
            if (code.isEmpty()) throw fail("登录参数错误");
            if (!usedCodes.add(code)) throw fail("授权码已使用");
            String unionid = unionidOf(code);
            String p = unionids.get(unionid);
            if (p == null) {
                JSONObject o = msg("请先绑定手机号");
                o.put("unionid", unionid);
                o.put("code", "9999");
                throw new Fail("9999", "请先绑定手机号", o);
            }
            User u = users.get(p);
            JSONObject o = tokenResult(u, u.orgs.get(0), "登录成功");
            o.put("unionid", unionid);
            return o;
        };
        for (String p : new String[]{"app/login/pwd", "app/login/code", "app/login/guest", "app/login/third", "app/login/oneKey"}) {
            routes.put(p, login);
        }

        routes.put("app/register", r -> {
            String p = phone(r, "cellphone", "phone");
            if (users.containsKey(p)) throw fail("该手机号已注册");
            checkCode(p, r.s("smsCode"));
            if (r.s("password").isEmpty()) throw fail("密码不能为空");
            User u = addUser(p, null, r.s("name").isEmpty() ? p : r.s("name"));
            u.pwd = r.s("password");
            JSONObject o = new JSONObject(true);
            o.put("id", "reg-" + u.id);
            o.put("humanId", u.id);
            o.put("cellphone", p);
            o.put("name", u.name);
            o.put("auditStatus", "1");
            o.put("isAuto", "1");
            o.put("applicationDate", System.currentTimeMillis());
            if (r.body.getBooleanValue("isNeedToken")) o.put("token", issue(u, u.orgs.get(0)));
            o.put("msg", "注册成功");
            return o;
        });
        routes.put("app/pwd/reset", r -> {
            String p = phone(r, "userName", "phone");
            User u = known(p);
            checkCode(p, r.s("phoneCode"));
            if (r.s("pwd").isEmpty() || !r.s("pwd").equals(r.s("newPwdCon"))) throw fail("两次输入的密码不一致");
            u.pwd = r.s("pwd");
            revokeAll(u);
            return msg("密码重置成功");
        });

        // binding a phone to a WeChat/WeCom identity: code "0011" = the phone has another one, confirm to replace
        routes.put("app/wx/bind/login", r -> {
            String p = phone(r, "phone"), unionid = r.s("unionid");
            User u = known(p);
            checkCode(p, r.s("smsCode"));
            if (unionid.isEmpty()) throw fail("unionid不能为空");
            if (unionids.containsValue(p) && !p.equals(unionids.get(unionid))) {
                JSONObject o = msg("该手机号已绑定其他微信,是否更换绑定");
                o.put("code", "0011");
                return o;
            }
            unionids.put(unionid, p);
            JSONObject o = tokenResult(u, u.orgs.get(0), "绑定成功");
            o.put("code", "0000");
            return o;
        });
        routes.put("app/wx/bind/confirm", r -> {
            String p = phone(r, "phone"), unionid = r.s("unionid");
            User u = known(p);
            checkCode(p, r.s("smsCode"));
            if (unionid.isEmpty() || r.body.getIntValue("confirmStatus") != 1) throw fail("未确认绑定");
            unionids.values().removeIf(p::equals);
            unionids.put(unionid, p);
            return tokenResult(u, u.orgs.get(0), "绑定成功");
        });

        // tokens and organisations
        routes.put("app/token/revokeAll", r -> {
            revokeAll(auth(r).user);
            return msg("已退出全部登录");
        });
        H change = r -> {
            Session s = auth(r);
            String org = !r.s("organizeId").isEmpty() ? r.s("organizeId") : !r.s("dataOwnerOrgId").isEmpty() ? r.s("dataOwnerOrgId") : s.orgId;
            if (!s.user.orgs.contains(org)) throw fail("无权切换到该机构");
            return tokenResult(s.user, org, "切换成功");
        };
        routes.put("app/organize/change", change);
        routes.put("app/token/refresh", r -> ((JSONObject) change.on(r)).getString("token"));
        routes.put("app/organization", r -> {
            Session s = auth(r);
            JSONObject o = new JSONObject(true);
            o.put("id", s.user.id);
            o.put("name", s.user.name);
            o.put("caid", orgs.get(s.orgId).getString("caid"));
            o.put("dataOwnerOrgId", s.orgId);
            JSONArray l = new JSONArray();
            for (String id : s.user.orgs) l.add(orgs.get(id));
            o.put("dataOwnerOrgList", l);
            return o;
        });
        routes.put("app/org/create", r -> {
            Session s = auth(r);
            String name = !r.s("name").isEmpty() ? r.s("name") : !r.s("orgName").isEmpty() ? r.s("orgName") : "新机构";
            String id = "org" + (orgs.size() + 1);
            addOrg(id, name);
            s.user.orgs.add(id);
            return orgs.get(id);
        });
        routes.put("app/yfc/userInfo", r -> {
            Session s = auth(r);
            JSONObject o = new JSONObject(true);
            o.put("id", s.user.id);
            o.put("name", s.user.name);
            o.put("phone", s.user.phone);
            JSONObject role = new JSONObject();
            role.put("roleName", s.user.phone.startsWith("guest:") ? "游客" : "成员");
            o.put("role", Collections.singletonList(role));
            return o;
        });

        // app, H5 packages, toolbar
        routes.put("app/version/check", r -> absolute(app, "app_file_url"));
        routes.put("app/zip/list", r -> {
            auth(r);
            JSONObject o = new JSONObject(true);
            JSONObject ci = new JSONObject();
            ci.put("ip", r.ip);
            o.put("clientInfo", ci);
            JSONArray apps = new JSONArray();
            synchronized (this) {
                for (JSONObject p : h5) apps.add(absolute(p, "zip_path"));
            }
            o.put("webApps", apps);
            return o;
        });
        routes.put("app/package/report", r -> {
            auth(r);
            packageReports.add(r.body);
            return msg("更新成功");
        });
        routes.put("app/toolbar", r -> {
            auth(r);
            return toolbar != null ? toolbar : defaultToolbar();
        });

        // IM, devices, logs, push, worker ids, QR login, settings
        routes.put("app/im/login", r -> {
            Session s = auth(r);
            JSONObject o = new JSONObject(true);
            o.put("userId", s.user.id);
            o.put("userSig", UserSigStandIn.sign(sdkAppId, s.user.id));
            o.put("sdkAppId", sdkAppId);
            return o;
        });
        routes.put("app/device/save", r -> {
            auth(r);
            devices.add(r.body);
            return msg("保存成功");
        });
        routes.put("log/upload", r -> {
            logs.add(r.body);
            return "ok";
        });
        routes.put("log/uploadH5Log", r -> {
            logs.add(r.body);
            return "ok";
        });
        routes.put("app/log/behavior", r -> {
            logs.add(r.body);
            return "ok";
        });
        routes.put("app/oss/upload", r -> { // a file the page uploads: kept and served under files/oss/
            String tmp = r.uploads.get("file");
            if (tmp == null) throw fail("文件不能为空");
            String path = "files/oss/" + System.nanoTime() + "-" + r.s("file");
            files.put(path, Files.readAllBytes(Paths.get(tmp)));
            JSONObject o = new JSONObject(true);
            o.put("url", server.url() + "/" + path);
            return o;
        });
        routes.put("app/push/record", r -> {
            if (r.s("messageId").isEmpty()) throw fail("messageId不能为空");
            pushReceipts.add(r.body);
            return msg("ok");
        });
        routes.put("device/assignWorkerId", r -> {
            if (r.s("name").isEmpty() && r.s("footprint").isEmpty()) throw fail("设备标识不能为空");
            JSONObject o = new JSONObject(true);
            synchronized (this) {
                o.put("data", String.valueOf(++workerIds % 1024));
            }
            devices.add(r.body);
            return o;
        });
        routes.put("app/qrcode/loginUrl", r -> {
            JSONObject o = new JSONObject(true);
            o.put("code", "dorsanix");
            o.put("loginUrl", server.url() + "/qrlogin/page?clientType=" + r.s("clientType") + "&appName=" + r.s("appName"));
            return Collections.singletonList(o);
        });
        routes.put("qrlogin/page", r -> StubServer.bytes("text/html;charset=utf-8",
                "<html><body><p>扫码登录</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        routes.put("html/userAgreement.html", r -> page("用户协议"));
        routes.put("html/privacyPolicy.html", r -> page("隐私政策"));
        routes.put("app/message/setting", r -> {
            auth(r);
            return messageSettings;
        });
        routes.put("app/thirdModule/purview", r -> {
            JSONObject o = new JSONObject(true);
            o.put("appType", r.s("appType"));
            o.put("modules", Collections.emptyList());
            return o;
        });
        routes.put("app/nls/token", r -> {
            Session s = auth(r);
            JSONObject o = new JSONObject(true);
            o.put("token", md5(s.user.id + System.nanoTime()));
            o.put("appKey", "stub-nls-appkey");
            return o;
        });
        routes.put("app/acceleratedLink", r -> {
            auth(r);
            return server.url() + "/files/";
        });
        routes.put("app/device/sunmiSn", r -> {
            if (r.s("sn").isEmpty()) throw fail("sn不能为空");
            devices.add(r.body);
            return msg("ok");
        });
        routes.put("biz/bare", r -> StubServer.bytes("application/json;charset=utf-8", // a business answer without the envelope
                JSON.toJSONBytes(Collections.singletonMap("parameters", r.body))));
        routes.put("app/netIp", r -> {
            JSONObject o = new JSONObject(true);
            o.put("ip", r.ip);
            return o;
        });
    }

    private JSONObject absolute(JSONObject o, String key) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        c.put(key, server.url() + "/" + o.getString(key));
        return c;
    }

    private JSONObject defaultToolbar() {
        JSONObject o = new JSONObject(true);
        o.put("version", "1");
        o.put("showHeaderPortrait", true);
        JSONArray forms = new JSONArray();
        synchronized (this) {
            for (JSONObject p : h5) {
                JSONObject b = new JSONObject(true);
                b.put("id", p.getString("software_id"));
                b.put("form_id", p.getString("software_id"));
                b.put("name", p.getString("software_name"));
                b.put("align", "2");
                b.put("type", "2");
                b.put("web_app_id", p.getString("software_id"));
                b.put("url_path", p.getString("webapp_url"));
                b.put("toolbar_type", "1");
                forms.add(Collections.singletonMap("bottombar", b));
            }
        }
        o.put("forms", forms);
        JSONObject settings = new JSONObject(true);
        settings.put("type", "1");
        o.put("siderbars", Collections.singletonList(settings));
        return o;
    }
}
