package com.lormedex.feizao.fansmedal.repository;

import com.google.gson.annotations.SerializedName;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.network.request.ListRequest;
import tv.guojiang.core.network.response.DataResponse;

/**
 * The user's fans medals.
 */
public class FansMedalRepository {

    /**
     * A page of the user's medals, with the one worn in the room of the anchor userId.
     */
    public Observable<FansMedalListBean> getFansMedals(String userId, int page, int pageSize) {
        MedalListRequest request = new MedalListRequest();
        request.mid = userId;
        request.page = page;
        request.pageSize = pageSize;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.FANS_LIST_PATH), request, FansMedalListBean.class);
    }

    /**
     * Puts the medal on (wear) or takes it off; the reply's msg says which.
     */
    public Observable<DataResponse<FansMedalBean>> wearFansMedal(String userId, boolean wear, String medalId) {
        WearRequest request = new WearRequest();
        request.mid = userId;
        request.wear = wear ? 1 : 0;
        request.medalId = medalId;
        return ApiHelper.getInstance().postForResponse(ApiPaths.buildUrl(ApiPaths.FANS_SET_MEDAL_PATH), request,
                FansMedalBean.class);
    }

    private static class MedalListRequest extends ListRequest {
        @SerializedName("mid")
        String mid;
    }

    private static class WearRequest extends BaseRequest {
        @SerializedName("mid")
        String mid;
        @SerializedName("wear")
        int wear;
        @SerializedName("medalId")
        String medalId;
    }
}
