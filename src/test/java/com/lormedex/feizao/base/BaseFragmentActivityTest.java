/*
 * Checks the lifecycle contract of BaseFragmentActivity through a subclass that records each hook
 * call in calls. The activity is built with setup() and the order of the hooks is asserted.
 * Messages sent through sendMsg and sendEmptyMsg are then traced into handleMessage, together with
 * the thread each one ran on.
 */
package com.lormedex.feizao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lormedex.feizao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    public static class ScreenActivity extends BaseFragmentActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutRes() {
            return R.layout.activity_login;
        }

        @Override
        protected void initMembers() {
            // Records whether the layout's login button can be found, which shows that the layout
            // from getLayoutRes was set before initMembers ran.
            calls.add("initMembers " + (findViewById(R.id.btn_login) != null));
        }

        @Override
        protected void initWidgets() {
            calls.add("initWidgets");
        }

        @Override
        protected void setEventsListeners() {
            calls.add("setEventsListeners");
        }

        @Override
        protected void initData(Bundle bundle) {
            calls.add("initData");
        }

        @Override
        protected void handleMessage(Message msg) {
            // Tags each message with whether it ran on the main looper.
            calls.add("message " + msg.what + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void hooksRunOnceInOrderAfterTheLayoutAndMessagesReachHandleMessage() throws InterruptedException {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        assertEquals(List.of("initMembers true", "initWidgets", "setEventsListeners", "initData"), activity.calls);
        // mActivity is already set by the time the hooks have run.
        assertNotNull(activity.mActivity);
        activity.calls.clear();

        Message delayed = Message.obtain();
        delayed.what = 2;
        // Delayed 1000 ms on the looper's clock, which Thread.sleep does not move, so only idleFor
        // below can make it due.
        activity.sendMsg(delayed, 1000);
        // Sent from a new thread to show that the message is delivered on the main looper, not on
        // the sender's thread.
        new Thread(() -> activity.sendEmptyMsg(1)).start();
        // Polls up to 200 times, 5 ms apart, idling the main looper so the cross-thread message is
        // delivered.
        for (int i = 0; i < 200 && activity.calls.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the one sent from another thread arrives on the main thread, the delayed one after 1 s
        assertEquals(List.of("message 1 true"), activity.calls);
        // 999 ms leaves the delayed message one millisecond short, so the count stays at one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, activity.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("message 2 true", activity.calls.get(1));
    }
}
