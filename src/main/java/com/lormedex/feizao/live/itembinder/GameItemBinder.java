/*
 * Shows each LiveGame as a list row for the MultiType adapter. onCreateViewHolder inflates
 * R.layout.item_game, and the ViewHolder binds its name and icon views through ButterKnife.
 * onBindViewHolder then fills those views and routes row taps to the listener given to
 * setListener. The Context passed in at construction is reused for every icon load.
 */
package com.lormedex.feizao.live.itembinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.LiveGame;

import me.drakeet.multitype.ItemViewBinder;

public class GameItemBinder extends ItemViewBinder<LiveGame, GameItemBinder.ViewHolder> {

    private Context context;
    /**
     * Called directly on each tap without a null check, so setListener must run before any row can
     * be tapped.
     */
    private OnGameClickListener listener;

    public GameItemBinder(Context context) {
        this.context = context;
    }

    public void setListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the adapter adds the row itself; parent only supplies the
        // layout params.
        View root = inflater.inflate(R.layout.item_game, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LiveGame item) {

        holder.tvName.setText(item.name);

        ImageLoader.getInstance().loadImage(context, holder.ivIcon, item.icon, R.drawable.bg_user_default, R.drawable.bg_user_default);

        // A new click listener is set on every bind, so a recycled row reports the item it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onGameClick(item));
    }

    public interface OnGameClickListener {
        void onGameClick(LiveGame game);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
