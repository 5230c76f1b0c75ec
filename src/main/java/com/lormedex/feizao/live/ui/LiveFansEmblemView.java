/*
 * Shows the user's fan medals as a list whose rows each carry a button asking the listener to wear
 * or take off that medal, and after each setData it may fetch and pop up today's fan gift. setData
 * stores the list bean that the inner adapter reads on every getCount and getView. updateMedal
 * edits its currentMedal so the worn row flips its button, and clear empties it. The listener
 * supplies the anchor id, receives wear and take-off requests and the close click. It must be set
 * before setData, or no gift popup is tried.
 */
package com.lormedex.feizao.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.fansmedal.model.LiveFansGift;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.repository.AnchorRepository;

import tv.guojiang.core.network.exception.ApiException;

/**
 * 粉丝勋章面板：我的勋章，每个可以佩戴或取下。勋章加载后，按 GetFansGiftPopWindow 的规则
 * （每天一次）弹出今天得到的粉丝礼物
 */
public class LiveFansEmblemView extends LinearLayout {

    private final MedalAdapter adapter = new MedalAdapter();
    private final AnchorRepository anchorRepository = new AnchorRepository();
    private EmblemListener listener;
    private FansMedalListBean data;
    private GetFansGiftPopWindow fansGiftPopWindow;

    public LiveFansEmblemView(Context context) {
        this(context, null);
    }

    public LiveFansEmblemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as root puts the layout's children straight into this LinearLayout,
        // so findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.view_live_fans_emblem, this);
        ListView listView = findViewById(R.id.lv_fans_medal);
        listView.setAdapter(adapter);
        // The empty text shows whenever the adapter count is 0, that is when data or its list is
        // null or the list is empty.
        listView.setEmptyView(findViewById(R.id.tv_fans_medal_empty));
        // The close text does not hide the panel itself; it only asks the listener through
        // onRoomRefresh.
        findViewById(R.id.tv_fans_medal_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRoomRefresh();
            }
        });
    }

    public void setFansEmblemCallBack(EmblemListener listener) {
        this.listener = listener;
    }

    public void setData(FansMedalListBean bean) {
        data = bean;
        adapter.notifyDataSetChanged();
        // bean must not be null here, because showFansGift reads bean.modHasMedal.
        showFansGift(bean);
    }

    /**
     * @param type 1 戴上了 bean，其他为取下
     */
    public void updateMedal(FansMedalBean bean, int type) {
        if (data != null) {
            // currentMedal holds the worn medal's picture path, which getView compares with each
            // row's medalPic. Type 1 sets it to bean's picture and any other type clears it, so no
            // row reads as worn. Nothing happens while data is null.
            data.currentMedal = type == 1 ? bean.medalPic : null;
            adapter.notifyDataSetChanged();
        }
    }

    public void clear() {
        data = null;
        adapter.notifyDataSetChanged();
    }

    private void showFansGift(FansMedalListBean bean) {
        // The popup is built once, on first use, and reused for later setData calls.
        if (fansGiftPopWindow == null) {
            fansGiftPopWindow = new GetFansGiftPopWindow(getContext());
        }
        fansGiftPopWindow.setFansMedalEnabled(bean.modHasMedal);
        // The medal flag reaches the popup even when nothing is shown. With no listener there is
        // no anchor id, and because || short-circuits, shouldShowAndRecord is then not called at
        // all.
        if (listener == null || !fansGiftPopWindow.shouldShowAndRecord()) {
            return;
        }
        anchorRepository.getSendedFansGiftInfo(listener.getAnchorId()).subscribe(new ApiObserver<LiveFansGift>() {
            @Override
            public void onNext(LiveFansGift gift) {
                fansGiftPopWindow.bindGift(gift);
                fansGiftPopWindow.toggle(LiveFansEmblemView.this);
            }

            @Override
            protected boolean onApiFailed(ApiException e) {
                // 今天没有粉丝礼物
                return true;
            }
        });
    }

    /**
     * The adapter reads the outer data field directly, so each change to data must be followed by
     * notifyDataSetChanged.
     */
    private class MedalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null || data.list == null ? 0 : data.list.size();
        }

        @Override
        public FansMedalBean getItem(int position) {
            // Only called for positions below getCount, which is 0 unless data and its list are
            // non-null.
            return data.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_medal, parent, false);
            final FansMedalBean medal = getItem(position);
            // A row is worn when its picture path equals currentMedal; a medal with a null picture
            // is never worn.
            final boolean worn = medal.medalPic != null && medal.medalPic.equals(data.currentMedal);
            ImageLoader.getInstance().loadImage(getContext(), (ImageView) view.findViewById(R.id.iv_medal),
                    AppConfig.getInstance().usermodel_base + medal.medalPic);
            ((TextView) view.findViewById(R.id.tv_medal_name)).setText(medal.medalName);
            Button wearButton = view.findViewById(R.id.btn_medal_wear);
            wearButton.setText(worn ? R.string.live_fans_medal_take_off : R.string.live_fans_medal_wear);
            // The click listener is set again on each bind because convertView rows are recycled.
            // A worn medal sends type 0 (take off), any other sends 1 (wear), each with the
            // medal's mid.
            wearButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.sendRoomMessage(worn ? 0 : 1, medal.mid);
                }
            });
            return view;
        }
    }

    public interface EmblemListener {
        String getAnchorId();

        /**
         * @param type 1 佩戴，0 取下
         * @param tag  勋章所属主播
         */
        void sendRoomMessage(int type, String tag);

        // 收起面板
        void onRoomRefresh();
    }
}
