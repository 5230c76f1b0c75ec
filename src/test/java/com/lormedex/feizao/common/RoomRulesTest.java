/*
 * Pins down helper rules the room relies on. These are Utils parsing of server strings and its
 * double-tap window, TimeFormatter output, the button wiring of DialogUtils' confirm dialog, and
 * how ConnectionChangeReceiver maps connectivity broadcasts to listener calls. The tap test moves
 * the main looper's clock first, so its window starts fresh.
 */
package com.lormedex.feizao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.DialogUtils;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.receiver.ConnectionChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the live room rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

    @Test
    public void utilsReadServerValues() {
        // Server booleans arrive as "1" or "true"; "0" and null read as false.
        assertTrue(Utils.strBool("1"));
        assertTrue(Utils.strBool("true"));
        assertFalse(Utils.strBool("0"));
        assertFalse(Utils.strBool(null));
        // Leading spaces are tolerated, so " 12" parses to 12; unparsable or null text gives back
        // the default passed in.
        assertEquals(12, Utils.getInteger(" 12", 0));
        assertEquals(-1, Utils.getInteger("abc", -1));
        assertEquals(-1, Utils.getInteger(null, -1));
        // Whitespace-only text and the literal "null" both count as empty, but "0" does not.
        assertTrue(Utils.isStrEmpty("  "));
        assertTrue(Utils.isStrEmpty("null"));
        assertFalse(Utils.isStrEmpty("0"));
    }

    @Test
    public void aSecondTapWithinTheWindowIsADoubleClick() {
        // later than any tap of another test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The first tap after a long gap is not a double click, and it starts the window.
        assertFalse(Utils.isFastDoubleClick(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        // 299 ms after that tap is still inside a 300 ms window.
        assertTrue(Utils.isFastDoubleClick(300));
        // a refused tap does not move the window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The refused tap left the start unchanged, so at 300 ms after the first tap the window
        // has run out.
        assertFalse(Utils.isFastDoubleClick(300));
    }

    @Test
    public void timeFormatterShowsTwoUnits() {
        // 4990 ms in STYLE_SECOND gives seconds and hundredths, 4.99, joined by the separator
        // passed in; negative input comes out as 0.00.
        assertEquals("4.99", TimeFormatter.format(4990, TimeFormatter.STYLE_SECOND, "."));
        assertEquals("0.00", TimeFormatter.format(-10, TimeFormatter.STYLE_SECOND, "."));
        // 10800 s is three hours, shown as hours and minutes, 03:00; 125 s is 02:05 in minutes and
        // seconds.
        assertEquals("03:00", TimeFormatter.format(10800 * 1000L, TimeFormatter.STYLE_HOUR));
        assertEquals("02:05", TimeFormatter.format(125 * 1000L, TimeFormatter.STYLE_MINUTE));
        // Formatting now and parsing it back lands on the same day, while a fixed old date does
        // not.
        assertTrue(TimeFormatter.isSameDay(TimeFormatter.now(), TimeFormatter.parse(TimeFormatter.format(TimeFormatter.now()))));
        assertFalse(TimeFormatter.isSameDay(TimeFormatter.now(), TimeFormatter.parse("2000-01-01")));
    }

    @Test
    public void confirmDialogCallsTheButtonsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        // Passes null as the first button's listener and a recorder as the second; the negative
        // button is the one that gets the recorder.
        AlertDialog dialog = DialogUtils.showConfirmDialog(activity, "踢出TA？", R.string.login, R.string.login_account_hint,
                null, (d, which) -> clicked.add("second"));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's listener and dismissal run through the main looper, so it is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second"), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectionReceiverReportsEachNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> states = new ArrayList<>();
        ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
        receiver.setNetworkStateListener(new ConnectionChangeReceiver.NetworkStateListener() {
            @Override
            public void onWifiConnected() {
                states.add("wifi");
            }

            @Override
            public void onNoConnected() {
                states.add("none");
            }

            @Override
            public void onGprsConnected() {
                states.add("mobile");
            }
        });
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 marks the case with no active network, which is set below as a null NetworkInfo.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        for (int type : types) {
            shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            // Each state gets its own broadcast and looper idle, so the listener sees the states
            // one at a time and in this order.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("wifi", "mobile", "none"), states);
    }
}
