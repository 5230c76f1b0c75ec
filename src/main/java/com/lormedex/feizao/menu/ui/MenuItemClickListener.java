/*
 * Callback that MenuItemBinder calls with the clicked item and its adapter position.
 */
package com.lormedex.feizao.menu.ui;

import com.lormedex.feizao.menu.model.MenuItem;

public interface MenuItemClickListener {

    void onItemClick(MenuItem item, int position);

}
