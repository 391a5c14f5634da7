/*
 * Holds a user's coin account figures and copies them across processes as a Parcelable; the fields
 * are plain public values filled by whoever builds the object.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    public String userId;

    public int localCoins;

    public int usdCoins;

    public int curCoins;

    public int todayEarnd;

    public int allEarnd;

    public int availableCMB;

    public UserInfo() {
    }

    /**
     * Field order here must mirror writeToParcel exactly, since a Parcel is read back by position.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        localCoins = in.readInt();
        usdCoins = in.readInt();
        curCoins = in.readInt();
        todayEarnd = in.readInt();
        allEarnd = in.readInt();
        availableCMB = in.readInt();
    }

    @Override
    public String toString() {
        // Prefixes Object's default class-and-hash text, so two UserInfo objects with identical
        // fields still print differently.
        return super.toString() +  ":{" +
                "userId=" + userId +
                "; localCoins=" + localCoins +
                "; usdCoins=" + usdCoins +
                "; curCoins=" + curCoins +
                "; todayEarnd=" + todayEarnd +
                "; allEarnd=" + allEarnd +
                "; availableCMB=" + availableCMB +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string goes first, then the six ints in declaration order; writeString and
        // readString carry a null userId through.
        dest.writeString(userId);
        dest.writeInt(localCoins);
        dest.writeInt(usdCoins);
        dest.writeInt(curCoins);
        dest.writeInt(todayEarnd);
        dest.writeInt(allEarnd);
        dest.writeInt(availableCMB);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

}
