/*
 * Drives the sign-in screen under Robolectric against a local StubServer. setUp starts the server
 * and has a bare activity ask for sign-in through Utils.requestLoginOrRegister. It checks the
 * intent and request code that call started, then builds LoginActivity from that same intent, so
 * each test opens the screen the way a caller does. signIn fills both fields and clicks the
 * button, and waitFor pumps the main looper because replies come back on I/O threads. tearDown
 * stops the server and clears the static config singletons.
 */
package com.lormedex.feizao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Started before the login screen is built, so any request made while it sets up has a
        // server to reach.
        server = StubServer.start();
        // a screen that needs sign-in asks for it as the room does
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.requestLoginOrRegister(room, "分享需要先登录", Constants.REQUEST_CODE_LOGIN);
        // Takes the intent the sign-in request queued, rather than building one by hand, so the
        // extras the login screen reads are the ones callers pass.
        ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_LOGIN, asked.requestCode);
        login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the next test starts signed out: the configs are read again from its empty preferences
        for (Class<?> config : new Class<?>[]{UserInfoConfig.class, AppLocalConfig.class}) {
            // Reaches the private static field by reflection; if the field is missing,
            // NoSuchFieldException fails the teardown.
            Field instance = config.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void signIn(String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    // runs the main looper until the condition holds: replies come from I/O threads
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 300 rounds of at least 10 ms, about 3 s, without failing; the test's own
        // assertions then report what did not happen.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs the callbacks the I/O thread posted to the main thread;
            // without it the condition could not turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightPasswordStoresTheAccountAndItsSessionForTheRoom() throws Exception {
        signIn("xiaoming", "123456");
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        // RESULT_LOGIN is the code the caller's onActivityResult receives, paired with the
        // REQUEST_CODE_LOGIN checked in setUp.
        assertEquals(LoginActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
        assertTrue(AppLocalConfig.getInstance().isLogged);
        // A fresh UserInfoConfig reads back what was persisted, which shows the values reached
        // storage.
        UserInfoConfig stored = new UserInfoConfig();
        assertEquals("2001", stored.id);
        assertEquals("500", stored.coin);
        assertEquals("小明", stored.nickname);
        String session = ApiHelper.getInstance().getCookie("PHPSESSID");
        assertNotNull(session);
        assertEquals("ws://127.0.0.1:9000/?PHPSESSID=" + session + "&uid=2001&rid=1001",
                String.format(UrlConstants.WEBSOCKET_URL_FORMAT, "127.0.0.1", 9000, session,
                        ApiHelper.getInstance().getCookie("uid"), "1001"));
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        signIn("xiaoming", "111111");
        // The server's rejection shows up as a toast, so the test waits for any toast to exist.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        signIn("xiaoming", "");
        // a reply, had anything been sent, would be back by now
        Thread.sleep(300);
        // Runs whatever a reply would have posted, so a server toast would show up in the count
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.login_empty_tip), ShadowToast.getTextOfLatestToast());
        // Exactly one toast: the local empty-field tip, and no second one from a server reply.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }
}
