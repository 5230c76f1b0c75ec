package com.lormedex.feizao.home.model;

import java.util.List;

/**
 * The banner row of the recommend list.
 */
public class BannerData {

    public List<BannerItem> banners;

    public BannerData(List<BannerItem> banners) {
        this.banners = banners;
    }
}
