package com.lormedex.feizao.user.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.user.model.AlipayData;
import com.lormedex.feizao.user.model.WechatPrepaidData;

import java.util.Map;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * Recharge orders and the balance they change.
 */
public class PayApi {

    /**
     * The signed-in user's account from the server, stored in UserInfoConfig, which it emits.
     */
    public Observable<UserInfoConfig> getUserInfo() {
        return ApiHelper.getInstance().<Map<String, String>>post(ApiPaths.buildUrl(ApiPaths.MY_INFO_PATH), new BaseRequest(),
                new TypeToken<Map<String, String>>() {}.getType())
                .map(account -> {
                    UserInfoConfig.getInstance().updateFromMap(account);
                    return UserInfoConfig.getInstance();
                });
    }

    /**
     * A WeChat prepay order for amount (yuan).
     */
    public Observable<WechatPrepaidData> requestWechatPrepay(String amount) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.WX_PAY_PATH), order(amount), WechatPrepaidData.class);
    }

    /**
     * An Alipay order for amount (yuan): the order string the Alipay SDK pays.
     */
    public Observable<AlipayData> requestAlipayOrder(String amount) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ALIPAY_APP_PATH), order(amount), AlipayData.class);
    }

    private static OrderRequest order(String amount) {
        OrderRequest request = new OrderRequest();
        request.amount = amount;
        return request;
    }

    private static class OrderRequest extends BaseRequest {
        @SerializedName("amount")
        String amount;
    }
}
