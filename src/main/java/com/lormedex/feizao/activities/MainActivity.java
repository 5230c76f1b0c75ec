package com.lormedex.feizao.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lormedex.feizao.R;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.home.fragment.HomeRecommendFragment;
import com.lormedex.feizao.menu.MenuProvider;
import com.lormedex.feizao.menu.ui.LiveMenuView;
import com.lormedex.feizao.menu.ui.TabMenuBase;

/**
 * 首页：顶部是直播tab菜单，下面是tab页面
 */
public class MainActivity extends FragmentActivity implements TabMenuBase.TabSelectListener {

    private TabMenuBase menuView;

    private HomeRecommendFragment recommendFragment;

    private int selectedTab = AppConfig.getInstance().liveDefaultTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menuView = MenuProvider.getInstance(this).setMenuView(new LiveMenuView(this)).getMenuView();
        menuView.setTabSelectListener(this);
        ((ViewGroup) findViewById(R.id.fl_menu)).addView(menuView.getView());
        recommendFragment = HomeRecommendFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, recommendFragment).commit();
    }

    @Override
    public void onTabSelected(int position) {
        // 再次点击当前tab：回到顶部并刷新
        if (position == selectedTab) {
            menuView.onTabReselected(position);
            recommendFragment.onTabClickAgain();
            return;
        }
        selectedTab = position;
        menuView.onTabSelected(position);
    }
}
