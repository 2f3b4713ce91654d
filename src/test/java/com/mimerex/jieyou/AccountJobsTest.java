package com.mimerex.jieyou;

import com.mimerex.jieyou.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Test
    public void smsLogin() {
        JobSupport.startApp();
        String userId = JobSupport.loginBySms("13800000001");
        assertTrue(App.isLogin());
        synchronized (StandInServer.STORE) {
            assertTrue(StandInServer.STORE.users.containsKey(userId));
        }
    }
}
