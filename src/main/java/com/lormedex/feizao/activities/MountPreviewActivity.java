package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Preview of a mount, opened with the page's values as String extras: shows them, one a line;
 * a tap closes it.
 */
public class MountPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        for (String key : extras.keySet()) {
            text.append(extras.getString(key)).append('\n');
        }
        TextView values = new TextView(this);
        values.setGravity(Gravity.CENTER);
        values.setText(text);
        values.setOnClickListener(v -> finish());
        setContentView(values);
    }
}
