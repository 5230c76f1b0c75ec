/*
 * Drives the room's activity card strip against a stub server, checking each step's effect on the
 * pager pages. setUp starts the server and hosts the layout in a fixed 300x400 slot of a bare
 * fragment activity. The one test then moves through a fixed order. Cards are parsed from the
 * server's room data and set, and page one shows rank and progress. A tap hands back the card,
 * whose page opens in the web dialog. A gift event updates the progress, new data replaces the
 * pages, and clearing empties the pager. Each step idles the main looper before it asserts.
 */
package com.lormedex.feizao.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormedex.feizao.R;
import com.lormedex.feizao.live.fragment.LiveActivityDialogFragment;
import com.lormedex.feizao.live.fragment.WebViewFragment;
import com.lormedex.feizao.live.model.LiveRoomActivityBean;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.ui.widget.banner.PagerIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class LiveActivityLayoutTest {

    /**
     * Serves the room data the cards come from and the page the dialog loads; it is started fresh
     * for each test and stopped in tearDown.
     */
    private StubServer server;
    private FragmentActivity activity;
    private LiveActivityLayout layout;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The layout gets a fixed size so the pager can lay out and create its pages.
        layout = new LiveActivityLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(layout, new LinearLayout.LayoutParams(300, 400));
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the room's activity cards as the room info brings them
    private List<LiveRoomActivityBean> cards() {
        return new Gson().fromJson(server.data.get("roomActivities"), new TypeToken<List<LiveRoomActivityBean>>() {}.getType());
    }

    /**
     * Finds the pager child whose tag equals the adapter position, since the pager's child order
     * need not follow positions. Returns null when no page for that position exists, as after the
     * card list shrinks.
     */
    private View page(int position) {
        ViewPager pager = layout.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Relies on every page carrying its position as an Integer tag.
            if ((int) pager.getChildAt(i).getTag() == position) return pager.getChildAt(i);
        }
        return null;
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowRankAndProgressTapOpensPageDialogGiftUpdatesProgress() {
        List<LiveRoomActivityBean> cards = cards();
        List<LiveRoomActivityBean> tapped = new ArrayList<>();
        layout.setData(cards);
        layout.setOnItemClickListener(tapped::add);
        // Setting data posts work to the main looper, so the pages exist only after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        // One indicator per card, so the stub data holds two cards.
        assertEquals(2, ((PagerIndicator) layout.findViewById(R.id.indicators)).getChildCount());
        assertEquals("小鹿：第1名\n阿星：第2名\n", text(0, R.id.tv_rank));
        // 23 props against a target of 10: the third round, 3 of 10
        assertEquals("3/10", text(0, R.id.tv_progress));
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) page(0).findViewById(R.id.progress_bar)).getProgressDrawable();
        // ClipDrawable levels run from 0 to 10000, so 3 of 10 becomes 3000.
        assertEquals(3000, ((ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress)).getLevel());
        // The second card has no rank or progress, so both its blocks are hidden rather than left
        // empty.
        assertEquals(View.GONE, page(1).findViewById(R.id.tv_rank).getVisibility());
        assertEquals(View.GONE, page(1).findViewById(R.id.group_progress).getVisibility());

        page(0).findViewById(R.id.iv_image).performClick();
        // The listener gets the very bean instance that was set, not a copy.
        assertSame(cards.get(0), tapped.get(0));
        // the room opens the card's page in the bottom web dialog
        String url = server.url() + tapped.get(0).logoJumpUrl;
        LiveActivityDialogFragment.newInstance(url, false).show(activity.getSupportFragmentManager(), "LiveActivityDialogFragment");
        // Idling lets the dialog and its child web fragment be attached and the page load be
        // issued.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LiveActivityDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        WebViewFragment web = (WebViewFragment) dialog.getChildFragmentManager().findFragmentById(R.id.container_url);
        // The first child of the fragment's view is MyWebView, which wraps the WebView whose
        // shadow records loads.
        ShadowWebView page = shadowOf((WebView) ((MyWebView) ((ViewGroup) web.getView()).getChildAt(0)).getView());
        assertEquals(url, page.getLastLoadedUrl());

        // a gift for activity 31: count 29, same target
        LiveRoomActivityBean gift = new LiveRoomActivityBean();
        gift.activityId = "31";
        gift.activityPropertyCount = 29;
        gift.targetNum = LiveRoomActivityBean.SAME_TARGET;
        layout.updateActivity(gift);
        shadowOf(Looper.getMainLooper()).idle();
        // 29 wraps by the same target of 10 as 23 did, so 29 gives 9 of 10. The rank text is left
        // unchanged because the gift carries none.
        assertEquals("9/10", text(0, R.id.tv_progress));
        assertEquals("小鹿：第1名\n阿星：第2名\n", text(0, R.id.tv_rank));

        // new cards: the pages show them alone
        layout.setData(cards().subList(1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        // After the new data the former second card sits at position 0, so its rank is hidden
        // there.
        assertEquals(View.GONE, page(0).findViewById(R.id.tv_rank).getVisibility());
        assertEquals(null, page(1));

        // room switch
        layout.clearData();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearData the pager keeps no page views at all.
        assertEquals(0, ((ViewPager) layout.findViewById(R.id.view_pager)).getChildCount());
    }
}
