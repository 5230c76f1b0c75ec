/*
 * Fills the tvNickname and ivAvatar fields of a PKHistoryBinder.ViewHolder from its item view by
 * id, and clears them in unbind. ButterKnife.bind in the holder constructor creates this object.
 */
package com.lormedex.feizao.live.itembinder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;
import com.lormedex.feizao.ui.widget.CornerImageView;

public class PKHistoryBinder$ViewHolder_ViewBinding implements Unbinder {
  private PKHistoryBinder.ViewHolder target;

  @UiThread public PKHistoryBinder$ViewHolder_ViewBinding(PKHistoryBinder.ViewHolder target,
      View source) {
    this.target = target;

    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    // Throws if iv_avatar is absent or is not a CornerImageView; the quoted text names the field
    // in that error.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", CornerImageView.class);
  }

  @CallSuper @Override public void unbind() {
    PKHistoryBinder.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNickname = null;
    target.ivAvatar = null;
  }
}
