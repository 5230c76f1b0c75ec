/*
 * A single-method click callback that receives the clicked view.
 */
package com.lormedex.feizao.listener;

import android.view.View;

public interface ViewClickListener {

    void onClick(View view);
}
