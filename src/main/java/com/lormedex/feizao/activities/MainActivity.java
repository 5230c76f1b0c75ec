/*
 * Runs the home screen. The live tab menu from MenuProvider goes into fl_menu, and one
 * HomeRecommendFragment goes into fl_content. Between onCreate and onDestroy the activity listens
 * on EventBus for live-start events. For such an event it checks sign-in, asks the server whether
 * live streaming is allowed, and opens the camera-stream screen with the room data the server
 * returns. selectedTab tracks the current tab, so a tap on it refreshes the list instead of
 * switching.
 */
package com.lormedex.feizao.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.home.fragment.HomeRecommendFragment;
import com.lormedex.feizao.live.activities.LiveCameraStreamActivity;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.menu.MenuProvider;
import com.lormedex.feizao.menu.ui.LiveMenuView;
import com.lormedex.feizao.menu.ui.TabMenuBase;
import com.lormedex.feizao.model.MessageLiveStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页：顶部是直播tab菜单，下面是tab页面
 */
public class MainActivity extends FragmentActivity implements TabMenuBase.TabSelectListener {

    private TabMenuBase menuView;

    private HomeRecommendFragment recommendFragment;

    /**
     * Starts at the configured default tab. Example: with liveDefaultTabIndex 0, a first tap on
     * tab 0 counts as a reselect and refreshes the list.
     */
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
        // Registered only after the views and the fragment exist, since an event handler may start
        // an activity; this is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 点击开播：先登录，再问服务器能否开播；能则进入自己的直播间，不能则提示服务器的原因
     */
    @Subscribe
    public void onLiveStart(MessageLiveStartEvent event) {
        if (!AppLocalConfig.getInstance().isLogged) {
            // The event ends here; nothing in this class retries it after sign-in.
            Utils.requestLoginOrRegister(this, "开播需要先登录，请登录", Constants.REQUEST_CODE_LOGIN);
            return;
        }
        new AnchorRepository().canLive().subscribe(new ApiObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> room) {
                Intent intent = new Intent(MainActivity.this, LiveCameraStreamActivity.class);
                // The map is copied into a HashMap, which is Serializable, so the Serializable
                // putExtra overload applies. On refusal, ApiObserver shows the server's msg in a
                // toast.
                intent.putExtra("anchor_rid", new HashMap<>(room));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTabSelected(int position) {
        // 再次点击当前tab：回到顶部并刷新
        if (position == selectedTab) {
            menuView.onTabReselected(position);
            // The recommend fragment refreshes whichever tab is reselected, since it is the only
            // page this activity holds.
            recommendFragment.onTabClickAgain();
            return;
        }
        // The new index is recorded before the menu is told, so a later tap on the same tab is
        // seen as a reselect.
        selectedTab = position;
        menuView.onTabSelected(position);
    }
}
