package com.lormedex.feizao.live.model;

/**
 * An effect to play in the room (onPlayAnimation).
 */
public class OnPlayAnimationBean {
    public String androidEffect;
    public boolean isWelfareBox;
}
