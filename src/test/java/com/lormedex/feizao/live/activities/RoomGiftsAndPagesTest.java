/*
 * Checks what a signed-in user can do in a room: send gifts, recharge, resend through the bonus
 * countdown, manage fans medals, view the hot rank, open the pages its buttons start, and open the
 * game list. setUp signs in through the sign-in screen before each test, and each test then opens
 * its room from a recommend card, so the room loads with that user's 500-coin balance. sendGift
 * drives the gift panel, watchBonus records whether the bonus animation was ever visible, and
 * startedPage names the next page the room started. Server replies arrive on I/O threads and take
 * effect as the main looper idles, so assertions wait through waitFor.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.ShareDialogActivity;
import com.lormedex.feizao.common.AppConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.live.fragment.GameListDialogFragment;
import com.lormedex.feizao.live.ui.FansMedalGetDialog;
import com.lormedex.feizao.ui.MyWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The room opened from an anchor card by a signed-in user: gifts (the panel, a sent gift, the
 * recharge dialog, the bonus countdown), fans medals, the hot rank, the pages its buttons open, games.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomGiftsAndPagesTest {

    /**
     * Starts the stub server before each test and stops it after, and resets the signed-in user,
     * so every test signs in afresh.
     */
    @Rule
    public final RoomHarness harness = new RoomHarness();
    /**
     * Assigned in each test rather than in setUp, because tests choose their own card and one
     * changes a setting before opening.
     */
    private LiveBaseActivity room;

    @Before
    public void setUp() throws Exception {
        // 小明 has 500 coins
        RoomHarness.signIn("xiaoming", "123456");
    }

    // the gift button's panel, the gift at position chosen and sent
    private Dialog sendGift(int position) {
        room.findViewById(R.id.playing_rl_gift).performClick();
        // The panel is taken as the newest dialog, so no other dialog may open between the click
        // and this call.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        GridView grid = panel.findViewById(R.id.gv_gifts);
        // The position is passed as both position and id, with no item view; this selects the gift
        // the send button then sends.
        grid.performItemClick(null, position, position);
        panel.findViewById(R.id.btn_gift_send).performClick();
        return panel;
    }

    private static boolean shown(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.getVisibility() == View.VISIBLE;
    }

    // whether the bonus times animation shows from now on
    private boolean[] watchBonus() {
        View bonus = room.findViewById(R.id.live_gift_rl_bonus_times);
        boolean[] shown = {false};
        // The flag is ORed on every layout pass, so once the bonus view has been seen visible it
        // stays true even after the view hides again; the one-element array lets the lambda change
        // it.
        bonus.getViewTreeObserver().addOnGlobalLayoutListener(() -> shown[0] |= shown(bonus));
        return shown;
    }

    // the page the room started last, with its URL for a web page
    private String startedPage() {
        // Each call takes the next started intent not yet read, so successive calls walk through
        // the pages in the order they were started.
        Intent page = shadowOf(room).getNextStartedActivity();
        Map<?, ?> webInfo = (Map<?, ?>) page.getSerializableExtra("webinfo");
        // The regex strips everything up to the last dot, leaving the simple class name; a web
        // page adds a space and its URL, e.g. "WebViewActivity " followed by the recharge URL.
        return page.getComponent().getClassName().replaceAll(".*\\.", "") + (webInfo == null ? "" : " " + webInfo.get("url"));
    }

    @Test
    public void aSentGiftPlaysItsEffectFillsAComboSlotAndLowersTheBalance() throws Exception {
        room = harness.openFromCard(2);
        boolean[] bonus = watchBonus();
        Dialog panel = sendGift(1);
        // the slot shows for some seconds; the effect plays with the gift's tip over it
        View slot = room.findViewById(R.id.item_gift_group3);
        TextView effectTip = room.findViewById(R.id.item_gif_gift_name);
        // The slot shows only for some seconds and may hide before the effect's tip updates, so
        // the last text seen while it was visible is kept.
        String[] slotText = {""};
        waitFor(() -> {
            slotText[0] = shown(slot) ? RoomHarness.texts(slot) : slotText[0];
            return !slotText[0].isEmpty() && effectTip.getText().toString().contains("玫瑰");
        });
        assertTrue(slotText[0], slotText[0].contains("小明") && slotText[0].contains("玫瑰"));
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        TextView coins = panel.findViewById(R.id.tv_gift_coin);
        // The rose at position 1 costs 10, so 500 coins drop to 490.
        assertTrue(coins.getText().toString(), coins.getText().toString().contains("490"));
        // no bonus times for a rose; the anchor's 5200 earned coins grow by its 10
        assertFalse(bonus[0]);
        // The anchor's earned total grows by the same 10, from 5200 to 5210.
        assertEquals("5210", ((TextView) room.findViewById(R.id.playing_p_total)).getText().toString());
    }

    @Test
    public void tooFewCoinsAskToRechargeAndOpenTheRechargePage() throws Exception {
        room = harness.openFromCard(2);
        sendGift(2);
        // Gift 2 costs more than the balance, so the recharge dialog replaces the panel as the
        // latest dialog; the test waits until the latest dialog has no gift grid.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_gifts) == null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.live_blance_lack_tip_for_gift), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so idling must run it before
        // the started page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WebViewActivity " + AppConfig.BASE_URL + "/web/recharge.html?via=room", startedPage());
    }

    @Test
    public void ownGiftPlaysItsBonusTimesAndStartsTheBonusCountdownWhoseButtonSendsItAgain() throws Exception {
        room = harness.openFromCard(2);
        boolean[] bonus = watchBonus();
        // The panel's coin text is kept so the balance can be read again after the countdown
        // button resends the gift.
        TextView coins = sendGift(0).findViewById(R.id.tv_gift_coin);
        View countdown = room.findViewById(R.id.live_gift_rl_count_bonus_times);
        // An own gift at position 0 must both start the countdown and play the bonus animation.
        waitFor(() -> shown(countdown) && bonus[0]);
        room.findViewById(R.id.live_gift_bonus_times_btn_count_time).performClick();
        // Reaching 498 shows that the countdown button's resend was charged; the countdown stays
        // up afterwards.
        waitFor(() -> coins.getText().toString().contains("498"));
        assertTrue(shown(countdown));
    }

    @Test
    public void fansMedalsLoadAreTakenOffAndWornAndAFirstGiftBringsTheAnchorsMedal() throws Exception {
        room = harness.openFromCard(2);
        ListView medals = room.findViewById(R.id.lv_fans_medal);
        // The medal list loads from the server after the room opens and holds two medals.
        waitFor(() -> medals.getAdapter() != null && medals.getAdapter().getCount() == 2);
        TextView hint = room.findViewById(R.id.tv_medal_msg);
        // Opening the medal area shows the emblem view at once, without waiting on the server.
        room.findViewById(R.id.ry_medal_open).performClick();
        assertTrue(shown(room.findViewById(R.id.view_fans_emblem)));
        // 小鹿's medal is worn: take it off, then wear 七七's
        medals.getAdapter().getView(0, null, medals).findViewById(R.id.btn_medal_wear).performClick();
        waitFor(() -> shown(hint) && hint.getText().toString().equals(room.getString(R.string.live_fans_medal_no_adorn_control)));
        // Wearing the medal in row 1 hides the hint again once the server has confirmed it.
        medals.getAdapter().getView(1, null, medals).findViewById(R.id.btn_medal_wear).performClick();
        waitFor(() -> !shown(hint));
        assertEquals("佩戴成功", ShadowToast.getTextOfLatestToast());

        // a first gift to 阿宁 makes a fan of her
        sendGift(0);
        // A first gift to this room's anchor earns that anchor's medal, shown in its own dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FansMedalGetDialog);
        String message = RoomHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message, message.contains("阿宁"));
    }

    @Test
    public void theHotRankBadgeShowsThePopupWithTheAnchorsRank() throws Exception {
        // 小鹿's room has the most audience
        room = harness.openFromCard(1);
        // The popup shows on the click itself, but its rank text fills in only after the server
        // replies.
        room.findViewById(R.id.hot_rank_now_rank).performClick();
        assertTrue(room.hotRankPopup.isShowing());
        TextView rank = room.hotRankPopup.getContentView().findViewById(R.id.tv_hot_rank);
        waitFor(() -> rank.getText().toString().equals("当前热门第 1 名"));
    }

    @Test
    public void guardRankWelfareAndShareOpenTheirPages() throws Exception {
        // Set to false before opening, this overrides the rule's setting, so this visit counts as
        // a first visit and the welfare box effect shows.
        UserInfoConfig.getInstance().updateIsShowWelfareBoxAnim(false);
        room = harness.openFromCard(2);
        room.findViewById(R.id.guard_arrow).performClick();
        // The guard page's URL carries the anchor's mid, 81002 for room 1002.
        assertEquals("WebViewActivity " + AppConfig.BASE_URL + "/web/guard.html?mid=81002", startedPage());
        room.findViewById(R.id.playing_ranking_layout_show).performClick();
        Intent rank = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("1002", rank.getStringExtra("rid"));
        // a new user's welfare, with the time left
        View welfare = room.findViewById(R.id.live_new_user_welfare_layout);
        assertTrue(shown(welfare));
        String left = ((TextView) room.findViewById(R.id.live_new_user_welfare_tv)).getText().toString();
        // The welfare timer starts at three minutes and may tick once before it is read, so either
        // value passes.
        assertTrue(left, left.startsWith("02:59") || left.startsWith("03:00"));
        welfare.performClick();
        assertEquals("WebViewActivity " + AppConfig.BASE_URL + "/web/welfare.html", startedPage());
        // the room's share title, content and link
        room.findViewById(R.id.live_share).performClick();
        Intent share = shadowOf(room).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // Title, content and link are joined with spaces, so a single comparison checks all three
        // extras.
        assertEquals("我在直播间等你 快来一起看直播吧 " + AppConfig.BASE_URL + "/web/share.html",
                share.getStringExtra("title") + " " + share.getStringExtra("content") + " " + share.getStringExtra("link"));
        // a first visit: the welfare box after timeWait and its effect; its page's refused Alipay order is told
        View box = room.findViewById(R.id.rl_welfare_box);
        // Up to 100 rounds: each sleeps 10 ms of real time for background threads and advances the
        // looper 200 ms, about 20 s of looper clock for the delayed box.
        for (int i = 0; i < 100 && !shown(box); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shown(box));
        box.performClick();
        // The web view field is private, so it is read by reflection.
        Field lucky = LiveBaseActivity.class.getDeclaredField("luckyBoxWebView");
        lucky.setAccessible(true);
        // MyWebView's getView gives the WebView whose shadow holds the JS interfaces registered on
        // it, including "gBridge".
        WebView page = (WebView) ((MyWebView) lucky.get(room)).getView();
        ((LiveBaseActivity.AlipayJsBridge) shadowOf(page).getJavascriptInterface("gBridge")).alipay("0");
        waitFor(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused order leaves the room open.
        assertFalse(room.isFinishing());
    }

    @Test
    public void theGameButtonShowsWithItsDotAndOpensTheGameList() throws Exception {
        room = harness.openFromCard(2);
        View games = room.findViewById(R.id.rl_game);
        // The game button shows only after the game info loads, with its unread dot visible.
        waitFor(() -> shown(games));
        assertTrue(shown(room.findViewById(R.id.iv_game_unread)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        games.performClick();
        // Idling commits the dialog fragment's transaction before the fragment is looked up by its
        // tag; opening the list also clears the unread dot.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("GameListDialogFragment") instanceof GameListDialogFragment);
        assertFalse(shown(room.findViewById(R.id.iv_game_unread)));
    }
}
