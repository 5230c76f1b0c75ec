/*
 * Binds ChestResultDialog's annotated fields to the views with matching ids under a root view.
 * Each lookup throws if the view is missing or of the wrong type. Clicks on the send button go to
 * onViewClicked through a debouncing listener. unbind nulls every bound field, detaches the
 * listener, and throws if called twice.
 */
package com.lormedex.feizao.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;

public class ChestResultDialog_ViewBinding implements Unbinder {
  private ChestResultDialog target;

  private View sendChestView;

  @UiThread
  public ChestResultDialog_ViewBinding(ChestResultDialog target) {
    // Searches the dialog window's decor view, which holds the content view the dialog sets in its
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChestResultDialog_ViewBinding(final ChestResultDialog target, View source) {
    this.target = target;

    View view;
    target.mTvChestTitle = Utils.findRequiredViewAsType(source, R.id.tv_chest_title, "field 'mTvChestTitle'", TextView.class);
    target.mTvChestNoMsg = Utils.findRequiredViewAsType(source, R.id.tv_chest_no_msg, "field 'mTvChestNoMsg'", TextView.class);
    // A missing button throws with this description, which names both the field and the click
    // method.
    view = Utils.findRequiredView(source, R.id.btn_send_chest, "field 'mBtnSendChest' and method 'onViewClicked'");
    target.mBtnSendChest = Utils.castView(view, R.id.btn_send_chest, "field 'mBtnSendChest'", Button.class);
    sendChestView = view;
    // Repeated taps within the debounce window reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mLySus = Utils.findRequiredViewAsType(source, R.id.ly_sus, "field 'mLySus'", LinearLayout.class);
    target.mRyChestResult = Utils.findRequiredViewAsType(source, R.id.ry_chest_result, "field 'mRyChestResult'", RelativeLayout.class);
    target.mTvResultName = Utils.findRequiredViewAsType(source, R.id.tv_result_name, "field 'mTvResultName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChestResultDialog target = this.target;
    // Each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvChestTitle = null;
    target.mTvChestNoMsg = null;
    target.mBtnSendChest = null;
    target.mLySus = null;
    target.mRyChestResult = null;
    target.mTvResultName = null;

    // The stored button reference lets unbind detach the listener after the target's field has
    // been nulled.
    sendChestView.setOnClickListener(null);
    sendChestView = null;
  }
}
