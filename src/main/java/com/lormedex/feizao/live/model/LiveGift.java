/*
 * Gift record that Android can pass between components as a Parcel. The Parcel constructor reads
 * back exactly the sequence that writeToParcel writes, and CREATOR exposes that constructor to the
 * framework.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveGift implements Parcelable {
    public String pkgItemsetId;
    public String pid;
    public int num;
    public String id;
    public String name;
    public String price;
    public String img;
    public String imgEffect;
    public String imgPreview;
    public int type;
    /**
     * False unless it is set or read from a parcel, where it travels as one byte.
     */
    public boolean isBonus = false;
    public String cornerMark;
    public String description;

    /**
     * Used by Parcel readers such as createTypedArrayList, for example for the gift lists in
     * LiveRoomInfoBean.
     */
    public static final Creator<LiveGift> CREATOR = new Creator<LiveGift>() {
        @Override
        public LiveGift createFromParcel(Parcel in) {
            return new LiveGift(in);
        }

        @Override
        public LiveGift[] newArray(int size) {
            return new LiveGift[size];
        }
    };

    public LiveGift() {
    }

    protected LiveGift(Parcel in) {
        pkgItemsetId = in.readString();
        pid = in.readString();
        num = in.readInt();
        id = in.readString();
        name = in.readString();
        price = in.readString();
        img = in.readString();
        // The read order must match writeToParcel field for field; imgPreview comes before
        // imgEffect on both sides, so swapping only one side would mix up the two strings.
        imgPreview = in.readString();
        imgEffect = in.readString();
        type = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isBonus = in.readByte() != 0;
        cornerMark = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgItemsetId);
        dest.writeString(pid);
        dest.writeInt(num);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(img);
        dest.writeString(imgPreview);
        dest.writeString(imgEffect);
        dest.writeInt(type);
        dest.writeByte((byte) (isBonus ? 1 : 0));
        dest.writeString(cornerMark);
        dest.writeString(description);
    }
}
