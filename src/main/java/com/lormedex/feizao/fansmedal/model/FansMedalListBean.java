package com.lormedex.feizao.fansmedal.model;

import java.util.List;

/**
 * This user's fans medals: the one worn (currentMedal, empty for none), the picture shown when
 * none is worn, the medals left to get, and whether the anchor has a medal.
 */
public class FansMedalListBean {
    public List<FansMedalBean> list;
    public String currentMedal;
    public String unUseMedal;
    public int leftMedal;
    public boolean modHasMedal;
}
