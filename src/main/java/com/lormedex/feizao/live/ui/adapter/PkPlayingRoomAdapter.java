/*
 * Lists online anchors for PK in a RecyclerView: each row shows the anchor's nickname and avatar,
 * and a tap passes that anchor to the click listener. setAnchors stores the caller's list
 * reference as it is and redraws all rows, so later edits to that list show only after another
 * notify. A null list must not be passed, since getItemCount calls size on it.
 */
package com.lormedex.feizao.live.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.fragment.PkAnchorListFragment;
import com.lormedex.feizao.live.model.OnlineAnchor;

import java.util.ArrayList;
import java.util.List;

/**
 * 可PK的在线主播：头像、昵称，点一行回调该主播
 */
public class PkPlayingRoomAdapter extends RecyclerView.Adapter<PkPlayingRoomAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before setAnchors is called.
     */
    private List<OnlineAnchor> anchors = new ArrayList<>();
    private PkAnchorListFragment.AnchorClickListener anchorClickListener;

    public PkPlayingRoomAdapter(Context context) {
        this.context = context;
    }

    public void setAnchorClickListener(PkAnchorListFragment.AnchorClickListener listener) {
        anchorClickListener = listener;
    }

    public void setAnchors(List<OnlineAnchor> anchors) {
        this.anchors = anchors;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the item_pk_history layout, inflated with the constructor's context and
        // attached to the parent by the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pk_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OnlineAnchor anchor = anchors.get(position);
        holder.nickname.setText(anchor.nickName);
        // bg_user_default is passed for both drawable arguments of the image load.
        ImageLoader.getInstance().loadImage(context, holder.avatar, anchor.headPic, R.drawable.bg_user_default, R.drawable.bg_user_default);
        // Set on every bind because holders are recycled; the lambda keeps this position's anchor,
        // and the listener is checked at click time so it may be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (anchorClickListener != null) {
                anchorClickListener.onAnchorClick(anchor);
            }
        });
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    /**
     * Holds the avatar and nickname views found once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
        }
    }
}
