/*
 * Gives the tests actions they cannot do through a single screen: logging a number in from a
 * second client with raw HTTP posts, publishing a post through the app's own ApiCreateBlog call,
 * reaching the settings screen from the 我的 tab, and tapping a clickable span in a TextView by its
 * text. The HTTP helper reads the server address from the "jieyou.server" system property that
 * AppTestRunner sets. Every failure is turned into a test failure.
 */
package com.mimerex.jieyou;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.api.request.ApiCreateBlog;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Helpers of the account and start tests. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Another device (not this app) logs the mobile in by SMS through the server's API; returns the userId. */
    static String otherDeviceLogin(String mobile) {
        // The SMS request comes first so the server holds a code that lastSmsCode can return.
        post("user/sendSMS", "mobile=" + mobile);
        JsonObject reply = post("user/loginVerificationCode",
                "mobile=" + mobile + "&verificationCode=" + StandInServer.lastSmsCode(mobile));
        // A reply code of 1 means success, and on failure the whole reply is shown as the
        // assertion message.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data").get("userId").getAsString();
    }

    private static JsonObject post(String action, String form) {
        try {
            // Uses the base URL from the "jieyou.server" system property, so AppTestRunner must
            // have set it before this runs.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jieyou.server") + "/api/" + action)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                // The body must be a JSON object; any other JSON throws, and the catch below turns
                // that into a test failure.
                return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            // Catches every failure, including an HTTP error status that makes getInputStream
            // throw, and fails the test with it.
            throw new AssertionError(e);
        }
    }

    /** Publishes a post as the logged-in user, with ApiCreateBlog called as the publish screens call it. */
    static String createPost(int blogType, String productName, String sendAddress, String receiveAddress) {
        // A random UUID without its dashes gives a 32-character hex id that the caller can look up
        // in the store.
        String blogId = UUID.randomUUID().toString().replace("-", "");
        HttpParams params = new HttpParams();
        params.put("blogId", blogId);
        params.put("blogDescription", productName + " 描述");
        params.put("blogMediaJson", "[]");
        params.put("blogType", blogType);
        params.put("extLink", "");
        params.put("productName", productName);
        params.put("receiveAddress", receiveAddress);
        params.put("receiveAddressDisplay", receiveAddress);
        params.put("sendAddress", sendAddress);
        params.put("sendAddressDisplay", sendAddress);
        params.put("transportType", "");
        // The post belongs to the current user, so a user must be logged in before this is called.
        params.put("userId", com.mimerex.jieyou.config.AppConfig.currentUserId);
        AtomicReference<BaseResponse<String>> reply = new AtomicReference<>();
        ApiCreateBlog.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override public void onAccept(Disposable d) { }
            @Override public void onSubscribe(Disposable d) { }
            // Only onNext records the reply, and the wait below polls for it, since the call
            // completes asynchronously.
            @Override public void onNext(BaseResponse<String> r) { reply.set(r); }
            @Override public void onError(Throwable e) { fail("createBlog: " + e); }
            @Override public void onComplete() { }
        });
        JobSupport.idleUntil("the post " + productName, () -> reply.get() != null);
        // The server's message is the assertion text when the reply code is not 1.
        assertEquals(reply.get().msg, 1, reply.get().code);
        return blogId;
    }

    /** Taps the 我的 tab (logged in) and then 设置. */
    static SettingActivity openSettings(MainActivity main) {
        JobSupport.click(main.findViewById(R.id.ll_mine_root));
        // rl_setting_root exists only inside the logged-in 我的 tab, so this needs a logged-in user.
        JobSupport.click(main.findViewById(R.id.rl_setting_root));
        return JobSupport.follow(main, SettingActivity.class);
    }

    /** Taps the link of a TextView whose linked text is exactly {@code linkText}. */
    static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Compares the exact text each span covers and clicks the first match, then idles so
            // the activity it starts is recorded.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(view);
                JobSupport.idle(100);
                return;
            }
        }
        // Fails the test when no span covers exactly that text.
        fail("no link " + linkText + " in " + text);
    }
}
