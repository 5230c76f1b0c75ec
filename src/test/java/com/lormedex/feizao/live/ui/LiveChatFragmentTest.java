/*
 * Hosts the chat fragment as the room does, in a frame with the room's chat id, and feeds it one
 * line of each kind through its build methods. It checks the plain text of each adapter item, the
 * selection of the newest line, and the clickable sender name in the gift line. The fragment's
 * name-click callback, given at construction, reports the name and uid. A second test adds a line
 * before the fragment has a view.
 */
package com.lormedex.feizao.live.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveChatFragmentTest {

    /**
     * Collects name/uid pairs from the fragment's name-click callback.
     */
    private final List<String> clicked = new ArrayList<>();
    private LiveChatFragment chat;
    private ListView list;

    @Before
    public void setUp() {
        // the room puts the fragment into its live_chat_fragment frame
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.live_chat_fragment);
        activity.setContentView(frame);
        chat = new LiveChatFragment((name, uid) -> clicked.add(name + "/" + uid));
        // commitNow creates the view synchronously, so the ListView exists right after setUp.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.live_chat_fragment, chat).commitNow();
        // The fragment's root view is the ListView itself.
        list = (ListView) chat.getView();
    }

    @Test
    public void linesOfEachKindAppearAndANameTapReportsNameAndUid() {
        OnSendMsgBean msg = new OnSendMsgBean();
        msg.fromUid = "7";
        msg.fromNickName = "小明";
        msg.fromLevel = 18;
        msg.msg = "大家好";
        chat.addMessage(chat.buildChatMessage(true, msg));
        OnSendGifBean gift = new OnSendGifBean();
        gift.fromUid = "8";
        gift.fromNickName = "小红";
        gift.pName = "玫瑰";
        gift.num = 3;
        chat.addMessage(chat.buildGiftMessage(gift));
        OnLoginBean login = new OnLoginBean();
        login.uId = "9";
        login.nickName = "小刚";
        login.level = 2;
        // This one line goes through addTypedMessage with type 1; the expected text shows it like
        // the others.
        chat.addTypedMessage(chat.buildEnterMessage(login, " 来了"), 1);
        chat.addMessage(chat.buildUserActionMessage("9", "小刚", "1", "2", null, " 关注了主播", null, null, "0", null));
        chat.addMessage(chat.buildAdminNoticeMessage("9", "小刚", null, null, "被管理员", "老王", "禁言"));
        chat.addMessage(chat.buildUserNoticeMessage("9", "小刚", null, null, "被主播设为管理员"));
        chat.addMessage(chat.buildUserInfoMessage("9", "小刚", null, "3"));
        // System and kick lines take the notice path; the system one gets a prefix, as does the
        // tip added by addSystemTip.
        chat.addNoticeMessage(chat.buildSystemMessage("维护通知"));
        chat.addNoticeMessage(chat.buildTiMessage("小刚被踢出直播间"));
        chat.addMessage(chat.buildMessage("红方胜利"));
        chat.addSystemTip("网络不给力");

        String[] expected = {"Lv.18 小明：大家好", "小红 送了玫瑰 x3", "Lv.2 小刚 来了", "Lv.2 小刚 关注了主播",
                "小刚 被管理员 老王 禁言", "小刚 被主播设为管理员", "恭喜 小刚 升级到 Lv.3", "系统消息：维护通知",
                "小刚被踢出直播间", "红方胜利", "系统消息：网络不给力"};
        // Eleven lines in, eleven items, in the order they were added.
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], list.getAdapter().getItem(i).toString());
        }
        // the newest line is the one in view
        assertEquals(expected.length - 1, list.getSelectedItemPosition());

        // Item 1 is the gift line; building its row view yields the spanned text with click spans.
        TextView line = (TextView) list.getAdapter().getView(1, null, list);
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] names = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the sender's name is clickable, not the gift name.
        assertEquals(1, names.length);
        assertEquals("小红", text.subSequence(text.getSpanStart(names[0]), text.getSpanEnd(names[0])).toString());
        names[0].onClick(line);
        // The span reports the sender's nickname and fromUid.
        assertEquals("[小红/8]", clicked.toString());

        chat.clear();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void linesAddedBeforeTheViewExistsAreShown() {
        // A null callback is accepted when no name taps are expected.
        LiveChatFragment early = new LiveChatFragment(null);
        early.addMessage(early.buildMessage("欢迎"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Lines queued before onCreateView are put into the list once the view is made.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, early).commitNow();
        assertEquals("欢迎", ((ListView) early.getView()).getAdapter().getItem(0).toString());
    }
}
