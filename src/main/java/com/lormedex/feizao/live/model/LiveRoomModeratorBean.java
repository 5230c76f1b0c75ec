/*
 * Anchor details that can travel in a Parcel. Five fields are written and read in one fixed order.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

// 主播信息
public class LiveRoomModeratorBean implements Parcelable {
    public String id;
    public String trueName;
    public String headPic;
    public long earnCoin;
    // 认证状态
    public String verified;

    /**
     * The no-arg constructor builds an empty instance, apart from the Parcel path.
     */
    public LiveRoomModeratorBean() {
    }

    /**
     * The order id, trueName, headPic, earnCoin, verified must match writeToParcel. earnCoin is
     * read with readLong, so it must stay a long on both sides.
     */
    protected LiveRoomModeratorBean(Parcel in) {
        id = in.readString();
        trueName = in.readString();
        headPic = in.readString();
        earnCoin = in.readLong();
        verified = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(trueName);
        dest.writeString(headPic);
        dest.writeLong(earnCoin);
        dest.writeString(verified);
    }

    public static final Creator<LiveRoomModeratorBean> CREATOR = new Creator<LiveRoomModeratorBean>() {
        @Override
        public LiveRoomModeratorBean createFromParcel(Parcel in) {
            return new LiveRoomModeratorBean(in);
        }

        @Override
        public LiveRoomModeratorBean[] newArray(int size) {
            return new LiveRoomModeratorBean[size];
        }
    };
}
