/*
 * Opens four room screens (report, contributor rank, user info and share), each from an explicit
 * intent with its extras. A StubServer is started and stopped around every test. Results are read
 * from the views, from the toasts, and from the stub's data object, whose "reports" array holds
 * what the report screen submitted. waitFor comes from RoomHarness and is used wherever a reply
 * arrives from another thread.
 */
package com.lormedex.feizao.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.live.activities.LiveRankActivity;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int reports() {
        // Treats a missing "reports" array as zero, so the first check needs no earlier
        // submission.
        return server.data.has("reports") ? server.data.getAsJsonArray("reports").size() : 0;
    }

    @Test
    public void reportSendsTypeIdAndReasonAndEmptyReasonSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra(IntentUtils.REPORT_TYPE_KEY, Constants.REPORT_TYPE_ROOM)
                .putExtra(IntentUtils.REPORT_ID_KEY, "1001");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The target line reflects both extras: the room report type and the id 1001.
        assertEquals("举报房间 1001", ((TextView) activity.findViewById(R.id.report_target)).getText().toString());

        ((EditText) activity.findViewById(R.id.report_reason)).setText("  ");
        activity.findViewById(R.id.report_submit).performClick();
        // A reason of only spaces counts as empty, so the click stops at a local toast.
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to land before checking that nothing was stored.
        Thread.sleep(100);
        assertEquals(0, reports());

        ((EditText) activity.findViewById(R.id.report_reason)).setText("画面违规");
        activity.findViewById(R.id.report_submit).performClick();
        // The screen finishes after the submission, so waiting on isFinishing puts the reads below
        // after the stored report.
        waitFor(activity::isFinishing);
        JsonObject report = server.data.getAsJsonArray("reports").get(0).getAsJsonObject();
        // The type is stored as a string, so the constant is compared through String.valueOf.
        assertEquals(String.valueOf(Constants.REPORT_TYPE_ROOM), report.get("type").getAsString());
        assertEquals("1001", report.get("id").getAsString());
        assertEquals("画面违规", report.get("reason").getAsString());
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomRankListsTheRoomsContributorsHighestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRankActivity.class).putExtra("rid", "1001");
        LiveRankActivity activity = Robolectric.buildActivity(LiveRankActivity.class, intent).setup().get();
        // The rank list is taken as the first child of the content frame rather than by an id.
        ListView rank = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Three rows means the reply has been bound; each row is a plain string of rank, nickname
        // and amount, the first being "1. 小红 18800".
        waitFor(() -> rank.getAdapter().getCount() == 3);
        assertEquals("1. 小红 18800", rank.getAdapter().getItem(0));
        assertEquals("3. 阿杰 960", rank.getAdapter().getItem(2));
    }

    @Test
    public void userInfoShowsTheUserFromTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(IntentUtils.USER_ID_KEY, "2002");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView info = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Empty text means the reply has not been shown yet.
        waitFor(() -> info.getText().length() > 0);
        // A single TextView holds the nickname, ID and level on three lines.
        assertEquals("小红\nID：2002\n等级：3", info.getText().toString());
    }

    @Test
    public void shareReportsThatNothingWasShared() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra(ShareDialogActivity.KEY_SHARE_FLAG, "true");
        ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        activity.findViewById(R.id.share_weixin).performClick();
        // The share click ends in a failure toast while the dialog stays open.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
