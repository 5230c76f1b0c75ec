/*
 * Shows a single TextView holding the anchor_search string as the whole screen; the screen takes
 * no input and sends no request.
 */
package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * 搜索主播
 */
public class AnchorSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.anchor_search);
        setContentView(titleView);
    }
}
