/*
 * A string-to-string map that can go in a Parcel. It writes itself with writeMap and refills
 * itself with readMap.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

// 进入广播消息
public class LiveRoomInfoMessageBean extends HashMap<String, String> implements Parcelable {

    public LiveRoomInfoMessageBean() {
    }

    protected LiveRoomInfoMessageBean(Parcel in) {
        // readMap puts the entries into this same map. The String class loader is enough because
        // only string keys and values are stored.
        in.readMap(this, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this);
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
