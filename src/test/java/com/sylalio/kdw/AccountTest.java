package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.PreferenceHelper;

import org.junit.Test;

/** Account jobs: log in (J04). */
public class AccountTest extends AppTestBase {

    @Test
    public void logIn() throws Exception {
        registerUser("13800000001", "abc123");
        MainActivity main = startApp();
        login(main, "13800000001", "abc123");
        assertTrue(ApplicationController.isLoggedIn());
        assertEquals(server.getState().userByMobile("13800000001").token,
                PreferenceHelper.getString2(main, "oauth_token", ""));
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("138****0001")
                || texts(main.getWindow().getDecorView()).contains("13800000001"));
    }
}
