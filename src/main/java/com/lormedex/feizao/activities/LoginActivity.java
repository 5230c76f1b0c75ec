package com.lormedex.feizao.activities;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;

import java.util.Map;

import cn.lormedex.feizao.api.ApiPaths;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.util.ToastUtil;

/**
 * Sign-in: account and password go to the server (LOGIN_PATH); the account it answers is stored
 * (UserInfoConfig, AppLocalConfig.isLogged, the session cookies) and the screen finishes with
 * RESULT_LOGIN. A refusal shows the server's message and the screen stays.
 */
public class LoginActivity extends BaseFragmentActivity {

    // the tip shown above the fields, e.g. why sign-in is needed
    public static final String EXTRA_TIP = "tip";
    // the result code the screens that asked for sign-in read
    public static final int RESULT_LOGIN = 100;

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void initWidgets() {
        accountEdit = findViewById(R.id.et_login_account);
        passwordEdit = findViewById(R.id.et_login_password);
        ((TextView) findViewById(R.id.tv_login_tip)).setText(getIntent().getStringExtra(EXTRA_TIP));
    }

    @Override
    protected void setEventsListeners() {
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        LoginRequest request = new LoginRequest();
        request.username = accountEdit.getText().toString().trim();
        request.password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(request.username) || TextUtils.isEmpty(request.password)) {
            ToastUtil.showRes(R.string.login_empty_tip);
            return;
        }
        ApiHelper.getInstance().<Map<String, String>>post(ApiPaths.buildUrl(ApiPaths.LOGIN_PATH), request,
                new TypeToken<Map<String, String>>() {}.getType())
                .subscribe(new ApiObserver<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> account) {
                        UserInfoConfig.getInstance().updateFromMap(account);
                        AppLocalConfig.getInstance().updateLoginStatus(true);
                        setResult(RESULT_LOGIN);
                        finish();
                    }
                });
    }

    private static class LoginRequest extends BaseRequest {
        String username;
        String password;
    }
}
