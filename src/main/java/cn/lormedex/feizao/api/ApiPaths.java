/*
 * Holds the relative endpoint paths of the server API, plus the response keys, result codes and
 * error type names that callers compare against. A path becomes a full address only through
 * buildUrl, which puts AppConfig.BASE_URL in front of it. Each path here begins with a slash, so a
 * base address that ends in a slash would produce a double slash. The class keeps no state beyond
 * these static strings and needs no setup or call order.
 */
package cn.lormedex.feizao.api;

import com.lormedex.feizao.common.AppConfig;

public class ApiPaths {
    /**
     * These status and code values are plain strings, so they match only by exact text through
     * equals; a numeric or differently padded value from a response will not match.
     */
    public static final String WAIT_STATE = "WAIT";
    public static final String SUCCESS_CODE = "0";
    /**
     * The social group and the other path groups are sent exactly as written, including case. Some
     * segments are capitalised, such as /User and /iM, so keep each string's casing when editing
     * it.
     */
    public static final String SOCIAL_CONFIG_PATH="/social/getConfig";
    public static final String SOCIAL_EDIT_INFO_PATH="/social/editinfo";
    public static final String SOCIAL_AUTH_PATH="/social/auth";
    public static final String SOCIAL_AUTH_INFO_PATH = "/social/authinfo";
    public static final String SOCIAL_EDIT_TAG_PATH = "/social/edittag";
    public static final String SOCIAL_USERS_BY_LOCATION_PATH =  "/social/getUsersByLocation";
    public static final String SOCIAL_TAG_INFO_PATH = "/social/taginfo";
    public static final String SOCIAL_DELETE_FULL_TAG_PATH = "/social/deleteFullTag";
    public static final String SOCIAL_CAN_CHAT_PATH = "/social/canChat";
    public static final String MOBILE_MODIFY_VCODE_PATH = "/user/getMobileModifyVCode2";
    public static final String PK_RANDOM_SWITCH_PATH="/pk/randomPkSwitch";
    public static final String PK_ACCEPT_RANDOM_PATH="/pk/acceptRandomPK";
    public static final String PK_REFUSE_RANDOM_PATH="/pk/refuseRandomPK";
    public static final String PK_INTRUDERS_PATH = "/pk/intruders";
    public static final String PK_DIRECT_SWITCH_PATH = "/pk/directPKSwitch";
    public static final String PK_RECORD_PATH = "/pk/record";
    public static final String GAME_LIST_MENU_PATH = "/configCenter/gameListMenu";
    /**
     * The capital U and G here differ from the lowercase /user paths elsewhere. Both forms stay as
     * written because the request goes to exactly this text.
     */
    public static final String MY_INFO_BY_COLUMN_PATH = "/User/GetMyInfoByColumn";
    public static final String CHAT_DEAL_PATH = "/chat/dealChat";
    public static final String CHAT_HANG_UP_PATH = "/chat/hangUp";
    public static final String CHAT_INVITE_PATH="/chat/inviteChat";
    public static final String CHAT_RECORD_PATH="/chat/chatRecord";
    public static final String CHAT_UNLOCK_PATH = "/chat/unlock";
    public static final String CHAT_QUERY_INFO_PATH =  "/chat/queryInfo";
    public static final String ROOM_MISSION_REVOKE_PATH = "/roomMission/revoke";
    public static final  String CHAT_RECOMMEND_PATH="/chat/recommend";
    public static final String PK_DEAL_INVITE_PATH = "/pk/dealInvite";
    public static final String PK_END_PATH = "/pk/endPk";
    public static final String PK_USE_CARD_PATH = "/pk/useCard";
    public static final String PK_PLAYING_ROOMS_PATH = "/pk/getPlayingRooms";
    public static final String PK_INVITE_PATH = "/pk/invitePk";
    public static final String PK_STATUS_PATH = "/pk/pkStatus";
    public static final String ROOM_REPORT_SCREEN_PATH = "/room/reportScreen";
    public static final String RECHARGE_SHOW_RECORD_PATH = "/recharge/showRecord";
    public static final String EFFECT_INDEX_PATH = "/effect/index";
    public static final String REPORT_USER_INFO_PATH = "/user/reportUserInfo";
    public static final String EFFECT_BOSS_PATH = "/effect/boss";
    /**
     * The /iM segment mixes case, unlike the /IM paths further down. Each is used as stored.
     */
    public static final String IM_SEND_GREET_MSG_PATH = "/iM/sendGreetMsg";//发送欢迎寄语
    //常用的code标示和type标示
    public static final int ZERO_CODE = 0;
    /**
     * Error type names sit apart from the numeric codes. They are text labels to compare with
     * equals, not values to parse.
     */
    public static final String SERVER_ERROR_TYPE = "ERROR_SERVER";
    public static final String NET_ERROR_TYPE = "ERROR_NET";
    public static final String TIMEOUT_TYPE = "TIMEOUT";
    public static final String DNS_ERROR_TYPE = "DNS_ERROR_SERVER";
    /**
     * The minus sign is part of the string, so a check must compare against "-100" or "-300" as
     * text; parsing the response field to an int would need a separate comparison.
     */
    public static final String ERROR_CODE_NEG100 = "-100";
    public static final String ERROR_CODE_NEG300 = "-300";

    /**
     * This is a different success value from SUCCESS_CODE. For example, "0".equals("100") is
     * false, so a check written against one of them will not accept the other.
     */
    public static final String SUCCESS_RESPONSE_CODE = "100";

    //返回数据的key
    public static final String ERRNO_KEY = "errno";
    /**
     * These are the exact key names read from a response object; each must match the server's
     * field name character for character.
     */
    public static final String MSG_KEY = "msg";
    public static final String DATA_KEY = "data";


    //prepends the server base address to the given path
    public static String buildUrl(String path) {
        // Joins the two strings by plain concatenation with no separator. For example, a base B
        // with ROOMS_PATH gives B + "/room/getRooms". A null path yields B followed by the text
        // "null", since Java string concatenation turns null into that word.
        return AppConfig.BASE_URL + path;
    }

    /**
     * Unlike the constants above, the fields from here down are not final. Any code can reassign
     * them, and buildUrl will then use the new text for every later call made with that field.
     */
    public static String LOGIN_PATH = "/user/login";
    public static String QQ_LOGIN_PATH = "/user/QQLogin";
    public static String WX_LOGIN_PATH = "/user/WxLogin";
    public static String WEIBO_LOGIN_PATH = "/user/weiboLogin";
    public static String FOCUS_ACTIVITY_PATH = "/index/focusActivity";
    public static String ROOMS_PATH = "/room/getRooms";
    public static String ROOMS_BY_TAG_PATH = "/room/getRoomsByTag";
    public static String ROOMS_BY_LOCATION_PATH = "/room/getRoomsByLocation";
    /**
     * The platform name is part of the fixed path string rather than a parameter, so buildUrl
     * always targets the same platform segment for this endpoint.
     */
    public static String LATEST_VERSION_PATH = "/app/getLastestVersion/platform/android";
    public static String MY_INFO_PATH = "/user/getMyInfo";
    public static String LOGOUT_PATH = "/user/logout";
    public static String UPDATE_INFO_PATH = "/user/updateInfo";
    public static String ROOM_INFO_PATH = "/room/getInfo";
    public static String ROOM_ANNOUNCEMENT_PATH = "/room/updateAnnouncement";
    public static String ROOM_CAN_LIVE_PATH = "/room/canILive";
    public static String ATTENTION_PATH = "/user/attention";
    public static String REMOVE_ATTENTION_PATH = "/user/removeAttention";
    public static String USER_REPORT_PATH = "/App/userReport";
    public static String RANK_LIST_PATH = "/user/rankList";
    public static String USER_ATTENTIONS_PATH = "/user/getUserAttentions";
    public static String USER_FANS_PATH = "/user/getUserFans";
    public static String LIVE_ADDRESS_PATH = "/room/requestLiveAddress";
    /**
     * Each payment method has a plain path and, for some, a Social variant; these are separate
     * endpoints, and a caller picks one by field.
     */
    public static String WX_PAY_PATH = "/recharge/wxpay";
    public static String WX_PAY_SOCIAL_PATH="/recharge/wxpaySocial";
    public static String QQ_WALLET_PAY_PATH = "/recharge/qqWalletPay";
    public static String ALIPAY_APP_PATH = "/recharge/alipayApp";
    public static String ALIPAY_APP_SOCIAL_PATH="/recharge/alipayAppSocial";
    public static String SHARE_REPORT_PATH = "/App/shareReport";
    public static String APP_CONFIG_PATH = "/app/getConfig";
    public static String LEVEL_CONFIG_PATH = "/app/getLevelConfig";
    public static String MEDALS_CONFIG_PATH = "/app/getMedalsConfig";
    public static String SEARCH_ROOMS_PATH = "/room/searchRooms";
    public static String MESSAGE_LIST_PATH = "/IM/getMessageList";
    public static String USER_INFO_PATH = "/user/getUserInfo";
    public static String WX_BIND_PATH = "/User/wxBind";
    public static String ROOM_RANK_LIST_PATH = "/room/getRoomRankList";
    public static String TOPICS_PATH = "/room/getTopics";
    public static String REPORT_DEVICE_ID_PATH = "/app/reportDeviceId";
    public static String REPORT_TD_DEVICE_PATH = "/app/reportTdDeviceInfo";
    public static String MY_BLACK_LIST_PATH = "/IM/getMyBlackList";
    public static String MESSAGE_USER_INFO_PATH = "/IM/getMessageUserInfo";
    public static String ADMINS_PATH = "/room/getAdmins";
    public static String UNSET_ADMIN_PATH = "/room/unsetAdmin";
    public static String SET_ADMIN_PATH = "/room/setAdmin";
    /**
     * The segment is kept exactly as spelled here, since the request goes to this text; changing
     * the spelling changes which endpoint is called.
     */
    public static String REPORT_JPUSH_ID_PATH = "/app/reportJPushRegisterationId";
    public static String ATTENTION_REC_MODS_PATH = "/room/getAttentionRecMods";
    public static String ATTENTION_MULTI_PATH = "/user/attentionMulti";
    public static String LOWKEY_ENTER_SWITCH_PATH = "/user/lowkeyEnterSwitch";
    public static String SEND_PRIVATE_MSG_PATH = "/IM/SendPrivateMsg";
    public static String PACKAGE_INFO_PATH = "/userPackage/getPackageInfo";
    public static String MOBILE_BIND_PATH = "/user/mobileBind";
    public static String MOBILE_BIND_VCODE_PATH = "/user/getMobileBindVCode";
    public static String MOBILE_REGISTER_VCODE_PATH = "/user/getMobileRegisterVCode2";
    public static String MODERATOR_GUARDS_PATH = "/guard/getModeratorGuards";
    public static String ALIPAY_AUTH_CONF_PATH = "/user/alipayUserAuthConf";
    /**
     * The suffix order in this name differs from ALIPAY_AUTH_CONF_PATH above; both are ordinary
     * fields whose path values are what matter.
     */
    public static String ALIPAY_AUTH_PATH_USER = "/user/alipayUserAuth";
    public static String ROOM_USER_INFO_PATH = "/room/getUserInfo";
    public static String HOT_RANK_INFO_PATH = "/room/getHotRankInfo";
    public static String ROOM_RECOMMEND_PATH = "/room/getRecommend";
    public static String GUARD_GIFTS_PATH = "/room/getGuardGifts";
    public static String APP_INIT_PATH = "/app/init";
    public static String RESORT_PIC_PATH = "/gallery/resortPic";
    public static String DELETE_PIC_PATH = "/gallery/deletePic";
    public static String GALLERY_UPLOAD_PATH = "/gallery/upload";
    public static String GALLERY_BY_UID_PATH = "/gallery/getGalleryByUid";
    public static String PRIVATE_ROOM_INVITE_PATH = "/privateRoom/invite";
    /**
     * The five video chat paths share the /liveStream prefix and differ only in the action name at
     * the end.
     */
    public static String REQUEST_VIDEO_CHAT_PATH = "/liveStream/requestVideoChat";
    public static String CANCEL_VIDEO_CHAT_PATH = "/liveStream/cancelVideoChat";
    public static String REJECT_VIDEO_CHAT_PATH = "/liveStream/rejectVideoChat";
    public static String ACCEPT_VIDEO_CHAT_PATH = "/liveStream/acceptVideoChat";
    public static String END_VIDEO_CHAT_PATH = "/liveStream/endVideoChat";
    public static String VCODE_GET_PATH = "/vcode/getCode";
    public static String VCODE_VERIFY_PATH = "/vcode/verifyCode";
    public static String USER_POSITION_PATH = "/user/position";
    /**
     * The roomMission segments are all lowercase after the prefix, unlike the camelCase used by
     * other groups; each is sent as written.
     */
    public static String MISSION_PROGRESS_PATH = "/roomMission/executionprogress";
    public static String MISSION_CUSTOMIZE_LIST_PATH = "/roomMission/customizelist";
    public static String MISSION_PUBLISH_PATH = "/roomMission/publish";
    public static String MISSION_CURRENT_LIST_PATH = "/roomMission/currentmissionlist";
    public static String MISSION_GIFT_LIST_PATH = "/roomMission/giftlist";
    public static String MISSION_ADD_PATH = "/roomMission/add";
    public static String MISSION_UPDATE_PATH = "/roomMission/update";
    public static String MISSION_DELETE_PATH = "/roomMission/delete";
    public static String MISSION_ACCOMPLISH_PATH = "/roomMission/accomplish";
    public static String FANS_DEAL_MEDAL_PATH = "/fans/dealMedal";
    public static String FANS_REMIND_PATH = "/fans/remind";
    public static String FANS_SET_MEDAL_PATH = "/fans/setMedal";
    public static String FANS_MEDAL_BG_PATH = "/fans/fansMedalBg";
    public static String FANS_LIST_PATH = "/fans/list";
    /**
     * The segment is sent exactly as spelled, with its capital G.
     */
    public static String SENDED_FANS_GIFT_INFO_PATH = "/room/GetSendedFansGiftInfo";
    public static String ROOM_EXTRA_INFO_PATH = "/room/getExtraInfo";
    public static String ROOM_OPEN_BOX_PATH = "/room/openBox";
    public static String ROOM_BROADCAST_PATH = "/room/broadcast";
    /**
     * These chat paths are not final, while the chat paths in the final group above are. Both
     * groups use the same /chat prefix and are built by the same buildUrl call.
     */
    public static String CHAT_CONFIG_PATH="/chat/getConfig";
    public static String CHAT_EDIT_INFO_PATH="/chat/editInfo";
    public static String CHAT_RAND_MATCH_PATH="/chat/randMatch";
    public static String CHAT_LOOKING_FOR_PATH="/chat/lookingFor";
    public static String CHAT_LIST_PATH="/chat/list";
    public static String APP_FEEDBACK_PATH="/app/feedback";
    public static String MOBILE_REGISTER_PATH = "/user/mobileRegister";
    public static String MOBILE_CHECK_VCODE_PATH = "/user/checkMobileVCode";
    /**
     * Last of the reassignable paths. Like the others, it is relative and has to go through
     * buildUrl before it can be requested.
     */
    public static String MODIFY_PASSWORD_PATH = "/user/modifyPassword";
}
