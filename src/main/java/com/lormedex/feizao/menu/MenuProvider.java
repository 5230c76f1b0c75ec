/*
 * Keeps one shared MenuProvider that stores the menu view other code installs and reads back.
 */
package com.lormedex.feizao.menu;

import android.content.Context;

import com.lormedex.feizao.menu.ui.TabMenuBase;

/**
 * MenuView的管理工具，单例
 */
public class MenuProvider {

    private TabMenuBase menuView;

    private static MenuProvider instance;

    private MenuProvider(Context context) {

    }

    /**
     * The whole check runs under the class lock, so only the first call creates the instance;
     * later calls return it whatever context they pass.
     */
    public static MenuProvider getInstance(Context context) {
        synchronized (MenuProvider.class) {
            if (instance == null) {
                synchronized (MenuProvider.class) {
                    instance = new MenuProvider(context);
                }
            }
        }
        return instance;
    }

    public TabMenuBase getMenuView() {
        // With no view set, this returns a fresh TabMenuBase that is not stored, so each such call
        // gets a new one.
        return menuView == null ? new TabMenuBase() : menuView;
    }

    public MenuProvider setMenuView(TabMenuBase menuBase) {
        this.menuView = menuBase;
        return this;
    }
}
