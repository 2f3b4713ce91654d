/*
 * Stand-in for the app's backend (the /api/{user,blog,feedback,report,message}/* HTTP API), for
 * RongCloud's IM server as the IM stand-in uses it (GET /im/user?token=, POST /im/send,
 * GET /im/receive: see imSend and imReceive) and for Aliyun OSS storage of the bucket "jieyou"
 * (see Oss), all on one loopback port. The real server cannot be had, so
 * this small server, written from the app's request classes and callers, answers every endpoint
 * from the in-memory state in STORE: nothing is canned, every post, user and relation comes from
 * earlier calls. Requests are form-encoded POSTs; replies are {"code":..,"msg":..,"data":..} with
 * code 1 for success and -100 for "not logged in / logged in on another device".
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class StandInServer {

    /** Everything the server holds. Lock on it while reading from a test. */
    public static final Store STORE = new Store();

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static ServerSocket serverSocket;
    private static ExecutorService executor;
    private static long lastStamp;

    /** Actions that ignore the token (a stale token must not block logging in or out). */
    private static final Set<String> NO_TOKEN_CHECK = new HashSet<>(Arrays.asList(
            "user/sendSMS", "user/login", "user/loginVerificationCode", "user/logout"));
    /** Actions a guest (empty token) may call; all others answer -100 without a valid token. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "user/sendSMS", "user/login", "user/loginVerificationCode", "user/logout",
            "user/getUserInfo", "user/getUserInfoWithRelaionship",
            "blog/findBlogsByType", "blog/findSupplyBlogsByCondition",
            "blog/findRequirementBlogsByCondition", "blog/findTrucksBlogsByCondition",
            "blog/findGoodsBlogsByCondition", "blog/findBlogsByTypeAndKey", "blog/getUserBlogs",
            "blog/truckList", "blog/blogDetailById", "feedback/addFeedback", "report/addReport"));

    /** Every endpoint the app's request classes name (56). */
    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "user/login", "user/loginVerificationCode", "user/sendSMS", "user/logout", "user/deleteUserByid",
            "user/getUserInfo", "user/getUserInfoWithRelaionship", "user/updateUserInfo", "user/setPassword",
            "user/updateMobile", "user/preference", "user/enterpriseCertification", "user/hasRed",
            "user/isBlogRed", "user/findUserByMobile", "user/addFriend", "user/removeFriend",
            "user/userFriendList", "user/addRemark", "user/addStar", "user/addAuth", "user/addBlacklist",
            "user/removeBlacklist", "user/userBlacklist", "user/uploadLocalMobileList",
            "user/getLocalMobileList", "user/invitationUser", "user/createGroup", "user/getGroupById",
            "user/getGroupByUserId", "user/updateGroupName", "user/addGrougMemberber",
            "user/removeGrougMemberber", "user/leaveGroup",
            "blog/checkPostStatus", "blog/createBlog", "blog/findBlogsByType", "blog/findSupplyBlogsByCondition",
            "blog/findRequirementBlogsByCondition", "blog/findTrucksBlogsByCondition",
            "blog/findGoodsBlogsByCondition", "blog/findBlogsByTypeAndKey", "blog/getMyBlogs",
            "blog/getUserBlogs", "blog/myFavoriteBlogs", "blog/myFriendsBlogs", "blog/addComment",
            "blog/delComment", "blog/truckList", "blog/blogDetailById", "blog/favoriteBlog",
            "blog/fireMyBlogById", "blog/deleteMyBlogById",
            "feedback/addFeedback", "report/addReport", "message/sendMessage"));

    private StandInServer() {
    }

    /** Starts on loopback; port 0 picks a free port. A second call returns the running port. */
    public static synchronized int start(int port) {
        if (serverSocket != null) return serverSocket.getLocalPort();
        try {
            final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            final ExecutorService ex = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            ex.execute(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        ex.execute(() -> Http.serve(s, StandInServer::handle));
                    } catch (IOException | RejectedExecutionException e) {
                        // closed by stop()
                    }
                }
            });
            serverSocket = ss;
            executor = ex;
            return ss.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in server on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
        serverSocket = null;
        executor = null;
    }

    /** Clears all state (users, posts, objects, ...). */
    public static void reset() {
        STORE.reset();
    }

    /** The SMS code last "sent" to this mobile and not yet used, or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (STORE) {
            return STORE.smsCodes.get(normMobile(mobile));
        }
    }

    /** Runs until the process is ended (the server threads are daemons). */
    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static Http.Response handle(Http.Request req) throws IOException {
        String path = req.path;
        // The OSS SDK with an IP endpoint sends http://ip:port//<objectKey> (no bucket in the path).
        if (path.startsWith("//")) return Oss.handle(req, path.substring(2));
        if (path.startsWith("/api/")) return api(req, path.substring("/api/".length()));
        if (path.equals("/im/user")) return imUser(req);
        if (path.equals("/im/send")) return imSend(req);
        if (path.equals("/im/receive")) return imReceive(req);
        if (path.startsWith("/" + Oss.BUCKET + "/")) return Oss.handle(req, path.substring(Oss.BUCKET.length() + 2));
        return Http.Response.text(404, "not found");
    }

    private static Http.Response api(Http.Request req, String action) throws IOException {
        if (!"POST".equals(req.method)) return Http.Response.text(405, "POST only");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(req.rawQuery, params);
        parseForm(new String(req.body, StandardCharsets.UTF_8), params);
        JsonObject reply;
        synchronized (STORE) {
            reply = new Call(params).run(action);
        }
        if (reply == null) return Http.Response.text(404, "no such API: " + action);
        byte[] json = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        return new Http.Response(200, "application/json; charset=utf-8", json);
    }

    private static Http.Response imUser(Http.Request req) throws IOException {
        synchronized (STORE) {
            Store.User u = imCaller(req);
            if (u != null) return Http.Response.text(200, u.userId);
        }
        return Http.Response.text(404, "unknown token");
    }

    /** The user whose IM token the request's query names, or null. Call with the STORE lock held. */
    private static Store.User imCaller(Http.Request req) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(req.rawQuery, q);
        String token = q.get("token");
        if (token != null && !token.isEmpty()) {
            for (Store.User u : STORE.users.values()) {
                if (token.equals(u.imToken)) return u;
            }
        }
        return null;
    }

    /**
     * A message from the token's holder, as JSON {type, targetId, sentTime, objectName, content}:
     * PRIVATE goes to the target user, GROUP to every other member of the group. Each recipient's
     * copy waits in its queue until fetched.
     */
    private static Http.Response imSend(Http.Request req) throws IOException {
        JsonObject m = GSON.fromJson(new String(req.body, StandardCharsets.UTF_8), JsonObject.class);
        synchronized (STORE) {
            Store.User sender = imCaller(req);
            if (sender == null) return Http.Response.text(404, "unknown token");
            String type = m.get("type").getAsString();
            String targetId = m.get("targetId").getAsString();
            List<String> recipients = new ArrayList<>();
            if (type.equals("GROUP")) {
                Store.Group g = STORE.groups.get(targetId);
                if (g == null || !g.members.contains(sender.userId)) return Http.Response.text(404, "not a member");
                recipients.addAll(g.members);
                recipients.remove(sender.userId);
            } else {
                if (!STORE.users.containsKey(targetId)) return Http.Response.text(404, "no such user");
                recipients.add(targetId);
            }
            for (String userId : recipients) {
                Store.ImMessage im = new Store.ImMessage();
                im.seq = ++STORE.imSeq;
                im.type = type;
                im.targetId = type.equals("GROUP") ? targetId : sender.userId;
                im.senderUserId = sender.userId;
                im.sentTime = m.get("sentTime").getAsLong();
                im.objectName = m.get("objectName").getAsString();
                im.content = m.get("content").getAsString();
                STORE.imQueues.computeIfAbsent(userId, k -> new ArrayList<>()).add(im);
            }
            STORE.notifyAll();
        }
        return Http.Response.text(200, "ok");
    }

    /**
     * The messages waiting for the token's holder, as a JSON array, oldest first. Those up to the
     * query's "after" sequence number were taken by the device and are dropped. With nothing
     * waiting, the answer is held until a message comes or for at most 5 s (a long poll).
     */
    private static Http.Response imReceive(Http.Request req) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(req.rawQuery, q);
        long after = Long.parseLong(q.getOrDefault("after", "0"));
        long end = System.currentTimeMillis() + 5000;
        String json;
        synchronized (STORE) {
            Store.User u = imCaller(req);
            if (u == null) return Http.Response.text(404, "unknown token");
            List<Store.ImMessage> queue = STORE.imQueues.computeIfAbsent(u.userId, k -> new ArrayList<>());
            queue.removeIf(im -> im.seq <= after);
            long left;
            while (queue.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    STORE.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            json = GSON.toJson(queue);
        }
        return new Http.Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds the pairs of an x-www-form-urlencoded string; a key without "=" gets "". Last wins. */
    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- helpers

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Digits only, without a leading 86 / 0086 country code. */
    static String normMobile(String mobile) {
        if (mobile == null) return "";
        String d = mobile.replaceAll("[^0-9]", "");
        if (d.length() == 15 && d.startsWith("0086")) d = d.substring(4);
        if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
        return d;
    }

    /** A fresh, strictly increasing version string for a user's updateTime. */
    static void bump(Store.User u) {
        long now = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = now;
        u.updateTime = String.valueOf(now);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) a.add(json(e));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }

    /** "0" none, "1" b follows a, "2" a follows b, "3" both — as seen by a. */
    static String follow(Store.User a, Store.User b) {
        if (a == null || b == null || a == b) return "0";
        int f = (a.following.containsKey(b.userId) ? 2 : 0) + (b.following.containsKey(a.userId) ? 1 : 0);
        return String.valueOf(f);
    }

    /**
     * Area filter: a code ending in "00" pairs (a whole province or city) matches every code
     * under it, e.g. 440000 matches 440305; any other code matches itself only.
     */
    static boolean areaMatch(String filter, String code) {
        if (filter == null || filter.isEmpty()) return true;
        if (code == null || code.isEmpty()) return false;
        String prefix = filter;
        while (prefix.length() > 2 && prefix.endsWith("00")) prefix = prefix.substring(0, prefix.length() - 2);
        return code.startsWith(prefix);
    }

    // ---------------------------------------------------------------- one API call

    /** One API request; runs with the STORE lock held. */
    private static final class Call {
        private final Map<String, String> p;
        private Store.User caller;

        Call(Map<String, String> params) {
            this.p = params;
        }

        private String p(String key) {
            return nz(p.get(key)).trim();
        }

        private int pInt(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private static JsonObject ok(String msg, Object data) {
            return obj("code", 1, "msg", msg, "data", data);
        }

        private static JsonObject fail(int code, String msg) {
            return obj("code", code, "msg", msg, "data", null);
        }

        JsonObject run(String action) {
            String token = p("token");
            caller = STORE.userByToken(token);
            if (!token.isEmpty() && caller == null && !NO_TOKEN_CHECK.contains(action)) {
                return fail(-100, "您的账号已在其他设备登录，请重新登录");
            }
            if (caller == null && !PUBLIC.contains(action) && ACTIONS.contains(action)) {
                return fail(-100, "请先登录");
            }
            switch (action) {
                case "user/sendSMS": return sendSms();
                case "user/loginVerificationCode": return loginVerificationCode();
                case "user/login": return login();
                case "user/logout": return logout();
                case "user/deleteUserByid": deleteUser(caller); return ok("账号已注销", null);
                case "user/getUserInfo": return getUserInfo();
                case "user/getUserInfoWithRelaionship": return getUserInfoWithRelationship();
                case "user/updateUserInfo": return updateUserInfo();
                case "user/setPassword": return setPassword();
                case "user/updateMobile": return updateMobile();
                case "user/preference": return preference();
                case "user/enterpriseCertification": return enterpriseCertification();
                case "user/hasRed": return ok("请求成功", !caller.newFollowers.isEmpty());
                case "user/isBlogRed": return ok("请求成功", isBlogRed());
                case "user/findUserByMobile": return findUserByMobile();
                case "user/addFriend": return addFriend();
                case "user/removeFriend": return removeFriend();
                case "user/userFriendList": return userFriendList();
                case "user/addRemark": return addRemark();
                case "user/addStar": return addStar();
                case "user/addAuth": return addAuth();
                case "user/addBlacklist": return addBlacklist();
                case "user/removeBlacklist": return removeBlacklist();
                case "user/userBlacklist": return userBlacklist();
                case "user/uploadLocalMobileList": return uploadLocalMobileList();
                case "user/getLocalMobileList": return getLocalMobileList();
                case "user/invitationUser": return invitationUser();
                case "user/createGroup": return createGroup();
                case "user/getGroupById": return getGroupById();
                case "user/getGroupByUserId": return getGroupByUserId();
                case "user/updateGroupName": return updateGroupName();
                case "user/addGrougMemberber": return addGroupMembers();
                case "user/removeGrougMemberber": return removeGroupMembers();
                case "user/leaveGroup": return leaveGroup();
                case "blog/checkPostStatus": return ok("可以发布", obj("canPublish", true));
                case "blog/createBlog": return createBlog();
                case "blog/findBlogsByType": return findBlogs(pInt("blogType", 0), "", "", "", true);
                case "blog/findSupplyBlogsByCondition": return findBlogs(1, p("sendAddress"), "", "", true);
                case "blog/findRequirementBlogsByCondition": return findBlogs(2, "", p("receiveAddress"), "", true);
                case "blog/findTrucksBlogsByCondition":
                    return findBlogs(3, p("sendAddress"), p("receiveAddress"), p("transportCode"), true);
                case "blog/findGoodsBlogsByCondition":
                    return findBlogs(4, p("sendAddress"), p("receiveAddress"), "", true);
                case "blog/findBlogsByTypeAndKey": return findBlogsByTypeAndKey();
                case "blog/getMyBlogs": return page(blogsOf(caller.userId), false);
                case "blog/getUserBlogs": return getUserBlogs();
                case "blog/myFavoriteBlogs": return myFavoriteBlogs();
                case "blog/myFriendsBlogs": return myFriendsBlogs();
                case "blog/addComment": return addComment();
                case "blog/delComment": return delComment();
                case "blog/truckList": return truckList();
                case "blog/blogDetailById": return blogDetail();
                case "blog/favoriteBlog": return favoriteBlog();
                case "blog/fireMyBlogById": return fireBlog();
                case "blog/deleteMyBlogById": return deleteBlog();
                case "feedback/addFeedback": return addFeedback();
                case "report/addReport": return addReport();
                case "message/sendMessage": return sendMessage();
                default: return null;
            }
        }

        // ------------------------------------------------ session

        private JsonObject sendSms() {
            String mobile = normMobile(p("mobile"));
            if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            STORE.smsCodes.put(mobile, code);
            // No text message goes out, unlike a real SMS gateway. The code is only printed here
            // and kept in STORE.smsCodes, where lastSmsCode reads it until a login or mobile
            // change uses it up.
            System.out.println("[StandInServer] SMS to " + mobile + ": 验证码 " + code);
            return ok("验证码已发送", null);
        }

        private JsonObject loginVerificationCode() {
            String mobile = normMobile(p("mobile"));
            if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            String code = STORE.smsCodes.get(mobile);
            if (code == null || !code.equals(p("verificationCode"))) return fail(0, "验证码错误");
            STORE.smsCodes.remove(mobile);
            Store.User u = STORE.userByMobile(mobile);
            if (u == null) u = createUser(mobile);
            return loginReply(u);
        }

        private JsonObject login() {
            Store.User u = STORE.userByMobile(normMobile(p("mobile")));
            if (u == null) return fail(0, "该手机号未注册，请使用验证码登录");
            if (u.password.isEmpty()) return fail(0, "尚未设置密码，请使用验证码登录");
            if (!u.password.equals(nz(p.get("password")))) return fail(0, "密码错误");
            return loginReply(u);
        }

        private Store.User createUser(String mobile) {
            Store.User u = new Store.User();
            u.userId = newId();
            u.mobile = mobile;
            u.nickName = "用户" + mobile.substring(mobile.length() - 4);
            u.imToken = newId();
            u.createTime = System.currentTimeMillis();
            bump(u);
            STORE.users.put(u.userId, u);
            return u;
        }

        /** A new token replaces the old one, so the other device gets -100 on its next call. */
        private JsonObject loginReply(Store.User u) {
            u.token = newId();
            return ok("登录成功", obj("userId", u.userId, "token", u.token, "imToken", u.imToken));
        }

        private JsonObject logout() {
            if (caller != null) caller.token = "";
            return ok("已退出登录", null);
        }

        private void deleteUser(Store.User u) {
            for (Store.Blog b : blogsOf(u.userId)) removeBlog(b);
            for (Iterator<Store.Comment> it = STORE.comments.iterator(); it.hasNext(); ) {
                if (it.next().fromUserId.equals(u.userId)) it.remove();
            }
            for (Store.User o : STORE.users.values()) {
                o.following.remove(u.userId);
                o.newFollowers.remove(u.userId);
                o.remarks.remove(u.userId);
                o.stars.remove(u.userId);
                o.auths.remove(u.userId);
                o.blacklist.remove(u.userId);
            }
            for (Store.Group g : new ArrayList<>(STORE.groups.values())) {
                if (g.members.contains(u.userId)) leave(g, u.userId);
            }
            STORE.users.remove(u.userId);
        }

        // ------------------------------------------------ profile

        private Store.User target(String key) {
            return STORE.users.get(p(key));
        }

        private JsonObject getUserInfo() {
            Store.User t = target("userId");
            if (t == null) return fail(0, "用户不存在");
            boolean other = caller != null && caller != t;
            return ok("请求成功", obj("userId", t.userId, "nickName", t.nickName, "updateTime", t.updateTime,
                    "mobile", t.mobile, "sex", t.sex, "signature", t.signature, "address", t.address,
                    "preference", t.preference, "enterpriseName", t.enterpriseName,
                    "businessLicense", t.businessLicense, "website", t.website,
                    "enterpriseAuth", t.enterpriseAuth,
                    "remark", other ? nz(caller.remarks.get(t.userId)) : "",
                    "auth", other ? nz(caller.auths.get(t.userId)) : ""));
        }

        /** Viewer = caller; looking at a new follower's profile clears that follower's red dot. */
        private JsonObject getUserInfoWithRelationship() {
            Store.User t = target("userId");
            if (t == null) return fail(0, "用户不存在");
            Store.User v = caller;
            if (v != null) v.newFollowers.remove(t.userId);
            boolean other = v != null && v != t;
            return ok("请求成功", obj("userId", t.userId, "nickName", t.nickName, "updateTime", t.updateTime,
                    "sex", t.sex, "signature", t.signature, "address", t.address,
                    "enterpriseAuth", t.enterpriseAuth, "enterpriseName", t.enterpriseName,
                    "preference", t.preference,
                    "remark", other ? nz(v.remarks.get(t.userId)) : "",
                    "follow", follow(v, t),
                    "isBlack", other && v.blacklist.contains(t.userId) ? "1" : "0",
                    "star", other && v.stars.contains(t.userId) ? "1" : "0",
                    "auth", other ? nz(v.auths.get(t.userId)) : ""));
        }

        private JsonObject updateUserInfo() {
            if (p.containsKey("nickName")) {
                if (p("nickName").isEmpty()) return fail(0, "昵称不能为空");
                caller.nickName = p("nickName");
            }
            if (p.containsKey("sex")) caller.sex = p("sex");
            if (p.containsKey("signature")) caller.signature = p("signature");
            if (p.containsKey("address")) caller.address = p("address");
            bump(caller);
            return ok("修改成功", null);
        }

        private JsonObject setPassword() {
            if (!normMobile(p("mobile")).equals(caller.mobile)) return fail(0, "手机号与当前账号不一致");
            String pwd = nz(p.get("password"));
            if (pwd.isEmpty()) return fail(0, "密码不能为空");
            caller.password = pwd;
            return ok("设置密码成功", null);
        }

        private JsonObject updateMobile() {
            String mobile = normMobile(p("mobile"));
            if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            String code = STORE.smsCodes.get(mobile);
            if (code == null || !code.equals(p("verificationCode"))) return fail(0, "验证码错误");
            Store.User other = STORE.userByMobile(mobile);
            if (other != null && other != caller) return fail(0, "该手机号已被注册");
            STORE.smsCodes.remove(mobile);
            caller.mobile = mobile;
            return ok("手机号修改成功", null);
        }

        private JsonObject preference() {
            String pref = p("preference");
            if (!Arrays.asList("A-1", "A-2", "B-3", "B-4").contains(pref)) return fail(0, "偏好设置错误");
            caller.preference = pref;
            return ok("设置成功", null);
        }

        private JsonObject enterpriseCertification() {
            if (p("enterpriseName").isEmpty()) return fail(0, "请输入公司名称");
            caller.enterpriseName = p("enterpriseName");
            caller.businessLicense = p("businessLicense");
            caller.website = p("website");
            caller.enterpriseAuth = "0";
            return ok("提交成功，请等待审核", null);
        }

        // ------------------------------------------------ relations

        private JsonObject findUserByMobile() {
            Store.User t = STORE.userByMobile(normMobile(p("mobile")));
            if (t == null) return fail(0, "该用户未注册");
            return ok("请求成功", obj("userId", t.userId, "nickName", t.nickName, "updateTime", t.updateTime,
                    "follow", follow(caller, t)));
        }

        private JsonObject addFriend() {
            Store.User t = target("friendUserId");
            if (t == null) return fail(0, "用户不存在");
            if (t == caller) return fail(0, "不能关注自己");
            if (!caller.following.containsKey(t.userId)) {
                caller.following.put(t.userId, System.currentTimeMillis());
                t.newFollowers.add(caller.userId);
            }
            caller.newFollowers.remove(t.userId);
            return ok("关注成功", null);
        }

        private JsonObject removeFriend() {
            Store.User t = target("friendUserId");
            if (t == null) return fail(0, "用户不存在");
            caller.following.remove(t.userId);
            t.newFollowers.remove(caller.userId);
            return ok("已取消关注", null);
        }

        /** Everyone I follow or who follows me, latest relation first. */
        private JsonObject userFriendList() {
            final Map<String, Long> since = new LinkedHashMap<>();
            for (Map.Entry<String, Long> e : caller.following.entrySet()) since.put(e.getKey(), e.getValue());
            for (Store.User o : STORE.users.values()) {
                Long t = o.following.get(caller.userId);
                if (t != null && o != caller) {
                    Long mine = since.get(o.userId);
                    since.put(o.userId, mine == null ? t : Math.max(mine, t));
                }
            }
            List<String> ids = new ArrayList<>(since.keySet());
            Collections.reverse(ids);
            ids.sort((a, b) -> Long.compare(since.get(b), since.get(a)));
            List<JsonObject> records = new ArrayList<>();
            for (String id : ids) {
                Store.User f = STORE.users.get(id);
                records.add(obj("userId", f.userId, "nickName", f.nickName, "updateTime", f.updateTime,
                        "follow", follow(caller, f), "red", caller.newFollowers.contains(id) ? "1" : "0",
                        "star", caller.stars.contains(id) ? "1" : "0"));
            }
            return ok("请求成功", obj("records", records));
        }

        private JsonObject addRemark() {
            Store.User t = target("friendUserId");
            if (t == null) return fail(0, "用户不存在");
            if (p("remark").isEmpty()) caller.remarks.remove(t.userId);
            else caller.remarks.put(t.userId, p("remark"));
            return ok("备注设置成功", null);
        }

        private JsonObject addStar() {
            Store.User t = target("friendUserId");
            if (t == null) return fail(0, "用户不存在");
            if ("1".equals(p("star"))) caller.stars.add(t.userId);
            else caller.stars.remove(t.userId);
            return ok("设置成功", null);
        }

        private JsonObject addAuth() {
            Store.User t = target("friendUserId");
            if (t == null) return fail(0, "用户不存在");
            if (p("auth").isEmpty()) caller.auths.remove(t.userId);
            else caller.auths.put(t.userId, p("auth"));
            return ok("设置成功", null);
        }

        private JsonObject addBlacklist() {
            Store.User t = target("blackUserId");
            if (t == null) return fail(0, "用户不存在");
            if (t == caller) return fail(0, "不能将自己加入黑名单");
            caller.blacklist.add(t.userId);
            return ok("已加入黑名单", null);
        }

        private JsonObject removeBlacklist() {
            Store.User t = target("blackUserId");
            if (t == null) return fail(0, "用户不存在");
            caller.blacklist.remove(t.userId);
            return ok("已移出黑名单", null);
        }

        /** Paged with current/size/total/records, latest first. */
        private JsonObject userBlacklist() {
            List<String> ids = new ArrayList<>(caller.blacklist);
            Collections.reverse(ids);
            int page = Math.max(1, pInt("pageNumber", 1));
            int size = pInt("size", 10);
            if (size <= 0) size = 10;
            List<JsonObject> records = new ArrayList<>();
            for (String id : slice(ids, page, size)) {
                Store.User u = STORE.users.get(id);
                records.add(obj("userId", u.userId, "nickName", u.nickName, "updateTime", u.updateTime));
            }
            return ok("请求成功", obj("current", page, "size", size, "total", ids.size(), "records", records));
        }

        private JsonObject uploadLocalMobileList() {
            String raw = p("mobileList");
            if (raw.startsWith("[")) raw = raw.substring(1);
            if (raw.endsWith("]")) raw = raw.substring(0, raw.length() - 1);
            caller.uploadedMobiles.clear();
            for (String m : raw.split(",")) {
                if (!m.trim().isEmpty()) caller.uploadedMobiles.add(m.trim());
            }
            return ok("上传成功", null);
        }

        /** Registered users among the uploaded numbers; mobile is the entry exactly as uploaded. */
        private JsonObject getLocalMobileList() {
            List<JsonObject> list = new ArrayList<>();
            for (String raw : caller.uploadedMobiles) {
                Store.User u = STORE.userByMobile(normMobile(raw));
                if (u == null || u == caller) continue;
                list.add(obj("mobile", raw, "userId", u.userId, "nickName", u.nickName, "sex", u.sex,
                        "signature", u.signature, "address", u.address, "updateTime", u.updateTime,
                        "follow", follow(caller, u)));
            }
            return ok("请求成功", list);
        }

        private JsonObject invitationUser() {
            String mobile = normMobile(p("mobile"));
            if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            if (STORE.userByMobile(mobile) != null) return fail(0, "该用户已注册");
            Store.Invitation inv = new Store.Invitation();
            inv.fromUserId = caller.userId;
            inv.mobile = mobile;
            inv.time = System.currentTimeMillis();
            STORE.invitations.add(inv);
            return ok("邀请成功", null);
        }

        // ------------------------------------------------ groups

        /** ", "-joined userIds; every id must be a user. Returns null and sets error otherwise. */
        private List<String> userIds(String key) {
            List<String> ids = new ArrayList<>();
            for (String id : p(key).split(",")) {
                id = id.trim();
                if (id.isEmpty()) continue;
                if (!STORE.users.containsKey(id)) return null;
                if (!ids.contains(id)) ids.add(id);
            }
            return ids;
        }

        private JsonObject createGroup() {
            List<String> ids = userIds("userIds");
            if (ids == null) return fail(0, "用户不存在");
            Store.Group g = new Store.Group();
            g.id = newId();
            g.masterUserId = caller.userId;
            g.members.add(caller.userId);
            for (String id : ids) if (!g.members.contains(id)) g.members.add(id);
            g.groupName = p("groupName");
            if (g.groupName.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String id : g.members) names.add(STORE.users.get(id).nickName);
                g.groupName = String.join("、", names);
            }
            STORE.groups.put(g.id, g);
            return ok("创建成功", obj("id", g.id, "groupName", g.groupName));
        }

        private JsonObject getGroupById() {
            Store.Group g = STORE.groups.get(p("groupId"));
            if (g == null) return fail(0, "群组不存在");
            List<JsonObject> members = new ArrayList<>();
            for (String id : g.members) {
                Store.User u = STORE.users.get(id);
                members.add(obj("userId", u.userId, "nickName", u.nickName, "updateTime", u.updateTime));
            }
            return ok("请求成功", obj("id", g.id, "groupName", g.groupName, "masterUserId", g.masterUserId,
                    "userEntityList", members));
        }

        private JsonObject getGroupByUserId() {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Group g : STORE.groups.values()) {
                if (g.members.contains(caller.userId)) list.add(obj("id", g.id, "groupName", g.groupName));
            }
            return ok("请求成功", list);
        }

        private Store.Group myGroup() {
            Store.Group g = STORE.groups.get(p("groupId"));
            return g != null && g.members.contains(caller.userId) ? g : null;
        }

        private JsonObject updateGroupName() {
            Store.Group g = myGroup();
            if (g == null) return fail(0, "群组不存在或你不在该群中");
            if (p("groupName").isEmpty()) return fail(0, "群名称不能为空");
            g.groupName = p("groupName");
            return ok("修改成功", null);
        }

        private JsonObject addGroupMembers() {
            Store.Group g = myGroup();
            if (g == null) return fail(0, "群组不存在或你不在该群中");
            List<String> ids = userIds("userIds");
            if (ids == null) return fail(0, "用户不存在");
            for (String id : ids) if (!g.members.contains(id)) g.members.add(id);
            return ok("添加成功", null);
        }

        private JsonObject removeGroupMembers() {
            Store.Group g = STORE.groups.get(p("groupId"));
            if (g == null) return fail(0, "群组不存在");
            if (!g.masterUserId.equals(caller.userId)) return fail(0, "只有群主可以移除群成员");
            List<String> ids = userIds("userIds");
            if (ids == null) return fail(0, "用户不存在");
            for (String id : ids) if (!id.equals(g.masterUserId)) g.members.remove(id);
            return ok("移除成功", null);
        }

        private JsonObject leaveGroup() {
            Store.Group g = myGroup();
            if (g == null) return fail(0, "群组不存在或你不在该群中");
            leave(g, caller.userId);
            return ok("已退出群聊", null);
        }

        /** The next member becomes master when the master leaves; an empty group is removed. */
        private void leave(Store.Group g, String userId) {
            g.members.remove(userId);
            if (g.members.isEmpty()) STORE.groups.remove(g.id);
            else if (g.masterUserId.equals(userId)) g.masterUserId = g.members.get(0);
        }

        // ------------------------------------------------ posts

        private JsonObject createBlog() {
            int type = pInt("blogType", 0);
            if (type < 1 || type > 4) return fail(0, "发布类型错误");
            String blogId = p("blogId");
            if (blogId.isEmpty()) return fail(0, "参数错误");
            if (STORE.blogs.containsKey(blogId)) return fail(0, "该信息已发布");
            Store.Blog b = new Store.Blog();
            b.blogId = blogId;
            b.userId = caller.userId;
            b.blogType = type;
            b.productName = p("productName");
            b.blogDescription = p("blogDescription");
            b.blogMediaJson = p("blogMediaJson");
            b.extLink = p("extLink");
            b.sendAddress = p("sendAddress");
            b.sendAddressDisplay = p("sendAddressDisplay");
            b.receiveAddress = p("receiveAddress");
            b.receiveAddressDisplay = p("receiveAddressDisplay");
            b.transportType = p("transportType");
            b.transportName = p("transportName");
            b.createTime = System.currentTimeMillis();
            b.fireTime = b.createTime;
            b.fireSeq = ++STORE.seq;
            STORE.blogs.put(blogId, b);
            return ok("发布成功", blogId);
        }

        /** All posts, latest publish/polish first. */
        private List<Store.Blog> sortedBlogs() {
            List<Store.Blog> list = new ArrayList<>(STORE.blogs.values());
            list.sort(Comparator.comparingLong((Store.Blog b) -> b.fireSeq).reversed());
            return list;
        }

        private List<Store.Blog> blogsOf(String userId) {
            List<Store.Blog> list = new ArrayList<>();
            for (Store.Blog b : sortedBlogs()) if (b.userId.equals(userId)) list.add(b);
            return list;
        }

        private JsonObject findBlogs(int type, String send, String receive, String transport, boolean ads) {
            List<Store.Blog> list = new ArrayList<>();
            for (Store.Blog b : sortedBlogs()) {
                if (b.blogType != type) continue;
                if (!areaMatch(send, b.sendAddress) || !areaMatch(receive, b.receiveAddress)) continue;
                if (!transport.isEmpty() && !transport.equals(b.transportType)) continue;
                list.add(b);
            }
            return page(list, ads);
        }

        private JsonObject findBlogsByTypeAndKey() {
            int type = pInt("blogType", 0);
            String key = p("key").toLowerCase();
            List<Store.Blog> list = new ArrayList<>();
            for (Store.Blog b : sortedBlogs()) {
                if (type != 0 && b.blogType != type) continue;
                String text = (b.productName + "\n" + b.blogDescription + "\n" + b.sendAddressDisplay + "\n"
                        + b.receiveAddressDisplay + "\n" + b.transportName).toLowerCase();
                if (!key.isEmpty() && !text.contains(key)) continue;
                list.add(b);
            }
            return page(list, false);
        }

        private JsonObject getUserBlogs() {
            Store.User t = target("userId");
            if (t == null) return fail(0, "用户不存在");
            if (hiddenByAuth(t)) return page(new ArrayList<>(), false);
            return page(blogsOf(t.userId), false);
        }

        private JsonObject myFavoriteBlogs() {
            List<String> ids = new ArrayList<>(caller.favourites.keySet());
            Collections.reverse(ids);
            List<Store.Blog> list = new ArrayList<>();
            for (String id : ids) {
                Store.Blog b = STORE.blogs.get(id);
                if (b != null) list.add(b);
            }
            return page(list, false);
        }

        /**
         * The oil-circle permission (user/addAuth, a number of flags): the author's flag 1 for the
         * caller hides his posts from the caller; the caller's flag 2 for the author hides them too.
         */
        private boolean hiddenByAuth(Store.User author) {
            if (caller == null || author == caller) return false;
            return (authFlags(author.auths.get(caller.userId)) & 1) != 0
                    || (authFlags(caller.auths.get(author.userId)) & 2) != 0;
        }

        private static int authFlags(String auth) {
            try {
                return Integer.parseInt(nz(auth).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** My posts and those of the users I follow, minus blacklisted either way or hidden by permission. */
        private List<Store.Blog> friendBlogs(boolean withOwn) {
            List<Store.Blog> list = new ArrayList<>();
            for (Store.Blog b : sortedBlogs()) {
                Store.User author = STORE.users.get(b.userId);
                if (author == caller) {
                    if (withOwn) list.add(b);
                } else if (caller.following.containsKey(b.userId) && !caller.blacklist.contains(b.userId)
                        && !author.blacklist.contains(caller.userId) && !hiddenByAuth(author)) {
                    list.add(b);
                }
            }
            return list;
        }

        private boolean isBlogRed() {
            for (Store.Blog b : friendBlogs(false)) if (b.fireSeq > caller.friendFeedSeenSeq) return true;
            return false;
        }

        /** The first page also carries the operator's ads, as rows with adsId set, after its posts. */
        private JsonObject myFriendsBlogs() {
            JsonObject reply = page(friendBlogs(true), false);
            if (pInt("pageNumber", 0) <= 1) {
                caller.friendFeedSeenSeq = STORE.seq;
                JsonArray rows = reply.getAsJsonObject("data").getAsJsonArray("blogComments");
                for (Map.Entry<String, String> ad : STORE.ads.entrySet()) {
                    rows.add(obj("adsId", ad.getKey(), "adsMediaJson", ad.getValue()));
                }
            }
            return reply;
        }

        /** Page of post rows; pageNumber 0 is answered as page 1. */
        private JsonObject page(List<Store.Blog> all, boolean ads) {
            int page = Math.max(1, pInt("pageNumber", 1));
            int size = pInt("size", 10);
            if (size <= 0) size = 10;
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Blog b : slice(all, page, size)) rows.add(row(b));
            JsonObject data = obj("currentPage", page, "size", size, "total", all.size(), "blogComments", rows);
            if (ads) {
                // The operator's ads (Store.ads) ride along with a list's first page, for its banner.
                JsonArray banner = new JsonArray();
                if (page == 1) for (String json : STORE.ads.values()) banner.add(obj("adsMediaJson", json));
                data.add("adsEntitys", banner);
            }
            return ok("请求成功", data);
        }

        private JsonObject row(Store.Blog b) {
            List<JsonObject> comments = new ArrayList<>();
            for (Store.Comment c : STORE.commentsOf(b.blogId)) comments.add(comment(c));
            return obj("blogEntity", blogEntity(b), "userEntity", userEntity(STORE.users.get(b.userId)),
                    "blogCommentEntities", comments);
        }

        private JsonObject blogEntity(Store.Blog b) {
            return obj("blogId", b.blogId, "userId", b.userId, "blogType", b.blogType,
                    "productName", b.productName, "blogDescription", b.blogDescription,
                    "blogMediaJson", b.blogMediaJson, "extLink", b.extLink,
                    "sendAddress", b.sendAddress, "sendAddressDisplay", b.sendAddressDisplay,
                    "receiveAddress", b.receiveAddress, "receiveAddressDisplay", b.receiveAddressDisplay,
                    "transportType", b.transportType, "transportName", b.transportName,
                    "viewCount", b.viewCount, "updateTime", format(b.fireTime, "yyyy-MM-dd HH:mm:ss"));
        }

        private JsonObject userEntity(Store.User u) {
            return obj("userId", u.userId, "nickName", u.nickName, "updateTime", u.updateTime,
                    "signature", u.signature, "enterpriseAuth", u.enterpriseAuth, "enterpriseName", u.enterpriseName);
        }

        private JsonObject comment(Store.Comment c) {
            Store.User from = STORE.users.get(c.fromUserId);
            Store.User to = c.toUserId.isEmpty() ? null : STORE.users.get(c.toUserId);
            return obj("commentId", c.commentId, "blogId", c.blogId, "fromUserId", c.fromUserId,
                    "fromUserName", from == null ? "" : from.nickName, "toUserId", c.toUserId,
                    "toUserName", to == null ? "" : to.nickName, "commentContent", c.commentContent);
        }

        private JsonObject addComment() {
            Store.Blog b = STORE.blogs.get(p("blogid"));
            if (b == null) return fail(0, "该信息不存在");
            if (p("commentContent").isEmpty()) return fail(0, "评论内容不能为空");
            if (!p("toUserId").isEmpty() && !STORE.users.containsKey(p("toUserId"))) return fail(0, "用户不存在");
            Store.Comment c = new Store.Comment();
            c.commentId = newId();
            c.blogId = b.blogId;
            c.fromUserId = caller.userId;
            c.toUserId = p("toUserId");
            c.commentContent = p("commentContent");
            c.createTime = System.currentTimeMillis();
            STORE.comments.add(c);
            return ok("评论成功", c.commentId);
        }

        /** The comment's author or the post's owner may delete it. */
        private JsonObject delComment() {
            for (Iterator<Store.Comment> it = STORE.comments.iterator(); it.hasNext(); ) {
                Store.Comment c = it.next();
                if (!c.commentId.equals(p("commentId"))) continue;
                Store.Blog b = STORE.blogs.get(c.blogId);
                if (!c.fromUserId.equals(caller.userId) && (b == null || !b.userId.equals(caller.userId))) {
                    return fail(0, "无权删除该评论");
                }
                it.remove();
                return ok("删除成功", null);
            }
            return fail(0, "评论不存在");
        }

        private JsonObject truckList() {
            List<JsonObject> trucks = new ArrayList<>();
            for (Store.TransportType t : STORE.trucks) {
                trucks.add(obj("transportCode", t.transportCode, "transportName", t.transportName));
            }
            List<JsonObject> boats = new ArrayList<>();
            for (Store.TransportType t : STORE.boats) {
                boats.add(obj("transportCode", t.transportCode, "transportName", t.transportName));
            }
            return ok("请求成功", obj("trucks", trucks, "boats", boats));
        }

        /** Counts a view. */
        private JsonObject blogDetail() {
            Store.Blog b = STORE.blogs.get(p("blogid"));
            if (b == null) return fail(0, "该信息不存在");
            b.viewCount++;
            JsonObject data = row(b);
            data.addProperty("isFavorite", caller != null && caller.favourites.containsKey(b.blogId));
            return ok("请求成功", data);
        }

        /** Toggles; data "1" = now a favourite, "0" = removed. */
        private JsonObject favoriteBlog() {
            Store.Blog b = STORE.blogs.get(p("blogid"));
            if (b == null) return fail(0, "该信息不存在");
            if (caller.favourites.remove(b.blogId) != null) return ok("已取消收藏", "0");
            caller.favourites.put(b.blogId, System.currentTimeMillis());
            return ok("收藏成功", "1");
        }

        /** Polish (擦亮): once per calendar day per post; moves the post to the top of lists. */
        private JsonObject fireBlog() {
            Store.Blog b = STORE.blogs.get(p("blogid"));
            if (b == null) return fail(0, "该信息不存在");
            if (!b.userId.equals(caller.userId)) return fail(0, "只能擦亮自己发布的信息");
            long now = System.currentTimeMillis();
            String today = format(now, "yyyy-MM-dd");
            if (today.equals(b.lastPolishDay)) {
                return ok("今天已经擦亮过了，明天再来吧", obj("canPublish", false));
            }
            b.lastPolishDay = today;
            b.fireTime = now;
            b.fireSeq = ++STORE.seq;
            return ok("擦亮成功", obj("canPublish", true));
        }

        private JsonObject deleteBlog() {
            Store.Blog b = STORE.blogs.get(p("blogid"));
            if (b == null) return fail(0, "该信息不存在");
            if (!b.userId.equals(caller.userId)) return fail(0, "只能删除自己发布的信息");
            removeBlog(b);
            return ok("删除成功", null);
        }

        private void removeBlog(Store.Blog b) {
            STORE.blogs.remove(b.blogId);
            for (Iterator<Store.Comment> it = STORE.comments.iterator(); it.hasNext(); ) {
                if (it.next().blogId.equals(b.blogId)) it.remove();
            }
            for (Store.User u : STORE.users.values()) u.favourites.remove(b.blogId);
        }

        // ------------------------------------------------ feedback, report, message

        private JsonObject addFeedback() {
            if (p("feedback").isEmpty()) return fail(0, "反馈内容不能为空");
            Store.Feedback f = new Store.Feedback();
            f.userId = caller != null ? caller.userId : p("userId");
            f.feedback = p("feedback");
            f.time = System.currentTimeMillis();
            STORE.feedback.add(f);
            return ok("提交成功，感谢您的反馈", null);
        }

        private JsonObject addReport() {
            if (p("report").isEmpty()) return fail(0, "举报内容不能为空");
            Store.Report r = new Store.Report();
            r.reporterUserId = caller != null ? caller.userId : "";
            r.userId = p("userId");
            r.blogId = p("blogId");
            r.report = p("report");
            r.time = System.currentTimeMillis();
            STORE.reports.add(r);
            return ok("举报成功", null);
        }

        private JsonObject sendMessage() {
            if (p("toUserId").isEmpty()) return fail(0, "参数错误");
            Store.Message m = new Store.Message();
            m.fromUserId = caller.userId;
            m.toUserId = p("toUserId");
            m.toGroup = STORE.groups.containsKey(m.toUserId);
            m.messageContent = nz(p.get("messageContent"));
            m.time = System.currentTimeMillis();
            STORE.messages.add(m);
            return ok("发送成功", null);
        }
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

}
