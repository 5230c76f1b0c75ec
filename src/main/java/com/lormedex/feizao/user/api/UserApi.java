/*
 * Builds payment-order, Alipay-binding and WeChat-binding requests and posts them as forms through
 * ApiHelper, each returning an Observable of the parsed response type. The order methods share
 * order, which turns the caller's JSON string into a form map and turns a parse failure into an
 * error Observable instead of a throw. The other methods build their form maps directly. Every
 * request goes through post, which resolves the path with ApiPaths.buildUrl.
 */
package com.lormedex.feizao.user.api;

import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.JSONParser;
import com.lormedex.feizao.user.model.AlipayCertifyResult;
import com.lormedex.feizao.user.model.AlipayData;
import com.lormedex.feizao.user.model.QQPrepaidData;
import com.lormedex.feizao.user.model.WechatPrepaidData;

import org.json.JSONException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.model.BindResult;

/**
 * The user's payment orders and account bindings. An order's params are the page's JSON object,
 * sent as the form of the request.
 */
public class UserApi {

    /**
     * params is a JSON object string; its fields become the fields of the form.
     */
    public Observable<WechatPrepaidData> wechatPay(String params) {
        return order(ApiPaths.WX_PAY_PATH, params, WechatPrepaidData.class);
    }

    /**
     * 付费私信的微信订单
     */
    public Observable<WechatPrepaidData> wechatPayPrivate(String params) {
        return order(ApiPaths.WX_PAY_SOCIAL_PATH, params, WechatPrepaidData.class);
    }

    public Observable<AlipayData> alipayPay(String params) {
        return order(ApiPaths.ALIPAY_APP_PATH, params, AlipayData.class);
    }

    /**
     * 付费私信的支付宝订单
     */
    public Observable<AlipayData> alipayPayPrivate(String params) {
        return order(ApiPaths.ALIPAY_APP_SOCIAL_PATH, params, AlipayData.class);
    }

    public Observable<QQPrepaidData> qqPay(String params) {
        return order(ApiPaths.QQ_WALLET_PAY_PATH, params, QQPrepaidData.class);
    }

    /**
     * 支付宝授权信息，绑定支付宝用
     */
    public Observable<AlipayData> alipayBindData() {
        // The form is empty, so the request carries no parameters of its own.
        return post(ApiPaths.ALIPAY_AUTH_CONF_PATH, new HashMap<>(), AlipayData.class);
    }

    public Observable<AlipayCertifyResult> alipayCertify(String authCode) {
        Map<String, String> form = new HashMap<>();
        // authCode is sent under auth_code.
        form.put("auth_code", authCode);
        return post(ApiPaths.ALIPAY_AUTH_PATH_USER, form, AlipayCertifyResult.class);
    }

    /**
     * All five values go into the form as strings, expiresIn included.
     */
    public Observable<BindResult> bindWechat(String token, String openId, String refreshToken, String unionId, String expiresIn) {
        Map<String, String> form = new HashMap<>();
        form.put("access_token", token);
        form.put("openid", openId);
        form.put("refresh_token", refreshToken);
        form.put("unionid", unionId);
        form.put("expires_in", expiresIn);
        return post(ApiPaths.WX_BIND_PATH, form, BindResult.class);
    }

    private <T> Observable<T> order(String path, String params, Type dataType) {
        try {
            // The parsed JSON object becomes the form map posted to the path.
            return post(path, JSONParser.parseOne(params), dataType);
        } catch (JSONException e) {
            // Malformed JSON reaches the subscriber's onError rather than the caller as an
            // exception.
            return Observable.error(e);
        }
    }

    /**
     * dataType is the response type ApiHelper parses into; T is not checked against it.
     */
    private <T> Observable<T> post(String path, Map<String, String> form, Type dataType) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(path), form, dataType);
    }
}
