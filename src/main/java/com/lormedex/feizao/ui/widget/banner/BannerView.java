/*
 * Shows a horizontally paged banner of image items, with a PagerIndicator marking the current item
 * and optional timed auto-advance. setData builds one ImageView per list item, padding short lists
 * to three views, and refreshItems installs a fresh adapter, indicator count and page listener.
 * The caller fills each image through FitItemAdapter. With auto-play on, the adapter reports
 * Integer.MAX_VALUE pages, starts near the middle and maps each page back with position modulo the
 * item count, so paging seems endless both ways. Touch, attach, detach and visibility changes
 * pause, resume or release the AutoPlayer.
 */
package com.lormedex.feizao.ui.widget.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * BannerView 是一个 左右滑动的广告条显示控件
 * 实用方法:
 * 1.在布局xml中定义或者代码中直接new出对象
 * 2.setAutoPlayable() 设置是否可以自动轮播
 * 3.setAutoPlayInterval() 设置轮播时间:单位毫秒
 * 4.添加显示控件：可以通过xml定义PagerIndicator，或者直接用代码添加(注意Gravity)
 * 5.setOnItemClickListener() 设置子item的点击事件
 * 6.调用数据设置函数 setData() 需要传递一个list类型的参数,若修改了内部数据可以再次传递,但是传递时判断如果两个List比较相等则不会继续初始化
 * 7.要设置每个子item布局显示，通过设置setFitItemAdapter()来进行。
 **/
public class BannerView extends RelativeLayout {
    /**
     * A raw pixel margin, used only for the indicator this class creates itself.
     */
    private static final int INDICATOR_BOTTOM_MARGIN = 30;      //显示控件距离底部的距离

    private static final boolean DEFAULT_AUTO_PLAYABLE = true;    //默认自动轮播
    private static final int DEFAULT_AUTO_PLAY_INTERVAL = 5000;   //默认轮播时间间隔

    /**
     * Either the PagerIndicator found among the XML children or one created in code.
     */
    private PagerIndicator indicator;
    /**
     * Created in code and inserted at index 0, so it lies beneath any inflated indicator.
     */
    private ViewPager viewPager;

    private BannerPagerAdapter adapter;
    private List<View> itemViews;           //存放实际的item子view
    private List<View> wrappedItemViews;    //Pager数量不少于3才能让item切换为正常情况，所以当size小于3时需要处理

    //自动轮播
    private boolean autoPlayable;
    private int autoPlayInterval;
    private AutoPlayer autoPlayer;

    /**
     * The list last shown, kept so setData can skip a list that ListUtils finds no different; it
     * is null after an empty set.
     */
    private List<?> data;

    private FitItemAdapter fitItemAdapter;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        autoPlayable = typedArray.getBoolean(R.styleable.BannerView_autoPlayable, DEFAULT_AUTO_PLAYABLE);
        autoPlayInterval = typedArray.getInt(R.styleable.BannerView_autoPlayInterval, DEFAULT_AUTO_PLAY_INTERVAL);
        typedArray.recycle();
        viewPager = new ViewPager(getContext());
        // Keeps one page alive on each side of the current page, so at most three pages are live
        // at once.
        viewPager.setOffscreenPageLimit(1);
        addView(viewPager, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 如果添加了PagerIndicator布局则添加，或者再代码中创建
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        // The pager was added at index 0 in the constructor, so the cast at index 0 fails and the
        // XML child at index 1 is taken. A child of another type there throws from the second
        // cast.
        if (getChildCount() == 2) {
            try {
                indicator = (PagerIndicator) getChildAt(0);
            } catch (Exception e) {
                indicator = (PagerIndicator) getChildAt(1);
            }
        }
        // With no XML indicator, a default one is added at the bottom centre.
        if (indicator == null)
            addIndicator();
    }

    /**
     * 添加显示控件PagerIndicator，对需要显示在底部的进行处理：设置margeBottom的值
     */
    private void addIndicator() {
        indicator = new PagerIndicator(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = INDICATOR_BOTTOM_MARGIN;
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicator, params);
    }

    /**
     * 设置是否可以自动轮播
     */
    public void setAutoPlayable(boolean autoPlayable) {
        // Read both by refreshItems and, live, by the adapter's page count, so set it before
        // setData.
        this.autoPlayable = autoPlayable;
    }

    /**
     * 设置切换时间间隔
     */
    public void setAutoPlayInterval(int autoPlayInterval) {
        // Handed to the AutoPlayer only when playback starts in playFromPosition, so a change
        // applies from the next setData with different data.
        this.autoPlayInterval = autoPlayInterval;
    }

    /**
     * 根据data的数量构造对应数量的item
     */
    public <T> void setData(List<T> data) {
        // An empty or null list stops playback, drops the adapter and forgets the old data, so the
        // same list given again is shown again.
        if (data == null || data.size() == 0) {
            stopAutoPlay();
            viewPager.setAdapter(null);
            this.data = null;
            return;
        }
        //如果二者是相同，那么返回false，代表不需要重新初始化
        if (!ListUtils.isDifferent(this.data, data))
            return;
        setItems(data);
    }

    private void resumeAutoPlay() {
        if (autoPlayer != null)
            autoPlayer.resume();
    }

    private void pauseAutoPlay() {
        if (autoPlayer != null)
            autoPlayer.pause();
    }

    public void stopAutoPlay() {
        if (autoPlayer != null)
            autoPlayer.stop();
    }

    //释放
    private void releaseBanner() {
        viewPager.clearOnPageChangeListeners();
        stopAutoPlay();
    }

    private View createItemView() {
        ImageView view = new ImageView(getContext());
        // Default ViewPager.LayoutParams make the image fill its page; it stays blank until
        // FitItemAdapter fills it.
        view.setLayoutParams(new ViewPager.LayoutParams());
        return view;
    }

    private <T> void setItems(List<T> data) {
        // The same list object is reused, so the modulo arithmetic in older listeners reads the
        // new size.
        if (itemViews == null)
            itemViews = new ArrayList<>();
        else
            itemViews.clear();
        for (int i = 0; i < data.size(); i++) {
            itemViews.add(createItemView());
        }

        // Recycled views can sit in only one page at a time, and the three live pages need three
        // distinct views. One item is padded to 3 views, and two items to 3 views; three or more
        // need no padding.
        wrappedItemViews = null;
        if (itemViews.size() < 3) {   //如果数量小于3，那么补上
            wrappedItemViews = new ArrayList<>(itemViews);
            wrappedItemViews.add(createItemView());
            if (wrappedItemViews.size() == 2)
                wrappedItemViews.add(createItemView());
        }
        // Stored only after the views exist, so a later equal list is skipped.
        this.data = data;
        refreshItems();
    }

    private void refreshItems() {
        // The indicator always counts real items, never padded or virtual positions. A banner
        // made in code has no inflated indicator, so it gets one here.
        if (indicator == null)
            addIndicator();
        indicator.setTotal(itemViews.size());
        // Earlier page listeners are cleared and playback is stopped before the new adapter
        // replaces the old one.
        if (adapter != null) {
            releaseBanner();
        }

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // The auto-play start is a multiple of the item count near Integer.MAX_VALUE / 2. This
        // leaves room to swipe backwards and makes the first shown page map to item 0.
        int startPosition = autoPlayable ? getHalfMaxZeroPosition() : 0;
        if (autoPlayable)
            playFromPosition(startPosition);
        else
            viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Listeners receive real item indices. For example, with 3 items the start page is
                // 1073741823, and page 1073741825 reports item 2.
                int realPosition = position % itemViews.size();
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = position % itemViews.size();
                indicator.setSelectPosition(realPosition);
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(realPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }
        });
        // Indicator taps jump to a page only without auto-play, where page and item indices are
        // the same.
        if (!autoPlayable) {
            indicator.setOnItemClickListener(new PagerIndicator.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Example with 4 items: 1073741823 % 4 = 3, so the start is 1073741820, which maps to item 0.
     */
    private int getHalfMaxZeroPosition() {
        int startPosition = Integer.MAX_VALUE / 2;
        int margin = startPosition % itemViews.size();
        startPosition = startPosition - margin;
        return startPosition;
    }

    private void playFromPosition(int startPosition) {
        // A single AutoPlayer is reused across data sets. Its callback reads adapter and viewPager
        // live, so it always follows the newest adapter.
        if (autoPlayer == null) {
            autoPlayer = new AutoPlayer(new AutoPlayCallback() {
                @Override
                public void setCurrentPosition(int position) {
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void showNext() {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }

                @Override
                public int getCount() {
                    return adapter.getCount();
                }

                @Override
                public int getCurrentPosition() {
                    return viewPager.getCurrentItem();
                }
            });
        } else {
            stopAutoPlay();
        }
        // The interval and start position are applied on every start, including restarts.
        autoPlayer.setInterval(autoPlayInterval);
        autoPlayer.start(startPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touching the banner pauses auto-advance, and lifting the finger or a cancelled gesture
        // resumes it; moves are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resumeAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //detachedWindow中根据context的类型判断是否销毁，或者暂停
        Context context = getContext();
        // A finishing Activity has its listeners cleared and playback stopped. Any other detach
        // only pauses, so playback resumes on reattach.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                releaseBanner();
                return;
            }
        }
        pauseAutoPlay();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case VISIBLE:
                resumeAutoPlay();
                break;
            case INVISIBLE:
            case GONE:
                pauseAutoPlay();
                break;
        }
    }

    /**
     * PagerAdapter 功能，添加item时根据[0,itemViews.size()-1]取对应的view
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No items gives zero pages. Auto-play gives an effectively endless count; otherwise
            // there is one page per item.
            return itemViews == null ? 0 : autoPlayable ? Integer.MAX_VALUE : itemViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Pages are not removed here; instantiateItem instead detaches a reused view from its old
         * parent.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // fixPosition is the real item index, used for clicks and image filling even when a
            // padded view is shown.
            final int fixPosition = position % itemViews.size();
            View itemView;
            if (wrappedItemViews == null) {
                itemView = itemViews.get(fixPosition);
            } else {
                // With 2 items and 3 wrapped views, page 5 uses wrapped view 2 and fills it as
                // item 1.
                itemView = wrappedItemViews.get(position % wrappedItemViews.size());
            }
            // The listener is set again each time a page is built, so the reused view reports this
            // page's item index.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(fixPosition);
                    }
                });
            }
            if (fitItemAdapter != null)
                fitItemAdapter.fillItemImage((ImageView) itemView, fixPosition);

            // A reused view may still sit in the container from an earlier page, and a view can
            // have only one parent.
            ViewParent parent = itemView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(itemView);
            }
            container.addView(itemView);
            return itemView;
        }
    }

    public interface FitItemAdapter {
        void fillItemImage(ImageView iv, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 适应itemImage的adapter，用于填充每个item的图片
     */
    public void setFitItemAdapter(FitItemAdapter adapter) {
        this.fitItemAdapter = adapter;
    }

    /**
     * pager的点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * pager滚动监听
     */
    public void setOnPagerChangedListener(ViewPager.SimpleOnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
