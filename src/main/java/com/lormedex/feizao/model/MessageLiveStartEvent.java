package com.lormedex.feizao.model;

/**
 * 点击开播
 */
public class MessageLiveStartEvent {
}
