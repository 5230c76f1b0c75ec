/*
 * Tests MainActivity's recommend page against a StubServer whose data supplies the banners and
 * anchors and can inject errors. show builds the activity in two stages. After create and start
 * the page must be loading. After postCreate, resume and visible it waits for the requested
 * SuperLoadingLayout state. Helpers read card texts, change anchor titles in the stub data, draw
 * the window so paging moves on, and send synthetic drags.
 */
package com.lormedex.feizao.home;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.MainActivity;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.ui.widget.SuperLoadingLayout;
import com.lormedex.feizao.ui.widget.banner.BannerView;
import com.lormedex.feizao.ui.widget.recyclerview.SpaceItemDecoration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.lormedex.feizao.api.ApiPaths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class HomeRecommendFragmentTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the start with its recommend page, from loading to the given state
    private void show(int state) throws Exception {
        // Stops at start so the page can be checked as loading before the rest of the lifecycle
        // runs.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = start.get();
        // Commits the fragment now, so the loading pager exists when state() reads it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(SuperLoadingLayout.STATE_LOADING, state());
        start.postCreate(null).resume().visible();
        // The reply arrives on another thread, so the state is polled.
        waitFor(() -> state() == state);
    }

    private SuperLoadingLayout pager() {
        return activity.findViewById(R.id.loading_pager);
    }

    private int state() {
        return pager().getCurrentState();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void setTitle(int anchor, String title) {
        // Changes one anchor's stored title so that a later reload can be told apart from the
        // first load.
        server.data.getAsJsonArray("anchors").get(anchor).getAsJsonObject().addProperty("announcement", title);
    }

    // draws the screen, which also moves scrolling pages on
    private void look() {
        View screen = activity.getWindow().getDecorView();
        // Drawing into an offscreen bitmap the size of the window runs the draw pass that moves
        // the pager's scroll on; a window of zero size would make createBitmap throw.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // a finger from y0 to y1 and up, on the view
    private static void drag(View view, int y0, int y1) {
        // All events share one timestamp, so the gesture takes no time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Steps toward y1 by at most 50 px per move, the last step landing exactly on y1; from 100
        // to 400 the moves go to 100, 150, and so on up to 350. When y0 equals y1 no move is sent,
        // which makes the gesture a tap.
        for (int y = y0; y != y1; y += Integer.signum(y1 - y0) * Math.min(50, Math.abs(y1 - y))) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsBannerOverAnchorGrid() throws Exception {
        show(SuperLoadingLayout.STATE_SUCCESS);
        RecyclerView list = list();
        // Position 0 holds the banner, as wide as the list, above the anchor cards.
        assertTrue(list.getChildAt(0) instanceof BannerView);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // Cards 1 to 3 are, in the stub's order, a hot PK anchor, an anchor with a default tag,
        // and a hot boss anchor.
        View hotPk = list.getChildAt(1), tag = list.getChildAt(2), hotBoss = list.getChildAt(3);
        assertEquals("今晚唱到十二点 12860 北京",
                text(hotPk, R.id.tv_name) + " " + text(hotPk, R.id.tv_number) + " " + text(hotPk, R.id.tv_location));
        assertEquals("热门", text(hotPk, R.id.tv_hot_tag));
        assertEquals(View.VISIBLE, hotPk.findViewById(R.id.iv_pk_icon).getVisibility());
        TextView tagText = tag.findViewById(R.id.tv_default_tag);
        assertEquals("新人", tagText.getText().toString());
        // The default tag's color is read from the GradientDrawable behind the tag text.
        assertEquals(Color.parseColor("#3cb4ff"), ((GradientDrawable) tagText.getBackground()).getColor().getDefaultColor());
        assertEquals(View.INVISIBLE, tag.findViewById(R.id.rl_hot).getVisibility());
        assertEquals(View.VISIBLE, hotBoss.findViewById(R.id.rl_hot).getVisibility());
        assertEquals("神兽在此", text(hotBoss, R.id.tv_zj_boss));
        assertEquals(View.GONE, hotBoss.findViewById(R.id.iv_pk_icon).getVisibility());
        // Images load asynchronously, so the cover and tag images are awaited until both are
        // bitmaps.
        waitFor(() -> ((ImageView) hotPk.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) hotPk.findViewById(R.id.iv_tag_bg)).getDrawable() instanceof BitmapDrawable);

        // Tapping a card starts the live room with a map under anchor_rid that holds the room id
        // and a play URL built on the server's address.
        hotPk.performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lormedex.feizao.live.activities.LiveBaseActivity", room.getComponent().getClassName());
        Map<?, ?> params = (Map<?, ?>) room.getSerializableExtra("anchor_rid");
        assertEquals("1001", params.get("rid"));
        assertEquals(server.url() + "/live/1001.flv", params.get("videoPlayUrl"));
    }

    @Test
    public void noBannerShowsPlainGrid() throws Exception {
        // Without banners the first child is an anchor card and the list holds six items, spaced
        // by a SpaceItemDecoration.
        server.data.remove("banners");
        show(SuperLoadingLayout.STATE_SUCCESS);
        assertEquals("今晚唱到十二点", text(list().getChildAt(0), R.id.tv_name));
        assertEquals(6, list().getAdapter().getItemCount());
        assertTrue(list().getItemDecorationAt(0) instanceof SpaceItemDecoration);
    }

    @Test
    public void failedLoadShowsErrorViewAndTapReloads() throws Exception {
        // Room requests fail with code 1 and this message until the error is set back to 0 with no
        // message.
        server.setError(ApiPaths.ROOMS_PATH, 1, "维护中");
        show(SuperLoadingLayout.STATE_ERROR);
        assertEquals("维护中", ShadowToast.getTextOfLatestToast());
        server.setError(ApiPaths.ROOMS_PATH, 0, null);
        // Child 3 of the loading pager is tapped as its error view, which starts a reload.
        pager().getChildAt(3).performClick();
        waitFor(() -> state() == SuperLoadingLayout.STATE_SUCCESS);

        // server down while loading more
        server.stop();
        // Scrolling to the end asks for the next page; with the server stopped that request fails,
        // and the whole pager goes to error with the network-error toast.
        list().scrollBy(0, 10000);
        waitFor(() -> state() == SuperLoadingLayout.STATE_ERROR);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        server = StubServer.start();
        pager().getChildAt(3).performClick();
        waitFor(() -> state() == SuperLoadingLayout.STATE_SUCCESS);
        // Returns to the top first, so the next large scroll reaches the end again and loads the
        // second page.
        list().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list().scrollBy(0, 10000);
        // 13 items after loading more: the first page's 7 (banner plus six anchors) and six more.
        waitFor(() -> list().getAdapter().getItemCount() == 13);
    }

    @Test
    public void pullDownReloadsPullUpAppendsNothingShowsEmptyView() throws Exception {
        show(SuperLoadingLayout.STATE_SUCCESS);
        RecyclerView list = list();
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        setTitle(0, "新标题");
        // A drag 300 px down on the list's parent pulls to refresh.
        drag((View) list.getParent(), 100, 400);

        // The refresh replaces the list rather than adding to it: seven items again, with the
        // changed title in the first anchor card.
        waitFor(() -> list.getAdapter().getItemCount() == 7 && "新标题".equals(text(list.getChildAt(1), R.id.tv_name)));

        server.data.remove("banners");
        server.data.remove("anchors");
        // With no banners and no anchors, the refresh ends in the empty state.
        drag((View) list.getParent(), 100, 400);
        waitFor(() -> state() == SuperLoadingLayout.STATE_EMPTY);
    }

    @Test
    public void tabTappedAgainScrollsToTopAndRefreshes() throws Exception {
        show(SuperLoadingLayout.STATE_SUCCESS);
        list().scrollBy(0, 100);
        assertTrue(list().canScrollVertically(-1));
        setTitle(0, "新标题");
        // the recommend tab, selected at start, tapped again
        RecyclerView tabs = activity.findViewById(R.id.recyclerView_menu);
        // Child 1 of the tab list is the recommend tab.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The re-tap puts the list back at the top, and the refreshed data then shows the new
        // title.
        assertFalse(list().canScrollVertically(-1));
        waitFor(() -> "新标题".equals(text(list().getChildAt(1), R.id.tv_name)));
    }

    @Test
    public void bannerPagesByItselfAndOpensItsLink() throws Exception {
        show(SuperLoadingLayout.STATE_SUCCESS);
        BannerView banner = (BannerView) list().getChildAt(0);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        int first = pages.getCurrentItem();
        // 5.5 s of clock lets the banner's timer fire once, and look() then draws so the page
        // change completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        look();
        assertEquals(first + 1, pages.getCurrentItem());
        // A drag that does not move acts as a tap on the current banner page.
        drag(banner, 60, 60);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // This page's link opens in WebViewActivity, with the URL under "url" in the webinfo map.
        assertEquals(server.url() + "/web/rank.html", ((Map<?, ?>) web.getSerializableExtra("webinfo")).get("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        look();
        assertEquals(first + 2, pages.getCurrentItem());
        drag(banner, 60, 60);
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The next page's link goes out as an ACTION_VIEW intent instead of the in-app web view.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "/web/new.html", link.getDataString());
    }
}
