/*
 * Gift panel for a live room. It builds the grid from the room's gifts, guard gifts (only when
 * roomInfo.isGuard), fan gifts and package gifts, in that order. It shows the coin balance, lets
 * the user pick a gift and cycle through counts, and sends the gift through the WebSocketClient.
 * setRoomInfo must come before init or loadGifts, which do nothing without room info. The selected
 * gift and count drive the send button, while the last accepted send is kept so sendBonusGift can
 * repeat it.
 */
package com.lormedex.feizao.live.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.LiveGift;
import com.lormedex.feizao.live.model.LiveGiftNum;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.websocket.WebSocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的礼物面板：直播间的礼物、余额，选礼物和数量后经聊天 socket 送出
 */
public class GiftPanelView extends LinearLayout {

    /** 每个礼物都可选的数量 */
    private static final int[] GIFT_NUMBERS = {1, 10, 66, 99, 188, 520, 1314};

    /**
     * Callbacks to the host: hasAnchorMedal and getLeftMedalCount decide the fan-medal tip, and
     * onBadgeVisibilityChanged receives whether the medal tip or the guard new-tip flag is on.
     */
    public interface GiftPanelListener {
        void onClosePanel();

        void onRefreshGuard();

        int getLeftMedalCount();

        boolean hasAnchorMedal();

        void onBadgeVisibilityChanged(boolean isShow);

        void onRankClick();
    }

    /** 金币余额 */
    public String coinBalance;
    /** 余额低于它时余额标红 */
    public String lowCoinBalance;
    public TextView coinText;
    /** 加载前为 null */
    public List<LiveGift> giftList;
    public View guardNewTipView;

    private final Activity activity;
    private final GridView giftGrid;
    private final TextView numText;
    private final TextView fansMedalTipText;
    private final View guardButton;
    /**
     * The adapter reads giftList directly, so every change to giftList must be followed by
     * notifyDataSetChanged.
     */
    private final GiftAdapter adapter = new GiftAdapter();
    private GiftPanelListener listener;
    private LiveRoomInfoBean roomInfo;
    private WebSocketClient socket;
    private List<LiveGiftNum> extraGiftNumbers;
    /**
     * Null until the first successful package request; appended after the room's own gifts.
     */
    private List<LiveGift> packageGifts;
    private boolean showFansMedalTip;
    /**
     * While null, the send button does nothing.
     */
    private LiveGift selectedGift;
    private int selectedNum = 1;
    /**
     * Set only after the socket accepts a send, and read by sendBonusGift.
     */
    private LiveGift lastGift;
    private int lastNum;

    public GiftPanelView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        // Black with alpha 0xcc, about 80% opaque.
        setBackgroundColor(0xcc000000);
        LayoutInflater.from(activity).inflate(R.layout.view_live_gift_panel, this);
        coinText = findViewById(R.id.tv_gift_coin);
        numText = findViewById(R.id.tv_gift_num);
        fansMedalTipText = findViewById(R.id.tv_fans_medal_tip);
        guardNewTipView = findViewById(R.id.iv_guard_new_tip);
        guardButton = findViewById(R.id.playing_gifts_guard_tip_btn);
        giftGrid = findViewById(R.id.gv_gifts);
        giftGrid.setAdapter(adapter);
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a gift resets the count to 1, because the list of extra counts depends
                // on the selected gift.
                selectedGift = giftList.get(position);
                selectedNum = 1;
                showNum();
            }
        });
        numText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> numbers = giftNumbers();
                // Cycles to the next count and wraps around. Example: 1314 at index 6 of 7 gives
                // (6+1)%7 = 0, which is 1. A count missing from the list gives indexOf -1, which
                // also lands on index 0.
                selectedNum = numbers.get((numbers.indexOf(selectedNum) + 1) % numbers.size());
                showNum();
            }
        });
        findViewById(R.id.btn_gift_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGift != null) {
                    send(selectedGift, selectedNum);
                }
            }
        });
        // 守护页由直播间打开（它的 onClick 里的 playing_gifts_guard_tip_btn）
        guardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the host callbacks run, so the badge refresh no
                // longer counts the guard tip.
                AppConfig.getInstance().sp_guard_new_tip = false;
                if (listener != null) {
                    listener.onRefreshGuard();
                    listener.onClosePanel();
                }
                // Passes the same button view on, so the activity's onClick can dispatch on its
                // id.
                if (GiftPanelView.this.activity instanceof OnClickListener) {
                    ((OnClickListener) GiftPanelView.this.activity).onClick(v);
                }
            }
        });
        showNum();
    }

    public void setListener(GiftPanelListener listener) {
        this.listener = listener;
    }

    /**
     * @param toUid 收礼人，null 时送给主播
     */
    public void setRoomInfo(LiveRoomInfoBean roomInfo, String toUid, WebSocketClient socket) {
        // Only stores the room info and socket; nothing loads until init or loadGifts.
        this.roomInfo = roomInfo;
        this.socket = socket;
    }

    public void init() {
        // Room gifts load at once. For logged-in users the package request then finishes
        // asynchronously and calls loadGifts again.
        loadGifts();
        showBalance();
        if (AppLocalConfig.getInstance().isLogged) {
            refreshPackageGifts();
        }
    }

    /**
     * 直播间的礼物；守护礼物只给守护
     */
    public void loadGifts() {
        // Leaves giftList as it is, for example null after reset.
        if (roomInfo == null) {
            return;
        }
        // The list is rebuilt from scratch each time, so package gifts always come last.
        List<LiveGift> gifts = new ArrayList<>();
        addAll(gifts, roomInfo.gifts);
        if (roomInfo.isGuard) {
            addAll(gifts, roomInfo.guardGifts);
        }
        addAll(gifts, roomInfo.fansGifts);
        addAll(gifts, packageGifts);
        giftList = gifts;
        // Drops the selection when the selected gift is no longer in the rebuilt list, so the send
        // button can't send a gift the grid no longer shows.
        if (selectedGift != null && !gifts.contains(selectedGift)) {
            selectedGift = null;
            selectedNum = 1;
            showNum();
        }
        adapter.notifyDataSetChanged();
    }

    private static void addAll(List<LiveGift> gifts, List<LiveGift> more) {
        if (more != null) {
            gifts.addAll(more);
        }
    }

    public void refreshGiftList() {
        loadGifts();
    }

    /**
     * 重新加载包裹里的礼物，排在直播间的礼物后面
     */
    public void refreshPackageGifts() {
        // Only onSuccess is overridden here; packageGifts changes only when a request succeeds.
        new AnchorRepository().getPackageGifts().subscribe(new ApiObserver<List<LiveGift>>() {
            @Override
            public void onSuccess(List<LiveGift> gifts) {
                packageGifts = gifts;
                loadGifts();
            }
        });
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        showBalance();
        showNum();
    }

    /**
     * 换直播间时清空
     */
    public void reset() {
        // Clearing lastGift makes sendBonusGift return false in the new room. The balance, extra
        // counts and package gifts are kept.
        roomInfo = null;
        giftList = null;
        selectedGift = null;
        lastGift = null;
        selectedNum = 1;
        adapter.notifyDataSetChanged();
        showNum();
    }

    public void setBalance(String coin) {
        coinBalance = coin;
        showBalance();
    }

    public void updateCoin(int coin) {
        setBalance(String.valueOf(coin));
    }

    /**
     * 弹幕等花掉的金币从余额里扣掉
     */
    public void updateCount(int cost) {
        if (!Utils.isStrEmpty(coinBalance)) {
            // Example: a balance of "500" and a cost of 30 gives "470". Nothing stops the result
            // from going negative, and a non-numeric balance makes parseLong throw.
            setBalance(String.valueOf(Long.parseLong(coinBalance) - cost));
        }
    }

    /**
     * 送出包裹礼物后减去它剩余的个数，用完的移出列表
     */
    public void updatePackageItemCount(String num, String pkgItemsetId) {
        if (giftList == null) {
            return;
        }
        // Loops over a copy, so removing from giftList inside the loop does not disturb the
        // iteration. pkgItemsetId must be non-null because equals is called on it.
        for (LiveGift gift : new ArrayList<>(giftList)) {
            if (pkgItemsetId.equals(gift.pkgItemsetId)) {
                // Example: num "1" against a remaining count of 1 leaves 0, so the gift is
                // removed.
                gift.num -= Integer.parseInt(num);
                if (gift.num <= 0) {
                    giftList.remove(gift);
                    // Also removed from packageGifts so the next loadGifts does not bring it back.
                    packageGifts.remove(gift);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setExtraGiftNumbers(List<LiveGiftNum> gifts) {
        this.extraGiftNumbers = gifts;
    }

    /**
     * 自己开通了守护，守护礼物可以送了
     */
    public void onGuardPurchased(int cost) {
        // Guard gifts appear after this only if roomInfo.isGuard is already true.
        loadGifts();
    }

    public void setShowGuard(boolean showGuard) {
        guardButton.setVisibility(showGuard ? VISIBLE : GONE);
    }

    public void setFansMedalTip(boolean show) {
        showFansMedalTip = show;
    }

    /**
     * 主播有粉丝勋章、还能获得勋章时提示送粉丝礼物
     */
    public void refreshFansMedalTip() {
        // The tip shows only when the flag is set, a listener exists, the anchor has a medal and
        // at least one medal is left.
        boolean show = showFansMedalTip && listener != null && listener.hasAnchorMedal() && listener.getLeftMedalCount() > 0;
        if (show) {
            fansMedalTipText.setText(activity.getString(R.string.live_gift_fans_medal_tip, listener.getLeftMedalCount()));
        }
        fansMedalTipText.setVisibility(show ? VISIBLE : GONE);
        if (listener != null) {
            // The badge stays on while either the medal tip or the guard new-tip flag is on.
            listener.onBadgeVisibilityChanged(show || AppConfig.getInstance().sp_guard_new_tip);
        }
    }

    /**
     * 连送：再送一次上次送的礼物；没有送过时返回 false
     */
    public boolean sendBonusGift() {
        // Short-circuits, so nothing is sent before the first accepted send.
        return lastGift != null && send(lastGift, lastNum);
    }

    // 余额不够时服务器回 101，由直播间提示充值
    private boolean send(LiveGift gift, int num) {
        // Package gifts send their pkgItemsetId and all others send an empty string. When there is
        // no socket or sendGift returns false, the last gift is left unchanged.
        if (socket == null || !socket.sendGift(gift.id, num, gift.pkgItemsetId == null ? "" : gift.pkgItemsetId)) {
            return false;
        }
        lastGift = gift;
        lastNum = num;
        return true;
    }

    /**
     * Starts with the seven fixed counts, then appends the extra counts whose targetPid equals the
     * selected gift's id, in list order and without duplicates. Example: an extra "233" gives 1 …
     * 1314, 233, so cycling goes 1314 → 233 → 1.
     */
    private List<Integer> giftNumbers() {
        List<Integer> numbers = new ArrayList<>();
        for (int number : GIFT_NUMBERS) {
            numbers.add(number);
        }
        if (selectedGift != null && extraGiftNumbers != null) {
            for (LiveGiftNum extra : extraGiftNumbers) {
                // Every entry is parsed, including entries for other gifts, so a non-numeric num
                // throws here.
                int number = Integer.parseInt(extra.num);
                if (selectedGift.id.equals(extra.targetPid) && !numbers.contains(number)) {
                    numbers.add(number);
                }
            }
        }
        return numbers;
    }

    private void showNum() {
        numText.setText("x" + selectedNum);
    }

    private void showBalance() {
        // An empty balance is shown as 0.
        String balance = Utils.isStrEmpty(coinBalance) ? "0" : coinBalance;
        coinText.setText(balance);
        // Example: a low mark of "100" and a balance of "80" turn the text red. With no low mark
        // the text stays white.
        boolean low = !Utils.isStrEmpty(lowCoinBalance) && Long.parseLong(balance) < Long.parseLong(lowCoinBalance);
        coinText.setTextColor(low ? Color.RED : Color.WHITE);
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always the layout built below, with a fixed child order: 0 the
            // icon, 1 the name, 2 the price or count.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(activity);
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER);
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(activity, 96)));
                int size = Utils.dip2px(activity, 48);
                item.addView(new ImageView(activity), new LayoutParams(size, size));
                for (int i = 0; i < 2; i++) {
                    TextView text = new TextView(activity);
                    text.setTextColor(i == 0 ? Color.WHITE : Color.LTGRAY);
                    text.setTextSize(11);
                    item.addView(text);
                }
            }
            LiveGift gift = giftList.get(position);
            ImageLoader.getInstance().loadImage(activity, (ImageView) item.getChildAt(0), gift.img, R.drawable.bg_user_default, R.drawable.bg_user_default);
            ((TextView) item.getChildAt(1)).setText(gift.name);
            ((TextView) item.getChildAt(2)).setText(Utils.isStrEmpty(gift.pkgItemsetId)
                    ? activity.getString(R.string.live_gift_price, gift.price)
                    : activity.getString(R.string.live_gift_package_num, gift.num));
            return item;
        }
    }
}
