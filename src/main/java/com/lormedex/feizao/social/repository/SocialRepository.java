/*
 * Asks the server whether the user may chat with another user. checkCanChat posts the uid as the
 * request's uid field to the can-chat path and returns an Observable of the reply, read as a
 * ChatResult.
 */
package com.lormedex.feizao.social.repository;

import com.google.gson.annotations.SerializedName;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.social.model.ChatResult;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * Private chat between users.
 */
public class SocialRepository {

    /**
     * Whether the user may chat with the user uid.
     */
    public Observable<ChatResult> checkCanChat(String uid) {
        UserRequest request = new UserRequest();
        request.uid = uid;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.SOCIAL_CAN_CHAT_PATH), request, ChatResult.class);
    }

    private static class UserRequest extends BaseRequest {
        @SerializedName("uid")
        String uid;
    }
}
