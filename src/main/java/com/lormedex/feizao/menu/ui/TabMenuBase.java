/*
 * Base menu whose methods do nothing and whose getView returns null. LiveMenuView overrides these
 * methods, and MenuProvider returns a bare instance when no view is set.
 */
package com.lormedex.feizao.menu.ui;

import android.view.View;

/**
 * Menu的基类
 */
public class TabMenuBase {

    public void onTabSelected(int position) {

    }

    public void onTabReselected(int position) {

    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {

    }

    // 默认不提供菜单View
    public View getView() {
        return null;
    }

    public interface TabSelectListener {
        void onTabSelected(int position);
    }
}
