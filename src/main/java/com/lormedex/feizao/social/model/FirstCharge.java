package com.lormedex.feizao.social.model;

/**
 * 首充激励信息
 */
public class FirstCharge {
}
