package com.lormedex.feizao.view;

import android.arch.lifecycle.LifecycleOwner;

/**
 * Gives the lifecycle that a presenter's requests end with.
 */
public interface LifecycleProvider {

    LifecycleOwner getLifecycleOwner();
}
