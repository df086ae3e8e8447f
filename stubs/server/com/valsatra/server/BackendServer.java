/*
 * Stand-in for the app's backend, which can't be had. A small HTTP server (JDK com.sun.net.httpserver
 * and Gson) on 127.0.0.1 that answers every path the app calls, from in-memory state seeded by
 * data.json beside this file (subjects, materials, ads, the latest app version). @POST paths take
 * form fields, @GET paths query parameters. Its console stands in for the SMS gateway.
 */
package com.valsatra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * serve merges query and form fields into one map, then, under the object's lock, runs the handler
 * registered for the exact path. Failing that, it returns a stored avatar PNG, or else a 404.
 * Handlers return maps that Gson writes as JSON: responseCode 0 on success, or 1 with a message on
 * refusal, and a malformed number becomes such a refusal. Users, follows, likes, codes,
 * suggestions and avatars live only in memory, and user ids grow from 10001 in creation order.
 * Paged lists hold ten records per pageNow.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;

    public static class Subject {
        public String id;
        public String subjectname;
        public String subjectdescription;
        public String imgurl; // 相对本服务器的路径
    }

    public static class Material {
        public String id;
        public String subjectId;
        public String materialname;
        public String materialdescription;
        public String ordertime; // yyyy-MM-dd HH:mm:ss
        public String videourl;
        public String imgurl;
        public int likenum;
        public int dislikenum;
    }

    public static class Ad {
        public String id;
        public String name;
        public String pic_url;
        public String redirect_url;
        public int clickNum;
        public String platform;
        public int priority;
    }

    public static class User {
        public String id;
        public String mobile;         // 手机注册后才有
        public String password;
        public String platform;       // qq / wechat / weibo 第三方登录后才有
        public String platformUserId;
        public String nickName;
        public String picLink;        // 本服务器路径或第三方头像地址
        public boolean loggedIn;

        /** 临时用户: 既没有注册手机, 也没有第三方账号 */
        public boolean isTemp() {
            return mobile == null && platform == null;
        }
    }

    public static class Suggestion {
        public String userId;
        public String content;
        public String time;
    }

    private static class Data {
        List<Subject> subjects;
        List<Material> materials;
        List<Ad> ads;
        String versionNo;
    }

    private interface Handler {
        Map<String, Object> handle(Map<String, String> p);
    }

    // 状态 (请求都在本对象的锁内处理)
    public final Map<String, Subject> subjects = new LinkedHashMap<>();
    public final Map<String, Material> materials = new LinkedHashMap<>();
    public final List<Ad> ads;
    public final String versionNo;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> deviceUsers = new HashMap<>();                  // deviceID -> 临时用户 id
    public final Map<String, Map<String, Integer>> follows = new HashMap<>();        // userId -> (subjectId -> needPush)
    public final Map<String, Map<String, Integer>> likes = new HashMap<>();          // userId -> (materialId -> 1 赞 / -1 踩)
    private final Map<String, String> smsCodes = new HashMap<>();                    // mobile -> 最近发送的验证码
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final Map<String, byte[]> avatars = new HashMap<>();                      // 路径 -> png

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private int avatarCount;

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/com/valsatra/server/data.json");
        Data data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        in.close();
        for (Subject s : data.subjects) subjects.put(s.id, s);
        for (Material m : data.materials) materials.put(m.id, m);
        ads = data.ads;
        versionNo = data.versionNo;

        routes.put("/user/creatUserAndDeviec.shtml", this::createTempUser);
        routes.put("/subject/getSelectedSubjects.shtml", this::hotSubjects);
        routes.put("/subject/setFocusSubjects.shtml", this::setFocusSubjects);
        routes.put("/subject/focusSubject.shtml", this::focusSubject);
        routes.put("/subject/modifyPushType.shtml", this::modifyPushType);
        routes.put("/subject/getNotfocusSubjectsRandom.shtml", this::notFocusSubjects);
        routes.put("/subject/getByUserId.shtml", this::focusedSubjects);
        routes.put("/subject/getAllSubjects.shtml", this::allSubjects);
        routes.put("/material/getRecommandMaterials.shtml", this::recommendMaterials);
        routes.put("/material/getSubscriptionMaterials.shtml", this::subscriptionMaterials);
        routes.put("/material/getSubjectMaterials.shtml", this::subjectMaterials);
        routes.put("/material/setLikeType.shtml", this::setLikeType);
        routes.put("/material/findByUserLikes.shtml", this::userLikes);
        routes.put("/ad/getAds.shtml", this::ads);
        routes.put("/auth/sendAuthCode.shtml", this::sendAuthCode);
        routes.put("/user/registerByMobileByUId.shtml", this::register);
        routes.put("/user/findPasswordByMobile.shtml", this::findPassword);
        routes.put("/user/customerLoginByUId.shtml", this::login);
        routes.put("/user/custermerLogout.shtml", this::logout);
        routes.put("/user/getBaseInfo.shtml", this::baseInfo);
        routes.put("/user/updateUserBaseInfo.shtml", this::updateNickname);
        routes.put("/user/uploadPicByUId.shtml", this::uploadPic);
        routes.put("/suggestion/addSuggestionByUid.shtml", this::addSuggestion);
        routes.put("/app/getAppVersion.shtml", this::appVersion);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** port 为 0 时取一个空闲端口 */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近发给该手机号的验证码, 没有则为 null */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + backend.getBaseUrl());
    }

    // ---------------- HTTP ----------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            int status = HttpURLConnection.HTTP_OK;
            String type = "application/json; charset=UTF-8";
            byte[] body;
            synchronized (this) {
                Handler handler = routes.get(path);
                byte[] avatar = avatars.get(path.substring(1));
                if (handler != null) {
                    Map<String, Object> result;
                    try {
                        result = handler.handle(p);
                    } catch (NumberFormatException e) {
                        result = fail("参数错误: " + e.getMessage());
                    }
                    body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                } else if (avatar != null) {
                    type = "image/png";
                    body = avatar;
                } else {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    type = "text/plain; charset=UTF-8";
                    body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** 查询参数和表单字段合在一起 */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // ---------------- 公共小工具 ----------------

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("responseCode", 0);
        r.put("responseMsg", msg);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("responseCode", 1);
        r.put("responseMsg", msg);
        return r;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int num(Map<String, String> p, String name, int def) {
        String value = p.get(name);
        return isEmpty(value) ? def : Integer.parseInt(value.trim());
    }

    /** 数据里的路径加上本服务器地址 */
    private String url(String path) {
        return isEmpty(path) || path.startsWith("http") ? path : getBaseUrl() + path;
    }

    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p, String msg) {
        int pageNow = Math.max(1, num(p, "pageNow", 1));
        int from = Math.min(all.size(), (pageNow - 1) * PAGE_SIZE);
        Map<String, Object> r = ok(msg);
        r.put("pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        r.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        return r;
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        users.put(u.id, u);
        return u;
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    private Map<String, Integer> followsOf(User u) {
        return follows.computeIfAbsent(u.id, id -> new LinkedHashMap<>());
    }

    private Map<String, Integer> likesOf(User u) {
        return likes.computeIfAbsent(u.id, id -> new LinkedHashMap<>());
    }

    private int followers(Subject s) {
        int n = 0;
        for (Map<String, Integer> f : follows.values()) {
            if (f.containsKey(s.id)) n++;
        }
        return n;
    }

    private int likeCount(Subject s) {
        int n = 0;
        for (Material m : materials.values()) {
            if (m.subjectId.equals(s.id)) n += m.likenum;
        }
        return n;
    }

    /** 新的在前 */
    private static List<Material> newestFirst(Collection<Material> list) {
        List<Material> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> b.ordertime.compareTo(a.ordertime));
        return sorted;
    }

    private Map<String, Object> subjectBean(Subject s, User u) {
        Integer needPush = followsOf(u).get(s.id);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", s.id);
        b.put("subjectId", s.id);
        b.put("subjectname", s.subjectname);
        b.put("subjectName", s.subjectname);
        b.put("imgurl", url(s.imgurl));
        b.put("subjectImgurl", url(s.imgurl));
        b.put("simgurl", url(s.imgurl));
        b.put("subjectSimgurl", url(s.imgurl));
        b.put("subjectdescription", s.subjectdescription);
        b.put("isfocus", needPush == null ? 0 : 1);
        b.put("needPush", needPush == null ? 0 : needPush);
        return b;
    }

    private List<Map<String, Object>> subjectBeans(Collection<Subject> list, User u) {
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Subject s : list) beans.add(subjectBean(s, u));
        return beans;
    }

    private Map<String, Object> materialBean(Material m, User u) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", m.id);
        b.put("materialname", m.materialname);
        b.put("materialdescription", m.materialdescription);
        b.put("ordertime", m.ordertime);
        b.put("videourl", url(m.videourl));
        b.put("imgurl", url(m.imgurl));
        b.put("subjectId", m.subjectId);
        b.put("subjectname", subjects.get(m.subjectId).subjectname);
        b.put("isfocus", followsOf(u).containsKey(m.subjectId) ? 1 : 0);
        b.put("likenum", m.likenum);
        b.put("dislikenum", m.dislikenum);
        Integer vote = likesOf(u).get(m.id);
        b.put("likeOrNot", vote == null ? 0 : vote);
        return b;
    }

    private Map<String, Object> loginBean(User u, String msg) {
        Map<String, Object> r = ok(msg);
        r.put("id", u.id);
        r.put("nickName", u.nickName);
        r.put("picLink", url(u.picLink));
        return r;
    }

    // ---------------- 用户 ----------------

    /** 同一设备得到同一个临时用户; 该用户注册或绑定第三方账号后, 再给设备建一个新的 */
    private Map<String, Object> createTempUser(Map<String, String> p) {
        String device = p.get("deviceID");
        if (isEmpty(device)) return fail("缺少设备号");
        User u = users.get(deviceUsers.get(device));
        if (u == null || !u.isTemp()) {
            u = newUser();
            deviceUsers.put(device, u.id);
        }
        Map<String, Object> r = ok("临时用户已创建");
        r.put("id", u.id);
        return r;
    }

    private Map<String, Object> sendAuthCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        String authType = p.get("authType");
        boolean registered = userByMobile(mobile) != null;
        if ("register_mobile".equals(authType) && registered) return fail("该手机号已注册");
        if ("find_password".equals(authType) && !registered) return fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // 短信网关的替身: 验证码打印在控制台
        System.out.println("[SMS] " + mobile + " 验证码: " + code + " (" + authType + ")");
        return ok("验证码已发送");
    }

    /** 校验验证码和两次密码, 通过时返回 null */
    private Map<String, Object> checkCodeAndPassword(Map<String, String> p) {
        String code = smsCodes.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("authCode"))) return fail("验证码错误");
        if (isEmpty(p.get("password"))) return fail("密码不能为空");
        if (!p.get("password").equals(p.get("verifypassword"))) return fail("两次输入的密码不一致");
        return null;
    }

    /** 手机号和密码绑定到给定的临时用户 */
    private Map<String, Object> register(Map<String, String> p) {
        Map<String, Object> refused = checkCodeAndPassword(p);
        if (refused != null) return refused;
        String mobile = p.get("mobile");
        if (userByMobile(mobile) != null) return fail("该手机号已注册");
        User u = users.get(p.get("userID"));
        if (u == null || !u.isTemp()) return fail("临时用户不存在");
        u.mobile = mobile;
        u.password = p.get("password");
        u.nickName = "用户_" + mobile;
        u.loggedIn = true;
        smsCodes.remove(mobile);
        return ok("注册成功");
    }

    private Map<String, Object> findPassword(Map<String, String> p) {
        Map<String, Object> refused = checkCodeAndPassword(p);
        if (refused != null) return refused;
        User u = userByMobile(p.get("mobile"));
        if (u == null) return fail("该手机号未注册");
        u.password = p.get("password");
        smsCodes.remove(u.mobile);
        return ok("密码已重置");
    }

    /** platform 为 kuaidian 时是手机号登录, qq / wechat / weibo 时是第三方登录 */
    private Map<String, Object> login(Map<String, String> p) {
        String platform = p.get("platform");
        String username = p.get("username");
        if (isEmpty(username)) return fail("用户名不能为空");
        User u;
        if ("kuaidian".equals(platform)) {
            u = userByMobile(username);
            if (u == null) return fail("该手机号未注册");
            if (!u.password.equals(p.get("password"))) return fail("密码错误");
        } else if ("qq".equals(platform) || "wechat".equals(platform) || "weibo".equals(platform)) {
            u = null;
            for (User each : users.values()) {
                if (platform.equals(each.platform) && username.equals(each.platformUserId)) u = each;
            }
            if (u == null) {
                // 第一次用这个账号登录: 接管当前的临时用户 (保留其订阅), 没有就新建
                User temp = users.get(p.get("userID"));
                u = temp != null && temp.isTemp() ? temp : newUser();
                u.platform = platform;
                u.platformUserId = username;
                u.nickName = p.get("nickName");
                u.picLink = p.get("picLink");
            }
        } else {
            return fail("不支持的登录方式: " + platform);
        }
        u.loggedIn = true;
        return loginBean(u, "登录成功");
    }

    private Map<String, Object> logout(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        if (!u.loggedIn) return fail("用户未登录");
        u.loggedIn = false;
        return ok("已退出登录");
    }

    private Map<String, Object> baseInfo(Map<String, String> p) {
        User u = users.get(p.get("id"));
        if (u == null) return fail("用户不存在");
        return loginBean(u, "获取用户信息成功");
    }

    private Map<String, Object> updateNickname(Map<String, String> p) {
        User u = users.get(p.get("id"));
        if (u == null) return fail("用户不存在");
        if (isEmpty(p.get("nickName"))) return fail("昵称不能为空");
        u.nickName = p.get("nickName");
        return ok("昵称修改成功");
    }

    /** pic 是 base64 的 png, 存下后在新的 picLink 上提供 */
    private Map<String, Object> uploadPic(Map<String, String> p) {
        User u = users.get(p.get("uId"));
        if (u == null) return fail("用户不存在");
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(p.get("pic") == null ? "" : p.get("pic"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length == 0) return fail("图片数据无效");
        u.picLink = "avatar/" + u.id + "_" + (++avatarCount) + ".png";
        avatars.put(u.picLink, png);
        return ok("头像修改成功");
    }

    private Map<String, Object> addSuggestion(Map<String, String> p) {
        if (users.get(p.get("userId")) == null) return fail("用户不存在");
        if (isEmpty(p.get("content"))) return fail("反馈内容不能为空");
        Suggestion s = new Suggestion();
        s.userId = p.get("userId");
        s.content = p.get("content");
        s.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        suggestions.add(s);
        return ok("感谢您的反馈");
    }

    private Map<String, Object> appVersion(Map<String, String> p) {
        Map<String, Object> r = ok("获取版本成功");
        r.put("versionNo", versionNo);
        return r;
    }

    // ---------------- 栏目 ----------------

    /** 热门栏目: 订阅人数多的在前, 相同时按栏目内素材的赞数 */
    private Map<String, Object> hotSubjects(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Subject> hot = new ArrayList<>(subjects.values());
        hot.sort(Comparator.comparingInt(this::followers).thenComparingInt(this::likeCount).reversed());
        Map<String, Object> r = ok("获取热门栏目成功");
        r.put("records", subjectBeans(hot.subList(0, Math.max(0, Math.min(hot.size(), num(p, "num", 16)))), u));
        return r;
    }

    /** ids 形如 "3,7," */
    private Map<String, Object> setFocusSubjects(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<String> ids = new ArrayList<>();
        for (String id : (p.get("ids") == null ? "" : p.get("ids")).split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!subjects.containsKey(id.trim())) return fail("栏目不存在: " + id);
            ids.add(id.trim());
        }
        if (ids.isEmpty()) return fail("请至少选择一个栏目");
        for (String id : ids) {
            followsOf(u).putIfAbsent(id, 1);
        }
        return ok("订阅成功");
    }

    /** isfocus 1 订阅 (默认开启推送), 0 取消订阅; 返回之后的 needPush */
    private Map<String, Object> focusSubject(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        Subject s = subjects.get(p.get("id"));
        if (s == null) return fail("栏目不存在");
        int isFocus = num(p, "isfocus", -1);
        if (isFocus == 1) {
            followsOf(u).putIfAbsent(s.id, 1);
        } else if (isFocus == 0) {
            followsOf(u).remove(s.id);
        } else {
            return fail("isfocus 只能是 0 或 1");
        }
        Map<String, Object> r = ok(isFocus == 1 ? "订阅成功" : "已取消订阅");
        r.put("needPush", isFocus == 1 ? followsOf(u).get(s.id) : 0);
        return r;
    }

    private Map<String, Object> modifyPushType(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        String id = p.get("id");
        if (!followsOf(u).containsKey(id)) return fail("未订阅该栏目");
        int needPush = num(p, "needPush", -1);
        if (needPush != 0 && needPush != 1) return fail("needPush 只能是 0 或 1");
        followsOf(u).put(id, needPush);
        return ok(needPush == 1 ? "已开启推送" : "已关闭推送");
    }

    /** 随机取 num 个未订阅的栏目 */
    private Map<String, Object> notFocusSubjects(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Subject> notFocused = new ArrayList<>();
        for (Subject s : subjects.values()) {
            if (!followsOf(u).containsKey(s.id)) notFocused.add(s);
        }
        Collections.shuffle(notFocused, random);
        Map<String, Object> r = ok("获取未订阅栏目成功");
        r.put("records", subjectBeans(notFocused.subList(0, Math.max(0, Math.min(notFocused.size(), num(p, "num", 3)))), u));
        return r;
    }

    /** 用户订阅的栏目, 按订阅先后 */
    private Map<String, Object> focusedSubjects(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Subject> focused = new ArrayList<>();
        for (String id : followsOf(u).keySet()) focused.add(subjects.get(id));
        return page(subjectBeans(focused, u), p, "获取订阅栏目成功");
    }

    private Map<String, Object> allSubjects(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        return page(subjectBeans(subjects.values(), u), p, "获取全部栏目成功");
    }

    // ---------------- 素材 ----------------

    /** 推荐: 全部素材, 新的在前 */
    private Map<String, Object> recommendMaterials(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Material m : newestFirst(materials.values())) {
            Subject s = subjects.get(m.subjectId);
            Integer needPush = followsOf(u).get(s.id);
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("materialid", m.id);
            b.put("materialname", m.materialname);
            b.put("materialdescription", m.materialdescription);
            b.put("ordertime", m.ordertime);
            b.put("subjectname", s.subjectname);
            b.put("subjectid", s.id);
            b.put("imgurl", url(m.imgurl));
            b.put("likenum", m.likenum);
            b.put("dislikenum", m.dislikenum);
            b.put("isfocus", needPush == null ? 0 : 1);
            b.put("needPush", needPush == null ? 0 : needPush);
            b.put("isrecommanded", 1);
            beans.add(b);
        }
        return page(beans, p, "获取推荐成功");
    }

    /** 已订阅栏目的素材, 新的在前 */
    private Map<String, Object> subscriptionMaterials(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Material m : newestFirst(materials.values())) {
            if (followsOf(u).containsKey(m.subjectId)) beans.add(materialBean(m, u));
        }
        return page(beans, p, "获取订阅内容成功");
    }

    /** 栏目的素材和栏目本身; 给了素材 id 时该素材排在第一页最前 */
    private Map<String, Object> subjectMaterials(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        Subject s = subjects.get(p.get("subjectId"));
        if (s == null) return fail("栏目不存在");
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Material m : newestFirst(materials.values())) {
            if (!m.subjectId.equals(s.id)) continue;
            if (m.id.equals(p.get("id"))) beans.add(0, materialBean(m, u));
            else beans.add(materialBean(m, u));
        }
        Map<String, Object> r = page(beans, p, "获取栏目内容成功");
        r.put("record", subjectBean(s, u));
        return r;
    }

    /** likeOrNot: 1 赞, -1 踩, 0 取消; 计数随之增减 */
    private Map<String, Object> setLikeType(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        Material m = materials.get(p.get("id"));
        if (m == null) return fail("素材不存在");
        int vote = num(p, "likeOrNot", 2);
        if (vote < -1 || vote > 1) return fail("likeOrNot 只能是 1、-1 或 0");
        Integer old = likesOf(u).remove(m.id);
        if (old != null && old == 1) m.likenum--;
        if (old != null && old == -1) m.dislikenum--;
        if (vote == 1) m.likenum++;
        if (vote == -1) m.dislikenum++;
        if (vote != 0) likesOf(u).put(m.id, vote);
        return ok(vote == 1 ? "点赞成功" : vote == -1 ? "已踩" : "已取消");
    }

    /** 用户赞过的素材, 最近赞的在前 */
    private Map<String, Object> userLikes(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Map.Entry<String, Integer> like : likesOf(u).entrySet()) {
            if (like.getValue() != 1) continue;
            Material m = materials.get(like.getKey());
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", m.id);
            b.put("subjectId", m.subjectId);
            b.put("materialname", m.materialname);
            b.put("materialdescription", m.materialdescription);
            b.put("ordertime", m.ordertime);
            b.put("imgurl", url(m.imgurl));
            beans.add(0, b);
        }
        return page(beans, p, "获取我的喜欢成功");
    }

    /** 广告按 priority 排序 */
    private Map<String, Object> ads(Map<String, String> p) {
        List<Map<String, Object>> beans = new ArrayList<>();
        List<Ad> sorted = new ArrayList<>(ads);
        sorted.sort(Comparator.comparingInt(a -> a.priority));
        for (Ad a : sorted) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", a.id);
            b.put("name", a.name);
            b.put("pic_url", url(a.pic_url));
            b.put("redirect_url", url(a.redirect_url));
            b.put("clickNum", a.clickNum);
            b.put("platform", a.platform);
            b.put("priority", a.priority);
            beans.add(b);
        }
        Map<String, Object> r = ok("获取广告成功");
        r.put("records", beans);
        return r;
    }
}
