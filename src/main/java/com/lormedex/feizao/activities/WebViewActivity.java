package com.lormedex.feizao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lormedex.feizao.android.util.FragmentHelper;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.live.fragment.WebViewFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * In-app web page, opened with the extra "webinfo" (a Map with "url"): a WebViewFragment fills
 * the screen and gets Back and the results of the screens its page opens.
 */
public class WebViewActivity extends FragmentActivity {

    private WebViewFragment fragment;

    public static void start(Activity activity, String url) {
        Map<String, String> webInfo = new HashMap<>();
        webInfo.put(WebViewFragment.URL_KEY, url);
        IntentUtils.startActivity(activity, WebViewActivity.class, false, WebViewFragment.WEB_INFO_KEY, (Serializable) webInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new WebViewFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentHelper.addFragment(getSupportFragmentManager(), fragment, android.R.id.content);
        } else {
            fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the page starts sign-in with this activity, so its result comes here
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
