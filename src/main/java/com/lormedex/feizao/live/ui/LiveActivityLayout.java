/*
 * Shows a room's activities as swipeable pages in a ViewPager with a page indicator, each page
 * holding an image, optional ranking text and an optional progress bar. The layout inflates its
 * children once, then hands each list from setData to a private PagerAdapter and keeps the
 * indicator's total and selected dot in step with it. The adapter uses getItemPosition to tell the
 * ViewPager which pages to rebuild: all of them after setData or clearData, but only the matching
 * one after updateActivity, which patches the stored bean in place. Clicks reach ItemClickListener
 * through a handler the adapter sets on each page image as the page is built.
 */
package com.lormedex.feizao.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.LiveRoomActivityBean;
import com.lormedex.feizao.live.model.PairInfo;
import com.lormedex.feizao.ui.widget.banner.PagerIndicator;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class LiveActivityLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private PagerIndicator indicator;
    private ActivityPagerAdapter adapter;

    public LiveActivityLayout(Context context) {
        this(context, null);
    }

    public LiveActivityLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the inflated layout directly under this RelativeLayout, so the view_pager and
        // indicators ids can be found on it next.
        LayoutInflater.from(context).inflate(R.layout.layout_live_activity, this, true);
        ViewPager viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicators);

        adapter = new ActivityPagerAdapter(context);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Removing first keeps this listener registered only once, so each selection updates the
        // indicator a single time.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The adapter keeps this list reference itself rather than a copy, so later edits to it by the
     * caller reach the adapter.
     */
    public void setData(List<LiveRoomActivityBean> data) {
        adapter.setActivities(data);
        indicator.setTotal(adapter.getCount());

        // Dots show only for two or more pages; with one page or none the indicator is INVISIBLE,
        // which still keeps its space in the layout.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * The listener is read as each page is built, so pages already created keep whatever listener
     * was set then; set it before setData.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    public void clearData() {
        // An empty list makes getItemPosition report every page as gone, so all existing pages are
        // removed.
        adapter.setActivities(new ArrayList<LiveRoomActivityBean>());
        indicator.setTotal(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot on the page the ViewPager settled on.
        indicator.setSelectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void updateActivity(LiveRoomActivityBean activity) {
        adapter.updateActivity(activity);
    }

    public static interface ItemClickListener {
        void onItemClick(LiveRoomActivityBean activity);
    }

    private static class ActivityPagerAdapter extends PagerAdapter {

        private Context context;
        private List<LiveRoomActivityBean> activities;
        private ItemClickListener itemClickListener;
        /**
         * Index of the last activity passed to updateActivity, or -1 when none matched; it stays
         * set until the next update and is compared with page tags.
         */
        private int refreshPosition = -1;
        // true while a new list replaces the old one, so every page is rebuilt
        private boolean listReplaced;

        private ActivityPagerAdapter(Context context) {
            this.context = context;
            activities = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // With no data or a new list every existing page is reported gone, so clearing removes
            // all of them and a new list rebuilds them.
            if (getCount() == 0 || listReplaced) {
                return POSITION_NONE;
            }

            // only the page of the last updated activity gets recreated
            int tag = (int) ((View) object).getTag();
            // The tag is the position stored by instantiateItem: after updateActivity matched
            // index 2, only the page tagged 2 returns POSITION_NONE and is rebuilt from the
            // patched bean.
            if (tag == refreshPosition) {
                return POSITION_NONE;
            }

            // All other pages keep their existing views.
            return POSITION_UNCHANGED;
        }

        public void setActivities(List<LiveRoomActivityBean> activities) {
            this.activities = activities;
            // PagerAdapter.notifyDataSetChanged has the ViewPager query getItemPosition for its
            // current pages before it returns, so the flag only needs to be true around that call.
            listReplaced = true;
            notifyDataSetChanged();
            listReplaced = false;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View layout = LayoutInflater.from(context).inflate(R.layout.item_live_activity, container, false);

            LiveRoomActivityBean activity = activities.get(position);
            // image
            bindImage(layout, activity);

            // rank
            bindRank(layout, activity);

            // progress
            bindProgress(layout, activity);

            container.addView(layout);
            // This position tag is what getItemPosition compares with refreshPosition.
            layout.setTag(position);
            return layout;
        }

        private void bindImage(View parent, final LiveRoomActivityBean activity) {
            ImageView ivImage = parent.findViewById(R.id.iv_image);
            // A logo URL ending in lowercase .gif goes to the animated loader; any other ending,
            // including .GIF, uses the static loader.
            if (activity.logo.endsWith(".gif")) {
                ImageLoader.getInstance().loadGif(context, ivImage, activity.logo);
            } else {
                ImageLoader.getInstance().loadImage(context, ivImage, activity.logo);
            }

            // With no listener at build time the image gets no click handler at all.
            if (itemClickListener != null) {
                ivImage.setOnClickListener(v -> itemClickListener.onItemClick(activity));
            }
        }

        private void bindRank(View parent, LiveRoomActivityBean activity) {
            TextView tvRank = parent.findViewById(R.id.tv_rank);

            // Null or empty pairs hide the text; otherwise each pair becomes one line of name,
            // full-width colon and value, each line ending in a newline, including the last.
            if (activity.pairInfos == null || activity.pairInfos.size() == 0) {
                tvRank.setVisibility(GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                for (PairInfo info : activity.pairInfos) {
                    builder.append(info.name).append("：").append(info.value).append("\n");
                }
                tvRank.setVisibility(VISIBLE);
                tvRank.setText(builder.toString());
            }
        }

        private void bindProgress(View parent, LiveRoomActivityBean activity) {
            ViewGroup groupProgress = parent.findViewById(R.id.group_progress);

            int targetNum = activity.targetNum;

            // A target of zero hides the whole progress group, which also keeps the modulo below
            // from dividing by zero.
            if (targetNum == 0) {
                groupProgress.setVisibility(GONE);
            } else {
                groupProgress.setVisibility(VISIBLE);
                TextView tvProgress = parent.findViewById(R.id.tv_progress);
                ProgressBar progressBar = parent.findViewById(R.id.progress_bar);

                // Progress wraps around the target: 23 collected against a target of 10 shows
                // 3/10.
                int value = activity.activityPropertyCount % targetNum;
                tvProgress.setText(value + "/" + targetNum);
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // read, so all three color fields must hold valid color text whenever a target is
                // set.
                tvProgress.setTextColor(Color.parseColor(activity.progressFontColor));

                LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
                GradientDrawable bgDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
                bgDrawable.setColor(Color.parseColor(activity.progressBgColor));

                // On every bind, a fresh rounded shape in the bar color is wrapped in a
                // left-anchored horizontal ClipDrawable and swapped into the progress layer.
                GradientDrawable progressShape = new GradientDrawable();
                progressShape.setCornerRadius(Utils.dip2px(context, 3.5f));
                progressShape.setColor(Color.parseColor(activity.progressBarColor));
                ClipDrawable clipDrawable = new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
                // ClipDrawable levels run from 0 to 10000, so 3/10 becomes level 3000 and shows
                // the left 30 percent of the bar.
                clipDrawable.setLevel((int) ((value * 1f / targetNum) * 10000));
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * The match uses indexOf, so it depends on LiveRoomActivityBean equality. The count is
         * always copied. The target is copied unless it is SAME_TARGET, and pairs only when non-empty. Only
         * the matched page is then rebuilt.
         */
        public void updateActivity(LiveRoomActivityBean activity) {
            // No match leaves refreshPosition at -1 and skips the refresh; a match patches the
            // stored bean in place so the rebuilt page reads the new values.
            refreshPosition = activities.indexOf(activity);
            if (refreshPosition != -1) {
                LiveRoomActivityBean old = activities.get(refreshPosition);
                old.activityPropertyCount = activity.activityPropertyCount;
                if (activity.targetNum != LiveRoomActivityBean.SAME_TARGET) {
                    old.targetNum = activity.targetNum;
                }
                if (activity.pairInfos != null && activity.pairInfos.size() != 0) {
                    old.pairInfos = activity.pairInfos;
                    Logger.d(activity.pairInfos);
                }
                notifyDataSetChanged();
            }
        }
    }

}
