/*
 * Looks up PKHistoryFragment's views inside source, assigns them to its fields and routes top_left
 * clicks to onBackClick. unbind undoes each step and can run only once.
 */
package com.lormedex.feizao.live.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;
import com.lormedex.feizao.base.SuperBaseFragment_ViewBinding;

public class PKHistoryFragment_ViewBinding extends SuperBaseFragment_ViewBinding {
  private PKHistoryFragment target;

  private View backView;

  @UiThread
  public PKHistoryFragment_ViewBinding(final PKHistoryFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the id is missing or has another type; the quoted text names the field in that
    // error.
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    backView = Utils.findRequiredView(source, R.id.top_left, "method 'onBackClick'");
    // The debouncing listener drops repeat clicks that arrive too close together.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    PKHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared first, so a second unbind hits the check above and throws.
    this.target = null;

    target.mTopTitle = null;
    target.mRecyclerView = null;

    // Removing the listener stops the view from keeping the fragment reachable.
    backView.setOnClickListener(null);
    backView = null;

    super.unbind();
  }
}
