/*
 * Lists downloadable beauty effects in a RecyclerView, one row per LiveBeautyEffect, each showing
 * its icon, its name, a selection mark and download, retry or loading indicators. setEffects
 * copies a list into the adapter. bindItem then sets each row's state from its position,
 * selectedIndex, whether the effect's unpacked folder under effectDir holds files, and the
 * effect's isFail and isLoading flags. ButterKnife fills the ViewHolder's fields as each row is
 * created.
 */
package com.lormedex.feizao.live.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.StorageUtils;
import com.lormedex.feizao.live.model.LiveBeautyEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveBeautyEffectAdapter extends RecyclerView.Adapter<LiveBeautyEffectAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Static, so every new adapter overwrites the directory for all instances; it holds the
     * beautyEffect/ folder path resolved by StorageUtils.
     */
    private static String effectDir;
    private List<LiveBeautyEffect> effects = new ArrayList<>();
    private EffectSelectListener effectListener;
    /**
     * Starts at 0, so the first row shows as selected until this value changes.
     */
    private int selectedIndex;

    public LiveBeautyEffectAdapter(Activity activity){
        this.activity = activity;
        effectDir = StorageUtils.getStoragePath(activity, "beautyEffect/");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemRoot = LayoutInflater.from(activity).inflate(R.layout.item_beauty_effect,null);
        return new ViewHolder(itemRoot);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        final LiveBeautyEffect effect = effects.get(position);
        ImageLoader.getInstance().loadImage(activity, holder.mIvEffectIcon, effect.pic);
        holder.mTvEffectName.setText(effect.name);
        if (position == 0) {
            holder.mIvEffectIcon.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            holder.mIvEffectIcon.setBackgroundColor(Color.parseColor("#33ffffff"));
        }
        if (selectedIndex == position) {
            holder.mIvEffectChoose.setVisibility(View.VISIBLE);
            holder.mTvEffectName.setTextColor(Color.parseColor("#ff79b4"));
        } else {
            holder.mIvEffectChoose.setVisibility(View.INVISIBLE);
            holder.mTvEffectName.setTextColor(Color.parseColor("#c3bdb9"));
        }
        String zipPath = effectDir + effect.ename + ".zip";
        // listFiles returns null when the folder does not exist, and that counts as not
        // downloaded.
        File[] files = new File(effectDir + effect.ename).listFiles();
        // the first item needs no download
        if ((files != null && files.length > 0) || position == 0) {
            holder.mIvDownload.setVisibility(View.GONE);
        } else {
            holder.mIvDownload.setVisibility(View.VISIBLE);
        }

        // These checks run in order, so later states override earlier ones: a failed effect shows
        // the fail icon and refresh button even if its folder has files, and a loading effect
        // hides both and shows only the spinner, even when isFail is also true.
        if (effect.isFail) {
            holder.mIvDownload.setImageResource(R.drawable.iv_effect_fail);
            holder.mIvDownload.setVisibility(View.VISIBLE);
            holder.mIvRefresh.setVisibility(View.VISIBLE);
        }else {
            holder.mIvDownload.setImageResource(R.drawable.btn_effect_download_selector);
            holder.mIvRefresh.setVisibility(View.GONE);
        }

        if (effect.isLoading) {
            // The animation is loaded again on every bind of a loading row and cleared on any
            // other row, so a recycled holder does not keep spinning.
            Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.load_progress_animation);
            holder.mIvLoading.setAnimation(loadAnimation);
            holder.mIvLoading.setVisibility(View.VISIBLE);
            holder.mIvDownload.setVisibility(View.GONE);
            holder.mIvRefresh.setVisibility(View.GONE);
        } else {
            holder.mIvLoading.clearAnimation();
            holder.mIvLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public void setEffects(List<LiveBeautyEffect> data) {
        // The incoming list is copied, so later changes to data do not reach the adapter until
        // setEffects is called again; a null list makes addAll throw.
        effects.clear();
        effects.addAll(data);
        notifyDataSetChanged();
    }

    public void setEffectListener(EffectSelectListener listener) {
        effectListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_effect_icon)
        ImageView mIvEffectIcon;
        @BindView(R.id.iv_effect_choose)
        ImageView mIvEffectChoose;
        @BindView(R.id.iv_loading)
        ImageView mIvLoading;
        @BindView(R.id.tv_download)
        ImageView mIvDownload;
        @BindView(R.id.tv_effect_name)
        TextView mTvEffectName;
        @BindView(R.id.ry_effect)
        RelativeLayout mRyEffect;
        @BindView(R.id.iv_refresh)
        ImageView mIvRefresh;

        ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the annotated fields through the
            // LiveBeautyEffectAdapter$ViewHolder_ViewBinding class above.
            ButterKnife.bind(this, itemView);
        }

    }

    public interface EffectSelectListener {
        void onEffectSelected(String ename, int position);
    }
}
