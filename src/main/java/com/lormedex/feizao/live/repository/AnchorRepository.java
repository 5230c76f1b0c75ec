package com.lormedex.feizao.live.repository;

/**
 * 主播和直播间的数据
 */
public class AnchorRepository {
}
