/*
 * Connects PkAnchorListFragment to its layout. Eight fields are looked up in source, and five
 * views get debounced click listeners that all call onViewClicked, which tells them apart by id.
 * Views that are both a field and a click target are found once with findRequiredView and then
 * cast, so a single lookup serves both. unbind clears the target's fields, detaches every listener
 * and nulls the held views, and can run only once.
 */
package com.lormedex.feizao.live.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;
import com.lormedex.feizao.base.SuperBaseFragment_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PkAnchorListFragment_ViewBinding extends SuperBaseFragment_ViewBinding {
  private PkAnchorListFragment target;

  /**
   * Held so that unbind can detach its listener; the same goes for the four views below.
   */
  private View btnSpecifiedView;

  private View tvCancelEditView;

  private View topRightBackgroundView;

  private View topLeftView;

  private View ivSearchView;

  @UiThread
  public PkAnchorListFragment_ViewBinding(final PkAnchorListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
    // The description names both uses, so an error for a missing view reports the field and the
    // method.
    btnSpecifiedView = Utils.findRequiredView(source, R.id.btn_specified, "field 'mBtnSpecified' and method 'onViewClicked'");
    // castView throws if the found view is not an ImageButton.
    target.mBtnSpecified = Utils.castView(btnSpecifiedView, R.id.btn_specified, "field 'mBtnSpecified'", ImageButton.class);
    btnSpecifiedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on, and onViewClicked switches on its id.
        target.onViewClicked(v);
      }
    });
    tvCancelEditView = Utils.findRequiredView(source, R.id.tv_cancel_edit, "field 'mTvCancelEdit' and method 'onViewClicked'");
    target.mTvCancelEdit = Utils.castView(tvCancelEditView, R.id.tv_cancel_edit, "field 'mTvCancelEdit'", ImageView.class);
    tvCancelEditView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    topRightBackgroundView = Utils.findRequiredView(source, R.id.top_right_text_bg, "field 'mTopRightBackground' and method 'onViewClicked'");
    target.mTopRightBackground = Utils.castView(topRightBackgroundView, R.id.top_right_text_bg, "field 'mTopRightBackground'", RelativeLayout.class);
    topRightBackgroundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTopRightText = Utils.findRequiredViewAsType(source, R.id.top_right_text, "field 'mTopRightText'", TextView.class);
    // top_left and iv_search are only click targets and have no field in the fragment.
    topLeftView = Utils.findRequiredView(source, R.id.top_left, "method 'onViewClicked'");
    topLeftView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    ivSearchView = Utils.findRequiredView(source, R.id.iv_search, "method 'onViewClicked'");
    ivSearchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PkAnchorListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Nulling the fields lets the fragment drop its references to the destroyed view hierarchy.
    target.mTopTitle = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEtSearch = null;
    target.mBtnSpecified = null;
    target.mTvCancelEdit = null;
    target.mTopRightBackground = null;
    target.mTopRightText = null;

    // Detaching each listener stops the views from reaching the fragment through the click
    // callbacks.
    btnSpecifiedView.setOnClickListener(null);
    btnSpecifiedView = null;
    tvCancelEditView.setOnClickListener(null);
    tvCancelEditView = null;
    topRightBackgroundView.setOnClickListener(null);
    topRightBackgroundView = null;
    topLeftView.setOnClickListener(null);
    topLeftView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;

    // The base binding unbinds its own part last.
    super.unbind();
  }
}
