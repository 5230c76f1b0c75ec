package com.lormedex.feizao.live.model;

/**
 * This user put out of the room by an admin (onTiModerator), with the reason.
 */
public class OnTiModeratorBean {
    public String msg;
}
