/*
 * Connects ChestGetDialog's annotated fields to views, looked up by id under a root view. Each
 * lookup throws if the view is missing or has the wrong type. It also routes clicks on the send
 * button to onViewClicked. unbind clears these fields and the listener, and a second call throws.
 */
package com.lormedex.feizao.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;

public class ChestGetDialog_ViewBinding implements Unbinder {
  private ChestGetDialog target;

  private View sendChestView;

  @UiThread
  public ChestGetDialog_ViewBinding(ChestGetDialog target) {
    // With no root given, the dialog window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChestGetDialog_ViewBinding(final ChestGetDialog target, View source) {
    this.target = target;

    View view;
    target.mIvUserHeader = Utils.findRequiredViewAsType(source, R.id.iv_user_header, "field 'mIvUserHeader'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvChestMsg = Utils.findRequiredViewAsType(source, R.id.tv_chest_msg, "field 'mTvChestMsg'", TextView.class);
    // The description string is placed in the exception message when the view is missing.
    view = Utils.findRequiredView(source, R.id.btn_send_chest, "field 'mBtnSendChest' and method 'onViewClicked'");
    target.mBtnSendChest = Utils.castView(view, R.id.btn_send_chest, "field 'mBtnSendChest'", Button.class);
    sendChestView = view;
    // A debouncing listener ignores further clicks until its reset runs on the main thread, so a
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mTvChestCommand = Utils.findRequiredViewAsType(source, R.id.tv_chest_command, "field 'mTvChestCommand'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChestGetDialog target = this.target;
    // The target is cleared first, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUserHeader = null;
    target.mTvUserName = null;
    target.mTvChestMsg = null;
    target.mBtnSendChest = null;
    target.mTvChestCommand = null;

    // Removing the listener drops the button's reference back to the dialog.
    sendChestView.setOnClickListener(null);
    sendChestView = null;
  }
}
