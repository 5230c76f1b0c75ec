/*
 * Posts the intent's uid to USER_INFO_PATH and shows the nickname, uid and level in one TextView
 * through the user_info format. A failure shows ApiObserver's toast and leaves the text empty.
 */
package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;

import cn.lormedex.feizao.api.ApiPaths;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * 用户资料
 */
public class UserInfoActivity extends Activity {

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoText = new TextView(this);
        setContentView(infoText);
        UserRequest request = new UserRequest();
        // With no extra the uid is null, and by Gson's default a null field is left out of the
        // form, so no uid is sent.
        request.uid = getIntent().getStringExtra(IntentUtils.USER_ID_KEY);
        ApiHelper.getInstance().<UserInfo>post(ApiPaths.buildUrl(ApiPaths.USER_INFO_PATH), request, UserInfo.class)
                .subscribe(new ApiObserver<UserInfo>() {
                    @Override
                    public void onNext(UserInfo user) {
                        infoText.setText(getString(R.string.user_info, user.nickname, user.uid, user.level));
                    }
                });
    }

    private static class UserRequest extends BaseRequest {
        String uid;
    }

    /**
     * Gson fills these fields by name from the reply's data; a level missing from the reply stays
     * 0.
     */
    private static class UserInfo {
        String uid;
        String nickname;
        int level;
    }
}
