/*
 * Fetches home data through ApiHelper as Observables. Each method posts a request body to a path
 * built by ApiPaths and has the reply parsed into a typed list through a Gson TypeToken.
 */
package com.lormedex.feizao.common.repository;

import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.home.model.BannerItem;
import com.lormedex.feizao.model.AnchorBean;

import java.util.List;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.network.request.ListRequest;

/**
 * Home banners and anchor lists from the server.
 */
public class AnchorRepository {

    public Observable<List<BannerItem>> getBanner() {
        // The anonymous TypeToken subclass keeps the generic List type at runtime, so the reply's
        // elements are built as the right class.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.FOCUS_ACTIVITY_PATH), new BaseRequest(),
                new TypeToken<List<BannerItem>>() {}.getType());
    }

    /**
     * One page of anchors; tag may be null (all), type and status are sent as given.
     */
    public Observable<List<AnchorBean>> getAnchors(int page, String tag, int type, int status) {
        // Besides page, inherited from ListRequest, the body carries the tag, type and status
        // filters.
        RoomsRequest request = new RoomsRequest();
        request.page = page;
        request.tag = tag;
        request.type = type;
        request.status = status;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOMS_PATH), request,
                new TypeToken<List<AnchorBean>>() {}.getType());
    }

    private static class RoomsRequest extends ListRequest {
        String tag;
        int type;
        int status;
    }
}
