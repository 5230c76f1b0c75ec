/*
 * Checks three custom widgets created in code rather than inflated: SuperLoadingLayout's state
 * switching and retry, BannerView's handling of an empty list, and CornerLayout's rounded
 * clipping. NATIVE graphics mode makes Robolectric draw into real bitmaps, so the clipping test
 * can read pixel colours.
 */
package com.lormedex.feizao.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormedex.feizao.R;
import com.lormedex.feizao.ui.widget.banner.BannerView;
import com.lormedex.feizao.ui.widget.banner.PagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadingLayoutShowsOneViewPerStateAndRetriesFromError() {
        SuperLoadingLayout layout = new SuperLoadingLayout(context);
        View content = new View(context);
        layout.addView(content);
        // Calling onFinishInflate by hand, as inflation would, makes the layout add its loading,
        // empty and error views after the content at index 0; the test relies on these being
        // children 1 to 3 in that order.
        layout.onFinishInflate();
        View loading = layout.getChildAt(1), empty = layout.getChildAt(2), error = layout.getChildAt(3);
        // Row i holds the expected visibility of each view after states[i]: exactly one view is
        // VISIBLE and the rest are GONE.
        int[][] expected = {
                // loading, content, empty, error
                {View.VISIBLE, View.GONE, View.GONE, View.GONE},
                {View.GONE, View.GONE, View.VISIBLE, View.GONE},
                {View.GONE, View.GONE, View.GONE, View.VISIBLE},
                {View.GONE, View.VISIBLE, View.GONE, View.GONE},
        };
        int[] states = {SuperLoadingLayout.STATE_LOADING, SuperLoadingLayout.STATE_EMPTY,
                SuperLoadingLayout.STATE_ERROR, SuperLoadingLayout.STATE_SUCCESS};
        for (int i = 0; i < states.length; i++) {
            layout.setCurrentState(states[i]);
            int[] shown = {loading.getVisibility(), content.getVisibility(), empty.getVisibility(), error.getVisibility()};
            // Rows are compared as strings so a failure prints both rows, and the message names
            // the state value.
            assertEquals("state " + states[i], java.util.Arrays.toString(expected[i]), java.util.Arrays.toString(shown));
        }

        final int[] loads = {0};
        layout.setOnStartLoadDataListener(() -> loads[0]++);
        // Setting the listener does not start a load by itself.
        assertEquals(0, loads[0]);
        layout.setCurrentState(SuperLoadingLayout.STATE_ERROR);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clicking the error view calls the listener once and switches the layout back to loading,
        // so a retry shows the loading view and not the error.
        error.performClick();
        assertEquals(1, loads[0]);
        assertEquals(SuperLoadingLayout.STATE_LOADING, layout.getCurrentState());
    }

    @Test
    public void bannerMadeInCodeShowsItsListAgainAfterAnEmptyOne() {
        BannerView banner = new BannerView(context);
        List<String> items = Arrays.asList("a", "b", "c");
        banner.setData(items);
        // The pager is child 0 and the indicator child 1, with one indicator child per item, three
        // here.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(3, ((PagerIndicator) banner.getChildAt(1)).getChildCount());
        banner.setData(Collections.emptyList());
        // An empty list removes the pager's adapter, and the next non-empty list must set a new
        // adapter so the banner is not left blank.
        assertNull(pager.getAdapter());
        banner.setData(items);
        assertNotNull(pager.getAdapter());
    }

    @Test
    public void cornerLayoutClipsToItsRadii() {
        // Only the top-left and bottom-right corners get a 40px radius; the other two corners stay
        // square.
        CornerLayout layout = new CornerLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topLeftRadius, "40px")
                .addAttribute(R.attr.bottomRightRadius, "40px")
                .build());
        layout.setBackgroundColor(Color.RED);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // (1,1) lies outside the top-left arc, whose centre is (40,40) about 55px away, so it is
        // clipped to transparent, and (98,98) likewise; (98,1) and (1,98) sit in the square
        // corners and keep the red background.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.RED, bitmap.getPixel(98, 1));
        assertEquals(Color.RED, bitmap.getPixel(1, 98));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(98, 98));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }
}
