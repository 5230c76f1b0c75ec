/*
 * Binds one anchor to a grid card: cover, title, online count and city, a corner tag chosen by
 * rType, a boss or PK marker, and a click that opens the live room. Cards are recycled, so every
 * branch sets the visibility of each tag view it owns, and nothing from the previous anchor stays
 * visible. onCreateViewHolder and onBindViewHolder only forward to createViewHolder and
 * bindAnchor, which subclasses can override.
 */
package com.lormedex.feizao.home.itembinder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.model.AnchorBean;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

import tv.guojiang.core.image.ImageManager;

public class AnchorViewBinder extends ItemViewBinder<AnchorBean, AnchorViewBinder.AnchorViewHolder> {

    /**
     * Used for image loading, drawable resources and starting the live room.
     */
    private Context context;

    public AnchorViewBinder(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    protected AnchorViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull AnchorViewHolder holder, @NonNull AnchorBean bean) {
        bindAnchor(holder, bean);
    }

    @NonNull
    protected AnchorViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML apply.
        View itemView = inflater.inflate(R.layout.item_home_recommend, parent, false);
        return new AnchorViewHolder(itemView);
    }

    protected void bindAnchor(@NonNull AnchorViewHolder holder, @NonNull AnchorBean bean) {
        ImageLoader.getInstance().loadImage(context, holder.cover, bean.headPic,
                R.drawable.icon_loading_mini, R.drawable.icon_loading_mini);
        holder.name.setText(bean.announcement);
        // Concatenated to a String because setText(int) would treat the count as a string resource
        // id.
        holder.number.setText(bean.onlineNum + "");
        holder.location.setText(bean.city);
        // rType 1 and 2 show the hot layout with its text, icon and background image, 3 shows the
        // plain tag, and any other value hides both.
        switch (bean.rType) {
            case 1:
            case 2: {
                holder.hotLayout.setVisibility(View.VISIBLE);
                holder.defaultTag.setVisibility(View.GONE);
                holder.hotTag.setText(bean.cornerTxt);
                ImageLoader.getInstance().loadImage(context, holder.cap, bean.hotIcon);
                // The background comes from the "_android.png" variant of hotBg, stretched with
                // FIT_XY to fill the tag.
                ImageManager.getInstance().newRequest().load(toAndroidCoverUrl(bean.hotBg)).scaleType(ImageView.ScaleType.FIT_XY).into(context, holder.tagBg);
                break;
            }
            case 3: {
                // INVISIBLE rather than GONE, so the hot layout keeps its space in the card.
                holder.hotLayout.setVisibility(View.INVISIBLE);
                holder.defaultTag.setVisibility(View.VISIBLE);
                // With no tag text the plain tag is hidden rather than shown as an empty coloured
                // box.
                if (!TextUtils.isEmpty(bean.cornerTxt)) {
                    holder.defaultTag.setText(bean.cornerTxt);
                    holder.defaultTag.setBackgroundDrawable(createTagDrawable(context, bean.bgColor));
                } else holder.defaultTag.setVisibility(View.GONE);
                break;
            }
            default: {
                holder.hotLayout.setVisibility(View.INVISIBLE);
                holder.defaultTag.setVisibility(View.GONE);
                break;
            }
        }

        // The boss tag wins over the PK icon when both flags are set, so at most one of the two is
        // visible.
        if (bean.beastInRoom) {
            holder.pkIcon.setVisibility(View.GONE);
            holder.bossTag.setVisibility(View.VISIBLE);
            holder.bossTag.setText(bean.beastCornerTxt);
        } else if (bean.isPk) {
            holder.bossTag.setVisibility(View.GONE);
            holder.pkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.bossTag.setVisibility(View.GONE);
            holder.pkIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            // Drops the tap when isFastDoubleClick reports true, before any event is reported or
            // any navigation happens.
            if (Utils.isFastDoubleClick()) return;
            EventTracker.getInstance().reportEvent("EnterBroadcastRoomOfRecommendationTab");
            // The live room is opened with the room id, play URL and head picture of the bean
            // captured at bind time.
            Map<String, String> param = new HashMap<>();
            param.put("rid", String.valueOf(bean.rid));
            param.put("videoPlayUrl", bean.videoPlayUrl);
            param.put("headPic", bean.headPic);
            IntentUtils.enterLiveRoom(context, param);
        });
    }

    /**
     * Tints its own copy of the tag background with bgColor. Any value Color.parseColor rejects falls back
     * to the a_text_color_ff0071 colour resource.
     */
    private Drawable createTagDrawable(Context context, String color) {
        Resources resources = context.getResources();
        GradientDrawable drawable = (GradientDrawable) resources.getDrawable(R.drawable.a_bg_recommend_tag).mutate();
        try {
            drawable.setColor(Color.parseColor(color));
        } catch (Exception e) {
            drawable.setColor(resources.getColor(R.color.a_text_color_ff0071));
        }
        return drawable;
    }

    private String toAndroidCoverUrl(String coverUrl) {
        // Replaces everything from the last dot onward, so the input needs a dot. Example:
        // "x/tag.png" becomes "x/tag_android.png".
        return coverUrl.substring(0, coverUrl.lastIndexOf(".")) + "_android.png";
    }

    static class AnchorViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView tagBg;
        ImageView cap;
        TextView hotTag;
        TextView defaultTag;
        TextView number;
        TextView name;
        TextView location;
        RelativeLayout hotLayout;
        ImageView pkIcon;
        TextView bossTag;

        public AnchorViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does no view searches.
            cover = itemView.findViewById(R.id.iv_cover);
            tagBg = itemView.findViewById(R.id.iv_tag_bg);
            cap = itemView.findViewById(R.id.iv_cap);
            hotTag = itemView.findViewById(R.id.tv_hot_tag);
            defaultTag = itemView.findViewById(R.id.tv_default_tag);
            number = itemView.findViewById(R.id.tv_number);
            name = itemView.findViewById(R.id.tv_name);
            location = itemView.findViewById(R.id.tv_location);
            hotLayout = itemView.findViewById(R.id.rl_hot);
            pkIcon = itemView.findViewById(R.id.iv_pk_icon);
            bossTag = itemView.findViewById(R.id.tv_zj_boss);
        }
    }

}
