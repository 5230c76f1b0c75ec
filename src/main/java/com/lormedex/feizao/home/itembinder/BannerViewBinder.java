/*
 * Binds the single banner row. The carousel gets the BannerData's list and loads each page's image
 * on demand; on a tap it logs the click and opens the item according to its type. Every callback
 * indexes into the list captured at bind time, so positions refer to that list.
 */
package com.lormedex.feizao.home.itembinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.home.model.BannerData;
import com.lormedex.feizao.home.model.BannerItem;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.ui.widget.banner.BannerView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import tv.guojiang.core.util.ToastUtil;

/**
 * 首页Banner
 */
public class BannerViewBinder extends ItemViewBinder<BannerData, BannerViewBinder.ViewHolder> {

    /**
     * Used to load images and to start activities from banner clicks.
     */
    private Context context;

    public BannerViewBinder(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    protected BannerViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewBinder.ViewHolder holder, @NonNull BannerData item) {
        bindBanner(holder, item);

    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_banner, parent, false);
        return new ViewHolder(itemView);
    }
    protected void bindBanner(@NonNull ViewHolder holder, @NonNull BannerData item) {
        final List<BannerItem> itemList = item.banners;
        holder.bannerView.setData(itemList);
        // Each page image is centre-cropped and loaded from the list entry at the same position.
        holder.bannerView.setFitItemAdapter((itemView, position) -> {
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().loadImage(context, itemView, itemList.get(position).imageUrl,
                    R.drawable.icon_loading, R.drawable.icon_loading);
        });
        holder.bannerView.setOnItemClickListener(position -> {
            // The click is reported to two analytics channels before the banner opens.
            MobclickAgent.onEvent(ToastUtil.getContext(), "clickbannerInIndex");
            EventTracker.getInstance().trackEvent("clickbannerInIndex");
            openBanner(itemList.get(position));
        });
    }

    private void openBanner(BannerItem item) {
        // The double-tap guard sits here, after the click has already been counted, so only the
        // opening is skipped.
        if(Utils.isFastDoubleClick())return;
        // type is a numeric string: 1 opens WebViewActivity with the item's web info under
        // "webinfo", 2 hands linkUrl to openLink, and any other value does nothing.
        switch(Integer.parseInt(item.type)){
            case 1 :
                IntentUtils.startActivity(context, WebViewActivity.class, false, "webinfo", (Serializable) item.getWebInfo());
                break;
            case 2 :
                IntentUtils.openLink(context,item.linkUrl);
                break;
            default:break;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.banner_view)
        BannerView bannerView;

        ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills bannerView through BannerViewBinder$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }

}
