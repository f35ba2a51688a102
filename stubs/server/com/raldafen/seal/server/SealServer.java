/*
 * Stand-in for the app's backend (the real server can't be had): a small working replacement on the JDK's
 * com.sun.net.httpserver plus Gson, state in memory, seeded at start from one JSON file. It answers only the
 * endpoints the app calls, with the envelope {statusCode, resultDesc, result}.
 */
package com.raldafen.seal.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SealServer {
    /** Same placeholder key the app signs tool/sms and unlock with (OkHttpUtils.secureKey). */
    private static final String SECURE_KEY = "YOUR_SECURE_KEY";
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    /** An empty zip archive: the "apk" served for the update download. */
    private static final byte[] APK = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final int OK = 0, BAD_PARAM = 1001, DENIED = 1002, FORBIDDEN = 1003, NOT_FOUND = 1004,
            BAD_STATE = 1005, NO_TOKEN = 997, NO_ROUTE = 404, INTERNAL = 500;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    // ---- state ----
    private String mechanismName;
    private final Map<String, String> config = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final List<String> approvers = new ArrayList<>();
    private final List<String> ccs = new ArrayList<>();
    private final Map<Integer, JsonObject> storages = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> files = new LinkedHashMap<>();
    private final Map<Integer, Equipment> equipments = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final List<UnlockLog> unlockLogs = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextUserId = 1, nextBindingId = 1, nextOrderId = 1, orderCounter = 0;

    static class User {
        int id;
        String mobile, password, trueName, mechanismName, faceImg;
        final List<Map<String, Object>> reminders = new ArrayList<>();
    }

    static class Sms {
        String code;
        long expires;
        boolean used;
    }

    static class Equipment {
        int id;
        String code, password;
    }

    static class Binding {
        int id, equipmentId, prohibit;
        boolean admin;
        User user;
        String equipmentNewName, userNewName, createTime;
    }

    static class UnlockLog {
        int equipmentId, onlineType;
        String userMobile, createTime, description;
    }

    static class Upload {
        byte[] bytes;
        String type;
    }

    static class Rec {
        User user;
        String checkCc, checkResult, updateTime, checkDesc;
    }

    static class Order {
        int id, employState, fileCount, employCount, isGo, archive, storageId;
        User applicant;
        String lendOrder, employTime, fileName, employDesc, employMerchants, employAddress, employBeginTime,
                employEndTime, storageName, equipmentName;
        List<String> imgs = new ArrayList<>(), archiveImgs = new ArrayList<>();
        List<Rec> recs = new ArrayList<>();
    }

    /** A refusal: answered as {statusCode: code, resultDesc: desc, result: null}. */
    static class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    // ---- life cycle ----

    public static SealServer start(int port) throws IOException {
        SealServer s = new SealServer();
        String seed = System.getProperty("seal.seed", "stubs/server/seed.json");
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.seed(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))
                .getAsJsonObject());
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent by tool/sms to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    public static void main(String[] a) throws IOException {
        SealServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("seal server stand-in at " + s.url());
    }

    // ---- seed ----

    private void seed(JsonObject j) throws IOException {
        mechanismName = j.get("mechanismName").getAsString();
        for (Map.Entry<String, JsonElement> e : j.getAsJsonObject("config").entrySet())
            config.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : j.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(o.get("mobile").getAsString(), o.get("password").getAsString(), o.get("trueName").getAsString());
            if (o.has("faceImg")) {
                // a PNG file (path from the working directory), served like an upload
                Path file = Paths.get(o.get("faceImg").getAsString());
                Upload face = new Upload();
                face.bytes = Files.readAllBytes(file);
                face.type = "image/png";
                String name = file.getFileName().toString();
                uploads.put(name, face);
                u.faceImg = url() + "files/" + name;
            }
        }
        for (JsonElement e : j.getAsJsonArray("approvers")) approvers.add(e.getAsString());
        for (JsonElement e : j.getAsJsonArray("cc")) ccs.add(e.getAsString());
        for (JsonElement e : j.getAsJsonArray("storages"))
            storages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : j.getAsJsonArray("files")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("storageName", storages.get(o.get("storageId").getAsInt()).get("storageName").getAsString());
            files.put(o.get("id").getAsInt(), o);
        }
        for (JsonElement e : j.getAsJsonArray("equipments")) {
            JsonObject o = e.getAsJsonObject();
            Equipment q = new Equipment();
            q.id = o.get("id").getAsInt();
            q.code = o.get("equipmentCode").getAsString();
            q.password = o.get("password").getAsString();
            equipments.put(q.id, q);
        }
        for (JsonElement e : j.getAsJsonArray("bindings")) {
            JsonObject o = e.getAsJsonObject();
            Binding b = bind(o.get("equipmentId").getAsInt(), userByMobile(o.get("mobile").getAsString()),
                    o.get("userNewName").getAsString(), o.get("admin").getAsBoolean());
            b.equipmentNewName = o.get("equipmentNewName").getAsString();
            b.prohibit = o.get("prohibit").getAsInt();
        }
        for (JsonElement e : j.getAsJsonArray("unlocks")) {
            JsonObject o = e.getAsJsonObject();
            unlock(userByMobile(o.get("mobile").getAsString()), o.get("equipmentId").getAsInt());
            // an unlock at the device itself (offline): only the seed can hold one
            UnlockLog log = unlockLogs.get(unlockLogs.size() - 1);
            if (o.has("onlineType")) log.onlineType = o.get("onlineType").getAsInt();
            if (o.has("description")) log.description = o.get("description").getAsString();
        }
        for (JsonElement e : j.getAsJsonArray("orders")) {
            Map<String, String> f = new HashMap<>();
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet())
                f.put(p.getKey(), p.getValue().getAsString());
            User u = userByMobile(f.get("applicant"));
            Order o = "file".equals(f.get("kind")) ? fileInsert(u, f, f.get("employTime")) : insert(u, f, f.get("employTime"));
            String state = f.get("employState");
            for (Rec r : new ArrayList<>(o.recs)) {
                if (!"1".equals(r.checkCc)) continue;
                if ("3".equals(state)) decide(r.user, o, true, null, f.get("employTime"));
                if ("2".equals(state)) decide(r.user, o, false, f.get("checkDesc"), f.get("employTime"));
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The app sends "//fourth-api/...": the JDK reads that as an authority, so route on the raw target.
            String target = ex.getRequestURI().toString();
            int s = target.indexOf("://");
            if (s >= 0 && s < target.indexOf('/')) {
                int p = target.indexOf('/', s + 3);
                target = p < 0 ? "/" : target.substring(p);
            }
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println("[req] " + ex.getRequestMethod() + " " + path);
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            Map<String, Object> env;
            try {
                synchronized (this) {
                    env = envelope(OK, "成功", route(path, ex, body));
                }
            } catch (Refuse r) {
                env = envelope(r.code, r.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                env = envelope(INTERNAL, "服务器内部错误", null);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(int code, String desc, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", code);
        m.put("resultDesc", desc);
        m.put("result", result);
        return m;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Upload u = null;
        if (path.equals("/images/xz.apk")) {
            u = new Upload();
            u.bytes = APK;
            u.type = "application/vnd.android.package-archive";
        } else if (path.startsWith("/files/")) {
            synchronized (this) {
                u = uploads.get(path.substring(7));
            }
        }
        if (u == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, u.type, u.bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        String s = new String(body, StandardCharsets.UTF_8);
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private Object route(String path, HttpExchange ex, byte[] body) {
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if ("/fourth-api/tool/upload".equals(path)) return upload(ctype, body);
        Map<String, String> f = form(body);
        switch (path) {
            case "/third-api/loginIn": return register(f);
            case "/fourth-api/tool/sms": return sendSms(f);
            case "/fourth-api/login": return loginCode(f);
            case "/fourth-api/loginPassword": return loginPassword(f);
            case "/fourth-api/user/backPassword": return backPassword(f);
            case "/fourth-api/tool/config/info": return configInfo(f);
            default: break;
        }
        User me = tokens.get(ex.getRequestHeaders().getFirst("token"));
        if (me == null) throw new Refuse(NO_TOKEN, "登录已失效，请重新登录");
        switch (path) {
            case "/fourth-api/userinfo/alterPasswore": return alterPassword(me, f);
            case "/fourth-api/userinfo/getFaceImg": return me.faceImg;
            case "/fourth-api/yzStorage/listAll": return new ArrayList<>(storages.values());
            case "/fourth-api/file/listAll": return new ArrayList<>(files.values());
            case "/fourth-api/lendOrder/insert": return insert(me, f, now()).lendOrder;
            case "/fourth-api/lendOrder/fileInsert": return fileInsert(me, f, now()).lendOrder;
            case "/fourth-api/lendOrder/getLendOrderInfo": return orderInfo(me, order(f.get("lendOrder")));
            case "/fourth-api/lendOrder/myShenQingList": return myApplications(me, f);
            case "/fourth-api/lendOrder/myApproveList": return myApprovals(me, f);
            case "/fourth-api/lendOrder/tongGuoSH": return decide(me, order(f.get("lendOrder")), true, null, now());
            case "/fourth-api/lendOrder/shibaiSH": return decide(me, order(f.get("lendOrder")), false, f.get("checkDesc"), now());
            case "/fourth-api/lendOrder/quxiaoSH": return recall(me, order(f.get("lendOrder")));
            case "/fourth-api/lendOrder/archiveList": return archiveList(me, f);
            case "/fourth-api/lendOrder/archiveImgs": return archive(me, order(f.get("lendOrder")), f.get("archiveImgs"));
            case "/fourth-api/toolJpushLog/jPushLogList": return page(reversed(me.reminders), f);
            case "/user-api/zjmUserEquipment/list": return myDevices(me, f);
            case "/user-api/unlock": return unlockSigned(me, f);
            case "/user-api/zjmUserEquipment/bangdinglist": return deviceUsers(me, f);
            case "/user-api/zjmUserEquipment/addUser": return addDeviceUser(me, f);
            case "/user-api/zjmUserEquipment/alterProhibit": return alterProhibit(me, f);
            case "/user-api/zjmUserEquipment/del": return deleteBinding(me, f);
            case "/user-api/zjmUserEquipment/transfer": return transfer(me, f);
            case "/third-api/userApplyLog/list": return unlockLogList(me, f);
            default: throw new Refuse(NO_ROUTE, "接口不存在");
        }
    }

    // ---- helpers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Device-side times, in the form the app's device lists re-parse (api.md 4.1). */
    private static String isoNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000+0000'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String req(Map<String, String> f, String key, String desc) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refuse(BAD_PARAM, desc);
        return v.trim();
    }

    private static int intParam(Map<String, String> f, String key, String desc) {
        try {
            return Integer.parseInt(req(f, key, desc));
        } catch (NumberFormatException e) {
            throw new Refuse(BAD_PARAM, desc);
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkSign(Map<String, String> f, String subject) {
        String time = req(f, "time", "缺少时间戳"), sign = req(f, "sign", "缺少签名");
        if (!md5(subject + time + SECURE_KEY).equalsIgnoreCase(sign)) throw new Refuse(DENIED, "签名校验失败");
    }

    private User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User addUser(String mobile, String password, String trueName) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.trueName = trueName;
        u.mechanismName = mechanismName;
        users.add(u);
        return u;
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    /** {total, pages, list} of a 1-based page; an empty list past the end. */
    private static Map<String, Object> page(List<?> all, Map<String, String> f) {
        int num = 1, size = 10;
        try {
            num = Math.max(1, Integer.parseInt(f.get("pageNum")));
            size = Math.max(1, Integer.parseInt(f.get("pageSize")));
        } catch (RuntimeException ignored) {
            // absent or not a number: first page of ten
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        m.put("pages", (all.size() + size - 1) / size);
        int from = (int) Math.min((long) (num - 1) * size, all.size());
        m.put("list", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        return m;
    }

    private void remind(User u, String title, String msg, String time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("msg", msg);
        m.put("createTime", time);
        u.reminders.add(m);
    }

    // ---- accounts ----

    private Object sendSms(Map<String, String> f) {
        String mobile = req(f, "mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw new Refuse(BAD_PARAM, "手机号格式不正确");
        checkSign(f, mobile);
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expires = System.currentTimeMillis() + SMS_TTL_MS;
        sms.put(mobile, s);
        System.out.println("[sms] " + mobile + " -> " + s.code);
        return "短信发送成功";
    }

    private void useCode(String mobile, String code) {
        Sms s = sms.get(mobile);
        if (s == null || s.used || !s.code.equals(code)) throw new Refuse(DENIED, "验证码错误");
        if (System.currentTimeMillis() > s.expires) throw new Refuse(DENIED, "验证码已过期，请重新获取");
        s.used = true;
    }

    private Object register(Map<String, String> f) {
        String mobile = req(f, "mobile", "请输入手机号"), password = req(f, "passward", "请输入密码");
        String code = req(f, "code", "请输入验证码");
        if (!mobile.matches("1\\d{10}")) throw new Refuse(BAD_PARAM, "手机号格式不正确");
        if (!password.equals(f.get("passwardTow"))) throw new Refuse(BAD_PARAM, "两次输入的密码不一致");
        if (userByMobile(mobile) != null) throw new Refuse(BAD_STATE, "该手机号已注册");
        useCode(mobile, code);
        addUser(mobile, password, mobile);
        return "注册成功";
    }

    private Map<String, Object> session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("userId", String.valueOf(u.id));
        m.put("trueName", u.trueName);
        m.put("mobile", u.mobile);
        m.put("mechanismName", u.mechanismName);
        return m;
    }

    private Object loginCode(Map<String, String> f) {
        String mobile = req(f, "mobile", "请输入手机号"), code = req(f, "code", "请输入验证码");
        User u = userByMobile(mobile);
        if (u == null) throw new Refuse(NOT_FOUND, "该手机号未注册，请先注册");
        useCode(mobile, code);
        return session(u);
    }

    private Object loginPassword(Map<String, String> f) {
        User u = userByMobile(req(f, "mobile", "请输入手机号"));
        if (u == null || !u.password.equals(req(f, "password", "请输入密码")))
            throw new Refuse(DENIED, "手机号或密码错误");
        return session(u);
    }

    private Object backPassword(Map<String, String> f) {
        String mobile = req(f, "mobile", "请输入手机号"), code = req(f, "code", "请输入验证码");
        String password = req(f, "newPassword", "请输入新密码");
        User u = userByMobile(mobile);
        if (u == null) throw new Refuse(NOT_FOUND, "该手机号未注册");
        useCode(mobile, code);
        u.password = password;
        return "密码已重置";
    }

    private Object alterPassword(User me, Map<String, String> f) {
        if (!me.password.equals(req(f, "oldPasswore", "请输入原密码"))) throw new Refuse(DENIED, "原密码错误");
        me.password = req(f, "newPasswore", "请输入新密码");
        return "修改成功";
    }

    private Object configInfo(Map<String, String> f) {
        String v = config.get(f.get("configCode"));
        if (v == null) throw new Refuse(NOT_FOUND, "配置不存在");
        return v;
    }

    // ---- uploads ----

    private Object upload(String ctype, byte[] body) {
        int b = ctype == null ? -1 : ctype.indexOf("boundary=");
        if (b < 0) throw new Refuse(BAD_PARAM, "请使用multipart/form-data上传");
        String boundary = ctype.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        byte[] data = null;
        String partType = null;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int head = s.indexOf("\r\n", pos) + 2, headEnd = s.indexOf("\r\n\r\n", head);
            int next = s.indexOf("\r\n" + delim, headEnd + 4);
            if (head < 2 || headEnd < 0 || next < 0) break;
            String headers = s.substring(head, headEnd);
            if (headers.toLowerCase().matches("(?s).*content-disposition:[^\r\n]*[; ]name=\"file\".*")) {
                data = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                for (String h : headers.split("\r\n"))
                    if (h.toLowerCase().startsWith("content-type:")) partType = h.substring(13).trim();
                break;
            }
            pos = next + 2;
        }
        if (data == null || data.length == 0) throw new Refuse(BAD_PARAM, "上传文件为空");
        Upload u = new Upload();
        u.bytes = data;
        String ext;
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            u.type = "image/png";
            ext = ".png";
        } else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            u.type = "image/jpeg";
            ext = ".jpg";
        } else {
            u.type = partType != null ? partType : "application/octet-stream";
            ext = "";
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        uploads.put(name, u);
        return url() + "files/" + name;
    }

    // ---- orders ----

    private Order newOrder(User me, String storageId, String time) {
        JsonObject st = null;
        try {
            st = storages.get(Integer.parseInt(storageId));
        } catch (RuntimeException ignored) {
            // not a number: unknown seal
        }
        if (st == null) throw new Refuse(NOT_FOUND, "印章不存在");
        Order o = new Order();
        o.applicant = me;
        o.employTime = time;
        o.employState = 1;
        o.archive = 2;
        o.storageId = st.get("id").getAsInt();
        o.storageName = st.get("storageName").getAsString();
        o.equipmentName = st.get("equipmentName").getAsString();
        return o;
    }

    private void common(Order o, Map<String, String> f) {
        o.employDesc = req(f, "employDesc", "请输入申请事由");
        o.employBeginTime = emptyToNull(f.get("employBeginTime"));
        o.employEndTime = emptyToNull(f.get("employEndTime"));
        o.employAddress = emptyToNull(f.get("employAddress"));
        try {
            o.isGo = Integer.parseInt(f.getOrDefault("isGo", "2"));
        } catch (NumberFormatException e) {
            throw new Refuse(BAD_PARAM, "是否外带参数错误");
        }
        String imgs = f.get("imgs");
        if (imgs != null) for (String s : imgs.split(",")) if (!s.trim().isEmpty()) o.imgs.add(s.trim());
    }

    /** Approvers and cc of every new order come from the seed; each gets a pending record. */
    private void submit(Order o) {
        o.id = nextOrderId++;
        o.lendOrder = "LO" + o.employTime.replaceAll("\\D", "") + String.format("%03d", ++orderCounter % 1000);
        List<String> group = new ArrayList<>(approvers);
        for (String mobile : ccs) if (!group.contains(mobile)) group.add(mobile);
        for (String mobile : group) {
            User u = userByMobile(mobile);
            if (u == null) continue;
            Rec r = new Rec();
            r.user = u;
            r.checkCc = approvers.contains(mobile) ? "1" : "2";
            r.checkResult = "2";
            r.updateTime = o.employTime;
            o.recs.add(r);
            remind(u, "1".equals(r.checkCc) ? "审批提醒" : "抄送提醒", o.applicant.trueName + "提交了申请" + o.lendOrder
                    + "（" + o.fileName + "），" + ("1".equals(r.checkCc) ? "请及时审批" : "抄送给您"), o.employTime);
        }
        orders.add(o);
    }

    private Order insert(User me, Map<String, String> f, String time) {
        Order o = newOrder(me, req(f, "storageId", "请选择印章"), time);
        o.fileName = req(f, "fileName", "请输入文件名称");
        o.fileCount = intParam(f, "fileCount", "申请份数必须是数字");
        o.employCount = intParam(f, "employCount", "用印次数必须是数字");
        o.employMerchants = emptyToNull(f.get("employMerchants"));
        common(o, f);
        submit(o);
        return o;
    }

    private Order fileInsert(User me, Map<String, String> f, String time) {
        JsonObject file = null;
        try {
            file = files.get(Integer.parseInt(req(f, "fileId", "请选择文件")));
        } catch (NumberFormatException ignored) {
            // unknown file
        }
        if (file == null) throw new Refuse(NOT_FOUND, "文件不存在");
        Order o = newOrder(me, String.valueOf(file.get("storageId").getAsInt()), time);
        o.fileName = file.get("fileName").getAsString();
        if (emptyToNull(f.get("fileCount")) != null) o.fileCount = intParam(f, "fileCount", "申请份数必须是数字");
        common(o, f);
        submit(o);
        return o;
    }

    private Order order(String lendOrder) {
        for (Order o : orders) if (o.lendOrder.equals(lendOrder)) return o;
        throw new Refuse(NOT_FOUND, "申请单不存在");
    }

    private static Rec rec(Order o, User u, String checkCc) {
        for (Rec r : o.recs) if (r.user == u && (checkCc == null || checkCc.equals(r.checkCc))) return r;
        return null;
    }

    private static List<Map<String, String>> imgList(List<String> urls) {
        List<Map<String, String>> l = new ArrayList<>();
        for (String u : urls) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("imgUrl", u);
            l.add(m);
        }
        return l;
    }

    private Object orderInfo(User me, Order o) {
        if (o.applicant != me && rec(o, me, null) == null) throw new Refuse(FORBIDDEN, "无权查看该申请");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("lendOrder", o.lendOrder);
        m.put("employState", o.employState);
        m.put("employName", o.applicant.trueName);
        m.put("employUserId", o.applicant.id);
        m.put("employPhone", o.applicant.mobile);
        m.put("employTime", o.employTime);
        m.put("fileName", o.fileName);
        m.put("fileCount", o.fileCount);
        m.put("employCount", o.employCount);
        m.put("employDesc", o.employDesc);
        m.put("employMerchants", o.employMerchants);
        m.put("employAddress", o.employAddress);
        m.put("isGo", o.isGo);
        m.put("employBeginTime", o.employBeginTime);
        m.put("employEndTime", o.employEndTime);
        m.put("storageId", o.storageId);
        m.put("storageName", o.storageName);
        m.put("equipmentName", o.equipmentName);
        m.put("mechanismId", 1);
        m.put("mechanismName", o.applicant.mechanismName);
        m.put("archive", o.archive);
        m.put("archiveImgs", imgList(o.archiveImgs));
        m.put("LendOrderImgSou", imgList(o.imgs));
        m.put("lendEndTime", null);
        m.put("checkRules", 1);
        List<Map<String, Object>> recs = new ArrayList<>();
        for (Rec r : o.recs) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("checkUserId", String.valueOf(r.user.id));
            c.put("faceImg", r.user.faceImg);
            c.put("checkName", r.user.trueName);
            c.put("checkPhone", r.user.mobile);
            c.put("checkCc", r.checkCc);
            c.put("chackType", "1");
            c.put("checkResult", r.checkResult);
            c.put("updateTime", r.updateTime);
            recs.add(c);
        }
        Map<String, Object> flow = new LinkedHashMap<>();
        flow.put("checkRules", "1");
        flow.put("list", recs);
        m.put("myOrderCheckUserList", flow);
        return m;
    }

    /** A list row; checkResult is the caller's own record when given, else derived from the order state. */
    private static Map<String, Object> row(Order o, Rec mine) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lendOrder", o.lendOrder);
        m.put("fileName", o.fileName);
        m.put("storageName", o.storageName);
        m.put("employTime", o.employTime);
        m.put("employDesc", o.employDesc);
        m.put("employName", o.applicant.trueName);
        m.put("employState", String.valueOf(o.employState));
        m.put("checkResult", mine != null ? mine.checkResult : o.employState == 2 ? "4" : o.employState >= 3 && o.employState <= 5 ? "3" : "2");
        m.put("chackType", "1");
        m.put("archive", String.valueOf(o.archive));
        m.put("employBeginTime", o.employBeginTime);
        m.put("lendEndTime", null);
        return m;
    }

    private Object myApplications(User me, Map<String, String> f) {
        String state = f.getOrDefault("employState", "");
        List<Object> l = new ArrayList<>();
        for (Order o : reversed(orders))
            if (o.applicant == me && (state.isEmpty() || state.equals(String.valueOf(o.employState)))) l.add(row(o, null));
        return page(l, f);
    }

    private Object myApprovals(User me, Map<String, String> f) {
        String cc = f.getOrDefault("chackCc", "1"), result = f.getOrDefault("checkResult", "");
        List<Object> l = new ArrayList<>();
        for (Order o : reversed(orders)) {
            Rec r = rec(o, me, cc);
            if (r == null || !(result.isEmpty() || result.equals(r.checkResult))) continue;
            // a pending record of an order that is no longer pending is no longer work to do
            if ("2".equals(result) && o.employState != 1) continue;
            l.add(row(o, r));
        }
        return page(l, f);
    }

    private Object decide(User me, Order o, boolean pass, String desc, String time) {
        Rec r = rec(o, me, "1");
        if (r == null) throw new Refuse(FORBIDDEN, "您不是该申请的审批人");
        if (o.employState != 1) throw new Refuse(BAD_STATE, "该申请当前不可审批");
        if (!"2".equals(r.checkResult)) throw new Refuse(BAD_STATE, "您已审批过该申请");
        if (!pass && emptyToNull(desc) == null) throw new Refuse(BAD_PARAM, "请输入驳回理由");
        r.checkResult = pass ? "3" : "4";
        r.checkDesc = desc;
        r.updateTime = time;
        if (!pass) {
            o.employState = 2;
            remind(o.applicant, "申请被驳回", "您的申请" + o.lendOrder + "被" + me.trueName + "驳回：" + desc, time);
            return "驳回成功";
        }
        for (Rec x : o.recs) if ("1".equals(x.checkCc) && !"3".equals(x.checkResult)) return "审批成功";
        o.employState = 3;
        remind(o.applicant, "审批通过", "您的申请" + o.lendOrder + "已审批通过", time);
        return "审批成功";
    }

    private Object recall(User me, Order o) {
        if (o.applicant != me) throw new Refuse(FORBIDDEN, "只有申请人可以撤销");
        if (o.employState != 1 && o.employState != 3) throw new Refuse(BAD_STATE, "该申请当前不可撤销");
        o.employState = 6;
        remind(me, "申请已撤销", "您的申请" + o.lendOrder + "已撤销", now());
        return "撤销成功";
    }

    private Object archiveList(User me, Map<String, String> f) {
        String archive = f.getOrDefault("archive", "2");
        List<Object> l = new ArrayList<>();
        for (Order o : reversed(orders))
            if (o.applicant == me && o.employState >= 3 && o.employState <= 5 && archive.equals(String.valueOf(o.archive)))
                l.add(row(o, null));
        return page(l, f);
    }

    private Object archive(User me, Order o, String imgs) {
        if (o.applicant != me) throw new Refuse(FORBIDDEN, "只有申请人可以归档");
        if (o.employState < 3 || o.employState > 5) throw new Refuse(BAD_STATE, "审批通过后才能归档");
        if (o.archive == 1) throw new Refuse(BAD_STATE, "该申请已归档");
        List<String> l = new ArrayList<>();
        if (imgs != null) for (String s : imgs.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        if (l.isEmpty()) throw new Refuse(BAD_PARAM, "请上传归档图片");
        o.archiveImgs = l;
        o.archive = 1;
        remind(me, "归档成功", "您的申请" + o.lendOrder + "已归档", now());
        return "归档成功";
    }

    // ---- devices ----

    private Binding bind(int equipmentId, User u, String userNewName, boolean admin) {
        Binding b = new Binding();
        b.id = nextBindingId++;
        b.equipmentId = equipmentId;
        b.user = u;
        b.userNewName = userNewName;
        b.admin = admin;
        b.prohibit = 1;
        b.createTime = isoNow();
        for (Binding x : bindings)
            if (x.equipmentId == equipmentId && x.equipmentNewName != null) b.equipmentNewName = x.equipmentNewName;
        bindings.add(b);
        return b;
    }

    private Binding binding(int equipmentId, User u) {
        for (Binding b : bindings) if (b.equipmentId == equipmentId && b.user == u) return b;
        return null;
    }

    private Binding bindingById(int equipmentId, int id) {
        for (Binding b : bindings) if (b.id == id && b.equipmentId == equipmentId) return b;
        throw new Refuse(NOT_FOUND, "该用户未绑定此设备");
    }

    private Binding mine(User me, Map<String, String> f, boolean admin) {
        Binding b = binding(intParam(f, "equipmentId", "设备参数错误"), me);
        if (b == null) throw new Refuse(FORBIDDEN, "您未绑定该设备");
        if (admin && !b.admin) throw new Refuse(FORBIDDEN, "只有设备管理员可以操作");
        return b;
    }

    /** Ids as digit strings, no spaces or commas: the app re-parses these from toString() (api.md 4.1). */
    private Map<String, Object> device(Binding b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(b.id));
        m.put("equipmentId", String.valueOf(b.equipmentId));
        m.put("equipmentCode", equipments.get(b.equipmentId).code);
        m.put("equipmentNewName", b.equipmentNewName);
        m.put("equipmentIsadmin", b.admin ? "1" : "2");
        m.put("createTime", b.createTime);
        m.put("prohibit", b.prohibit);
        m.put("userNewName", b.userNewName);
        m.put("mobile", b.user.mobile);
        return m;
    }

    private Object myDevices(User me, Map<String, String> f) {
        List<Object> l = new ArrayList<>();
        for (Binding b : bindings) if (b.user == me) l.add(device(b));
        return page(l, f);
    }

    private Object deviceUsers(User me, Map<String, String> f) {
        Binding mine = mine(me, f, false);
        List<Object> l = new ArrayList<>();
        for (Binding b : bindings) if (b.equipmentId == mine.equipmentId) l.add(device(b));
        return page(l, f);
    }

    private Object unlockSigned(User me, Map<String, String> f) {
        checkSign(f, req(f, "equipmentId", "设备参数错误"));
        return unlock(me, intParam(f, "equipmentId", "设备参数错误"));
    }

    /** The unlock itself is a device command; the stand-in records it in the log and answers. */
    private Object unlock(User me, int equipmentId) {
        Binding b = binding(equipmentId, me);
        if (b == null) throw new Refuse(FORBIDDEN, "您未绑定该设备");
        if (b.prohibit == 2) throw new Refuse(FORBIDDEN, "您已被禁止使用该设备，请联系管理员");
        UnlockLog log = new UnlockLog();
        log.equipmentId = equipmentId;
        log.userMobile = me.mobile;
        log.createTime = isoNow();
        log.onlineType = 1;
        log.description = b.userNewName + "通过APP开锁";
        unlockLogs.add(log);
        System.out.println("[unlock] equipment " + equipmentId + " by " + me.mobile);
        return "开锁成功";
    }

    private Object addDeviceUser(User me, Map<String, String> f) {
        Binding mine = mine(me, f, true);
        String name = req(f, "userNewName", "用户名不能为空"), mobile = req(f, "mobile", "手机号码不能为空");
        if (!name.matches("[^\\s,=;#{}\\[\\]\\\\:/]+")) throw new Refuse(BAD_PARAM, "用户名不能包含空格或符号");
        if (!equipments.get(mine.equipmentId).password.equals(req(f, "password", "设备密码不能为空")))
            throw new Refuse(DENIED, "设备密码错误");
        User u = userByMobile(mobile);
        if (u == null) throw new Refuse(NOT_FOUND, "该手机号未注册");
        if (binding(mine.equipmentId, u) != null) throw new Refuse(BAD_STATE, "该用户已绑定此设备");
        bind(mine.equipmentId, u, name, false);
        return "添加成功";
    }

    private Object alterProhibit(User me, Map<String, String> f) {
        Binding mine = mine(me, f, true);
        Binding b = bindingById(mine.equipmentId, intParam(f, "id", "用户参数错误"));
        int p = intParam(f, "prohibit", "参数错误");
        if (p != 1 && p != 2) throw new Refuse(BAD_PARAM, "参数错误");
        b.prohibit = p;
        return p == 2 ? "禁用成功" : "启用成功";
    }

    private Object deleteBinding(User me, Map<String, String> f) {
        Binding mine = mine(me, f, true);
        Binding b = bindingById(mine.equipmentId, intParam(f, "id", "用户参数错误"));
        if (b == mine) throw new Refuse(BAD_STATE, "不能删除管理员自己");
        bindings.remove(b);
        return "删除成功";
    }

    private Object transfer(User me, Map<String, String> f) {
        Binding mine = mine(me, f, true);
        Binding b = bindingById(mine.equipmentId, intParam(f, "id", "用户参数错误"));
        if (b == mine) throw new Refuse(BAD_STATE, "您已是该设备的管理员");
        b.admin = true;
        mine.admin = false;
        return "转让成功";
    }

    /** The app's fixed 2020 time window is not applied (api.md 3.36). Admins see all, others their own. */
    private Object unlockLogList(User me, Map<String, String> f) {
        Binding mine = mine(me, f, false);
        String online = f.getOrDefault("onlineType", "");
        List<Object> l = new ArrayList<>();
        for (UnlockLog u : reversed(unlockLogs)) {
            if (u.equipmentId != mine.equipmentId || (!mine.admin && !u.userMobile.equals(me.mobile))) continue;
            if (!online.isEmpty() && !online.equals(String.valueOf(u.onlineType))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userMobile", u.userMobile);
            m.put("createTime", u.createTime);
            m.put("onlineType", u.onlineType);
            m.put("description", u.description);
            l.add(m);
        }
        return page(l, f);
    }
}
