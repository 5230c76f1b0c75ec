/*
 * Keeps a vertical column of box views parallel to the boxes list and counts each box's leftTime
 * down once a second on a main-thread handler. Clicking a box shows its ChestGetDialog and, if
 * time remains, marks it joined. When a joined box reaches zero it is removed and an open request
 * goes to the server; the result dialog shows the outcome, and on success the package listener is
 * told. reset stops the tick and clears boxes, views and dialogs; release also disposes pending
 * requests.
 */
package com.lormedex.feizao.live.ui.livebox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.ChestGetDialog;
import com.lormedex.feizao.live.ui.ChestResultDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import tv.guojiang.core.network.exception.ApiException;

/**
 * 直播间的宝箱，每个显示开箱倒计时。点宝箱弹出它的口令并参与；参与的宝箱倒计时到了就开箱、
 * 弹出结果，抢到的礼物进了背包时告诉监听
 */
public class LiveBoxLayout extends LinearLayout {

    /**
     * Tick period in milliseconds, matching one unit of leftTime, which countdown treats as
     * seconds.
     */
    private static final long TICK = 1000;

    /**
     * Index i of this list is always child view i of the layout; adding and removing keep both in
     * step.
     */
    private final List<LiveBoxBean> boxes = new ArrayList<>();
    // 点开过、到时开箱的宝箱
    private final Set<String> joinedBoxIds = new HashSet<>();
    /**
     * Bound to the main looper so the tick can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds open-box subscriptions so release can dispose them.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private final AnchorRepository anchorRepository = new AnchorRepository();
    private ChestGetDialog chestGetDialog;
    private ChestResultDialog chestResultDialog;
    private OnGetBoxPackageGiftListener packageGiftListener;
    private String anchorId;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Iterates a copy because openBox removes the box from boxes inside this loop, which
            // would break iteration over the list itself.
            for (LiveBoxBean box : new ArrayList<>(boxes)) {
                // Boxes already at 0 are skipped and stay shown with a zero countdown.
                if (box.leftTime > 0) {
                    box.leftTime--;
                    showCountdown(box);
                    // remove returns true only for a joined box, so each box opens once. Example:
                    // a box clicked at leftTime 2 becomes 1 on the next tick, then 0 on the one
                    // after, and opens.
                    if (box.leftTime == 0 && joinedBoxIds.remove(box.boxId)) {
                        openBox(box);
                    }
                }
            }
            // The tick stops once no boxes remain; addBoxes starts it again.
            if (!boxes.isEmpty()) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public LiveBoxLayout(Context context) {
        this(context, null);
    }

    public LiveBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only the anchor id is kept; roomId is not stored.
     */
    public void setAnchorAndRoomId(String anchorId, String roomId) {
        this.anchorId = anchorId;
    }

    public void setOnGetBoxPackageGiftListener(OnGetBoxPackageGiftListener listener) {
        this.packageGiftListener = listener;
    }

    public void addBoxes(List<LiveBoxBean> list) {
        if (list == null) {
            return;
        }
        for (final LiveBoxBean box : list) {
            // A box whose id is already present is skipped, keeping the first bean and its
            // countdown.
            if (indexOf(box.boxId) >= 0) {
                continue;
            }
            boxes.add(box);
            // Inflated unattached and then appended, so the new child index equals the new list
            // index.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_live_box, this, false);
            item.setOnClickListener(v -> onBoxClick(box));
            addView(item);
            // Must follow addView, because showCountdown finds the row through the box's list
            // index.
            showCountdown(box);
        }
        // Removing before posting leaves a single pending tick, so repeated addBoxes calls don't
        // speed the countdown; the next tick comes a full second after this call.
        handler.removeCallbacks(tick);
        if (!boxes.isEmpty()) {
            handler.postDelayed(tick, TICK);
        }
    }

    /**
     * Ids not currently shown are ignored.
     */
    public void removeBoxes(List<LiveBoxBean> list) {
        if (list == null) {
            return;
        }
        for (LiveBoxBean box : list) {
            removeBox(box.boxId);
        }
    }

    /**
     * Open requests already sent still complete and may show a result; release also disposes them.
     */
    public void reset() {
        handler.removeCallbacks(tick);
        boxes.clear();
        joinedBoxIds.clear();
        removeAllViews();
        if (chestGetDialog != null) {
            chestGetDialog.dismiss();
        }
        if (chestResultDialog != null) {
            chestResultDialog.dismiss();
        }
    }

    public void release() {
        reset();
        // clear disposes every added subscription and leaves the container usable for later
        // requests.
        requests.clear();
    }

    /**
     * Linear search by boxId; returns -1 when absent.
     */
    private int indexOf(String boxId) {
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).boxId.equals(boxId)) {
                return i;
            }
        }
        return -1;
    }

    private void removeBox(String boxId) {
        int index = indexOf(boxId);
        if (index >= 0) {
            // The list entry and the child view share one index, so both are removed together.
            boxes.remove(index);
            removeViewAt(index);
            joinedBoxIds.remove(boxId);
            // A get dialog showing this box is closed, since the box is gone; the result dialog is
            // left alone.
            if (chestGetDialog != null && boxId.equals(chestGetDialog.getBoxId())) {
                chestGetDialog.dismiss();
            }
        }
    }

    private void onBoxClick(LiveBoxBean box) {
        if (chestGetDialog == null) {
            chestGetDialog = new ChestGetDialog(getContext());
        }
        chestGetDialog.showChest(box);
        // A box is joined only while time remains; the set keeps repeated clicks from adding it
        // twice.
        if (box.leftTime > 0) {
            joinedBoxIds.add(box.boxId);
            chestGetDialog.updateCountdown(countdown(box));
        }
    }

    private void showCountdown(LiveBoxBean box) {
        // The row is found through the box's list index, so the box must still be in the list.
        String countdown = countdown(box);
        ((TextView) getChildAt(indexOf(box.boxId)).findViewById(R.id.tv_live_box_time)).setText(countdown);
        // The open dialog is updated only when it is showing this same box.
        if (chestGetDialog != null && chestGetDialog.isShowing() && box.boxId.equals(chestGetDialog.getBoxId())) {
            chestGetDialog.updateCountdown(countdown);
        }
    }

    private static String countdown(LiveBoxBean box) {
        // leftTime in seconds becomes milliseconds, so 90 seconds is passed as 90000.
        return TimeFormatter.format(box.leftTime * 1000, TimeFormatter.STYLE_MINUTE);
    }

    private void openBox(LiveBoxBean box) {
        // Removed before the request, so its row and any get dialog for it are gone before the
        // result appears.
        removeBox(box.boxId);
        anchorRepository.openBox(box.boxId, anchorId).subscribe(new ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so release can dispose the request if the layout goes away first.
                requests.add(d);
            }

            @Override
            public void onNext(String result) {
                showResult(true, result);
                if (packageGiftListener != null) {
                    packageGiftListener.onGetBoxPackageGift();
                }
            }

            @Override
            protected boolean onApiFailed(ApiException e) {
                // On failure the error message is shown in the result dialog and the package
                // listener is not called.
                showResult(false, e.getMessage());
                return true;
            }
        });
    }

    private void showResult(boolean success, String result) {
        // Built lazily once and reused for every later result.
        if (chestResultDialog == null) {
            chestResultDialog = new ChestResultDialog(getContext());
        }
        chestResultDialog.showResult(success, result);
    }

    public interface OnGetBoxPackageGiftListener {
        void onGetBoxPackageGift();
    }
}
