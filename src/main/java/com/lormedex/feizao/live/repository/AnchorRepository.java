package com.lormedex.feizao.live.repository;

import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.live.model.LiveGame;

import java.util.List;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * 主播和直播间的数据
 */
public class AnchorRepository {

    public Observable<List<LiveGame>> getLiveGames() {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.GAME_LIST_MENU_PATH), new BaseRequest(),
                new TypeToken<List<LiveGame>>() {}.getType());
    }
}
