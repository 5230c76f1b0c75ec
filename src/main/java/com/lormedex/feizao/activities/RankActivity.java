/*
 * Shows a bare screen whose whole content is one text view holding the rank title string.
 */
package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * 排行榜
 */
public class RankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.rank);
        // The text view replaces any layout, so no layout resource is inflated.
        setContentView(titleView);
    }
}
