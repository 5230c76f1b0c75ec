/*
 * Describes one room activity and the anchor pairings it shows, and can travel in a Parcel, for
 * example inside LiveRoomInfoBean.activityLists. The Parcel constructor reads fields in the order
 * writeToParcel writes them. Equality and hashing use activityId alone, so lists and sets treat
 * two beans with the same id as the same activity.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LiveRoomActivityBean implements Parcelable {

    public static final int TYPE_OLD_BLOW = 2;
    public static final int TYPE_NEW_BLOW = 4;

    public static final int SAME_TARGET = -1;

    public String logoJumpKey;
    public String logoJumpUrl;
    public String activityId;
    public String boxOpenUrl;
    public String logo;
    public int activityType;
    public int targetNum;
    public String progressBarColor;//""             //色值 进度条背景色
    public String progressFontColor;//""       //色值 进度字体色值
    public String progressBgColor;//""           //色值 进度条右侧背景色
    public int activityPropertyCount;//0      //参与该活动的道具个数
    public List<PairInfo> pairInfos; //被展示的主播配对信息

    public LiveRoomActivityBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one side must be
     * made on the other as well.
     */
    protected LiveRoomActivityBean(Parcel in) {
        logoJumpKey = in.readString();
        logoJumpUrl = in.readString();
        activityId = in.readString();
        boxOpenUrl = in.readString();
        logo = in.readString();
        activityType = in.readInt();
        targetNum = in.readInt();
        progressBarColor = in.readString();
        progressFontColor = in.readString();
        progressBgColor = in.readString();
        activityPropertyCount = in.readInt();
        // Pairs with writeList below; each element is rebuilt using PairInfo's class loader.
        pairInfos = in.readArrayList(PairInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logoJumpKey);
        dest.writeString(logoJumpUrl);
        dest.writeString(activityId);
        dest.writeString(boxOpenUrl);
        dest.writeString(logo);
        dest.writeInt(activityType);
        dest.writeInt(targetNum);
        dest.writeString(progressBarColor);
        dest.writeString(progressFontColor);
        dest.writeString(progressBgColor);
        dest.writeInt(activityPropertyCount);
        // writeList writes each element in Parcel's generic value format, so every element must be
        // a type that Parcel can write.
        dest.writeList(pairInfos);
    }

    public static final Creator<LiveRoomActivityBean> CREATOR = new Creator<LiveRoomActivityBean>() {
        @Override
        public LiveRoomActivityBean createFromParcel(Parcel in) {
            return new LiveRoomActivityBean(in);
        }

        @Override
        public LiveRoomActivityBean[] newArray(int size) {
            return new LiveRoomActivityBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveRoomActivityBean that = (LiveRoomActivityBean) o;
        // A null activityId equals only the same instance, even when the other bean's id is also
        // null; for example, ids "7" and "7" are equal, but null and null are not.
        return activityId != null && activityId.equals(that.activityId);
    }

    @Override
    public int hashCode() {
        return activityId == null ? 0 : activityId.hashCode();
    }
}
