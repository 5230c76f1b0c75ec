/*
 * Shows each LivePKHistory as a list row for the MultiType adapter. onCreateViewHolder inflates
 * R.layout.item_pk_history, and the ViewHolder binds the avatar and nickname views through
 * ButterKnife. onBindViewHolder fills those views from the item and forwards row taps to an
 * optional listener. The Context passed in is reused for every avatar load.
 */
package com.lormedex.feizao.live.itembinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.LivePKHistory;
import com.lormedex.feizao.ui.widget.CornerImageView;

import me.drakeet.multitype.ItemViewBinder;

public class PKHistoryBinder extends ItemViewBinder<LivePKHistory, PKHistoryBinder.ViewHolder> {

    private Context context;
    private OnPKHistoryClickListener listener;

    public PKHistoryBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Not attached to parent here because the adapter adds the row itself; parent only
        // supplies the layout params.
        View root = inflater.inflate(R.layout.item_pk_history, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LivePKHistory item) {

        holder.tvNickname.setText(item.nickname);

        ImageLoader.getInstance().loadImage(context, holder.ivAvatar, item.headPic, R.drawable.bg_user_default, R.drawable.bg_user_default);

        // The click listener is replaced on each bind, so a recycled row reports its current item;
        // taps are ignored while no listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPKHistoryClick(item);
            }
        });
    }

    /**
     * May be called at any time, because the click handler reads the field when a tap happens, so
     * rows that are already bound pick up the change.
     */
    public void setListener(OnPKHistoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnPKHistoryClickListener {
        void onPKHistoryClick(LivePKHistory pkHistory);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        CornerImageView ivAvatar;
        @BindView(R.id.tv_nickname)
        TextView tvNickname;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
