/*
 * Sets the banner holder's bannerView field from its item view and clears it on unbind. A second
 * unbind throws because the target is already gone.
 */
package com.lormedex.feizao.home.itembinder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedex.feizao.R;
import com.lormedex.feizao.ui.widget.banner.BannerView;

public class BannerViewBinder$ViewHolder_ViewBinding implements Unbinder {

    private BannerViewBinder.ViewHolder target;

    @UiThread
    public BannerViewBinder$ViewHolder_ViewBinding(BannerViewBinder.ViewHolder target, View source) {
        this.target = target;

        // Throws at bind time if banner_view is missing or is not a BannerView.
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'bannerView'", BannerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BannerViewBinder.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before the field is cleared, so a repeated call hits the check above.
        this.target = null;

        target.bannerView = null;
    }
}
