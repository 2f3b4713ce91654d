/*
 * Drives the app end to end through Robolectric for account flows: the agreement dialog, the
 * agreement and policy pages, SMS and password login, the role preference and tab order, forced
 * logout, logout and account deletion. Each test starts the app with startApp, works the screens
 * through the JobSupport helpers and then checks three things: the screens, the login state held
 * in App, AppConfig and UserInfoUtils, and the users and posts in StandInServer.STORE. STORE is
 * always read inside synchronized (StandInServer.STORE) because the server's threads write it. The
 * runner clears preferences after each test but not the store, so each test uses its own mobile
 * number.
 */
package com.mimerex.jieyou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.UserAgreementActivity;
import com.mimerex.jieyou.ui.main.accept_for_carriage.AcceptForCarriageTypeFragment;
import com.mimerex.jieyou.ui.main.mine.MineFragment;
import com.mimerex.jieyou.ui.main.mine.activity.PreferenceActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingAccountActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UpdatePwdActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import standin.server.StandInServer;
import standin.server.Store;

import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.follow;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static com.mimerex.jieyou.JobSupport.loginBySms;
import static com.mimerex.jieyou.JobSupport.startApp;
import static com.mimerex.jieyou.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreement, documents, SMS and password login, preference, forced logout, logout, delete. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Fragment tag under which MainActivity adds the user-agreement CustomDialog; agreementDialog
     * finds the dialog only through this tag.
     */
    private static final String AGREEMENT_DIALOG = "tips_agree_disagree";

    // ------------------------------------------------------------------ agreement dialog

    @Test
    public void agreementRefusedIsAskedAgainUntilAccepted() {
        // Preferences were cleared after the previous test, so this start behaves as the first one
        // and must show the dialog.
        MainActivity main = startApp();
        CustomDialog dialog = agreementDialog(main);
        assertNotNull("agreement dialog on the first start", dialog);
        TextView tips = dialog.getView().findViewById(R.id.tv_show_tips);
        assertTrue(tips.getText().toString().contains("《用户协议》和《隐私政策》"));

        // tv_fou is the refuse button; refusing only toasts and leaves the dialog open.
        click(dialog.getView().findViewById(R.id.tv_fou));
        assertEquals(main.getString(R.string.mast_agree_jieyou_agreement), ShadowToast.getTextOfLatestToast());
        assertTrue("refusing keeps the dialog", dialog.getDialog().isShowing());

        // A second start in the same test must ask again, which shows that a refusal is not
        // remembered.
        MainActivity next = startApp();
        CustomDialog again = agreementDialog(next);
        assertNotNull("asked again on the next start", again);
        click(again.getView().findViewById(R.id.tv_yes));
        assertNull(agreementDialog(next));
        // Agreeing must also initialise the Umeng SDK; UMConfigure.getInitStatus reports that.
        assertTrue("Umeng initialised on agreeing", com.umeng.commonsdk.UMConfigure.getInitStatus());

        // Acceptance survives to a third start because preferences are cleared only after the test
        // ends.
        assertNull("not asked once accepted", agreementDialog(startApp()));
    }

    // ------------------------------------------------------------------ agreement and privacy policy

    @Test
    public void agreementAndPolicyOpenFromDialogLoginAndSettings() {
        MainActivity main = startApp();
        // Both links sit in the dialog's tips text as clickable spans; tapLink finds a span by its
        // exact text.
        TextView tips = agreementDialog(main).getView().findViewById(R.id.tv_show_tips);
        AccountSupport.tapLink(tips, "用户协议");
        assertDocument(follow(main, UserAgreementActivity.class), R.string.user_agreement, "user_agreement.txt");
        AccountSupport.tapLink(tips, "隐私政策");
        assertDocument(follow(main, UserAgreementActivity.class), R.string.privacy_policy, "privacy_policy.txt");

        // As a guest, tapping the 我的 tab opens LoginActivity instead of the tab.
        click(main.findViewById(R.id.ll_mine_root));
        LoginActivity login = follow(main, LoginActivity.class);
        // The login screen's link texts include the 《》 brackets, and tapLink needs an exact match,
        // so the brackets must stay in these strings.
        AccountSupport.tapLink(login.findViewById(R.id.tv_agreement), "《隐私协议》");
        assertDocument(follow(login, UserAgreementActivity.class), R.string.privacy_policy, "privacy_policy.txt");
        AccountSupport.tapLink(login.findViewById(R.id.tv_agreement), "《用户许可协议》");
        assertDocument(follow(login, UserAgreementActivity.class), R.string.user_agreement, "user_agreement.txt");

        // The settings rows are reached only through the logged-in 我的 tab, so the test logs in
        // first.
        loginBySms("13810000021");
        SettingActivity settings = AccountSupport.openSettings(main);
        click(settings.findViewById(R.id.fl_privacy_policy_root));
        assertDocument(follow(settings, UserAgreementActivity.class), R.string.privacy_policy, "privacy_policy.txt");
        click(settings.findViewById(R.id.fl_user_agreement_root));
        assertDocument(follow(settings, UserAgreementActivity.class), R.string.user_agreement, "user_agreement.txt");
    }

    // ------------------------------------------------------------------ SMS login

    @Test
    public void smsLoginRefusesWrongCodeThenLogsInAndConnectsIm() {
        String mobile = "13810000031";
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_mine_root));
        LoginActivity login = follow(main, LoginActivity.class);
        TextView getCode = login.findViewById(R.id.tv_get_identifying_code);

        type(login, R.id.et_input_phone, mobile);
        click(getCode);
        // Waits until the server has recorded a code for this number, which shows the request
        // reached it.
        idleUntil("the SMS code", () -> StandInServer.lastSmsCode(mobile) != null);
        // The countdown label starts at 60s, and the button stays disabled while it runs.
        idleUntil("the countdown", () -> getCode.getText().toString().equals("60s后重新获取"));
        assertFalse(getCode.isEnabled());
        JobSupport.idle(3000);
        // After 3000 ms the label should read 57s; 58s is also accepted because the first tick can
        // fall just after the 60s check above.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("5[78]s后重新获取"));

        String code = StandInServer.lastSmsCode(mobile);
        // Picks a code that surely differs from the real one: "000000" unless the real code is
        // itself "000000", in which case "111111".
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(login, R.id.et_input_pwd, wrong);
        // Ticks the agreement box so that the refusal comes from the wrong code and not from the
        // unticked agreement.
        click(login.findViewById(R.id.iv_agreement));
        click(login.findViewById(R.id.btn_login));
        idleUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(App.isLogin());

        type(login, R.id.et_input_pwd, code);
        click(login.findViewById(R.id.btn_login));
        idleUntil("the login", login::isFinishing);
        assertTrue(App.isLogin());
        // AppConfig.currentUserId is set by the login and is the key of the user in the server
        // store.
        String userId = AppConfig.currentUserId;
        synchronized (StandInServer.STORE) {
            Store.User user = StandInServer.STORE.users.get(userId);
            assertEquals(mobile, user.mobile);
            // The token the app saved must be the one the server issued to this user.
            assertEquals(user.token, UserInfoUtils.getToken());
        }
        // The IM connection is made after the login finishes, so the test waits for it instead of
        // asserting at once.
        idleUntil("the IM connection", () -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        idleUntil("own user in the IM cache", () -> RongUserInfoManager.getInstance().getUserInfo(userId) != null);
    }

    @Test
    public void loginRefusesShortNumberUntickedAgreementAndBadNumber() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_mine_root));
        LoginActivity login = follow(main, LoginActivity.class);
        TextView getCode = login.findViewById(R.id.tv_get_identifying_code);
        String label = getCode.getText().toString();

        // fewer than 6 digits: no request, the number turns to the warning colour
        type(login, R.id.et_input_phone, "13810");
        click(getCode);
        JobSupport.idle(1500);
        // The label is unchanged, so no countdown started and no request was sent.
        assertEquals(label, getCode.getText().toString());
        assertEquals(login.getResources().getColor(R.color.color_F9752B),
                ((TextView) login.findViewById(R.id.et_input_phone)).getCurrentTextColor());

        // a number the server refuses: no countdown
        type(login, R.id.et_input_phone, "2381000");
        click(getCode);
        JobSupport.idle(1500);
        assertEquals(label, getCode.getText().toString());

        // agreement not ticked: refused with the code's toast, nothing sent
        String mobile = "13810000032";
        type(login, R.id.et_input_phone, mobile);
        click(getCode);
        idleUntil("the SMS code", () -> StandInServer.lastSmsCode(mobile) != null);
        type(login, R.id.et_input_pwd, StandInServer.lastSmsCode(mobile));
        click(login.findViewById(R.id.btn_login));
        JobSupport.idle(500);
        assertEquals(login.getString(R.string.mast_agree_login_agreement), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The server still holds the code, so the login attempt never reached it.
        assertNotNull("code not used", StandInServer.lastSmsCode(mobile));
    }

    // ------------------------------------------------------------------ password login

    @Test
    public void passwordSetInSettingsLogsIn() {
        String mobile = "13810000041";
        MainActivity main = startApp();
        String userId = loginBySms(mobile);
        SettingActivity settings = AccountSupport.openSettings(main);
        TextView name = mineFragment(main).getView().findViewById(R.id.tv_user_name);
        // The expected default name carries the last four digits of the mobile: 13810000041 gives
        // 用户0041. Waiting for it means the profile has loaded before settings are used.
        idleUntil("the profile", () -> name.getText().toString().equals("用户0041"));
        click(settings.findViewById(R.id.fl_update_pwd_root));
        UpdatePwdActivity updatePwd = follow(settings, UpdatePwdActivity.class);
        type(updatePwd, R.id.et_input_new_pwd, "oil-2026x");
        type(updatePwd, R.id.et_input_confirm_pwd, "oil-2026x");
        click(updatePwd.findViewById(R.id.btn_save));
        idleUntil("the password saved", updatePwd::isFinishing);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        synchronized (StandInServer.STORE) {
            // The server stores the new password as given, so the test can compare it directly.
            assertEquals("oil-2026x", StandInServer.STORE.users.get(userId).password);
        }
        click(settings.findViewById(R.id.btn_exit_current_account));
        idleUntil("the logout", () -> !App.isLogin());

        click(main.findViewById(R.id.ll_mine_root));
        LoginActivity login = follow(main, LoginActivity.class);
        // Switches the login screen to password mode, which hides the get-code button.
        click(login.findViewById(R.id.tv_identifying_code_login));
        assertEquals(View.GONE, login.findViewById(R.id.tv_get_identifying_code).getVisibility());
        click(login.findViewById(R.id.iv_agreement));
        type(login, R.id.et_input_phone, mobile);
        // The password lacks the trailing x of the saved one, so the server must answer 密码错误.
        type(login, R.id.et_input_pwd, "oil-2026");
        click(login.findViewById(R.id.btn_login));
        idleUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.isLogin());

        // This number never logged in by SMS, so the server reports it as unregistered.
        type(login, R.id.et_input_phone, "13810000042");
        type(login, R.id.et_input_pwd, "oil-2026x");
        click(login.findViewById(R.id.btn_login));
        idleUntil("the refusal", () -> "该手机号未注册，请使用验证码登录".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_input_phone, mobile);
        type(login, R.id.et_input_pwd, "oil-2026x");
        click(login.findViewById(R.id.btn_login));
        idleUntil("the login", login::isFinishing);
        assertTrue(App.isLogin());
        // Password login must land on the same account that the SMS login created.
        assertEquals(userId, AppConfig.currentUserId);
        idleUntil("the IM connection", () -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    // ------------------------------------------------------------------ preference

    @Test
    public void preferenceAskedOnTheStartAfterTheFirstLoginReordersTabs() {
        MainActivity first = startApp();
        String userId = loginBySms("13810000051");
        // A start after the first login opens PreferenceActivity at once from MainActivity.
        MainActivity main = startApp();
        PreferenceActivity preference = follow(main, PreferenceActivity.class);

        click(preference.findViewById(R.id.rl_the_carrier));
        click(preference.findViewById(R.id.btn_next));
        // After choosing the carrier role, the first option offered is 找车
        // (R.string.looking_for_car).
        assertEquals(preference.getString(R.string.looking_for_car),
                ((TextView) preference.findViewById(R.id.tv_select_1)).getText().toString());
        click(preference.findViewById(R.id.btn_save));
        idleUntil("the preference saved", preference::isFinishing);
        synchronized (StandInServer.STORE) {
            // Saving carrier plus the first option is stored as "B-3"; the next test shows that
            // the second option gives "B-4".
            assertEquals("B-3", StandInServer.STORE.users.get(userId).preference);
        }
        // The first MainActivity is still alive under the second one, and both must move 承运 to the
        // first tab, select it and show AcceptForCarriageTypeFragment.
        for (MainActivity m : new MainActivity[]{first, main}) {
            LinearLayout tabs = m.findViewById(R.id.ll_main_tab_root);
            assertSame(m.findViewById(R.id.ll_accept_for_carriage_root), tabs.getChildAt(0));
            assertTrue(m.findViewById(R.id.ll_accept_for_carriage_root).isSelected());
            assertFalse(m.findViewById(R.id.ll_supply_and_demand_root).isSelected());
            assertTrue(visibleFragment(m) instanceof AcceptForCarriageTypeFragment);
        }
        // the next start keeps the order and asks nothing
        MainActivity later = startApp();
        // No activity started, so PreferenceActivity is not asked again once a preference exists.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertSame(later.findViewById(R.id.ll_accept_for_carriage_root),
                ((LinearLayout) later.findViewById(R.id.ll_main_tab_root)).getChildAt(0));
    }

    @Test
    public void preferenceAskedAtLoginFromMineTabAndRestoredForKnownUser() {
        MainActivity main = startApp();
        String first = loginBySms("13810000052");
        // this user chose "carrier / find goods" on the settings' preference row
        SettingActivity settings = AccountSupport.openSettings(main);
        // The preference row in settings opens the same PreferenceActivity as the start-up prompt.
        click(settings.findViewById(R.id.fl_preference));
        PreferenceActivity preference = follow(settings, PreferenceActivity.class);
        click(preference.findViewById(R.id.rl_the_carrier));
        click(preference.findViewById(R.id.btn_next));
        click(preference.findViewById(R.id.tv_select_2));
        click(preference.findViewById(R.id.btn_save));
        idleUntil("the preference saved", preference::isFinishing);
        // Saving a new preference closes the settings screen as well.
        assertTrue("settings close on a new preference", settings.isFinishing());
        synchronized (StandInServer.STORE) {
            assertEquals("B-4", StandInServer.STORE.users.get(first).preference);
        }
        logoutFromSettings(main);
        // After logout the supply/demand tab is selected again.
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());

        // a new user logs in while the 我的 tab exists: asked for a preference at once
        click(main.findViewById(R.id.ll_mine_root));
        loginFrom(follow(main, LoginActivity.class), "13810000053");
        // The preference screen is started from MainActivity a little after the login, so the test
        // waits for it before following it.
        idleUntil("the preference screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        preference = follow(main, PreferenceActivity.class);
        // Without a role click the screen opens on its first page, and tv_select_2 there puts
        // supply/demand first with the demand button leading.
        click(preference.findViewById(R.id.tv_select_2));
        click(preference.findViewById(R.id.btn_save));
        idleUntil("the preference saved", preference::isFinishing);
        LinearLayout tabs = main.findViewById(R.id.ll_main_tab_root);
        assertSame(main.findViewById(R.id.ll_supply_and_demand_root), tabs.getChildAt(0));
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());
        View demandButton = main.findViewById(R.id.btn_demand);
        assertSame("demand first in the supply/demand tab", demandButton,
                ((LinearLayout) demandButton.getParent()).getChildAt(0));

        // the first user logs in again: not asked, the tabs follow the stored preference
        logoutFromSettings(main);
        click(main.findViewById(R.id.ll_mine_root));
        // The returning user already has "B-4" on the server, so the login restores it, reorders
        // the tabs and starts no preference screen.
        loginFrom(follow(main, LoginActivity.class), "13810000052");
        // The reordering happens after the login finishes, so the test waits for the tab to be
        // selected.
        idleUntil("the tabs reordered", () -> main.findViewById(R.id.ll_accept_for_carriage_root).isSelected());
        assertSame(main.findViewById(R.id.ll_accept_for_carriage_root), tabs.getChildAt(0));
        assertEquals("B-4", UserInfoUtils.getPreference());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ forced logout

    @Test
    public void loginElsewhereForcesLogout() {
        String mobile = "13810000061";
        MainActivity main = startApp();
        String userId = loginBySms(mobile);
        // Waits for IM so that the forced logout can be shown to also disconnect IM.
        idleUntil("the IM connection", () -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        SettingActivity settings = AccountSupport.openSettings(main);
        click(settings.findViewById(R.id.fl_update_pwd_root));
        UpdatePwdActivity updatePwd = follow(settings, UpdatePwdActivity.class);

        // A login from elsewhere gives the user a new token on the server, which leaves the app's
        // saved token stale.
        assertEquals(userId, AccountSupport.otherDeviceLogin(mobile));
        String otherToken;
        synchronized (StandInServer.STORE) {
            otherToken = StandInServer.STORE.users.get(userId).token;
        }
        assertNotEquals(otherToken, UserInfoUtils.getToken());

        type(updatePwd, R.id.et_input_new_pwd, "elsewhere1");
        type(updatePwd, R.id.et_input_confirm_pwd, "elsewhere1");
        click(updatePwd.findViewById(R.id.btn_save));
        // The forced logout shows up only when the app next calls the server, here the password
        // save.
        idleUntil("the forced logout", () -> !App.isLogin());
        assertTrue(updatePwd.isFinishing());
        assertTrue(settings.isFinishing());
        // Only the screens opened over MainActivity close, and MainActivity then starts
        // LoginActivity.
        assertFalse(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertNotEquals(userId, AppConfig.currentUserId);
        // The saved token is cleared to "", and IM is disconnected.
        assertEquals("", UserInfoUtils.getToken());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());
        synchronized (StandInServer.STORE) {
            Store.User user = StandInServer.STORE.users.get(userId);
            assertEquals("the other device stays logged in", otherToken, user.token);
            assertEquals("the refused request changed nothing", "", user.password);
        }
    }

    // ------------------------------------------------------------------ logout

    @Test
    public void logoutFromSettings() {
        MainActivity main = startApp();
        String userId = loginBySms("13810000071");
        idleUntil("the IM connection", () -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        // The helper already waited for the settings screen to finish and for the logout.
        SettingActivity settings = logoutFromSettings(main);
        assertTrue(settings.isFinishing());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertNotEquals(userId, AppConfig.currentUserId);
        assertEquals("", UserInfoUtils.getToken());
        synchronized (StandInServer.STORE) {
            // Logout also clears the user's token on the server, not only in the app.
            assertEquals("", StandInServer.STORE.users.get(userId).token);
        }
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());
        click(main.findViewById(R.id.ll_mine_root));
        // Tapping 我的 after logout opens the login screen again, as it does for a guest.
        assertEquals("a guest again", LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ account deletion

    @Test
    public void deleteAccountAfterConfirming() {
        MainActivity main = startApp();
        String userId = loginBySms("13810000081");
        // Creates a post so the test can check that deleting the account also removes the user's
        // posts.
        String blogId = AccountSupport.createPost(1, "注销前的柴油", "440300", "");
        SettingActivity settings = AccountSupport.openSettings(main);
        // the row is hidden in SettingActivity.initView; its click handler still opens the screen
        click(settings.findViewById(R.id.fl_cancel_an_account_root));
        SettingAccountActivity account = follow(settings, SettingAccountActivity.class);

        click(account.findViewById(R.id.fl_cancel_an_account_root));
        // The delete confirmation is a CustomDialog added under the tag tips_sure_and_cancel.
        CustomDialog dialog = (CustomDialog) account.getSupportFragmentManager().findFragmentByTag("tips_sure_and_cancel");
        assertEquals(account.getString(R.string.unregister_user_tips),
                ((TextView) dialog.getView().findViewById(R.id.tv_show_tips)).getText().toString());
        // tv_fou cancels; the short idle gives any wrongly sent request time to act before the
        // checks.
        click(dialog.getView().findViewById(R.id.tv_fou));
        JobSupport.idle(500);
        assertTrue(App.isLogin());
        synchronized (StandInServer.STORE) {
            assertTrue("cancel keeps the account", StandInServer.STORE.users.containsKey(userId));
        }

        click(account.findViewById(R.id.fl_cancel_an_account_root));
        // The dialog is looked up again because the cancel above dismissed the first instance.
        dialog = (CustomDialog) account.getSupportFragmentManager().findFragmentByTag("tips_sure_and_cancel");
        click(dialog.getView().findViewById(R.id.tv_yes));
        idleUntil("the account deleted", account::isFinishing);
        synchronized (StandInServer.STORE) {
            assertFalse(StandInServer.STORE.users.containsKey(userId));
            // Deletion removes both the user record and the post made before it.
            assertFalse(StandInServer.STORE.blogs.containsKey(blogId));
        }
        assertFalse(App.isLogin());
        assertNotEquals(userId, AppConfig.currentUserId);
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());
    }

    // ------------------------------------------------------------------ helpers

    private static CustomDialog agreementDialog(MainActivity main) {
        // Idles briefly so a dialog shown or dismissed by the previous step is settled before the
        // lookup.
        JobSupport.idle(100);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(AGREEMENT_DIALOG);
        // Returns null when no fragment has the tag or when it has one but is no longer added, so
        // a dismissed dialog counts as absent.
        return f != null && f.isAdded() ? (CustomDialog) f : null;
    }

    private static Fragment mineFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f;
            }
        }
        // Fails the test when no MineFragment is among MainActivity's fragments.
        throw new AssertionError("no 我的 tab");
    }

    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The visible tab is the first fragment that is added, not hidden, has a view and sits
            // in fl_container; dialogs and hidden tabs are skipped.
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getId() == R.id.fl_container) {
                return f;
            }
        }
        // Returns null when no fragment passes, and the instanceof check at the call site then
        // fails.
        return null;
    }

    private static void assertDocument(UserAgreementActivity page, int titleRes, String asset) {
        assertEquals(page.getString(titleRes), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String content = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
        assertFalse(content.isEmpty());
        // The page must show the asset's text exactly, so a trimmed or altered text fails here.
        assertEquals(readAsset(page, asset), content);
    }

    private static String readAsset(Activity activity, String name) {
        try (InputStream in = activity.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
            // The delimiter \A matches only the start of input, so next() returns the whole file
            // in one token; an empty asset has no token and next() throws.
            return s.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // A missing asset fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the settings screen so that callers can check it finished.
     */
    private static SettingActivity logoutFromSettings(MainActivity main) {
        SettingActivity settings = AccountSupport.openSettings(main);
        click(settings.findViewById(R.id.btn_exit_current_account));
        // The settings screen finishing marks the end of the logout, and only then is the login
        // state checked.
        idleUntil("the logout", settings::isFinishing);
        assertFalse(App.isLogin());
        return settings;
    }

    /** Logs in by SMS on a LoginActivity the app opened. */
    private static void loginFrom(LoginActivity login, String mobile) {
        // The number is typed before tapping get-code, since the request is sent for the typed
        // number.
        type(login, R.id.et_input_phone, mobile);
        click(login.findViewById(R.id.tv_get_identifying_code));
        idleUntil("the SMS code for " + mobile, () -> StandInServer.lastSmsCode(mobile) != null);
        type(login, R.id.et_input_pwd, StandInServer.lastSmsCode(mobile));
        // A fresh LoginActivity opens with the agreement unticked, as the refusal test shows, so
        // one click ticks it.
        click(login.findViewById(R.id.iv_agreement));
        click(login.findViewById(R.id.btn_login));
        idleUntil("the login of " + mobile, login::isFinishing);
    }
}
