package com.lormedex.feizao.social.model;

import java.io.Serializable;

/**
 * 首充激励信息
 */
public class FirstCharge implements Serializable {
}
