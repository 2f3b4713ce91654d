/*
 * Runs each test in Robolectric, starts the StandInServer backend when the runner is built, and
 * publishes its address as the "jieyou.server" system property. After each test, FreshProcess
 * clears the app's static preferences and resets the static EventBus and click-time fields through
 * reflection, so the next test begins as a first start. The server store is not reset.
 */
package com.mimerex.jieyou;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.server.StandInServer;

/**
 * Robolectric runner that starts the stand-in backend once on a free loopback port and points the app's
 * "jieyou.server" setting at it. The server's classes stay outside the sandbox, so tests and server share one store.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // StandInServer.start(0) returns the port it bound, and the URL is built from that.
        System.setProperty("jieyou.server", "http://127.0.0.1:" + StandInServer.start(0));
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return FreshProcess.class;
    }

    public static class FreshProcess extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            try {
                for (String name : new String[]{"com.mimerex.jieyou.utils.UserInfoUtils", "com.mimerex.jieyou.utils.SpUtil"}) {
                    // The SharedPreferences held in each class's static field saveInfo are
                    // cleared; the field stays null when that class never set it, and is then
                    // skipped.
                    Object preferences = staticField(name, "saveInfo").get(null);
                    if (preferences != null) {
                        ((android.content.SharedPreferences) preferences).edit().clear().commit();
                    }
                }
                // Drops the default EventBus so subscribers registered during this test are not
                // carried into the next one.
                staticField("org.greenrobot.eventbus.EventBus", "defaultInstance").set(null, null);
                // Resets the stored last click time to -1 so a value from the previous test does
                // not carry over into the next.
                staticField("com.mimerex.jieyou.utils.FastClickUtils", "lastClickTime").setLong(null, -1);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Cleanup runs before Robolectric's own afterTest.
            super.afterTest(method);
        }

        private static Field staticField(String className, String fieldName) throws ReflectiveOperationException {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Tests lock StandInServer.STORE while reading it, and that lock guards the server's
        // writes only because both sides hold the same object.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.server")
                .build();
    }
}
