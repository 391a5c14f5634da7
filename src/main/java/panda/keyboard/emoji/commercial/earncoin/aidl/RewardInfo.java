/*
 * Carries the user info and the news task's coin reward across a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order: user info first, then the int.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's coins and what reading an article wins (the news task's coins), as the news
 * screens show them.
 */
public class RewardInfo implements Parcelable {

    public UserInfo userInfo;

    public int taskWinCoins;

    public RewardInfo() {
    }

    protected RewardInfo(Parcel in) {
        // Needs UserInfo's class loader to rebuild the nested Parcelable. A userInfo written as
        // null reads back as null.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        taskWinCoins = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
        dest.writeInt(taskWinCoins);
    }

    public static final Creator<RewardInfo> CREATOR = new Creator<RewardInfo>() {
        @Override
        public RewardInfo createFromParcel(Parcel in) {
            return new RewardInfo(in);
        }

        @Override
        public RewardInfo[] newArray(int size) {
            return new RewardInfo[size];
        }
    };
}
