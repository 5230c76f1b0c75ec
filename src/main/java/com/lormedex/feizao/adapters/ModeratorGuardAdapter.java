/*
 * Supplies a list or grid view with square avatars of an anchor's guards. addData and clearData
 * change the held list and ask the view to redraw. getView then builds or reuses one ImageView per
 * position and has the image loader fill it from that guard's headPic.
 */
package com.lormedex.feizao.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间顶部的守护头像，每个 44dp
 */
public class ModeratorGuardAdapter extends BaseAdapter {

    private final Context context;
    private final List<LiveAnchorGuard> data = new ArrayList<>();

    public ModeratorGuardAdapter(Context context) {
        this.context = context;
    }

    public List<LiveAnchorGuard> getData() {
        return data;
    }

    public void addData(List<LiveAnchorGuard> guards) {
        // New guards go after the ones already held, and duplicates are kept; a null list makes
        // ArrayList.addAll throw.
        data.addAll(guards);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to ImageView, since this adapter only ever returns
        // ImageViews.
        ImageView avatar = (ImageView) convertView;
        if (avatar == null) {
            int size = Utils.dip2px(context, 44);
            avatar = new ImageView(context);
            avatar.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Padding is a ninth of a side per edge: at density 2, size is 88 px and the padding
            // is 8 px, leaving 72 px for the picture.
            avatar.setPadding(size / 11, size / 11, size / 11, size / 11);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The same default drawable serves as placeholder and error image, and each load replaces
        // whatever avatar a reused view showed before.
        ImageLoader.getInstance().loadImage(context, avatar, data.get(position).headPic, R.drawable.bg_user_default, R.drawable.bg_user_default);
        return avatar;
    }
}
