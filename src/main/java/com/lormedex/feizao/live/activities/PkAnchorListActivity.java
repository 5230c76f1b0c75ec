/*
 * Hosts the online anchor list for a directed PK. start passes the room id as an extra, and
 * onCreate builds or recovers the fragment, gives it a new presenter and shows it in the content
 * area.
 */
package com.lormedex.feizao.live.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lormedex.feizao.live.fragment.PkAnchorListFragment;
import com.lormedex.feizao.live.presenter.AnchorListPresenterImpl;

/**
 * 指定PK：在线主播列表，点一位邀请他到直播间rid来PK；邀请后以RESULT_OK关闭
 */
public class PkAnchorListActivity extends FragmentActivity {

    /**
     * start and onCreate both use this key, so the room id written by one is the one read by the
     * other.
     */
    private static final String ROOM_ID_KEY = "rid";

    public static void start(Activity activity, String roomId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PkAnchorListActivity.class).putExtra(ROOM_ID_KEY, roomId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated, the activity gets its fragment back from the framework and gives it a presenter again
        PkAnchorListFragment fragment = savedInstanceState == null ? PkAnchorListFragment.newInstance(getIntent().getStringExtra(ROOM_ID_KEY))
                : (PkAnchorListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        new AnchorListPresenterImpl(fragment);
        // On recreation this passes the recovered fragment back into the same container.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
