/*
 * Counts nested freezes in a lazily created singleton. freeze adds one, and release subtracts one
 * but never goes below zero, so a count above zero means a freeze is still held.
 */
package com.lormedex.feizao.voicechat.helper;

/**
 * 进直播间时冻结语音聊天，离开时解冻；每个直播间冻结一次，全部离开才解冻
 */
public class VoiceChatFreezeHelper {

    private static VoiceChatFreezeHelper instance;

    private int freezeCount;

    public static synchronized VoiceChatFreezeHelper getInstance() {
        if (instance == null) {
            instance = new VoiceChatFreezeHelper();
        }
        return instance;
    }

    public void freeze() {
        freezeCount++;
    }

    public void release() {
        if (freezeCount > 0) {
            // Surplus release calls leave the count at zero instead of negative.
            freezeCount--;
        }
    }
}
