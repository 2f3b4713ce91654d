/*
 * Drives the app's profile-tab screens the way a user would, through JobSupport's taps, typing and
 * looper waits, then checks what the StandInServer stored in STORE and what the screens show. Each
 * test starts the app, logs a user in by SMS code and opens screens from the profile tab, each
 * time by tapping a row and following the activity it started. Accounts that must exist beforehand
 * are created by direct HTTP posts, so the app's own logged-in user is not changed by them. Every
 * read of STORE holds its lock, because the server's replies reach the app on real I/O threads
 * while the test runs. Gallery supplies the picker's media query, and the Rong IM client and
 * ShareAction.SHARED are read to check the app's side effects.
 */
package com.mimerex.jieyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mimerex.jieyou.api.request.ApiAddBlacklist;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.mine.MineFragment;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.mine.activity.EnterpriseCertificationActivity;
import com.mimerex.jieyou.ui.main.mine.activity.FeedBackActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyBlacklistActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyQrCodeActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingUserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UpdatePhoneNumberActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UpdatePwdActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;
import standin.server.StandInServer;
import standin.server.Store;

import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.follow;
import static com.mimerex.jieyou.JobSupport.idle;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static com.mimerex.jieyou.JobSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "我的" tab's header screens and settings. */
@RunWith(AppTestRunner.class)
public class MineSettingsJobsTest {

    // ------------------------------------------------------------------ 36 enterprise certification

    @Test
    public void applyForEnterpriseCertificationWithLicencePhoto() throws Exception {
        // The other account exists before the login so that the later asserts can show that only
        // the logged-in user's record and licence key changed.
        MainActivity main = JobSupport.startApp();
        String other = otherUser("13860000361");
        String uid = loginAndOpenMine(main, "13860000362");
        // Writes the JPEG and registers Gallery, which must happen before the picker opens,
        // because the picker's grid is filled from the media query.
        File licence = galleryPhoto("licence.jpg");

        SettingUserInfoActivity info = openFromMine(main, R.id.rl_head_root, SettingUserInfoActivity.class);
        // A fresh account starts with no certification, so the header screen shows the
        // not-certified label and its row still opens the form.
        assertEquals("未认证", text(info, R.id.tv_enterprise_certification_name));
        click(info.findViewById(R.id.fl_enterprise_certification_root));
        EnterpriseCertificationActivity cert = follow(info, EnterpriseCertificationActivity.class);

        // The licence photo: the picker (type 407) lists the gallery, a tap returns the photo at once.
        shadowOf(cert.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(cert.findViewById(R.id.iv_upload_business_license));
        ChooseLocalPhotoActivity picker = follow(cert, ChooseLocalPhotoActivity.class);
        // The picker is told its caller through the "type" extra, so a wrong value here means the
        // form opened the picker for another use.
        assertEquals(407, picker.getIntent().getIntExtra("type", 0));
        // Waits until at least one row is laid out, that is, until the picker has read Gallery's
        // single photo.
        RecyclerView grid = idleUntilRows(picker, R.id.rv_material_library, 1);
        click(grid.getChildAt(0));
        // Tapping a photo hands it back and finishes the picker at once, with no confirm step.
        assertTrue(picker.isFinishing());

        type(cert, R.id.et_input_product_name, "解油石化有限公司");
        type(cert, R.id.et_input_company_home_page_name, "https://oil.example");
        click(cert.findViewById(R.id.btn_save));
        // The form finishes only after its upload and save have been answered, so this wait covers
        // both requests.
        idleUntil("the certification to be sent", cert::isFinishing);

        // The object key is built from the user id twice: for a user id u it is
        // u/business_license_u.jpg.
        String key = uid + "/business_license_" + uid + ".jpg";
        synchronized (StandInServer.STORE) {
            // The stored object must match the gallery file byte for byte, so the app uploaded the
            // original file and did not re-encode it.
            assertArrayEquals(Files.readAllBytes(licence.toPath()), StandInServer.STORE.objects.get(key).data);
            Store.User me = StandInServer.STORE.users.get(uid);
            assertEquals("解油石化有限公司", me.enterpriseName);
            assertEquals("https://oil.example", me.website);
            // "0" is the value the stored record holds after an application, and the profile tab
            // shows it as under review.
            assertEquals("0", me.enterpriseAuth);
            assertEquals("", StandInServer.STORE.users.get(other).enterpriseName);
            assertNull(StandInServer.STORE.objects.get(other + "/business_license_" + other + ".jpg"));
        }
        // The licence is served from the OSS address the app shows it from.
        assertArrayEquals(Files.readAllBytes(licence.toPath()), httpGet(AppConfig.OSS_CDN_FILE_URL + key));

        // 我的 shows the application as under review, and the header screen no longer opens the form.
        idleUntil("the review state on 我的", () -> "审核中".equals(mineText(main, R.id.tv_enterprise_certification)));
        // The old header screen is closed so that only the screen reopened next is checked.
        info.finish();
        SettingUserInfoActivity again = openFromMine(main, R.id.rl_head_root, SettingUserInfoActivity.class);
        assertEquals("审核中", text(again, R.id.tv_enterprise_certification_name));
        click(again.findViewById(R.id.fl_enterprise_certification_root));
        // Under review, tapping the row starts nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * With no company name the form refuses before any request, and with no new photo it saves
     * only the text fields.
     */
    @Test
    public void companyNameRequiredAndNoUploadWithoutPhoto() {
        MainActivity main = JobSupport.startApp();
        String uid = loginAndOpenMine(main, "13860000363");
        SettingUserInfoActivity info = openFromMine(main, R.id.rl_head_root, SettingUserInfoActivity.class);
        click(info.findViewById(R.id.fl_enterprise_certification_root));
        EnterpriseCertificationActivity cert = follow(info, EnterpriseCertificationActivity.class);

        click(cert.findViewById(R.id.btn_save));
        // The toast comes from the screen's own check, so no network wait is needed before reading
        // it.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.isFinishing());

        // Without a new photo only the text fields go out, and nothing is uploaded.
        type(cert, R.id.et_input_product_name, "无照公司");
        click(cert.findViewById(R.id.btn_save));
        idleUntil("the certification to be sent", cert::isFinishing);
        synchronized (StandInServer.STORE) {
            assertEquals("无照公司", StandInServer.STORE.users.get(uid).enterpriseName);
            // No photo was picked, so no licence object may appear under this user's key.
            assertNull(StandInServer.STORE.objects.get(uid + "/business_license_" + uid + ".jpg"));
        }
    }

    // ------------------------------------------------------------------ 37 QR code

    @Test
    public void myQrCodeEncodesMyUserId() throws Exception {
        // Two accounts log in one after the other on the same MainActivity, which checks that the
        // code follows whoever is logged in now and not the first user.
        MainActivity main = JobSupport.startApp();
        for (String mobile : new String[]{"13860000371", "13860000372"}) {
            String uid = loginAndOpenMine(main, mobile);
            SettingUserInfoActivity info = openFromMine(main, R.id.rl_head_root, SettingUserInfoActivity.class);
            click(info.findViewById(R.id.cl_my_qrcode_root));
            MyQrCodeActivity qr = follow(info, MyQrCodeActivity.class);

            // The default nickname is the prefix plus the last four digits, for example
            // 13860000371 gives "0371".
            assertEquals("用户" + mobile.substring(7), text(qr, R.id.tv_user_name));
            // The QR image is read back from the ImageView's bitmap, which assumes the view holds
            // a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // getPixels fills the array row by row with a stride equal to the width, the layout
            // RGBLuminanceSource expects.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            // ZXing's decode throws when no code can be found, which fails the test, and otherwise
            // the text must equal this user's id.
            assertEquals(uid, new QRCodeReader().decode(binary).getText());
            qr.finish();
            info.finish();
            // Logging out makes the next iteration's login start from a logged-out app.
            logOut(main);
        }
    }

    // ------------------------------------------------------------------ 38 password

    @Test
    public void changePasswordThenLogInWithIt() {
        MainActivity main = JobSupport.startApp();
        String uid = loginAndOpenMine(main, "13860000381");
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_update_pwd_root));
        UpdatePwdActivity pwd = follow(settings, UpdatePwdActivity.class);

        type(pwd, R.id.et_input_new_pwd, "oil-2026!");
        type(pwd, R.id.et_input_confirm_pwd, "oil-2026!");
        click(pwd.findViewById(R.id.btn_save));
        // The screen finishes only once the server has accepted the new password.
        idleUntil("the password to be set", pwd::isFinishing);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        synchronized (StandInServer.STORE) {
            // The store keeps the password as sent, so the exact string can be compared.
            assertEquals("oil-2026!", StandInServer.STORE.users.get(uid).password);
        }

        // A password login with it now works (a wrong one is refused with the server's message).
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first tap changes the login screen's mode before anything is typed, so that
        // et_input_pwd is sent with a password login.
        click(login.findViewById(R.id.tv_identifying_code_login));
        click(login.findViewById(R.id.iv_agreement));
        type(login, R.id.et_input_phone, "13860000381");
        // The first try uses a different password, so the server must refuse it.
        type(login, R.id.et_input_pwd, "oil-2025!");
        click(login.findViewById(R.id.btn_login));
        idleUntil("the wrong password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused login the screen stays open for another try.
        assertFalse(login.isFinishing());
        type(login, R.id.et_input_pwd, "oil-2026!");
        click(login.findViewById(R.id.btn_login));
        // Finishing the login screen is the sign of success, and the user id it sets must be the
        // account whose password was changed.
        idleUntil("the password login", login::isFinishing);
        assertEquals(uid, AppConfig.currentUserId);
    }

    /**
     * Checks the screen's local password checks in order: empty, too short, then not matching,
     * with nothing saved.
     */
    @Test
    public void passwordRules() {
        MainActivity main = JobSupport.startApp();
        String uid = loginAndOpenMine(main, "13860000382");
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_update_pwd_root));
        UpdatePwdActivity pwd = follow(settings, UpdatePwdActivity.class);

        click(pwd.findViewById(R.id.btn_save));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_input_new_pwd, "123456");
        type(pwd, R.id.et_input_confirm_pwd, "123456");
        click(pwd.findViewById(R.id.btn_save));
        // Six characters are refused, so a password needs at least seven, and the next pair passes
        // this check with seven.
        assertEquals("密码必须大于6位数", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_input_new_pwd, "1234567");
        type(pwd, R.id.et_input_confirm_pwd, "1234568");
        click(pwd.findViewById(R.id.btn_save));
        // Both fields now pass the length check and differ only in the last digit, so only the
        // match check can refuse them.
        assertEquals("两次密码必须一致", ShadowToast.getTextOfLatestToast());
        // Half a second of idle time would let a delayed finish or request show up before the
        // asserts below.
        idle(500);
        assertFalse(pwd.isFinishing());
        synchronized (StandInServer.STORE) {
            // The stored password is still empty, so none of the three refusals reached the
            // server.
            assertEquals("", StandInServer.STORE.users.get(uid).password);
        }
    }

    // ------------------------------------------------------------------ 39 phone number

    @Test
    public void changeBoundPhoneNumber() {
        MainActivity main = JobSupport.startApp();
        String taken = otherUser("13860000391");
        String uid = loginAndOpenMine(main, "13860000392");
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_update_phone_number_root));
        UpdatePhoneNumberActivity phone = follow(settings, UpdatePhoneNumberActivity.class);

        // No code typed: refused before anything is sent.
        click(phone.findViewById(R.id.btn_save));
        // The code check comes first, so the empty code field is refused even though no number has
        // been typed.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Another user's number: the server's message is shown, nothing changes.
        requestCode(phone, "13860000391");
        type(phone, R.id.et_identifying_code, StandInServer.lastSmsCode("13860000391"));
        click(phone.findViewById(R.id.btn_save));
        // The taken number gets a valid code, so the refusal comes from the server and not from a
        // code check.
        idleUntil("the taken number refused", () -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code for a free number.
        requestCode(phone, "13860000393");
        String code = StandInServer.lastSmsCode("13860000393");
        // The wrong code always differs from the one sent: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        type(phone, R.id.et_identifying_code, code.equals("000000") ? "111111" : "000000");
        click(phone.findViewById(R.id.btn_save));
        idleUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (StandInServer.STORE) {
            // After both refusals neither account's number may have changed.
            assertEquals("13860000392", StandInServer.STORE.users.get(uid).mobile);
            assertEquals("13860000391", StandInServer.STORE.users.get(taken).mobile);
        }

        // The right code for the free number; only this save may move the account to it.
        type(phone, R.id.et_identifying_code, code);
        click(phone.findViewById(R.id.btn_save));
        idleUntil("the number to change", () -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (StandInServer.STORE) {
            assertEquals("13860000393", StandInServer.STORE.users.get(uid).mobile);
            assertEquals("13860000391", StandInServer.STORE.users.get(taken).mobile);
        }
        // The new number logs in to the same account.
        assertEquals(uid, JobSupport.loginBySms("13860000393"));
    }

    // ------------------------------------------------------------------ 40 feedback

    @Test
    public void sendFeedback() {
        MainActivity main = JobSupport.startApp();
        String uid = loginAndOpenMine(main, "13860000401");
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_feedback_root));
        FeedBackActivity feedback = follow(settings, FeedBackActivity.class);
        // The count is taken before any tap, so the later checks measure only what this test
        // sends.
        int before = feedbackCount();

        // Empty and blank text are refused by the screen itself.
        click(feedback.findViewById(R.id.btn_save));
        assertEquals("反馈不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_input_feedback, "   \n ");
        click(feedback.findViewById(R.id.btn_save));
        // Whitespace-only text is refused like empty text, so the screen trims before its check.
        assertEquals("反馈不能为空", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertFalse(feedback.isFinishing());
        // Neither refusal reached the server.
        assertEquals(before, feedbackCount());

        type(feedback, R.id.et_input_feedback, "  希望增加柴油价格走势  ");
        click(feedback.findViewById(R.id.btn_save));
        idleUntil("the feedback to be sent", feedback::isFinishing);
        synchronized (StandInServer.STORE) {
            List<Store.Feedback> all = StandInServer.STORE.feedback;
            assertEquals(before + 1, all.size());
            Store.Feedback last = all.get(all.size() - 1);
            assertEquals(uid, last.userId);
            // The stored text has its surrounding spaces removed, so the screen sends the trimmed
            // text.
            assertEquals("希望增加柴油价格走势", last.feedback);
        }
    }

    // ------------------------------------------------------------------ 41 blacklist

    @Test
    public void listAndRemoveBlockedUsers() {
        MainActivity main = JobSupport.startApp();
        // Three blockable accounts are made before the login, so the logged-in user stays the one
        // set up below.
        String b = otherUser("13860000411");
        String c = otherUser("13860000412");
        String d = otherUser("13860000413");
        String uid = loginAndOpenMine(main, "13860000410");
        for (String blocked : new String[]{b, c, d}) {
            // Each user is put in both the server's blacklist and the Rong IM client's blacklist,
            // as the chat settings screen would do.
            block(blocked);
            RongIMClient.getInstance().addToBlacklist(blocked, null);
        }

        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_my_blacklist));
        MyBlacklistActivity list = follow(settings, MyBlacklistActivity.class);
        RecyclerView rows = idleUntilRows(list, R.id.rv_my_blacklist, 3);
        // The list shows the newest block first: blocked in the order 0411, 0412, 0413, shown as
        // 0413, 0412, 0411.
        assertEquals(Arrays.asList("用户0413", "用户0412", "用户0411"), rowNames(rows));

        // Remove the first row, then the row that took its place.
        click(rows.getChildAt(0).findViewById(R.id.btn_remove));
        // Row counts are polled because each removal is answered by the server before the row
        // goes.
        idleUntil("用户0413 removed", () -> rowNames(rows).size() == 2);
        assertEquals(Arrays.asList("用户0412", "用户0411"), rowNames(rows));
        click(rows.getChildAt(0).findViewById(R.id.btn_remove));
        idleUntil("用户0412 removed", () -> rowNames(rows).size() == 1);
        assertEquals(Arrays.asList("用户0411"), rowNames(rows));
        synchronized (StandInServer.STORE) {
            // Only b is left on the server after the first two removals.
            assertEquals(new ArrayList<>(Arrays.asList(b)), new ArrayList<>(StandInServer.STORE.users.get(uid).blacklist));
        }
        // Removal also clears the Rong IM blacklist: b is still blocked there, and c and d are
        // not.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(inRongBlacklist(b), inRongBlacklist(c), inRongBlacklist(d)));

        // The last one: the list empties and the empty view shows.
        click(rows.getChildAt(0).findViewById(R.id.btn_remove));
        // Removing the last row swaps the list for the empty view.
        idleUntil("the empty view", () -> list.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        synchronized (StandInServer.STORE) {
            assertTrue(StandInServer.STORE.users.get(uid).blacklist.isEmpty());
        }
    }

    /**
     * Twelve blocked users give a first page of 10 and a second of 2, after which loading more
     * must stop.
     */
    @Test
    public void blacklistPagesStopAtTheTotal() {
        MainActivity main = JobSupport.startApp();
        List<String> others = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // The numbers run from 13860000420 for i = 0 to 13860000431 for i = 11.
            others.add(otherUser(String.format("138600004%02d", 20 + i)));
        }
        // This login comes after the twelve accounts exist, so block() sends the user id of this
        // account.
        loginAndOpenMine(main, "13860000419");
        for (String other : others) {
            block(other);
        }
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_my_blacklist));
        MyBlacklistActivity list = follow(settings, MyBlacklistActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_my_blacklist);
        // Adapter items are counted here, not laid-out children, because the 10 rows need not all
        // be on screen.
        idleUntil("the first page", () -> rows.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = list.findViewById(R.id.rl_refresh_layout);

        // Pulling up loads the last 2; then there is nothing more to pull.
        assertTrue(refresh.autoLoadMore());
        // The extra idle inside the wait lets the load-more animation and the delayed posts run.
        idleUntil("the second page", () -> {
            idle(50);
            return rows.getAdapter().getItemCount() == 12;
        });
        // The two seconds let the footer finish, so the next call finds the layout at rest.
        idle(2000);
        // With all 12 of 12 loaded the layout does not start another load, so the call returns
        // false.
        assertFalse(refresh.autoLoadMore());
        idle(1000);
        // After a further second nothing was added, so no extra page and no duplicate rows were
        // loaded.
        assertEquals(12, rows.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ 42 customer service

    @Test
    public void contactCustomerService() {
        // The login is only needed to reach the settings screen, so its user id is not kept.
        MainActivity main = JobSupport.startApp();
        loginAndOpenMine(main, "13860000421");
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.fl_contact_the_customer_service_root));
        WebViewL1Activity web = follow(settings, WebViewL1Activity.class);
        android.webkit.WebView view = web.findViewById(R.id.web_view);
        // The customer-service row opens the web screen on a fixed contact page and does not pass
        // a user-specific address.
        assertEquals("http://www.vendor.example/app_docs/app/contactus.html", shadowOf(view).getLastLoadedUrl());
        // The page is loaded with JavaScript enabled.
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    // ------------------------------------------------------------------ 43 share the app

    @Test
    public void shareTheAppToWeChat() {
        MainActivity main = JobSupport.startApp();
        loginAndOpenMine(main, "13860000431");
        // SHARED is a static list that outlives each test, so it is emptied before the shares are
        // counted from zero.
        ShareAction.SHARED.clear();
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);

        SHARE_MEDIA[] targets = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        // Iteration i taps row i of the dialog, so row order must match the targets array.
        for (int i = 0; i < targets.length; i++) {
            click(settings.findViewById(R.id.fl_share_app_root));
            // Each tap opens a new dialog, and the latest one is the one this tap showed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            RecyclerView items = dialog.findViewById(R.id.rv_share);
            // The short idle lets the dialog's list lay out its rows before they are read.
            idle(100);
            assertEquals(Arrays.asList("微信好友", "朋友圈"), texts(items, R.id.tv_share));
            click(items.getChildAt(i));
            idleUntil("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
            // Choosing a target closes the dialog.
            assertFalse(dialog.isShowing());

            // Each share adds one record, so after tap i + 1 there are i + 1 records, and the
            // newest is at index i.
            assertEquals(i + 1, ShareAction.SHARED.size());
            ShareAction.Shared shared = ShareAction.SHARED.get(i);
            assertEquals(targets[i], shared.platform);
            assertEquals("https://www.vendor.example/app.html", shared.link);
            assertEquals("解油", shared.title);
            assertEquals("链接油品行业的你我他", shared.description);
            // The thumbnail is the launcher icon, given as a resource id.
            assertEquals("the app icon as thumbnail", R.mipmap.ic_launcher, shared.image.getResId());
            // Without the reset, the next iteration's wait would find the previous success toast
            // and pass before the next share ends.
            ShadowToast.reset();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the app's login, opens the 我的 tab and waits for the profile to show there. */
    private static String loginAndOpenMine(MainActivity main, String mobile) {
        // Logs in on a separate LoginActivity, then switches MainActivity to the profile tab.
        String uid = JobSupport.loginBySms(mobile);
        click(main.findViewById(R.id.ll_mine_root));
        // For 13860000362 the expected nickname is the prefix plus "0362".
        String nick = "用户" + mobile.substring(7);
        // Both the shown nickname and the stored mobile must match, so profile data left from a
        // previous user cannot satisfy the wait.
        idleUntil("the profile of " + mobile, () -> nick.equals(mineText(main, R.id.tv_user_name))
                && mobile.equals(UserInfoUtils.getMobile()));
        return uid;
    }

    /** Logs out from the settings screen, as the next user of the phone would. */
    private static void logOut(MainActivity main) {
        // The logout button is on the settings screen, which finishes once the logout is done.
        SettingActivity settings = openFromMine(main, R.id.rl_setting_root, SettingActivity.class);
        click(settings.findViewById(R.id.btn_exit_current_account));
        idleUntil("the logout", settings::isFinishing);
    }

    /** Taps a row of the 我的 tab and opens the screen it starts. */
    private static <A extends Activity> A openFromMine(MainActivity main, int rowId, Class<A> screen) {
        // Any start left over from earlier taps is cleared, because follow returns the next queued
        // start, which must be the one this tap makes.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(rowId));
        return follow(main, screen);
    }

    /**
     * Asks the server to send a code to a number from the phone-change screen and waits for it to
     * arrive.
     */
    private static void requestCode(UpdatePhoneNumberActivity phone, String mobile) {
        synchronized (StandInServer.STORE) {
            // The old code is removed first, because otherwise the wait would end at once on the
            // number's earlier code and the test would type a stale one.
            StandInServer.STORE.smsCodes.remove(mobile);
        }
        type(phone, R.id.et_input_new_phone_number, mobile);
        click(phone.findViewById(R.id.tv_get_identifying_code));
        idleUntil("the SMS code for " + mobile, () -> StandInServer.lastSmsCode(mobile) != null);
    }

    /** Blocks a user the way the chat user settings screen does (ApiAddBlacklist with these params). */
    private static void block(String blackUserId) {
        // The params name the logged-in user, so a user must be logged in before block is called.
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("blackUserId", blackUserId);
        // A one-element array, so the anonymous observer can write its result: 0 while no answer
        // has come, -1 on error, else the response code.
        final int[] code = {0};
        ApiAddBlacklist.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                // Copies the server's code into code[0] for the wait below.
                code[0] = response.code;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAccept(Disposable disposable) {
            }

            @Override
            public void onError(Throwable e) {
                // -1 ends the wait below and fails the assert that follows, instead of waiting
                // until the timeout.
                code[0] = -1;
            }
        });
        // Waits until the observer has set code[0], and only a code of 1 passes the assert.
        idleUntil("the block of " + blackUserId, () -> code[0] != 0);
        assertEquals(1, code[0]);
    }

    /**
     * Asks the Rong IM client for a user's blacklist state and waits for the callback.
     */
    private static boolean inRongBlacklist(String userId) {
        // null means the callback has not run yet, so the wait below keeps polling until it is
        // set.
        final Boolean[] in = {null};
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus status) {
                // true only for IN_BLACK_LIST, and false for any other status.
                in[0] = status == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
            }

            // An error leaves in[0] null, so the wait below times out and fails.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The callback may run on another thread, so the main looper is idled while polling.
        idleUntil("the Rong blacklist status", () -> in[0] != null);
        return in[0];
    }

    /** Another user, signed up on their own phone (SMS code login against the server). */
    private static String otherUser(String mobile) {
        // These posts go to the server directly and not through the app, so the app's logged-in
        // user does not change.
        post("user/sendSMS", "mobile=" + mobile);
        // sendSMS has been answered before this line runs, so lastSmsCode already holds this
        // number's code.
        String reply = post("user/loginVerificationCode",
                "mobile=" + mobile + "&verificationCode=" + StandInServer.lastSmsCode(mobile));
        // A reply without code 1 fails the test, with the reply as the message.
        assertTrue(reply, reply.contains("\"code\":1"));
        synchronized (StandInServer.STORE) {
            // The login made the account, so the store now finds it by mobile.
            return StandInServer.STORE.userByMobile(mobile).userId;
        }
    }

    /**
     * Posts a form to the server's API and returns the whole reply body as text.
     */
    private static String post(String action, String form) {
        try {
            // The base address comes from the jieyou.server system property, and the action is
            // added after /api/.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jieyou.server") + "/api/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                // The form is sent as written, without URL encoding, so callers pass only values
                // that need none.
                out.write(form.getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole stream, and an empty body gives
                // "".
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fetches a URL and returns its body as bytes, for comparing the served licence with the file.
     */
    private static byte[] httpGet(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Reads the size under the STORE lock, as every other read of STORE does.
     */
    private static int feedbackCount() {
        synchronized (StandInServer.STORE) {
            return StandInServer.STORE.feedback.size();
        }
    }

    /** A text of the 我的 tab itself (the supply list's rows use the same ids). */
    private static String mineText(MainActivity main, int id) {
        // Searches the attached fragments for MineFragment and reads the id in its view, so a view
        // with the same id elsewhere cannot be read by mistake.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return ((TextView) f.getView().findViewById(id)).getText().toString();
            }
        }
        // Reached only when no MineFragment is attached.
        throw new AssertionError("no 我的 tab");
    }

    /**
     * Reads a TextView's text from the activity's whole view tree.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list has at least count laid-out child views, and then returns it.
     */
    private static RecyclerView idleUntilRows(Activity activity, int id, int count) {
        idleUntil("rows in the list", () -> {
            // Each poll idles the main looper for 50 ms, so layout passes and delayed posts can
            // run.
            idle(50);
            RecyclerView rv = activity.findViewById(id);
            // The list may not be inflated yet, and then null is treated as not ready.
            return rv != null && rv.getChildCount() >= count;
        });
        return activity.findViewById(id);
    }

    /**
     * The 50 ms idle first lets a removal's layout finish before the names are read.
     */
    private static List<String> rowNames(RecyclerView rows) {
        idle(50);
        return texts(rows, R.id.tv_user_name);
    }

    /**
     * Reads one TextView from each laid-out row, so only rows with a view are listed.
     */
    private static List<String> texts(RecyclerView rows, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** A JPEG in the phone's gallery: a file on external storage the MediaStore lists. */
    private static File galleryPhoto(String name) throws IOException {
        // Writes a 64 by 48 JPEG under the app's external files directory and makes Gallery list
        // it as the only photo.
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        // mkdirs is called for its side effect, and an existing directory is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Red grows with x and green with y, and blue is fixed, so the pixels differ: at x
                // = 10, y = 2 the red is 40 and the green is 10, and the largest values, 252 and
                // 235, stay under 256.
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", file);
        // photos is static, so it is cleared first to leave only this photo.
        Gallery.photos.clear();
        Gallery.photos.add(file);
        // Registers Gallery under the media authority, so the picker's MediaStore queries reach
        // it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        return file;
    }

    /** The phone's media store, holding the photos the test put in the gallery. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Filled by galleryPhoto and read by query.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Only image queries get rows, and other media queries still get the asked-for columns
            // with no rows.
            if (!uri.toString().contains("images")) return cursor;
            int id = 1;
            for (File photo : photos) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": row[i] = id++; break;
                        case "_data": row[i] = photo.getAbsolutePath(); break;
                        case "width": row[i] = 64; break;
                        case "height": row[i] = 48; break;
                        // The file's real length is given, so a reader that checks the size
                        // against the file sees them agree.
                        case "_size": row[i] = photo.length(); break;
                        case "datetaken": row[i] = photo.lastModified(); break;
                        case "date_modified": row[i] = photo.lastModified() / 1000; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
