/*
 * Exercises PK widgets without a server: PkMatchSuccessDialog's countdown, PKIntruderList's
 * bookkeeping, and IntruderBinder's row animation inside a MultiTypeAdapter. Time is advanced
 * explicitly with idleFor, so each second of the countdown or the animation is stepped by the
 * test.
 */
package com.lormedex.feizao.live.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.pk.intruder.IntruderBinder;
import com.lormedex.feizao.live.pk.widget.PkMatchSuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The random-match dialog of the room's PK panel, and the intruder list it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class PKDialogsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void randomMatchCountsDownAndRunningOutCancels() {
        List<String> choices = new ArrayList<>();
        PkMatchSuccessDialog dialog = new PkMatchSuccessDialog(activity);
        dialog.showWithCountdown(3);
        // The listener is set after showWithCountdown(3); no tick has run yet, so it still hears
        // how the countdown ends.
        dialog.setMatchListener(new PkMatchSuccessDialog.MatchListener() {
            @Override
            public void onConfirm() {
                choices.add("confirm");
            }

            @Override
            public void onCancel() {
                choices.add("cancel");
            }
        });
        TextView countdown = dialog.findViewById(R.id.tv_cd);
        assertEquals("3", countdown.getText().toString());
        // Each second of looper time lowers the shown number by one, from 3 to 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tick after 1 runs the countdown out: onCancel is called exactly once, onConfirm is
        // never called, and the dialog is dismissed.
        assertEquals(Arrays.asList("cancel"), choices);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void intruderListKeepsItsRowsOnAnEmptyListAndKnowsIntrudersByMid() {
        PKIntruderList list = new PKIntruderList();
        list.setIntruders(Arrays.asList(intruder("in1", "81003"), intruder("in2", "81004")));
        // Setting an empty list leaves the two rows in place, so the count stays 2.
        list.setIntruders(new ArrayList<>());
        assertEquals(2, list.getCount());

        // the same anchor breaking in again is the same intruder, whatever its id
        assertEquals(1, list.indexOfIntruder(intruder("in9", "81004")));
        assertEquals(0, list.indexOfId("in1"));
        // An index past the end returns null instead of throwing.
        assertNull(list.getIntruder(2));
        list.removeIntruder(0);
        // Removing index 0 moves "in2" to the front.
        assertTrue(list.getIntruder(0).id.equals("in2"));
    }

    @Test
    public void aRowThatPulsedOutAndIsBoundToAnotherIntruderIsInPlace() {
        IntruderBinder binder = new IntruderBinder(activity, true);
        // A do-nothing listener is set, so the binder runs with an animator listener in place.
        binder.setAnimatorListener(new AnimatorListenerAdapter() {
        });
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList(intruder("in1", "81003"), intruder("in2", "81004")));
        adapter.register(PKIntruder.class, binder);
        ((PKIntruder) adapter.getItems().get(0)).selected = true;
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        // One view holder is bound to item 0 and then rebound to item 1, as a recycled row would
        // be.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After seven seconds of looper time, the rebound row must have no vertical offset left
        // over from its first binding.
        assertEquals(0f, row.itemView.getTranslationY(), 0f);
    }

    private static PKIntruder intruder(String id, String mid) {
        PKIntruder intruder = new PKIntruder();
        intruder.id = id;
        intruder.mid = mid;
        return intruder;
    }
}
