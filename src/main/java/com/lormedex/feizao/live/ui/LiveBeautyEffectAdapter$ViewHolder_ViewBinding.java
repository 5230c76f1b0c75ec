/*
 * Fills the seven view fields of a LiveBeautyEffectAdapter.ViewHolder from a row view, and clears
 * them again on unbind. The constructor looks up each id in source through findRequiredViewAsType,
 * which throws when a view is missing or has the wrong type. The mIvDownload field is read from
 * the id tv_download, and that view must be an ImageView.
 */
package com.lormedex.feizao.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;

public class LiveBeautyEffectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveBeautyEffectAdapter.ViewHolder target;

  @UiThread
  public LiveBeautyEffectAdapter$ViewHolder_ViewBinding(LiveBeautyEffectAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mIvEffectIcon = Utils.findRequiredViewAsType(source, R.id.iv_effect_icon, "field 'mIvEffectIcon'", ImageView.class);
    target.mIvEffectChoose = Utils.findRequiredViewAsType(source, R.id.iv_effect_choose, "field 'mIvEffectChoose'", ImageView.class);
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mIvLoading'", ImageView.class);
    target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mIvDownload'", ImageView.class);
    target.mTvEffectName = Utils.findRequiredViewAsType(source, R.id.tv_effect_name, "field 'mTvEffectName'", TextView.class);
    target.mRyEffect = Utils.findRequiredViewAsType(source, R.id.ry_effect, "field 'mRyEffect'", RelativeLayout.class);
    target.mIvRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'mIvRefresh'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveBeautyEffectAdapter.ViewHolder target = this.target;
    // unbind may run only once per binding: target is set to null first, so a second call throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvEffectIcon = null;
    target.mIvEffectChoose = null;
    target.mIvLoading = null;
    target.mIvDownload = null;
    target.mTvEffectName = null;
    target.mRyEffect = null;
    target.mIvRefresh = null;
  }
}
