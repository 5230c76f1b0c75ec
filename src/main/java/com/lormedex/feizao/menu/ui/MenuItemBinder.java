/*
 * Binds a MenuItem to an item_home_menu row: its label, a left icon chosen by key, and its
 * selected state. A row click rewrites the selected flags across the shared items list. It then
 * reports the row's adapter position to the listener and redraws every row. Because LiveMenuView
 * passes its own tabs list, flag changes made here are visible there.
 */
package com.lormedex.feizao.menu.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.menu.model.MenuItem;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import tv.guojiang.core.util.ToastUtil;

public class MenuItemBinder extends ItemViewBinder<MenuItem, MenuItemBinder.MenuViewHolder> {

    /**
     * The list whose selected flags a click rewrites; it can hold more items than the adapter
     * shows.
     */
    private List<MenuItem> items;

    private MenuItemClickListener listener;

    /**
     * Resources are fetched once, when the binder is built.
     */
    private Resources resources = ToastUtil.getResources();

    public MenuItemBinder(List<MenuItem> items, MenuItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    @NonNull
    protected MenuItemBinder.MenuViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Delegates to createViewHolder, which is protected and not final, so a subclass can
        // supply another row.
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected MenuItemBinder.MenuViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View root = inflater.inflate(R.layout.item_home_menu, parent, false);
        return new MenuViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final MenuViewHolder holder, @NonNull final MenuItem item) {
        holder.nameView.setText(item.label);
        Drawable left = null;
        // A key not listed here leaves left null, so the row has no icon.
        switch (item.key) {
            case "hot":
                left = resources.getDrawable(R.drawable.bg_home_hot_selector);
                break;
            case "new":
                left = resources.getDrawable(R.drawable.bg_home_new_selector);
                break;
            case "chat":
                left = resources.getDrawable(R.drawable.bg_home_chat_selector);
                break;
            case "nearby":
                left = resources.getDrawable(R.drawable.bg_home_nearby_selector);
                break;
            case "recommend":
                left = resources.getDrawable(R.drawable.bg_home_recommend_selector);
                break;
            default:
                break;
        }
        // setCompoundDrawables draws nothing unless bounds are set first, so the icon gets its
        // intrinsic size here.
        // A key with no icon clears the one a recycled row showed before.
        if (left != null) {
            left.setBounds(0, 0,
                    left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        holder.nameView.setCompoundDrawables(left, null, null, null);
        // Sets the view's selected state, which state-list drawables and colors on the row react
        // to.
        holder.nameView.setSelected(item.selected);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by key rather than position, so every item whose key equals the clicked
                // one becomes selected and all others are cleared.
                for (MenuItem menuItem : items) {
                    menuItem.selected = menuItem.key.equals(item.key);
                }
                // The position is read at click time, so it reflects where the row sits now, not
                // where it was bound.
                listener.onItemClick(item, holder.getAdapterPosition());
                // Refreshes the whole adapter so the row that was selected before also redraws.
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public MenuViewHolder(View root) {
            super(root);
            nameView = root.findViewById(R.id.tv_name);
        }
    }
}
