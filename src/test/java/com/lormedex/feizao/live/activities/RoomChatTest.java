/*
 * Signs a user in through RoomHarness and opens the room from the second anchor card, then drives
 * chat through the room's own controls. send fills the chat input and taps send, tapName clicks
 * the name span in a chat line, and card and confirm wait for the dialog or confirm alert a tap
 * opened. Peers joined through the harness send frames into the room and record what they hear, so
 * the tests check both what the room shows and what the other client received. Each test must call
 * open first, because it sets the room field that every helper reads.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.texts;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.ReportActivity;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.CommonConstants;
import com.lormedex.feizao.live.fragment.LiveActivityDialogFragment;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat in the room and the user card's buttons, for a signed-in user against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomChatTest {

    @Rule
    public final RoomHarness harness = new RoomHarness();
    /**
     * Set by open; the helpers read it and fail if open has not run.
     */
    private LiveBaseActivity room;

    private LiveBaseActivity open(String account, String password) throws Exception {
        // Signs in before the card opens, so the room opens as this user.
        RoomHarness.signIn(account, password);
        room = harness.openFromCard(2);
        return room;
    }

    private String shown() {
        return texts(room.getWindow().getDecorView());
    }

    private void send(String text) {
        // Opens the chat input first; the send button acts on whatever text the input holds.
        room.findViewById(R.id.live_chat).performClick();
        ((EditText) room.findViewById(R.id.playing_et_msg_content)).setText(text);
        room.findViewById(R.id.playing_btn_send_msg).performClick();
    }

    // taps the name in the last chat line that holds it
    private void tapName(String nickname) throws Exception {
        waitFor(() -> shown().contains(nickname));
        ListView chat = (ListView) ((ViewGroup) room.findViewById(R.id.live_chat_fragment)).getChildAt(0);
        // Walks from the last item back, so the most recent line with the name is used; a line
        // counts only if it is Spanned and has a clickable span.
        for (int i = chat.getCount() - 1; i >= 0; i--) {
            CharSequence line = (CharSequence) chat.getItemAtPosition(i);
            if (line.toString().contains(nickname) && line instanceof Spanned) {
                ClickableSpan[] names = ((Spanned) line).getSpans(0, line.length(), ClickableSpan.class);
                if (names.length > 0) {
                    names[0].onClick(chat);
                    // Runs what the click posted, so the card is showing when the caller looks for
                    // it.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no name " + nickname + " in " + shown());
    }

    /**
     * Returns the latest dialog, which is the card or whatever else the last tap opened.
     */
    private Dialog card() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void confirm() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // In these confirm alerts the negative button carries out the action:
        // adminKicksBansAndUnbansAfterConfirming sees the frame go out only after this tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void sentLineAppearsForBothClientsAndEmptyTextSendsNothing() throws Exception {
        open("xiaoming", "123456");
        RoomHarness.Peer peer = harness.join("2002");
        send("主播好");
        waitFor(() -> shown().contains("主播好") && peer.heard("主播好"));
        // The input is cleared once a line has been sent.
        assertEquals("", ((EditText) room.findViewById(R.id.playing_et_msg_content)).getText().toString());

        // Clearing the frames makes the count below cover only the next two sends.
        peer.frames.clear();
        send("");
        send("再见");
        waitFor(() -> peer.heard("再见"));
        // Exactly one chat frame goes out, the one for 再见, so the empty send sent nothing.
        assertEquals(1, peer.frames.stream().filter(frame -> frame.contains("onSendMsg")).count());
    }

    @Test
    public void danmuCrossesTheScreenAndBroadcastCardSendsABroadcast() throws Exception {
        open("xiaoming", "123456");
        RoomHarness.Peer peer = harness.join("2002");
        // Starts watching before the send, so the danmu is recorded even after it has left its
        // channel.
        List<TextView> plain = watch(R.id.danA, R.id.danB);
        room.findViewById(R.id.input_type_button).performClick();
        EditText input = room.findViewById(R.id.playing_et_msg_content);
        assertEquals(room.getString(R.string.live_input_danmu_tip), input.getHint().toString());
        send("飘过");
        // Both sides are checked: the peer hears the bullet frame, and the local danmu has crossed
        // the screen.
        waitFor(() -> peer.heard("onNewBulletBarrage") && crossed(plain, "小明：飘过"));

        // broadcast mode leaves danmu mode and sends a broadcast, paid with the user's card
        List<TextView> broadcast = watch(R.id.broadcastDanmuA, R.id.broadcastDanmuB);
        room.findViewById(R.id.iv_broadcast_card).performClick();
        // Choosing broadcast mode unchecks the danmu toggle.
        assertFalse(((ToggleButton) room.findViewById(R.id.input_type_button)).isChecked());
        send("大家好");
        // The broadcast goes out as a frame with btype 8 and runs in the broadcast channels.
        waitFor(() -> peer.heard("\"btype\":8") && crossed(broadcast, "小明：大家好"));

        // a danmu sent before the room info is there clears the input too
        room.findViewById(R.id.input_type_button).performClick();
        LiveRoomInfoBean info = room.roomInfo;
        // With roomInfo null the danmu path runs without room info; it is restored afterwards so
        // later steps still find it.
        room.roomInfo = null;
        send("飘过");
        assertEquals("", input.getText().toString());
        room.roomInfo = info;
    }

    // the danmu texts that the channels show from now on
    private List<TextView> watch(int... channels) {
        List<TextView> shownTexts = new ArrayList<>();
        for (int id : channels) {
            ((ViewGroup) room.findViewById(id)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    shownTexts.add((TextView) child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        return shownTexts;
    }

    // whether the text has run from the right edge to beyond the left one
    private static boolean crossed(List<TextView> shownTexts, String text) {
        for (TextView danmu : shownTexts) {
            // A null parent means the channel has removed the view, and a negative translation
            // means it moved left; only both together count as crossed.
            if (danmu.getText().toString().equals(text) && danmu.getParent() == null && danmu.getTranslationX() < 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emojiGoesIntoTheInputAndIsDeletedWhole() throws Exception {
        open("xiaoming", "123456");
        room.findViewById(R.id.live_chat).performClick();
        EditText input = room.findViewById(R.id.playing_et_msg_content);
        input.setText("好");
        // The cursor sits after the one character, so the emoji is inserted at the end.
        input.setSelection(1);
        room.findViewById(R.id.playing_iv_emotion).performClick();
        GridView faces = (GridView) ((ViewGroup) room.findViewById(R.id.playing_gv_eomotions)).getChildAt(0);
        // The first face inserts its bracketed code as text.
        faces.performItemClick(null, 0, 0);
        assertEquals("好[微笑]", input.getText().toString());
        // The last grid item deletes, and it takes the whole bracketed code at once, leaving the
        // single character.
        faces.performItemClick(null, faces.getCount() - 1, faces.getCount() - 1);
        assertEquals("好", input.getText().toString());
    }

    @Test
    public void nameOpensTheCardAndSpeakAddressesThatUser() throws Exception {
        open("xiaoming", "123456");
        RoomHarness.Peer peer = harness.join("2002");
        // A public line from the peer puts uid 2002's name in the chat, so tapName can find it.
        peer.send("sendMsg", "{\"toUid\":\"0\",\"msg\":\"有人吗\",\"private\":false}");
        tapName("小红");
        card().findViewById(R.id.item_speak).performClick();
        // Gives the input and the top bar 200 ms to lay out before their positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // exit is hidden while typing: report stays clear of the anchor, the guards keep their room
        assertTrue(room.findViewById(R.id.live_report).getLeft() > room.findViewById(R.id.live_anchor_info_layout).getRight());
        assertTrue(room.findViewById(R.id.guard_layout).getWidth() > 0);
        EditText input = room.findViewById(R.id.playing_et_msg_content);
        assertEquals("对 小红 说：", input.getHint().toString());
        input.setText("我在");
        room.findViewById(R.id.playing_btn_send_msg).performClick();
        // The reply goes to the peer's uid, 2002, as the toUid field shows.
        waitFor(() -> peer.heard("我在") && peer.heard("\"toUid\":\"2002\""));
    }

    @Test
    public void anchorCardFollowsReportsAndOpensPrivateChat() throws Exception {
        open("xiaoming", "123456");
        room.findViewById(R.id.live_anchor_info_layout).performClick();
        card().findViewById(R.id.item_focus).performClick();
        // A line in the room confirms the follow.
        waitFor(() -> shown().contains("关注了主播"));

        room.findViewById(R.id.live_anchor_info_layout).performClick();
        card().findViewById(R.id.item_user_report).performClick();
        Intent report = shadowOf(room).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(CommonConstants.PERSONAL_REPORT, report.getIntExtra(IntentUtils.REPORT_TYPE_KEY, -1));
        assertEquals("81002", report.getStringExtra(IntentUtils.REPORT_ID_KEY));

        room.findViewById(R.id.live_anchor_info_layout).performClick();
        card().findViewById(R.id.item_chat).performClick();
        waitFor(() -> room.findViewById(R.id.live_conversation_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adminKicksBansAndUnbansAfterConfirming() throws Exception {
        // Signs in as an admin account, so the card offers manage.
        open("ajie", "112233");
        RoomHarness.Peer peer = harness.join("2002");
        peer.send("sendMsg", "{\"toUid\":\"0\",\"msg\":\"有人吗\",\"private\":false}");
        String[] answers = {"onBan", "onUnBan", "onTi"};
        // Paired by index with answers: ban, then unban through the same item, then kick.
        int[] items = {R.id.dialog_tv_banned, R.id.dialog_tv_banned, R.id.dialog_tv_ti};
        for (int i = 0; i < answers.length; i++) {
            tapName("小红");
            Dialog card = card();
            // the card learns from the server whether the user is banned: unban after a ban
            View manageItem = card.findViewById(R.id.item_user_manage);
            // The card's tag tells whether the user is banned: "false" in round 0, "true" in round
            // 1 after the ban, and "false" again in round 2 after the unban.
            String banned = String.valueOf(i == 1);
            waitFor(() -> banned.equals(manageItem.getTag()));
            manageItem.performClick();
            PopupWindow manage = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            manage.getContentView().findViewById(items[i]).performClick();
            // Nothing is sent before the confirm tap.
            assertFalse(peer.heard(answers[i] + "\""));
            confirm();
            String answer = answers[i];
            waitFor(() -> peer.heard("\"" + answer + "\""));
        }
        // The kick frame names uid 2002 as its target.
        assertTrue(peer.heard("\"tiUid\":\"2002\""));
    }

    @Test
    public void bannedUserSeesTheTip() throws Exception {
        open("xiaoming", "123456");
        // Joins as uid 2003, which bans uid 2001, the signed-in user.
        RoomHarness.Peer admin = harness.join("2003");
        admin.send("ban", "{\"uid\":\"2001\"}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("你已被管理员禁言"));
    }

    @Test
    public void kickedUserIsToldAndKeptOutOfTheRoom() throws Exception {
        open("xiaoming", "123456");
        // The peer 2003 kicks uid 2001, the signed-in user.
        harness.join("2003").send("ti", "{\"uid\":\"2001\"}");
        waitFor(() -> shown().contains("你已被阿杰踢出直播间"));
        // the room tries again after its 2 s, is refused, stops its sockets and says why
        waitFor(() -> {
            // Moves the main looper on 100 ms per poll, so the room's retry runs and its toast
            // appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("60分钟后才能再进入");
        });
        // Once refused, the room has closed its chat socket.
        assertFalse(room.chatSocket.isConnected());
    }

    @Test
    public void activityCardOpensItsWebPageInABottomDialog() throws Exception {
        open("xiaoming", "123456");
        View activities = room.findViewById(R.id.activity_layout);
        // The activity card shows only after the room info comes in, and its image view may be
        // added later than the layout shows.
        waitFor(() -> activities.getVisibility() == View.VISIBLE && activities.findViewById(R.id.iv_image) != null);
        // a tap within a moment of another counts as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activities.findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveActivityDialogFragment dialog = (LiveActivityDialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("LiveActivityDialogFragment");
        // The web page opens as a dialog fragment found under its tag, and its dialog is showing.
        assertTrue(dialog != null && dialog.getDialog().isShowing());
    }
}
