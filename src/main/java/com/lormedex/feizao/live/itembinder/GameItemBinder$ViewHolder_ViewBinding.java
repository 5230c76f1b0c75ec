/*
 * Fills the tvName and ivIcon fields of a GameItemBinder.ViewHolder from its item view by id, and
 * clears them again in unbind. ButterKnife.bind in the holder constructor creates this object.
 */
package com.lormedex.feizao.live.itembinder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;

public class GameItemBinder$ViewHolder_ViewBinding implements Unbinder {
  private GameItemBinder.ViewHolder target;

  @UiThread public GameItemBinder$ViewHolder_ViewBinding(GameItemBinder.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has the wrong type; the quoted text names the field
    // in that error.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
  }

  @CallSuper @Override public void unbind() {
    GameItemBinder.ViewHolder target = this.target;
    // The first unbind nulls target below, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivIcon = null;
  }
}
