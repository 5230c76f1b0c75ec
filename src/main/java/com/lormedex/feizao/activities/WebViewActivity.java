package com.lormedex.feizao.activities;

import android.support.v4.app.FragmentActivity;

/**
 * In-app web page, opened with the extra "webinfo" (a Map with "url"). The page itself comes
 * with the web view work.
 */
public class WebViewActivity extends FragmentActivity {
}
