package com.mimerex.jieyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.SplashActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests do as a user: start the app, tap, type, wait for the server's answers. */
public final class JobSupport {

    private JobSupport() {
    }

    /** Runs the main looper and waits (the network runs on real io threads) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, 15 s. The condition is checked only after the main looper
        // has been idled, so callbacks the io threads have already posted run before each check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause lets the real io threads make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work and a little time pass on the main thread (animations, delayed posts). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's tap: far enough from the last one for FastClickUtils to accept it; waits for the requests it sends. */
    public static void click(View view) {
        // This advances the shadow looper's clock by 600 ms, not wall time, so the tap does not
        // land too close to the previous one.
        idle(600);
        view.performClick();
        settle();
    }

    /** Runs the main looper until the app's requests (OkGo) have been answered and handed to the main thread. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        // A do-while, so queued callbacks still run once even when no request is pending.
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (OkGo.PENDING.get() > 0 && System.currentTimeMillis() < end);
        // Runs callbacks posted by a request that finished after the last pass.
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** The app's start: SplashActivity, which opens MainActivity. */
    public static MainActivity startApp() {
        return startApp(new Intent());
    }

    public static MainActivity startApp(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return follow(splash, MainActivity.class);
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    public static <A extends Activity> A follow(Activity from, Class<A> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        // Compared by class name, so the started intent must name an explicit component.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Logs in through the app's own login screen with the SMS code the stand-in server sent; returns the user id. */
    public static String loginBySms(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_input_phone, mobile);
        click(login.findViewById(R.id.tv_get_identifying_code));
        // The code appears on the server's side only after the request has gone out, so this waits
        // for it.
        idleUntil("the SMS code for " + mobile, () -> StandInServer.lastSmsCode(mobile) != null);
        type(login, R.id.et_input_pwd, StandInServer.lastSmsCode(mobile));
        // The agreement is ticked before the login tap.
        click(login.findViewById(R.id.iv_agreement));
        click(login.findViewById(R.id.btn_login));
        idleUntil("the login of " + mobile, login::isFinishing);
        // Login is complete once the screen finishes, so this is the id the app now holds.
        return AppConfig.currentUserId;
    }
}
