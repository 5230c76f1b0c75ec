/*
 * Builds the tab menu of the live page and the search, rank and live buttons beside it. The tab
 * list comes from AppConfig's audit tabs when that list is non-empty; otherwise a built-in list is
 * used. The tabs show in a three-column grid through MultiTypeAdapter and MenuItemBinder. Only the
 * first three tabs show until the menu is expanded. A row click runs binder, then onItemClick,
 * then tabSelectListener. Selection changes from outside arrive through onTabSelected, which also
 * expands or collapses the grid so the chosen tab is visible.
 */
package com.lormedex.feizao.menu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.AnchorSearchActivity;
import com.lormedex.feizao.activities.RankActivity;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.menu.model.MenuItem;
import com.lormedex.feizao.model.AuditModeTabBean;
import com.lormedex.feizao.model.MessageLiveStartEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class LiveMenuView extends TabMenuBase implements View.OnClickListener, MenuItemClickListener {

    private Context context;

    private RecyclerView menuRecycler;

    private View rootView;

    private ImageView expandButton;

    private ImageView liveButton;

    private TextView searchButton;

    //临时记录选中Tab的索引
    private int selectedIndex = -1;

    /**
     * In audit mode loadAuditTabs sets it to defaultTab's index. Otherwise setupAdapter reads it
     * from config.
     */
    private int defaultTabIndex = 0;

    //直播tab集合
    private List<MenuItem> tabs;

    /**
     * True while the adapter shows the full tabs list and false while it shows collapsedTabs.
     * After setupAdapter, only toggleExpand flips it.
     */
    private boolean expanded;

    /**
     * A subList view of tabs, so its items are the same objects as the first three tabs. With
     * three tabs or fewer it is tabs itself.
     */
    private List<MenuItem> collapsedTabs;

    private MultiTypeAdapter adapter;

    private TabSelectListener tabSelectListener;

    private AnchorRepository liveModel;

    private boolean auditMode;

    private AlertDialog alertDialog;

    public LiveMenuView(Context context) {
        this.context = context;
        // With a null parent, the layout's root params are not applied here; the caller attaches
        // getView() itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_live_fg_menu, null);
        //根据配置初始化导航菜单
        initViews();
    }

    private void initViews() {
        menuRecycler = rootView.findViewById(R.id.recyclerView_menu);
        expandButton = rootView.findViewById(R.id.iv_expand);
        liveButton = rootView.findViewById(R.id.iv_live);
        searchButton = rootView.findViewById(R.id.tv_search);
        expandButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_rank).setOnClickListener(this);

        AuditModeTabBean tabBean = AppConfig.getInstance().tabs;
        // A non-empty showTabs list switches to audit mode, where tab order and the default tab
        // come from tabBean instead of the built-in list.
        if (tabBean != null && tabBean.showTabs != null && tabBean.showTabs.size() > 0) {
            auditMode = true;
            loadAuditTabs(tabBean);
            setupAdapter();
        } else {
            // The built-in order is nearby, recommend if showRecommend, hot, new, chat if
            // showChat. With both flags false there are three tabs and no expanding. With both
            // true there are five, and the collapsed grid shows nearby, recommend and hot.
            tabs = new ArrayList<>();
            MenuItem nearbyTab = new MenuItem();
            nearbyTab.key = "nearby";
            nearbyTab.label = context.getString(R.string.anchor_tab_near);
            tabs.add(nearbyTab);

            if (AppConfig.getInstance().showRecommend) {
                MenuItem recommendTab = new MenuItem();
                recommendTab.key = "recommend";
                recommendTab.label = context.getString(R.string.discovery);
                tabs.add(recommendTab);
            }

            MenuItem hotTab = new MenuItem();
            hotTab.key = "hot";
            hotTab.label = context.getString(R.string.anchor_tab_hot);
            tabs.add(hotTab);

            MenuItem newTab = new MenuItem();
            newTab.key = "new";
            newTab.label = context.getString(R.string.anchor_tab_new);
            tabs.add(newTab);

            if (AppConfig.getInstance().showChat) {
                MenuItem chatTab = new MenuItem();
                chatTab.key = "chat";
                chatTab.label = context.getString(R.string.voice_chat);
                tabs.add(chatTab);
            }
            setupAdapter();
        }

    }

    private void release() {
    }

    @SuppressWarnings("all")
    private void setupAdapter() {
        // In audit mode, defaultTabIndex was already set by loadAuditTabs, or stays 0 when no name
        // matched defaultTab.
        if (!auditMode) {
            defaultTabIndex = AppConfig.getInstance().liveDefaultTabIndex;
        }
        selectedIndex = defaultTabIndex;
        // An out-of-range index, such as liveDefaultTabIndex 7 with five tabs, throws here and is
        // swallowed. No tab gets marked, while selectedIndex still holds 7.
        try {
            tabs.get(selectedIndex).selected = true;
        } catch (Exception e) {
            //ignore
        }

        adapter = new MultiTypeAdapter();
        // The binder gets the full tabs list, so a click clears selection on hidden tabs too, not
        // just the shown ones.
        adapter.register(MenuItem.class, new MenuItemBinder(tabs, this));
        menuRecycler.setAdapter(adapter);
        menuRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        expanded = false;
        // Three tabs or fewer fit one grid row, so they need no collapsed form.
        if (tabs.size() > 3) {
            collapsedTabs = tabs.subList(0, 3);
            adapter.setItems(collapsedTabs);
        }else {
            collapsedTabs = tabs;
            adapter.setItems(tabs);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from the expand button and from updateSelection.
     */
    private void toggleExpand() {
        // Returns early when there are three tabs or fewer: all of them already show.
        if (tabs.size() <= 3) return;
        // expanded true goes with the full list showing, so it switches back to the first three;
        // false switches to all tabs.
        if (expanded) adapter.setItems(collapsedTabs);
        else adapter.setItems(tabs);
        expanded = !expanded;
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the order of showTabs. Each name equal to defaultTab is marked selected, and
     * defaultTabIndex ends at the last such position.
     */
    private void loadAuditTabs(AuditModeTabBean tabBean) {
        List<String> showTabs = tabBean.showTabs;
        tabs = new ArrayList<>();
        for (int i = 0; i < showTabs.size(); i++) {
            String showTab = showTabs.get(i);
            MenuItem tab = new MenuItem();
            // The isEmpty guard keeps a null or empty name from matching defaultTab.
            if (!TextUtils.isEmpty(showTab) && showTab.equals(tabBean.defaultTab)) {
                tab.selected = true;
                defaultTabIndex = i;
            }
            if ("chat".equals(showTab)) {
                tab.key = "chat";
                tab.label = context.getString(R.string.voice_chat);
            } else if ("hot".equals(showTab)) {
                tab.key = "hot";
                tab.label = context.getString(R.string.anchor_tab_hot);
            } else if ("new".equals(showTab)) {
                tab.key = "new";
                tab.label = context.getString(R.string.anchor_tab_new);
            } else if ("nearby".equals(showTab)) {
                tab.key = "nearby";
                tab.label = context.getString(R.string.anchor_tab_near);
            } else if ("recommend".equals(showTab)) {
                tab.key = "recommend";
                tab.label = context.getString(R.string.discovery);
            }
            tabs.add(tab);
        }
    }

    @Override
    public void onTabSelected(int position) {
        updateSelection(position);
    }

    /**
     * Brings the grid to the form that contains position, then marks only that tab selected. For
     * example, with five tabs collapsed, position 4 first expands and then selects tabs[4].
     * Position 1 while expanded collapses first. Any exception is swallowed.
     */
    private void updateSelection(int position) {
        try {
            if (position >= 3 && !expanded) toggleExpand();
            if (position < 3 && expanded) toggleExpand();
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).selected = i == position;
            }
            // collapsedTabs holds the same objects as the first tabs, so this loop writes the same
            // flags again.
            for (int i = 0; i < collapsedTabs.size(); i++) {
                collapsedTabs.get(i).selected = i == position;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onTabReselected(int position) {
        //ignore
    }

    @Override
    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onItemClick(MenuItem item, int position) {
        // The binder has already updated the selected flags and refreshed the rows. The position
        // is the adapter position, which equals the index into tabs because the shown list is
        // always a prefix of tabs.
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_expand:
                toggleExpand();
                break;
            case R.id.tv_search:
                // Search and rank each log a MobclickAgent event before starting their activity.
                MobclickAgent.onEvent(FeizaoApp.appContext, "searchOnIndex");
                IntentUtils.startActivity(context, AnchorSearchActivity.class, false, null, null);
                break;
            case R.id.iv_live:
                // Posts to the default EventBus; subscribers of MessageLiveStartEvent react to it.
                EventBus.getDefault().post(new MessageLiveStartEvent());
                break;
            case R.id.iv_rank:
                MobclickAgent.onEvent(FeizaoApp.appContext, "rankingListOnIndex");
                IntentUtils.startActivity(context, RankActivity.class, false, null, null);
                break;
        }
    }

}
