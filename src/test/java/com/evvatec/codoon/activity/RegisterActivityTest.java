/*
 * Each test drives the registration screen against a fresh API server and stops the server
 * afterwards. The test fills the four fields and clicks register through submit. It then checks
 * what followed: the activity started next, the toasts shown, the accounts and requests the server
 * recorded, and what the app stored in its shared preferences and user file.
 */
package com.evvatec.codoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.evvatec.codoon.R;
import com.evvatec.codoon.Wait;
import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.entity.User;
import com.evvatec.codoon.utils.SyncHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.net.URI;
import java.util.ArrayList;

import webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private ApiServer api;
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        activity = Robolectric.setupActivity(RegisterActivity.class);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * All four fields are set before the click, so the click handler finds them filled.
     */
    private void submit(String email, String nick, String password, String rePassword) {
        ((EditText) activity.findViewById(R.id.login_user)).setText(email);
        ((EditText) activity.findViewById(R.id.login_name)).setText(nick);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        ((EditText) activity.findViewById(R.id.re_pwd)).setText(rePassword);
        activity.findViewById(R.id.register_bt).performClick();
    }

    @Test
    public void registersLogsInAndOpensTheMainScreen() throws Exception {
        long before = System.currentTimeMillis();
        // Characters that a form gives a meaning must reach the server as typed.
        submit("rider@example.com", "骑&手", "se+c&r=t%", "se+c&r=t%");
        // Registration completes off the main thread. Wait keeps the main looper running until a
        // start is queued, and peeking leaves that start in place for getNextStartedActivity
        // below.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ApiServer.Account account = api.accounts.get("rider@example.com");
        assertEquals("骑&手", account.nick);
        for (URI uri : new ArrayList<>(api.requests)) {
            // String.valueOf turns a missing query into "null", so requests without a query pass;
            // any URL query that carries the password fails the test.
            assertFalse(String.valueOf(uri.getRawQuery()).contains("password"));
        }
        SharedPreferences sp = activity.getSharedPreferences(MyApplication.SP, 0);
        assertFalse(sp.getString(MyApplication.Token, "").isEmpty());
        assertEquals(account.id, sp.getString(MyApplication.USERID, ""));
        // 604800000 ms is seven days (7 × 24 × 3600 × 1000). END_TIME must lie at least that far
        // after the time taken before submitting.
        assertEquals("604800000", sp.getString(MyApplication.EXPIRE, ""));
        assertTrue(Long.parseLong(sp.getString(MyApplication.END_TIME, "0")) >= before + 604800000L);
        // The user is read back as a serialized object from the app's private file.
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput(MyApplication.USER_SP))) {
            User user = (User) in.readObject();
            assertEquals("骑&手", user.getNick());
            assertEquals("rider@example.com", user.getEmail());
        }
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothing() {
        // Each row holds the email, nick, password, repeated password and expected toast. The rows
        // are an empty email, an email without "@" and two passwords that differ.
        String[][] cases = {
                {"", "骑手", "secret", "secret", "账号不能为空"},
                {"rider.example.com", "骑手", "secret", "secret", "请输入正确的邮箱"},
                {"rider@example.com", "骑手", "secret", "other", "两次输入密码不一致"},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Validation stops all three cases on the device, so the server never records an account.
        assertTrue(api.accounts.isEmpty());
    }

    @Test
    public void takenNickShowsItsMessageAndGoesNoFurther() throws Exception {
        // Registers the nick straight over HTTP first, so the form's later registration with the
        // same nick is refused.
        new SyncHttp().httpPost(MyApplication.REGISTER, "nick=骑手&email=first@example.com&password=p", "");
        submit("rider@example.com", "骑手", "secret", "secret");
        Wait.until(() -> "昵称已经存在，注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 300 ms after the toast gives any late step, such as starting an activity or
        // saving preferences, time to show before the checks.
        Wait.idle(300);

        // Only the account created directly over HTTP exists.
        assertEquals(1, api.accounts.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSharedPreferences(MyApplication.SP, 0).getAll().isEmpty());
    }

    @Test
    public void leftButtonClosesTheScreen() {
        activity.getLeftButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
