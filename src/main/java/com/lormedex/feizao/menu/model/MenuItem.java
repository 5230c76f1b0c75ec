/*
 * Mutable data for one menu tab; MenuItemBinder draws it and matches selection by its key.
 */
package com.lormedex.feizao.menu.model;

public class MenuItem {
    //菜单标题
    public String label;
    //提供给本地界面的标志，不一定会显示到菜单上
    public String key;
    //是否选中
    public boolean selected;
}
