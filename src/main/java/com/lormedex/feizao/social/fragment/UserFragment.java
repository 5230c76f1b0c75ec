package com.lormedex.feizao.social.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的页面；直播间和网页通过这里的事件让它刷新
 */
public class UserFragment extends Fragment {

    // 用户信息变了（如支付后余额）
    public static class UserInfoUpdateEvent {
    }

    // 需要重新加载
    public static class RefreshEvent {
    }
}
