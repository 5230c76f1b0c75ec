/*
 * Exercises the in-room private chat panel hosted in a bare FragmentActivity: its conversation
 * list, the conversation it opens, the emoji board and the unread-count listener. openPanel builds
 * the activity and registers an unread listener for three unread conversation types. It then
 * attaches the panel with the anchor set, marks the helper as foreground and reopens the list.
 * Each test then drives the panel's views by id. unreadCounts and boardEvents collect callbacks in
 * order, so tests compare either the latest value or the whole sequence. Ids carry
 * System.nanoTime() so that conversations from one test stay apart from those of another.
 */
package com.lormedex.feizao.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.LiveRoomModeratorBean;
import com.lormedex.feizao.rongcloud.act.RongCloudConversationFragment;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.model.ConversationTypes;
import com.lormedex.feizao.rongcloud.model.RongConversationModel;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    /**
     * Every unread total the listener reports, in order; tests treat the last entry as the current
     * total.
     */
    private final List<Integer> unreadCounts = new ArrayList<>();
    /**
     * Board callbacks are recorded as words so that a whole open-and-close sequence can be
     * compared as one string.
     */
    private final List<String> boardEvents = new ArrayList<>();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private RongCloudLiveConversationListFragment panel;
    private LiveRoomModeratorBean anchor;

    @Before
    public void openPanel() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // as the room registers it
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCounts::add,
                ConversationTypes.UNREAD_TYPES[0], ConversationTypes.UNREAD_TYPES[1], ConversationTypes.UNREAD_TYPES[2]);
        anchor = new LiveRoomModeratorBean();
        anchor.id = "anchor-" + System.nanoTime();
        anchor.trueName = "小鹿";
        panel = new RongCloudLiveConversationListFragment();
        panel.setAnchorInfo(anchor);
        panel.setEmotionBroadListener(new RongCloudConversationFragment.EmotionBroadListener() {
            @Override
            public void onBoardExpanded(int height) {
                // A zero height is recorded differently, so the expected "[expanded, collapsed]"
                // also checks that the board reported a real height.
                boardEvents.add(height > 0 ? "expanded" : "expanded flat");
            }

            @Override
            public void onBoardCollapsed() {
                boardEvents.add("collapsed");
            }
        });
        // commitNow attaches the fragment synchronously, so its views exist when
        // reOpenConversationList runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        RongCloudHelper.getInstance().setForeground(true);
        panel.reOpenConversationList();
    }

    @After
    public void closeRoom() {
        // the IM stand-in lives on: the panel stops listening
        controller.pause().stop().destroy();
    }

    @Test
    public void panelListsAnchorAndSentMessageShowsInConversation() {
        ListView list = activity.findViewById(R.id.conversation_list);
        // Makes the ListView create its rows so that child 0 can be read.
        shadowOf(list).populateItems();
        assertEquals("小鹿", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        shadowOf(list).performItemClick(0);
        EditText input = activity.findViewById(R.id.conversation_input);
        View send = activity.findViewById(R.id.conversation_send);
        ListView messages = activity.findViewById(R.id.conversation_messages);
        send.performClick();
        // Clicking send with empty input adds nothing, so the message adapter still holds 0 items.
        assertEquals("an empty message is not sent", 0, messages.getAdapter().getCount());
        input.setText("主播好");
        send.performClick();
        // A sent message appears with the "我：" prefix and the input is cleared; the history check
        // confirms the text reached the IM store under the anchor's id.
        assertEquals("我：主播好", messages.getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
        assertEquals("主播好", RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, anchor.id).get(0).getContent());

        // the emoji board tells the room it opened and closed; a face goes into the input
        activity.findViewById(R.id.conversation_emoji).performClick();
        // Lets posted work finish so the board's grid exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup board = activity.findViewById(R.id.conversation_emoji_board);
        shadowOf((GridView) board.getChildAt(0)).performItemClick(0);
        // Picking the first face inserts its bracketed code into the input.
        assertEquals("[微笑]", input.getText().toString());
        activity.findViewById(R.id.conversation_emoji).performClick();
        assertEquals("[expanded, collapsed]", boardEvents.toString());

        // an answer in the open conversation shows and is read at once
        int heard = unreadCounts.size();
        RongIM.getInstance().receive(Conversation.ConversationType.PRIVATE, anchor.id, "欢迎");
        assertEquals("小鹿：欢迎", messages.getAdapter().getItem(1));
        // The last total is 0 because the open conversation is read at once; the growing list
        // shows the listener was called again and did not just keep an old 0.
        assertEquals(0, (int) unreadCounts.get(unreadCounts.size() - 1));
        assertTrue(unreadCounts.size() > heard);

        // opened from the list: back returns to it
        assertTrue(panel.onBackPressed());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void unreadListenerHearsNewMessageUntilItsConversationIsOpened() {
        String other = "user-" + System.nanoTime();
        // The total before the new message; one message from an unknown user must raise it by
        // exactly 1.
        int before = unreadCounts.get(unreadCounts.size() - 1);
        RongIM.getInstance().receive(Conversation.ConversationType.PRIVATE, other, "在吗");
        assertEquals(before + 1, (int) unreadCounts.get(unreadCounts.size() - 1));

        // the panel lists it after the anchor, with its count
        ListView list = activity.findViewById(R.id.conversation_list);
        shadowOf(list).populateItems();
        // The new conversation is at row 1, after the anchor, and shows its id followed by the
        // unread count in full-width brackets.
        assertEquals(other + "（1）", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // opened straight from the room (user card): reading it clears the count, back closes the panel
        RongConversationModel model = new RongConversationModel();
        model.setFromLive(true);
        model.setConversationTargetId(other);
        model.setConversationType(Conversation.ConversationType.PRIVATE);
        model.setUIConversationTitle("路人");
        panel.openConversation(model);
        // Opening a fromLive conversation reads it and brings the total back to its earlier value;
        // onBackPressed then returns false, leaving back to the host so the panel closes.
        assertEquals(before, (int) unreadCounts.get(unreadCounts.size() - 1));
        assertFalse(panel.onBackPressed());
    }
}
