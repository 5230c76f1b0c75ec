package com.lormedex.feizao.rongcloud.event;

/**
 * 私信相关事件
 */
public class RongCloudEvent {

    // 点击了新私信提醒
    public static class RemindClickEvent {
    }
}
