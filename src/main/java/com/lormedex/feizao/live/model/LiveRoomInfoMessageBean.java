package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

// 进入广播消息
public class LiveRoomInfoMessageBean implements Parcelable {

    public LiveRoomInfoMessageBean() {
    }

    protected LiveRoomInfoMessageBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LiveRoomInfoMessageBean> CREATOR = new Creator<LiveRoomInfoMessageBean>() {
        @Override
        public LiveRoomInfoMessageBean createFromParcel(Parcel in) {
            return new LiveRoomInfoMessageBean(in);
        }

        @Override
        public LiveRoomInfoMessageBean[] newArray(int size) {
            return new LiveRoomInfoMessageBean[size];
        }
    };
}
