package com.lormedex.feizao.live.model;

/**
 * This user got the anchor's fans medal (onBeFans).
 */
public class OnBeFansBean {
    public String medal;
}
