/*
 * Carries the full state of one live room; Gson reads it from JSON through the SerializedName
 * mappings, and Android passes it between components as a Parcel. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order and with matching methods. Strings
 * and ints go in directly and booleans as single bytes, while nested beans use writeParcelable
 * with a class loader. Gift and activity lists are typed lists, giftSendItem is a generic list,
 * and the first-charge info goes through Java serialization. CREATOR exposes the Parcel
 * constructor to the framework.
 */
package com.lormedex.feizao.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormedex.feizao.social.model.FirstCharge;
import com.google.gson.annotations.SerializedName;

import java.util.List;

//房间信息
public class LiveRoomInfoBean implements Parcelable {
    // 房间号
    public String id;
    // 是否喜欢
    public boolean loved;// false
    // 消息ip
    public String msgIp;// ""
    // 消息端口
    public int msgPort;// 0
    // 点花广播 聊天室ip
    public String flowerIp;// ""
    // 聊天室端口
    public int flowerPort;// 0
    // 推拉流地址
    public String videoPlayDomain;// ""
    public String videoPublishDomain;
    public String videoPath;
    // 流名字
    public String videoStreamName;
    // 视频的播放地址
    public String videoPlayUrl;// ""
    // 喜欢数
    public String love;// 0
    // 点花数
    public long flowerNumber;
    // 主播是否在直播
    public boolean isPlaying;// false
    // 主播信息
    public LiveRoomModeratorBean moderator;// {}
    // 在线人数
    public int onlineNum;// 0
    // 用户类型
    public int userType;// 0
    // 弹幕背景
    public DanmuBgBean danmuBg;// {}
    // 分享title
    public String shareTitle;// ""
    // 分享内容
    public String shareContent;// ""
    // 分享图片
    public String sharePic;// ""
    // 分享链接
    public String shareUrl;// ""
    // 进入广播消息
    public LiveRoomInfoMessageBean messages;// {}
    // 弹幕价格
    public String barragePrice; // ""
    // 是否是守护
    public boolean isGuard;// false
    // 是否有家族
    public boolean hasFamily;// false
    // 是否加入私房
    public boolean hasFans;// false
    // 是否私房间
    @SerializedName("private")
    public boolean privateX;// false
    // 房间在线信息
    public LiveRoomOnlineInfoBean onlineInfo;
    // 礼物列表
    public List<LiveGift> gifts;
    // 守护专属礼物列表
    public List<LiveGift> guardGifts;
    // 私房专属礼物列表
    public List<LiveGift> fansGifts;
    // 房管信息
    public List<String> adminUids;//[""]
    // 是否为热门
    public boolean isHot;
    // 私房专属礼物id
    public int fansMedalGiftId;
    public String fansGift;
    /**
     * Unlike the gift lists, this list uses writeList and readArrayList, so elements are written
     * in Parcel's generic value format and rebuilt with LiveGiftNum's class loader.
     */
    public List<LiveGiftNum> giftSendItem;
    public boolean isPk;
    public String randomPkIsOpen;
    /**
     * Travels through writeSerializable, which accepts only Serializable values, and is cast back
     * when read.
     */
    public FirstCharge encourageFirstRechargeInfo;
    /**
     * The JSON key uses an underscore, so it is mapped onto the camel-case field name.
     */
    @SerializedName("moderator_desc")
    public String moderatorDesc;
    public boolean messageCardAvailable;
    public String logo;
    /**
     * A typed list rebuilt with LiveRoomActivityBean.CREATOR; equality inside it compares only
     * activityId.
     */
    public List<LiveRoomActivityBean> activityLists;

    /**
     * Reads fields strictly in writeToParcel's order; a new field must go at the same position on
     * both sides, or every later value is read from the wrong place.
     */
    protected LiveRoomInfoBean(Parcel in) {
        id = in.readString();
        loved = in.readByte() != 0;
        msgIp = in.readString();
        msgPort = in.readInt();
        flowerIp = in.readString();
        flowerPort = in.readInt();
        videoPlayDomain = in.readString();
        videoPublishDomain = in.readString();
        videoPath = in.readString();
        videoStreamName = in.readString();
        videoPlayUrl = in.readString();
        love = in.readString();
        flowerNumber = in.readLong();
        isPlaying = in.readByte() != 0;
        // readParcelable returns null where null was written, so moderator, danmuBg, messages and
        // onlineInfo may come back null.
        moderator = in.readParcelable(LiveRoomModeratorBean.class.getClassLoader());
        onlineNum = in.readInt();
        userType = in.readInt();
        danmuBg = in.readParcelable(DanmuBgBean.class.getClassLoader());
        shareTitle = in.readString();
        shareContent = in.readString();
        sharePic = in.readString();
        shareUrl = in.readString();
        messages = in.readParcelable(LiveRoomInfoMessageBean.class.getClassLoader());
        barragePrice = in.readString();
        isGuard = in.readByte() != 0;
        hasFamily = in.readByte() != 0;
        hasFans = in.readByte() != 0;
        privateX = in.readByte() != 0;
        onlineInfo = in.readParcelable(LiveRoomOnlineInfoBean.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and uses LiveGift.CREATOR; a list written
        // as null comes back as null.
        gifts = in.createTypedArrayList(LiveGift.CREATOR);
        guardGifts = in.createTypedArrayList(LiveGift.CREATOR);
        fansGifts = in.createTypedArrayList(LiveGift.CREATOR);
        adminUids = in.createStringArrayList();
        isHot = in.readByte() != 0;
        fansMedalGiftId = in.readInt();
        fansGift = in.readString();
        isPk = in.readByte() != 0;
        randomPkIsOpen = in.readString();
        giftSendItem = in.readArrayList(LiveGiftNum.class.getClassLoader());
        // The cast is needed because readSerializable returns Serializable; a null written value
        // reads back as null.
        encourageFirstRechargeInfo = (FirstCharge) in.readSerializable();
        moderatorDesc = in.readString();
        messageCardAvailable = in.readByte() != 0;
        logo = in.readString();
        activityLists = in.createTypedArrayList(LiveRoomActivityBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, and passes flags on to
     * each nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (loved ? 1 : 0));
        dest.writeString(msgIp);
        dest.writeInt(msgPort);
        dest.writeString(flowerIp);
        dest.writeInt(flowerPort);
        dest.writeString(videoPlayDomain);
        dest.writeString(videoPublishDomain);
        dest.writeString(videoPath);
        dest.writeString(videoStreamName);
        dest.writeString(videoPlayUrl);
        dest.writeString(love);
        dest.writeLong(flowerNumber);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeParcelable(moderator, flags);
        dest.writeInt(onlineNum);
        dest.writeInt(userType);
        dest.writeParcelable(danmuBg, flags);
        dest.writeString(shareTitle);
        dest.writeString(shareContent);
        dest.writeString(sharePic);
        dest.writeString(shareUrl);
        dest.writeParcelable(messages, flags);
        dest.writeString(barragePrice);
        dest.writeByte((byte) (isGuard ? 1 : 0));
        dest.writeByte((byte) (hasFamily ? 1 : 0));
        dest.writeByte((byte) (hasFans ? 1 : 0));
        // privateX is the field Gson fills from the JSON key "private", which is a Java keyword.
        dest.writeByte((byte) (privateX ? 1 : 0));
        dest.writeParcelable(onlineInfo, flags);
        dest.writeTypedList(gifts);
        dest.writeTypedList(guardGifts);
        dest.writeTypedList(fansGifts);
        dest.writeStringList(adminUids);
        dest.writeByte((byte) (isHot ? 1 : 0));
        dest.writeInt(fansMedalGiftId);
        dest.writeString(fansGift);
        dest.writeByte((byte) (isPk ? 1 : 0));
        dest.writeString(randomPkIsOpen);
        // Written with writeList, so each element carries its own type tag in the Parcel.
        dest.writeList(giftSendItem);
        dest.writeSerializable(encourageFirstRechargeInfo);
        dest.writeString(moderatorDesc);
        dest.writeByte((byte) (messageCardAvailable ? 1 : 0));
        dest.writeString(logo);
        dest.writeTypedList(activityLists);
    }

    /**
     * Rebuilds instances for the framework and for readParcelable callers; newArray only allocates
     * an empty array of the given size.
     */
    public static final Creator<LiveRoomInfoBean> CREATOR = new Creator<LiveRoomInfoBean>() {
        @Override
        public LiveRoomInfoBean createFromParcel(Parcel in) {
            return new LiveRoomInfoBean(in);
        }

        @Override
        public LiveRoomInfoBean[] newArray(int size) {
            return new LiveRoomInfoBean[size];
        }
    };
}
