package com.lormedex.feizao.user.repository;

import com.google.gson.annotations.SerializedName;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.user.model.UserInfoLite;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * The signed-in user's own data.
 */
public class UserRepository {

    /**
     * Some columns of the user's info: the coin balance (coin) and the level (level).
     */
    public Observable<UserInfoLite> getUserInfoLite(boolean coin, boolean level) {
        ColumnRequest request = new ColumnRequest();
        request.coin = coin ? 1 : 0;
        request.level = level ? 1 : 0;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.MY_INFO_BY_COLUMN_PATH), request, UserInfoLite.class);
    }

    private static class ColumnRequest extends BaseRequest {
        @SerializedName("coin")
        int coin;
        @SerializedName("level")
        int level;
    }
}
