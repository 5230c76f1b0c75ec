/*
 * Connects GetFansGiftPopWindow's annotated fields to views under the popup's content view, looked
 * up by id. Each lookup throws if the view is missing or of the wrong type. It sends cancel-button
 * clicks to onViewClicked through a debouncing listener. unbind nulls the fields and the listener
 * and may run once only.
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

public class GetFansGiftPopWindow_ViewBinding implements Unbinder {
  private GetFansGiftPopWindow target;

  private View cancelView;

  /**
   * There is no constructor without a root, because a popup has no dialog window; the caller
   * passes the inflated content view.
   */
  @UiThread
  public GetFansGiftPopWindow_ViewBinding(final GetFansGiftPopWindow target, View source) {
    this.target = target;

    View view;
    target.mIvFansMedal = Utils.findRequiredViewAsType(source, R.id.iv_fans_medal, "field 'mIvFansMedal'", ImageView.class);
    target.mIvFansGift = Utils.findRequiredViewAsType(source, R.id.iv_fans_gift, "field 'mIvFansGift'", ImageView.class);
    target.mTvFansGiftName = Utils.findRequiredViewAsType(source, R.id.tv_fans_gift_name, "field 'mTvFansGiftName'", TextView.class);
    // If the button is missing, this throws with a message naming the field and the click method.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onViewClicked'");
    target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    cancelView = view;
    // Only the first of a fast double tap reaches onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetFansGiftPopWindow target = this.target;
    // After the first unbind the target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvFansMedal = null;
    target.mIvFansGift = null;
    target.mTvFansGiftName = null;
    target.mBtnCancel = null;

    // Detaching the listener stops the cancel button from holding a reference to the popup.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
