package com.mimerex.jieyou;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * What the other members of a "mine" job do on their own phones: they sign up, publish, follow and
 * comment through the stand-in server's API, so the logged-in user of the test has posts,
 * friends and comments to see.
 */
final class MineSupport {

    private MineSupport() {
    }

    /** Another member, logged in on another phone. */
    static final class Member {
        final String userId;
        final String token;
        final String nickName;

        Member(String userId, String token, String nickName) {
            this.userId = userId;
            this.token = token;
            this.nickName = nickName;
        }
    }

    /** Signs a member up (or in) with an SMS code, as the app's login does. */
    static Member member(String mobile) {
        // The code must be requested first, since lastSmsCode reads the code this request made the
        // server send; the empty token makes both calls as a guest.
        call("", "user/sendSMS", "mobile", mobile);
        JsonObject data = ok(call("", "user/loginVerificationCode",
                "mobile", mobile, "verificationCode", StandInServer.lastSmsCode(mobile))).getAsJsonObject("data");
        String userId = data.get("userId").getAsString();
        String nickName;
        // The server's threads write to STORE too, so every read of it holds STORE's lock.
        synchronized (StandInServer.STORE) {
            nickName = StandInServer.STORE.users.get(userId).nickName;
        }
        return new Member(userId, data.get("token").getAsString(), nickName);
    }

    /** Publishes a post without media; returns its blogId. */
    static String publish(String token, int blogType, String productName, String description) {
        // The client makes the blogId: a UUID with its hyphens removed, which is 32 hex
        // characters.
        String blogId = UUID.randomUUID().toString().replace("-", "");
        ok(call(token, "blog/createBlog", "blogId", blogId, "blogType", String.valueOf(blogType),
                "productName", productName, "blogDescription", description, "blogMediaJson", "[]",
                "sendAddress", "440305", "sendAddressDisplay", "广东 - 深圳 - 南山区"));
        return blogId;
    }

    /** A comment (toUserId "") or a reply; returns the commentId. */
    static String comment(String token, String blogId, String toUserId, String content) {
        // This action takes the key "blogid", spelled as written here; data holds the new
        // commentId.
        return ok(call(token, "blog/addComment", "blogid", blogId, "toUserId", toUserId,
                "commentContent", content)).get("data").getAsString();
    }

    static void follow(Member who, String friendUserId) {
        ok(call(who.token, "user/addFriend", "userId", who.userId, "friendUserId", friendUserId));
    }

    /** One API call of the given caller (token "" for a guest). */
    static JsonObject call(String token, String action, String... keysAndValues) {
        try {
            // The token is always the first field, even when it is empty for a guest. URLEncoder
            // turns spaces into '+', which is what a form body expects.
            StringBuilder form = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
            // The arguments come in key/value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append('&').append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // With the jieyou.server property unset, the URL starts with "null" and the
            // MalformedURLException becomes an AssertionError below.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("jieyou.server") + "/api/" + action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject ok(JsonObject reply) {
        // Code 1 is success; the whole reply becomes the failure message.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        return reply;
    }
}
