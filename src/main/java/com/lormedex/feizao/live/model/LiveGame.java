/*
 * Game entry from getLiveGames that can travel in a Parcel. Its five fields are written and read
 * back in one fixed order.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game of the room's game list: its page, and the page's width / height (0: full screen).
 */
public class LiveGame implements Parcelable {
    public String type;
    public String name;
    public String icon;
    public String url;
    public float widthHeight;

    /**
     * Must read in exactly the order writeToParcel writes: type, name, icon, url, widthHeight.
     * Changing one side without the other shifts every later field.
     */
    protected LiveGame(Parcel in) {
        type = in.readString();
        name = in.readString();
        icon = in.readString();
        url = in.readString();
        widthHeight = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeFloat(widthHeight);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<LiveGame> CREATOR = new Creator<LiveGame>() {
        @Override
        public LiveGame createFromParcel(Parcel in) {
            return new LiveGame(in);
        }

        @Override
        public LiveGame[] newArray(int size) {
            return new LiveGame[size];
        }
    };
}
