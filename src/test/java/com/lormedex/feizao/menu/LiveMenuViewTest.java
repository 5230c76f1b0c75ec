/*
 * Drives the live-room tab bar inside a Robolectric-built MainActivity and checks which rows it
 * shows, which row is highlighted and what clicks do. Each test first calls start(), then reads
 * the bar through rows(), which idles the main looper and forces a layout so the RecyclerView
 * binds its children. The tab set comes from the shared AppConfig singleton. With no tabs
 * configured, the collapsed bar shows three of five tabs; an audit tab list limits the bar to
 * those tabs. tearDown clears that singleton because it outlives each test.
 */
package com.lormedex.feizao.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.AnchorSearchActivity;
import com.lormedex.feizao.activities.MainActivity;
import com.lormedex.feizao.activities.RankActivity;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.model.AuditModeTabBean;
import com.lormedex.feizao.model.MessageLiveStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveMenuViewTest {

    /**
     * Set by start(); menu() and the tests read views from it, so start() must run before either.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // AppConfig is a process-wide singleton, so an audit tab list left here would change what
        // the next test's activity shows.
        AppConfig.getInstance().tabs = null;
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so the bar has its initial tabs before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView menu() {
        return (RecyclerView) activity.findViewById(R.id.recyclerView_menu);
    }

    // the texts of the tab rows shown, the selected ones marked with *
    private List<String> rows() {
        // Pending main-thread work, such as an adapter update after a click, must run before
        // layout, or the rows would show the previous state.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = menu();
        // Without an explicit measure and layout the RecyclerView has no size and creates no
        // children; an exact width with unspecified height lets every row fit, so getChildCount()
        // equals the number of tabs shown.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each child is cast straight to TextView, so this helper relies on each row's root
            // view being the text itself.
            TextView name = (TextView) recycler.getChildAt(i);
            // Selection is read from View.isSelected, so a trailing "*" means that row reports
            // isSelected() true.
            texts.add(name.getText() + (name.isSelected() ? "*" : ""));
        }
        return texts;
    }

    @Test
    public void startShowsFirstThreeTabsWithConfiguredOneSelected() {
        start();
        // With no config, three tabs show and the middle one is highlighted.
        assertEquals(Arrays.asList("附近", "发现*", "热门"), rows());
    }

    @Test
    public void tappedTabIsSelectedAndReported() {
        start();
        // Lays the bar out once so that child index 2 exists to be clicked.
        rows();
        final int[] heard = {-1};
        // The array cell lets the lambda record the position; it starts at -1 so a missing
        // callback fails the assertion.
        MenuProvider.getInstance(activity).getMenuView().setTabSelectListener(position -> heard[0] = position);
        menu().getChildAt(2).performClick();
        assertEquals(2, heard[0]);
        assertEquals(Arrays.asList("附近", "发现", "热门*"), rows());
    }

    @Test
    public void expandShowsAllTabsAndTogglesBack() {
        start();
        activity.findViewById(R.id.iv_expand).performClick();
        // Expanding shows all five tabs and keeps the selection; the second click collapses the
        // bar back to three.
        assertEquals(Arrays.asList("附近", "发现*", "热门", "新人", "语聊"), rows());
        activity.findViewById(R.id.iv_expand).performClick();
        assertEquals(3, rows().size());
    }

    @Test
    public void auditConfigShowsOnlyItsTabsWithDefaultSelected() {
        AuditModeTabBean tabs = new AuditModeTabBean();
        tabs.showTabs = Arrays.asList("hot", "new", "chat");
        tabs.defaultTab = "new";
        // Set before start() because the activity reads the config while it is created.
        AppConfig.getInstance().tabs = tabs;
        start();
        assertEquals(Arrays.asList("热门", "新人*", "语聊"), rows());
        // three tabs: expand twice keeps them all
        activity.findViewById(R.id.iv_expand).performClick();
        activity.findViewById(R.id.iv_expand).performClick();
        assertEquals(Arrays.asList("热门", "新人*", "语聊"), rows());
        // a tab selected from outside the bar moves the highlight
        activity.onTabSelected(2);
        assertEquals(Arrays.asList("热门", "新人", "语聊*"), rows());
    }

    @Test
    public void buttonsOpenSearchAndRankAndAnnounceGoLive() {
        start();
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(AnchorSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_rank).performClick();
        assertEquals(RankActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The subscriber is registered only around the click and unregistered before the check; a
        // non-null event shows the live button posted a MessageLiveStartEvent during the click.
        LiveStartSubscriber subscriber = new LiveStartSubscriber();
        EventBus.getDefault().register(subscriber);
        activity.findViewById(R.id.iv_live).performClick();
        EventBus.getDefault().unregister(subscriber);
        assertNotNull(subscriber.event);
    }

    public static class LiveStartSubscriber {
        MessageLiveStartEvent event;

        @Subscribe
        public void onLiveStart(MessageLiveStartEvent event) {
            this.event = event;
        }
    }
}
