/*
 * Hosts each room view in a FrameLayout of a plain activity with the Choreographer paused.
 * Animations then move only as a test advances the main looper clock. show adds a view once and
 * lays it out at an exact size. idle advances the clock in frames of at most 16 ms so that each
 * animation frame runs. The touch helpers dispatch MotionEvents straight to a view and recycle
 * them afterwards. The views covered are the heart on a tap, the guard list, typed text, the emoji
 * panel, the hot rank popup, the medal dialog and the swipe back.
 */
package com.lormedex.feizao.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.lormedex.feizao.R;
import com.lormedex.feizao.emoji.EmojiHelper;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.ui.SwipeBackLayout;
import com.lormedex.feizao.ui.TypeTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The room's part-B views, each driven the way LiveBaseActivity drives it, in a plain host activity.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWidgetsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // animation frames come only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    // adds view to the window (once) and lays it out
    private void show(View view, int width, int height) {
        // A view already attached is only measured and laid out again, as after its adapter
        // changed.
        if (view.getParent() == null) {
            root.addView(view, new FrameLayout.LayoutParams(width, height));
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    // moves the clock one frame at a time, so animations see each frame
    private static void idle(long millis) {
        // 1500 ms runs as 93 steps of 16 ms and a final step of 12 ms.
        for (long step; millis > 0; millis -= step) {
            step = Math.min(16, millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    @Test
    public void aTapOnTheVideoFloatsAHeartThatFadesAndGoes() {
        CameraPreviewRelativeView cameraPreview = new CameraPreviewRelativeView(activity);
        FavorLayout favorLayout = new FavorLayout(activity);
        cameraPreview.addView(favorLayout, new RelativeLayout.LayoutParams(300, 600));
        show(cameraPreview, 300, 600);
        List<Float> offsets = new ArrayList<>();
        // as the room: a touch of the preview sends a flower, which floats a heart
        cameraPreview.setListener(new CameraPreviewRelativeView.CameraPreviewListener() {
            @Override
            public boolean onPreviewTouch(MotionEvent event) {
                favorLayout.addFavor();
                // Returning false leaves the event to the preview's own handling, which also
                // tracks drags.
                return false;
            }

            @Override
            public boolean onOffsetChanged(float scrollPercent) {
                offsets.add(scrollPercent);
                return false;
            }
        });
        touch(cameraPreview, MotionEvent.ACTION_DOWN, 100);
        touch(cameraPreview, MotionEvent.ACTION_UP, 100);
        touch(cameraPreview, MotionEvent.ACTION_DOWN, 100);
        touch(cameraPreview, MotionEvent.ACTION_UP, 100);
        // Two down/up pairs at the same x are two taps, so two hearts.
        assertEquals(2, favorLayout.getChildCount());
        // a drag is no tap: it reports how far it went
        touch(cameraPreview, MotionEvent.ACTION_DOWN, 0);
        touch(cameraPreview, MotionEvent.ACTION_MOVE, 150);
        touch(cameraPreview, MotionEvent.ACTION_UP, 150);
        assertEquals(2, favorLayout.getChildCount());
        // A drag of 150 px over a 300 px wide preview reports 150 / 300 = 0.5. It calls only
        // onOffsetChanged, so no heart is added.
        assertEquals("[0.5]", offsets.toString());

        idle(1500);
        View heart = favorLayout.getChildAt(0);
        // After 1.5 s the first heart has moved more than 100 px up and is partly faded.
        assertTrue("rises: " + heart.getTranslationY(), heart.getTranslationY() < -100);
        assertTrue("fades: " + heart.getAlpha(), heart.getAlpha() < 0.9f && heart.getAlpha() > 0f);
        idle(2000);
        // After a further 2 s both hearts have ended their animations and been removed.
        assertEquals(0, favorLayout.getChildCount());
    }

    private static void touch(View view, int action, float x) {
        // Every event has down time and event time 0 and y = 10, so only action and x vary.
        touch(view, MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void aTappedGuardIsReportedByItsPosition() {
        HorizontalListView guardListView = new HorizontalListView(activity);
        show(guardListView, 300, 60);
        ArrayAdapter<String> guards = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("小明", "阿宁")));
        List<Integer> tapped = new ArrayList<>();
        guardListView.setOnItemClickListener((parent, view, position, id) -> tapped.add(position));
        guardListView.setAdapter(guards);
        // The insert after setAdapter puts a third item at the front through the adapter's change
        // notice.
        guards.insert("七七", 0);
        // Laid out again so the list rebuilds its children from the changed adapter.
        show(guardListView, 300, 60);
        assertEquals(3, guardListView.getChildCount());
        // Children are placed left to right without overlap.
        assertTrue(guardListView.getChildAt(1).getLeft() >= guardListView.getChildAt(0).getRight());
        guardListView.getChildAt(1).performClick();
        // The listener gets the adapter position, 1, for the second child.
        assertEquals("[1]", tapped.toString());
    }

    @Test
    public void typingShowsTheTextLetterByLetterThenTellsItsEnd() {
        TypeTextView levelUpText = new TypeTextView(activity);
        show(levelUpText, 300, 50);
        StringBuilder events = new StringBuilder();
        levelUpText.setOnTypeViewListener(new TypeTextView.TypeViewListener() {
            @Override
            public void onTypeStart() {
                events.append("start:").append(levelUpText.getText()).append(' ');
            }

            @Override
            public void onTypeEnd() {
                events.append("end:").append(levelUpText.getText());
            }
        });
        // as showLevelUp types the anchor's name: 80 ms a letter after 350 ms
        levelUpText.startTypeDelayed("小鹿", 80, 350);
        idle(300);
        // At 300 ms the 350 ms delay has not passed, so no text and no events.
        assertEquals("", levelUpText.getText().toString());
        assertEquals("", events.toString());
        idle(50);
        // At 350 ms the first letter appears.
        assertEquals("小", levelUpText.getText().toString());
        idle(80);
        assertEquals("小鹿", levelUpText.getText().toString());
        // At 430 ms the second letter is in. The start event saw an empty text, so it fired before
        // the first letter was set.
        assertEquals("start: ", events.toString());
        idle(80);
        // At 510 ms, one interval after the last letter, the end event fires with the full text.
        assertEquals("start: end:小鹿", events.toString());
    }

    @Test
    public void emojiPickAndDeleteEditTheInput() {
        LinearLayout bottomPanel = new LinearLayout(activity);
        show(bottomPanel, 700, 400);
        EditText chatInput = new EditText(activity);
        chatInput.setText("你好");
        chatInput.setSelection(2);
        // as the room's emojiFaceListener: a face goes in at the cursor, a delete takes the face before it
        EmojiHelper emojiHelper = new EmojiHelper(activity, bottomPanel);
        emojiHelper.setEmojiListener(new EmojiHelper.OnFaceListener() {
            @Override
            public void onFaceSelected(SpannableString string) {
                // A face goes in at the cursor as a spanned string, so the cursor moves past it.
                chatInput.getText().insert(chatInput.getSelectionStart(), string);
            }

            @Override
            public void onFaceDeleted() {
                int end = chatInput.getSelectionStart();
                // Deletes from the last "[" before the cursor up to the cursor. After the insert
                // the cursor is at 6, lastIndexOf finds index 2, and delete(2, 6) leaves the
                // original two characters.
                chatInput.getText().delete(chatInput.getText().toString().lastIndexOf("[", end - 1), end);
            }
        });
        // EmojiHelper puts its face grid in the panel as the first child.
        GridView faces = (GridView) bottomPanel.getChildAt(0);
        faces.performItemClick(null, 0, 0);
        assertEquals("你好[微笑]", chatInput.getText().toString());
        // The inserted face carries one ImageSpan over its text.
        assertEquals(1, chatInput.getText().getSpans(0, chatInput.length(), ImageSpan.class).length);
        // The last grid item is the delete key.
        faces.performItemClick(null, faces.getCount() - 1, faces.getCount() - 1);
        assertEquals("你好", chatInput.getText().toString());
    }

    @Test
    public void theHotRankAndTheNewMedalShowWhatTheRoomHandsThem() {
        HotRankPopup hotRankPopup = new HotRankPopup(activity);
        hotRankPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
        LiveHotRank rank = new LiveHotRank();
        rank.rank = "3";
        // The rank is shown from the bean's rank field; the room id is passed alongside.
        hotRankPopup.updateRank(rank, "1001");
        assertEquals("当前热门第 3 名", ((TextView) hotRankPopup.getContentView().findViewById(R.id.tv_hot_rank)).getText().toString());
        // A tap anywhere on the popup's content dismisses it.
        hotRankPopup.getContentView().performClick();
        assertFalse(hotRankPopup.isShowing());

        // as showFansMedalGetTip builds it
        FansMedalGetDialog dialog = new FansMedalGetDialog(activity);
        // The string is given an HTML line break and a font tag. The shown text has a newline and
        // no markup, so the dialog parses the message as HTML.
        dialog.setMessage(activity.getString(R.string.live_fans_medal_get_msg, "<br>", "<font color = '#ff0071'>小鹿</font>"));
        dialog.show();
        assertEquals("恭喜成为主播的粉丝\n获得粉丝勋章 小鹿",
                ((TextView) dialog.findViewById(R.id.tv_fans_medal_msg)).getText().toString());
        // The OK button closes the dialog.
        dialog.findViewById(R.id.btn_fans_medal_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSwipeFromTheLeftEdgeLeavesTheRoomUnlessTheInputIsOpen() {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(activity);
        swipeBackLayout.addView(new View(activity));
        show(swipeBackLayout, 600, 800);
        // Attached to the activity, so a completed swipe finishes it.
        swipeBackLayout.attachToActivity(activity);
        // as setInputVisible: no swipe while the input bar is up
        swipeBackLayout.setScrollEnable(false);
        // With scrolling off, the whole edge swipe is ignored and the activity stays open.
        swipe(swipeBackLayout);
        assertFalse(activity.isFinishing());
        swipeBackLayout.setScrollEnable(true);
        swipe(swipeBackLayout);
        // The scroll settles through computeScroll, which is called each 16 ms frame, up to 60
        // frames, until the activity finishes.
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            idle(16);
            swipeBackLayout.computeScroll();
        }
        assertTrue(activity.isFinishing());
    }

    // a finger from the left edge to the middle, slowly
    private static void swipe(View view) {
        long time = 0;
        touch(view, MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, 2, 400, 0));
        for (int x = 2; x <= 302; x += 20) {
            touch(view, MotionEvent.obtain(0, time += 50, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        touch(view, MotionEvent.obtain(0, time + 50, MotionEvent.ACTION_UP, 302, 400, 0));
    }

    private static void touch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Each event is recycled once dispatched, since the helpers obtain a new one per call.
        event.recycle();
    }
}
