/*
 * Plain data for one beauty effect, as listed by getBeautyEffects.
 */
package com.lormedex.feizao.live.model;

/**
 * 美颜特效：图标、名字、特效包名ename；isFail下载失败，isLoading下载中
 */
public class LiveBeautyEffect {
    public String pic;
    public String name;
    public String ename;
    public boolean isFail;
    public boolean isLoading;
}
