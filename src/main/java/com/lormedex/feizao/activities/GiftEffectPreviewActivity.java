package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Preview of a gift's effect (extras "androidEffect", the effect, and "pname", the gift's name):
 * the gift's name; a tap closes it.
 */
public class GiftEffectPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(getIntent().getStringExtra("pname"));
        name.setOnClickListener(v -> finish());
        setContentView(name);
    }
}
