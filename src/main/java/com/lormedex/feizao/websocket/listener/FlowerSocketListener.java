package com.lormedex.feizao.websocket.listener;

/**
 * The like socket's callbacks, on the main thread.
 */
public interface FlowerSocketListener {

    void onOpen();

    /**
     * A frame with errno other than "0": its errno, msg and command.
     */
    void onError(String code, String message, String method);

    /**
     * code 1005 when the app closed the socket itself.
     */
    void onClose(int code, String reason);

    /**
     * Someone else in the room sent a like.
     */
    void onSendFlower();

    /**
     * A user's like, with the count that user has sent in the room.
     */
    void onUserSendFlower(String userId, String nickname, String userType, String level, String count, String extra);
}
