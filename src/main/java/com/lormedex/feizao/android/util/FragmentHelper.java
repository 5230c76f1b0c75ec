/*
 * Places a fragment into a container view with one support-library transaction.
 */
package com.lormedex.feizao.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {

    /**
     * 把fragment放进containerId的容器里
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // commit runs the transaction later, not before this returns.
        manager.beginTransaction().add(containerId, fragment).commit();
    }
}
