/*
 * Holds one PK intruder as Gson parses it: id, nickname, avatar, rid and mid, plus a selected flag
 * that has no SerializedName. Equality and hash code depend on mid alone. Two objects with the
 * same mid therefore match in lists and sets even when their ids or names differ, and that affects
 * indexOf lookups in PKIntruderList.
 */
package com.lormedex.feizao.live.pk;

import com.google.gson.annotations.SerializedName;

/**
 * pk入侵者
 */

public class PKIntruder {

    @SerializedName("id")
    public String id;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("headPic")
    public String headPic;

    @SerializedName("rid")
    public String rid;

    @SerializedName("mid")
    public String mid;

    //临时数据
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        // An intruder whose mid is null equals only itself. The cast runs only after the class
        // check has passed.
        return this == o || o != null && this.getClass() == o.getClass() && (this.mid != null && this.mid.equals(((PKIntruder) o).mid));
    }

    @Override
    public int hashCode() {
        // A null mid hashes to 0, which keeps hashCode consistent with equals.
        return this.mid == null ? 0 : this.mid.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out selected, so two objects that differ only in selection print the same.
        return "PKIntruder{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headPic='" + headPic + '\'' +
                ", rid='" + rid + '\'' +
                ", mid='" + mid + '\'' +
                '}';
    }
}
