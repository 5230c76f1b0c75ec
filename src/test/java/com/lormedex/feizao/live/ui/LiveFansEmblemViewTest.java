/*
 * Drives the fans medal panel through its room callback. The callback supplies the anchor id,
 * records the room messages the panel asks for and notes the close call. The medal list is handed
 * in directly, and each server answer is passed back through updateMedal as the room would. The
 * daily fans gift window appears after the panel loads from the stub server, so the test polls the
 * activity's window manager views. It then checks that a second panel on the same day shows no
 * gift window.
 */
package com.lormedex.feizao.live.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fans medal panel as the room drives it: medals loaded, worn and taken off through the room,
 * and today's fans gift shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFansEmblemViewTest {

    private StubServer server;
    private Activity activity;
    private FrameLayout root;
    private LiveFansEmblemView emblemView;
    /**
     * Records each callback as "type:tag" for room messages and "close" for onRoomRefresh, in call
     * order.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // signed in as user 2001, a fan of anchor 81001
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The uid in the "cookies" preferences marks the signed-in user.
        activity.getSharedPreferences("cookies", Context.MODE_PRIVATE).edit().putString("uid", "2001").commit();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        emblemView = new LiveFansEmblemView(activity);
        root.addView(emblemView);
        emblemView.setFansEmblemCallBack(new LiveFansEmblemView.EmblemListener() {
            @Override
            public String getAnchorId() {
                return "81001";
            }

            @Override
            public void sendRoomMessage(int type, String tag) {
                sent.add(type + ":" + tag);
            }

            @Override
            public void onRoomRefresh() {
                sent.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FansMedalBean medal(String mid, String name) {
        FansMedalBean medal = new FansMedalBean();
        medal.mid = mid;
        medal.medalName = name;
        // The picture name comes from the mid, so currentMedal can name a medal by its picture.
        medal.medalPic = "medal_" + mid + ".png";
        return medal;
    }

    /**
     * Measures and lays out the whole window at 720x1280 so the ListView builds its rows, then
     * returns the wear button of one row. It is called again after every change because the rows
     * are rebound.
     */
    private Button wearButton(int row) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return (Button) ((ListView) emblemView.findViewById(R.id.lv_fans_medal)).getChildAt(row).findViewById(R.id.btn_medal_wear);
    }

    /**
     * Views added to the activity's window manager, including popup and dialog windows.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    // the windows over the activity that show textId
    private int windowsShowing(int textId) {
        int count = 0;
        for (View view : windowViews()) {
            View text = view.findViewById(textId);
            count += text != null && text.isShown() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void medalsAreWornAndTakenOffThroughTheRoomAndTheFansGiftShowsOnceADay() throws Exception {
        FansMedalListBean medals = new FansMedalListBean();
        medals.list = Arrays.asList(medal("81001", "小鹿"), medal("81003", "七七"));
        // currentMedal matches the picture of the first medal, so row 0 shows the take-off label
        // and row 1 the wear label.
        medals.currentMedal = "medal_81001.png";
        medals.modHasMedal = true;
        emblemView.setData(medals);

        Button first = wearButton(0);
        assertEquals("取下", first.getText().toString());
        assertEquals("佩戴", wearButton(1).getText().toString());
        wearButton(1).performClick();
        // Wearing sends type 1 with the medal's mid to the room; the panel does not change itself
        // until updateMedal.
        assertEquals("[1:81003]", sent.toString());
        // the room hands on the server's answer
        emblemView.updateMedal(medals.list.get(1), 1);
        assertEquals("佩戴", wearButton(0).getText().toString());
        assertEquals("取下", wearButton(1).getText().toString());
        wearButton(1).performClick();
        // This click sent 0:81003 to take the medal off, and updateMedal with 0 puts row 1 back to
        // wear.
        emblemView.updateMedal(medals.list.get(1), 0);
        assertEquals("佩戴", wearButton(1).getText().toString());
        emblemView.findViewById(R.id.tv_fans_medal_close).performClick();
        assertEquals("[1:81003, 0:81003, close]", sent.toString());

        // The gift window comes after an answer from the stub server, so the loop polls for up to
        // about 5 seconds in real time.
        for (int i = 0; i < 250 && windowsShowing(R.id.tv_fans_gift_name) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, windowsShowing(R.id.tv_fans_gift_name));
        TextView giftName = null;
        for (View view : windowViews()) {
            // Keeps the first window's gift name view and skips windows without one.
            giftName = giftName != null ? giftName : (TextView) view.findViewById(R.id.tv_fans_gift_name);
        }
        assertEquals("荧光棒 x3", giftName.getText().toString());
        // The cancel button sits in the same window as the gift name.
        giftName.getRootView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, windowsShowing(R.id.tv_fans_gift_name));

        // loaded again the same day (another room): no second gift window
        new LiveFansEmblemView(activity).setData(medals);
        // Waits long enough for a gift request to come back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, windowsShowing(R.id.tv_fans_gift_name));
    }
}
