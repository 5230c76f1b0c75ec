/*
 * Hosts the PK history screen. It is started for a result, and onCreate creates the fragment,
 * attaches a new presenter to it and places it in the content view.
 */
package com.lormedex.feizao.live.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lormedex.feizao.live.fragment.PKHistoryFragment;
import com.lormedex.feizao.live.presenter.PKPresenterImpl;

/**
 * PK记录：PK过的主播，点一位再邀请他PK；邀请后以RESULT_OK关闭
 */
public class PKHistoryActivity extends FragmentActivity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PKHistoryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PKHistoryFragment fragment = PKHistoryFragment.newInstance();
        // The presenter is not kept in a field here; it is only handed the fragment.
        new PKPresenterImpl(fragment);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
